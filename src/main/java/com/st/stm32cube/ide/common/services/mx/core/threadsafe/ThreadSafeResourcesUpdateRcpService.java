/*
 * Writes the thread-safe resources of the candidate projects, once for each configuration whose
 * strategy is not None. The candidates come in as the first element of objects, a map from each
 * project to a map of its configurations to strings. Each string is used to look up the strategy
 * in the primary inputs. The target passed to the generator is the board, or the MCU when no board
 * is set. The first IOException ends the run with a generation error that names the project.
 */
package com.st.stm32cube.ide.common.services.mx.core.threadsafe;

import com.st.stm32cube.ide.common.services.adapted.core.IIdeAdaptedService;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceOption;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.mcu.resources.threadsafe.core.ThreadSafeStrategyEnum;
import com.st.stm32cube.ide.mcu.resources.threadsafe.core.engine.MCUThreadSafeResourcesGenerator;

import java.io.IOException;
import java.util.Map;

import org.apache.logging.log4j.Logger;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;

/**
 * Writes the thread-safe component of each candidate configuration, the first of the objects, that has a
 * strategy.
 */
public class ThreadSafeResourcesUpdateRcpService implements IIdeAdaptedService {

	public enum ReturnCode implements IIdeServiceReturnCode {
		SUCCESS(0, null),
		ERROR__THREADSAFE__GENERATION(1811, UiMessages.ThreadSafeService_Error_Generation_Text);

		private int code;
		private String message;

		private ReturnCode(int code, String message) {
			this.code = code;
			this.message = message;
		}

		@Override
		public int getReturnCode() {
			return code;
		}

		@Override
		public String getMessage() {
			// SUCCESS has no text, so its message falls back to the constant name.
			return (message == null) ? toString() : message;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public IdeServiceReturnData run(Logger logger, IPrimaryInputsIdeAdapter primaryInputs, Map<IdeServiceOption, Object> argsMap, Object... objects) {
		// objects[0] must be a map of this shape, or the cast fails. An empty map, or one where
		// every configuration's strategy is None, leads straight to SUCCESS.
		for (Map.Entry<IProject, Map<IConfiguration, String>> candidate : ((Map<IProject, Map<IConfiguration, String>>) objects[0]).entrySet()) {
			for (String config : candidate.getValue().values()) {
				ThreadSafeStrategyEnum strategy = primaryInputs.getThreadSafeStrategy(config);
				if (!ThreadSafeStrategyEnum.None.equals(strategy)) {
					try {
						// The generator runs for each configuration that has a strategy. A project
						// with two such configurations is generated twice, each time with that
						// configuration's strategy.
						new MCUThreadSafeResourcesGenerator().generate(candidate.getKey(),
								(primaryInputs.getBoard() != null) ? primaryInputs.getBoard() : primaryInputs.getMcu(), strategy);
					} catch (IOException e) {
						// Returns at once, so the configurations and projects after this one are
						// not processed.
						return IIdeService.exitOnError(logger, ReturnCode.ERROR__THREADSAFE__GENERATION, candidate.getKey().getName(), e.getMessage());
					}
				}
			}
		}
		return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
	}

}
