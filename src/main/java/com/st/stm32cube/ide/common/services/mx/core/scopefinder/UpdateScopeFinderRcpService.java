/*
 * Collects the build configurations that a scratch-file-driven update touches, and provides
 * getProjectTree, which the other services here use to find their projects. run builds the tree
 * from the primary inputs, skipping projects that are excluded, have no managed build information
 * or have no scratch configuration. It then maps every configuration of each remaining project to
 * that project's unique scratch configuration name. The map is kept in a field and returned as the
 * run's data, the shape LinkScriptUpdateRcpService.run expects as its first object.
 */
package com.st.stm32cube.ide.common.services.mx.core.scopefinder;

import com.st.stm32cube.ide.common.services.adapted.core.IIdeAdaptedService;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceOption;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeInputs;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeSetupService;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.Logger;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Finds the configurations that the update touches.
 */
public class UpdateScopeFinderRcpService implements IIdeAdaptedService {

	/**
	 * Codes this service exits with; 1801 when the root project is not in the workspace, and
	 * SUCCESS, having no message, reports its constant name.
	 */
	public enum ReturnCode implements IIdeServiceReturnCode {
		SUCCESS(0, null),
		ERROR__PROJECT__NOTEXIST(1801, UiMessages.UpdateService_Error_Project_NotExist_Text);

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

	/**
	 * Entries accumulate over runs of one instance: a project found again has its entry replaced,
	 * and others stay.
	 */
	private Map<IProject, Map<IConfiguration, String>> buildUpdateConfigCandidates = new HashMap<IProject, Map<IConfiguration, String>>();

	/**
	 * Maps each existing, not excluded project of the tree that has build information, and each of its
	 * configurations, to the unique name of the scratch configuration of that project.
	 */
	@Override
	public IdeServiceReturnData run(Logger logger, IPrimaryInputsIdeAdapter primaryInputs, Map<IdeServiceOption, Object> argsMap, Object... objects) {
		HierarchicalProjectTree projectTree = getProjectTree(primaryInputs, false);
		if (projectTree == null) {
			return IIdeService.exitOnError(logger, ReturnCode.ERROR__PROJECT__NOTEXIST, primaryInputs.getRootProjectName(),
					ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
		}
		for (IProject project : projectTree.getProjects()) {
			IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
			// Null when no scratch configuration names this project, in which case the project is
			// skipped.
			String config = primaryInputs.getUniqueConfigName(project.getName());
			if (primaryInputs.isProjectExcluded(project.getName()) || (buildInfo == null) || (config == null)) {
				continue;
			}
			Map<IConfiguration, String> configurations = new LinkedHashMap<IConfiguration, String>();
			// Every configuration of the project gets the same scratch name, since the scratch
			// file gives one configuration per project; LinkedHashMap keeps the build order.
			for (IConfiguration configuration : buildInfo.getConfigurations()) {
				configurations.put(configuration, config);
			}
			buildUpdateConfigCandidates.put(project, configurations);
		}
		// The field's own map is returned, so the run's data and getBuildUpdateConfigCandidates
		// give the same object.
		return IIdeService.exitOnSuccess(buildUpdateConfigCandidates, ReturnCode.SUCCESS);
	}

	public Map<IProject, Map<IConfiguration, String>> getBuildUpdateConfigCandidates() {
		return buildUpdateConfigCandidates;
	}

	/**
	 * @return the project tree of the inputs, or null when the root project is not in the workspace
	 */
	public static HierarchicalProjectTree getProjectTree(IPrimaryInputsIdeAdapter primaryInputs, boolean includeNonExisting) {
		// The board, when the inputs give one, otherwise the MCU, identifies the target;
		// includeNonExisting is passed through unchanged.
		return HierarchicalProjectTreeSetupService.getProjectTree(new HierarchicalProjectTreeInputs(primaryInputs.getWorkspacePath(),
				primaryInputs.getRootProjectName(), (primaryInputs.getBoard() != null) ? primaryInputs.getBoard() : primaryInputs.getMcu(),
				primaryInputs.isTargetTrustZoneDisabled(), primaryInputs.isTargetMultiCpuDisabled(), primaryInputs.getProjectStructureObject()),
				includeNonExisting);
	}

}
