/*
 * Creates each project that the inputs list and the workspace lacks, provided it has a unique
 * configuration name. Each new project goes in its own folder inside the root project's folder,
 * with language natures plus the application nature, and Debug and Release configurations set to
 * the CPU core. The scope finder then runs, its candidates are narrowed to the projects created
 * here, and build settings and linker scripts are updated in turn. Each step runs only while the
 * previous one returned code 0.
 */
package com.st.stm32cube.ide.common.services.mx.generate;

import com.st.stm32cube.ide.common.services.adapted.core.IIdeAdaptedService;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceOption;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.build.BuildUpdateRcpService;
import com.st.stm32cube.ide.common.services.mx.core.linkscript.LinkScriptUpdateRcpService;
import com.st.stm32cube.ide.common.services.mx.core.project.ProjectUpdateRcpService;
import com.st.stm32cube.ide.common.services.mx.core.scopefinder.UpdateScopeFinderRcpService;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Logger;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Creates the projects that the inputs name and the workspace lacks, in the root project's folder, with
 * Debug and Release configurations, then gives them their build settings and linker scripts.
 */
public class MxGenerateProjectRcpService implements IIdeAdaptedService {

	public enum ReturnCode implements IIdeServiceReturnCode {
		SUCCESS(0, null),
		ERROR__PROJECT__CREATION(1861, UiMessages.MxGenerateProjectService_Error_Creation_Text);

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
	 * Added to the natures of every project created here, whatever the project language.
	 */
	private static final String APPLI_PROJECT_NATURE = "com.st.stm32cube.ide.mcu.MCUAppliProjectNature";

	@Override
	public IdeServiceReturnData run(Logger logger, IPrimaryInputsIdeAdapter primaryInputs, Map<IdeServiceOption, Object> argsMap, Object... objects) {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// Holds only the projects made in this run, so the later update steps leave existing
		// projects alone.
		Set<IProject> created = new HashSet<IProject>();
		for (String name : primaryInputs.getProjectsToCreate()) {
			IProject project = workspace.getRoot().getProject(name);
			String config = primaryInputs.getUniqueConfigName(name);
			// An existing project is left as it is. A name with no unique configuration name is
			// skipped, because its core mode is looked up by that name below.
			if (project.exists() || (config == null)) {
				continue;
			}
			try {
				IProjectDescription description = workspace.newProjectDescription(name);
				// The location is the root project's folder plus the new name, e.g. a root at
				// /ws/Root and name Appli give /ws/Root/Appli.
				description.setLocation(workspace.getRoot().getProject(primaryInputs.getRootProjectName()).getLocation().append(name));
				// The set merges the language natures with the application nature and drops any
				// duplicate.
				Set<String> natures = new HashSet<String>(ProjectUpdateRcpService.getNatureIds(primaryInputs.getProjectLanguage()));
				natures.add(APPLI_PROJECT_NATURE);
				description.setNatureIds(natures.toArray(new String[0]));
				project.create(description, null);
				// Both new configurations get the same core option, the name of the CPU core of
				// the project's core mode.
				for (IConfiguration configuration : ManagedBuildManager.createBuildInfo(project, "Debug", "Release").getConfigurations()) {
					configuration.setOptionValue(BuildSetupUtilities.CORE_OPTION, primaryInputs.getCpuCoreMode(config).getCore().getCpuCore().name());
				}
				created.add(project);
			} catch (CoreException | BuildException e) {
				// The first failure stops the loop. Projects created before it stay in the
				// workspace and get no build or linker update.
				return IIdeService.exitOnError(logger, ReturnCode.ERROR__PROJECT__CREATION, name, e.getMessage());
			}
		}
		UpdateScopeFinderRcpService scopeFinder = new UpdateScopeFinderRcpService();
		IdeServiceReturnData returnData = scopeFinder.run(logger, primaryInputs, argsMap);
		// retainAll on the key set drops the entries of the returned map whose project was not
		// created in this run. The two steps below read the candidates from the finder again.
		scopeFinder.getBuildUpdateConfigCandidates().keySet().retainAll(created);
		if (returnData.getReturnCode() == 0) {
			returnData = new BuildUpdateRcpService().run(logger, primaryInputs, argsMap, scopeFinder.getBuildUpdateConfigCandidates());
		}
		if (returnData.getReturnCode() == 0) {
			returnData = new LinkScriptUpdateRcpService().run(logger, primaryInputs, argsMap, scopeFinder.getBuildUpdateConfigCandidates());
		}
		// Holds the first non-zero result, or that of the linker script update.
		return returnData;
	}

}
