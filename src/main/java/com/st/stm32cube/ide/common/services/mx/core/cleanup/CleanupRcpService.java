/*
 * Goes through the projects of the tree built from the primary inputs and deletes each project's
 * common thread-safe component folder under three conditions: the project is not excluded, it has
 * a unique configuration, and that configuration's strategy is None.
 * MCUThreadSafeResourcesGenerator gives the folder for the board, or for the MCU when there is no
 * board. The first I/O failure ends the run with the cleanup error code; otherwise the result is
 * success with no data.
 */
package com.st.stm32cube.ide.common.services.mx.core.cleanup;

import com.st.stm32cube.ide.common.services.adapted.core.IIdeAdaptedService;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceOption;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.scopefinder.UpdateScopeFinderRcpService;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;
import com.st.stm32cube.ide.mcu.resources.threadsafe.core.ThreadSafeStrategyEnum;
import com.st.stm32cube.ide.mcu.resources.threadsafe.core.engine.MCUThreadSafeResourcesGenerator;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IProject;

/**
 * Removes what the update made obsolete: the thread-safe folder of a project whose configurations all went
 * to no strategy.
 */
public class CleanupRcpService implements IIdeAdaptedService {

	/**
	 * 0 means success, and 1831 means a deletion failed.
	 */
	public enum ReturnCode implements IIdeServiceReturnCode {
		SUCCESS(0, null),
		ERROR__CLEANUP(1831, UiMessages.CleanupService_Error_Text);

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
			// SUCCESS has no text, so its message is its constant name, "SUCCESS".
			return (message == null) ? toString() : message;
		}
	}

	@Override
	public IdeServiceReturnData run(Logger logger, IPrimaryInputsIdeAdapter primaryInputs, Map<IdeServiceOption, Object> argsMap, Object... objects) {
		HierarchicalProjectTree projectTree = UpdateScopeFinderRcpService.getProjectTree(primaryInputs, false);
		for (IProject project : projectTree.getProjects()) {
			String config = primaryInputs.getUniqueConfigName(project.getName());
			// Skips excluded projects, projects with no unique configuration, and any strategy
			// other than None. Because equals is called on the constant, a null strategy is
			// skipped too.
			if (primaryInputs.isProjectExcluded(project.getName()) || (config == null)
					|| !ThreadSafeStrategyEnum.None.equals(primaryInputs.getThreadSafeStrategy(config))) {
				continue;
			}
			// The generator's path is resolved against the project's location in the file system.
			File repository = new File(project.getLocation().toFile(), new MCUThreadSafeResourcesGenerator().getCommonThreadSafeComponentRepository(project,
					(primaryInputs.getBoard() != null) ? primaryInputs.getBoard() : primaryInputs.getMcu()));
			if (repository.exists()) {
				// The stream is closed by try-with-resources. Sorting in reverse order puts each
				// child before its parent, for example "ts/a/b.c" before "ts/a" before "ts", so
				// each folder is empty when it is deleted.
				try (Stream<Path> files = Files.walk(repository.toPath())) {
					for (Path file : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
						Files.delete(file);
					}
				} catch (IOException e) {
					// The error message is formatted with the folder and the exception message.
					// The folder stays partly deleted, and the remaining projects are not visited.
					return IIdeService.exitOnError(logger, ReturnCode.ERROR__CLEANUP, repository, e.getMessage());
				}
			}
		}
		return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
	}

}
