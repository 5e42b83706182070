/*
 * Regenerates from scratch the linker script of each application project in the tree that the
 * primary inputs describe. The tree comes from UpdateScopeFinderRcpService.getProjectTree, with
 * projects not in the workspace left out. Each remaining project's default build configuration
 * goes to LinkScriptUpdateRcpService.generate with fresh set to true, so the script already on
 * disk is not read. Projects are handled one at a time, and the first failure ends the run.
 */
package com.st.stm32cube.ide.common.services.mx.core.linkscript;

import com.st.stm32cube.ide.common.services.adapted.core.IIdeAdaptedService;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceOption;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.scopefinder.UpdateScopeFinderRcpService;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;

import java.io.IOException;
import java.util.Map;

import org.apache.logging.log4j.Logger;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Makes afresh the linker script of each application project, where its default configuration's linker
 * script option points.
 */
public class LinkScriptSetupRcpService implements IIdeAdaptedService {

	/**
	 * Codes this service exits with; 1842 marks a failed setup, and SUCCESS, having no message,
	 * reports its constant name.
	 */
	public enum ReturnCode implements IIdeServiceReturnCode {
		SUCCESS(0, null),
		ERROR__LINKSCRIPT__SETUP(1842, UiMessages.LinkScriptService_Error_Generation_Text);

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

	@Override
	public IdeServiceReturnData run(Logger logger, IPrimaryInputsIdeAdapter primaryInputs, Map<IdeServiceOption, Object> argsMap, Object... objects) {
		HierarchicalProjectTree projectTree = UpdateScopeFinderRcpService.getProjectTree(primaryInputs, false);
		for (IProject project : projectTree.getApplicationProjects()) {
			IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
			// The unique scratch configuration name of the project selects which per-configuration
			// inputs feed the generator; null means the scratch file has no configuration for this
			// project.
			String config = primaryInputs.getUniqueConfigName(project.getName());
			// Excluded projects, projects without managed build information and projects unknown
			// to the scratch file are skipped rather than treated as errors.
			if (primaryInputs.isProjectExcluded(project.getName()) || (buildInfo == null) || (config == null)) {
				continue;
			}
			try {
				// Only the default configuration is written here; other configurations that point
				// at another script file are left as they are.
				LinkScriptUpdateRcpService.generate(primaryInputs, project, buildInfo.getDefaultConfiguration(), config, true);
			} catch (CoreException | BuildException | IOException e) {
				// Returns at the first failing project, naming it with the exception text; scripts
				// of projects handled before it stay written.
				return IIdeService.exitOnError(logger, ReturnCode.ERROR__LINKSCRIPT__SETUP, project.getName(), e.getMessage());
			}
		}
		return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
	}

}
