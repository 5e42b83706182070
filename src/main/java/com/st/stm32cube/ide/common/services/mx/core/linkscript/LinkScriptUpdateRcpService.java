/*
 * Rewrites the linker scripts of the build configurations handed in as the first object, and holds
 * the generate and script helpers that the setup service also calls. run expects objects[0] to map
 * each project to its configurations and to the unique scratch configuration name of each, the
 * shape UpdateScopeFinderRcpService.run returns. It resolves each configuration's script file and
 * generates only the first time that canonical file is seen, so configurations sharing one script
 * write it once. generate builds a generator for the project and target, fills its inputs from the
 * named scratch configuration, and overwrites the script file.
 */
package com.st.stm32cube.ide.common.services.mx.core.linkscript;

import com.st.stm32cube.ide.common.services.adapted.core.IIdeAdaptedService;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceOption;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.linker.core.engine.MCULinkScriptGeneratorFactory;
import com.st.stm32cube.ide.mcu.linker.core.engine.MCULinkScriptInputs;
import com.st.stm32cube.ide.mcu.linker.core.engine.MxULinkScriptGeneratorAbstract;
import com.st.stm32cube.ide.mcu.productdb.core.Board;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Logger;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Updates in place the linker script of each candidate configuration, the first of the objects, once per script.
 */
public class LinkScriptUpdateRcpService implements IIdeAdaptedService {

	/**
	 * Codes this service exits with; 1841 marks a failed update, and SUCCESS, having no message,
	 * reports its constant name.
	 */
	public enum ReturnCode implements IIdeServiceReturnCode {
		SUCCESS(0, null),
		ERROR__LINKSCRIPT__UPDATE(1841, UiMessages.LinkScriptService_Error_Generation_Text);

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
			return (message == null) ? toString() : message;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public IdeServiceReturnData run(Logger logger, IPrimaryInputsIdeAdapter primaryInputs, Map<IdeServiceOption, Object> argsMap, Object... objects) {
		Set<File> updated = new HashSet<>();
		// The generic cast is unchecked; a first object that is not a Map fails with
		// ClassCastException, and an empty objects array fails with
		// ArrayIndexOutOfBoundsException.
		for (Map.Entry<IProject, Map<IConfiguration, String>> candidate : ((Map<IProject, Map<IConfiguration, String>>) objects[0]).entrySet()) {
			for (Map.Entry<IConfiguration, String> configuration : candidate.getValue().entrySet()) {
				try {
					// Canonical files make different spellings of one path count once, e.g. Debug
					// pointing at "STM32.ld" and Release at "./STM32.ld"; Set.add returns false
					// the second time, so that script is not generated twice.
					if (updated.add(script(candidate.getKey(), configuration.getKey()).getCanonicalFile())) {
						generate(primaryInputs, candidate.getKey(), configuration.getKey(), configuration.getValue(), false);
					}
				} catch (CoreException | BuildException | IOException e) {
					// The first failing configuration ends the whole run; scripts written before
					// it stay on disk.
					return IIdeService.exitOnError(logger, ReturnCode.ERROR__LINKSCRIPT__UPDATE, candidate.getKey().getName(), e.getMessage());
				}
			}
		}
		return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
	}

	/** @return the file where the linker script option of the configuration points */
	static File script(IProject project, IConfiguration configuration) throws BuildException {
		// The configuration's linker script option is taken as a path below the project's location
		// on disk.
		return new File(project.getLocation().toFile(), BuildSetupUtilities.getLinkScript(configuration));
	}

	/**
	 * Writes the linker script of the configuration where its linker script option points, from the scratch
	 * file's configuration: made afresh, or updated from the script there.
	 */
	static void generate(IPrimaryInputsIdeAdapter primaryInputs, IProject project, IConfiguration configuration, String config, boolean fresh)
			throws CoreException, BuildException, IOException {
		File script = script(project, configuration);
		// Without a board in the inputs, a Board with no name wrapping the MCU is built, so the
		// generator factory always gets a Board.
		Board board = (primaryInputs.getBoard() != null) ? primaryInputs.getBoard() : new Board(null, primaryInputs.getMcu());
		MxULinkScriptGeneratorAbstract generator = MCULinkScriptGeneratorFactory.createLinkScriptGenerator(project, board);
		// The inputs hold "disabled" flags, so both are negated: TargetTrustZoneDisabled false
		// passes TrustZone as enabled. The cast relies on the generator returning
		// MCULinkScriptInputs.
		MCULinkScriptInputs inputs = (MCULinkScriptInputs) generator.getLinkScriptInputs(primaryInputs.getCpuCoreMode(config),
				!primaryInputs.isTargetTrustZoneDisabled(), !primaryInputs.isTargetMultiCpuDisabled(), primaryInputs.isLinkerScriptUpdateForced(config),
				primaryInputs.isRemoveIsrVector(config), primaryInputs.isAddOTA(config), primaryInputs.isAddBootInfo(config));
		inputs.setHeapSize(primaryInputs.getHeapSize(config));
		inputs.setStackSize(primaryInputs.getStackSize(config));
		inputs.setInternalMemorySet(primaryInputs.getMemories(config));
		inputs.setBootMode(primaryInputs.getBootMode(config));
		inputs.setMmtEnabled(primaryInputs.isMmtEnabled(config));
		// With fresh false, the current script becomes the generator's source, so it is updated
		// from what is there; with fresh true, the inputs alone decide the content.
		if (!fresh) {
			inputs.setSourceFile(script);
		}
		// Files.writeString creates the file or truncates it, writing the generated text as UTF-8.
		Files.writeString(script.toPath(), generator.doGenerate(inputs, null));
	}

}
