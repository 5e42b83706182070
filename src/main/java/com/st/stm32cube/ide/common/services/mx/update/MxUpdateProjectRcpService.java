/*
 * Runs the MX project-update flow as one service. It checks the CubeMX scratch file, then drives
 * project, scope, build, linker script, thread-safe resources, debug and cleanup updates in a
 * fixed order, and finally creates any projects still missing. Each step is a separate service
 * whose return code is checked, and the first nonzero code stops the chain and is returned
 * unchanged. The scope finder's per-project configuration candidates are computed once and passed
 * to the build, linker, thread-safe and debug steps. The linker step chooses between full script
 * setup and per-candidate update through isRegenerateLinker.
 */
package com.st.stm32cube.ide.common.services.mx.update;

import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;
import com.st.stm32cube.ide.common.services.adapted.core.IIdeAdaptedService;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.core.IdeServiceAbstract;
import com.st.stm32cube.ide.common.services.core.IdeServiceOption;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.build.BuildUpdateRcpService;
import com.st.stm32cube.ide.common.services.mx.core.cleanup.CleanupRcpService;
import com.st.stm32cube.ide.common.services.mx.core.debug.DebugUpdateRcpService;
import com.st.stm32cube.ide.common.services.mx.core.linkscript.LinkScriptSetupRcpService;
import com.st.stm32cube.ide.common.services.mx.core.linkscript.LinkScriptUpdateRcpService;
import com.st.stm32cube.ide.common.services.mx.core.project.ProjectUpdateRcpService;
import com.st.stm32cube.ide.common.services.mx.core.scopefinder.UpdateScopeFinderRcpService;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.CubeScratchFileCheckRcpService;
import com.st.stm32cube.ide.common.services.mx.core.threadsafe.ThreadSafeResourcesUpdateRcpService;
import com.st.stm32cube.ide.common.services.mx.generate.MxGenerateProjectRcpService;
import com.st.stm32cube.ide.common.services.project.ProjectInputs;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Logger;

/**
 * Front-end RCP implementation of MX Update Project
 *
 */
public class MxUpdateProjectRcpService extends IdeServiceAbstract implements IIdeAdaptedService {
	
	/**
	 * Each option carries a plain key, and only source and scratch file also carry a short key;
	 * the one-argument constructor leaves shortKey null.
	 */
	public enum Options {
		PROJECT_LANGUAGE(UiMessages.ProjectSetupService_OptionKeyPlain_Language_Text),
		PROJECT_SOURCE(UiMessages.ProjectSetupService_OptionKeyPlain_Source_Text, UiMessages.ProjectSetupService_OptionKeyShort_Source_Text),
		BUILD_TYPE(UiMessages.BuildSetupService_OptionKeyPlain_BuildType_Text),
		CUBE_SCRATCH_FILE(UiMessages.CommonInputsCheckService_OptionKeyPlain_CubeScratchFile_Text, UiMessages.CommonInputsCheckService_OptionKeyShort_CubeScratchFile_Text);
		
		private String key;
		private String shortKey;
		
		Options(String key) {
			this.key = key;
		}
		
		Options(String key, String shortKey) {
			this.key = key;
			this.shortKey = shortKey;
		}
		
		public String getKey() {
			return key;
		}
		
		public String getShortKey() {
			return shortKey;
		}
	}
		
	/**
	 * Built once per class from the Options keys. The usage texts are formatted with the values
	 * each enum currently reports as supported, so a new supported language, source nature or
	 * build type changes the help text without an edit here.
	 */
	private static final Set<IdeServiceOption> optionSet = 
		new HashSet<IdeServiceOption>(
			Arrays.asList(
				new IdeServiceOption(Options.PROJECT_LANGUAGE.getKey(), true, false, false, String.format(UiMessages.ProjectSetupService_OptionUsage_Language_Text, ProjectLanguageEnum.getSupportedKeys())),
				new IdeServiceOption(Options.PROJECT_SOURCE.getKey(), Options.PROJECT_SOURCE.getShortKey(), true, false, false, String.format(UiMessages.ProjectSetupService_OptionUsage_Source_Text, ProjectInputs.ProjectSourceNatureEnum.getSupportedKeys())),
				new IdeServiceOption(Options.BUILD_TYPE.getKey(), true, false, false, String.format(UiMessages.BuildSetupService_OptionUsage_BuildType_Text,BuildSetupUtilities.BuildType.getSupportedKeys())),
				new IdeServiceOption(Options.CUBE_SCRATCH_FILE.getKey(), Options.CUBE_SCRATCH_FILE.getShortKey(), false, false, false, UiMessages.CommonInputsCheckService_OptionUsage_CubeScratchFile_Text)
			)
		);	

	@Override
	public String getKey() {
		return UiMessages.MxUpdateProjectService_OptionKeyPlain_Service_Text;
	}

	@Override
	public String getDescription() {
		return UiMessages.MxUpdateProjectService_Description_Text;
	}

	@Override
	public Set<IdeServiceOption> getOptionSet() {
		return optionSet;
	}
	
	@Override
	public IdeServiceReturnData run(Logger logger, Map<IdeServiceOption, Object> argsMap, Object... objects) {
		CubeScratchFileCheckRcpService primaryInputsCheckRcpService = new CubeScratchFileCheckRcpService();		
		IdeServiceReturnData returnData = primaryInputsCheckRcpService.run(logger, argsMap);
		// A failed scratch-file check is returned unchanged, and no update step runs.
		if (returnData.getReturnCode() != 0) {
			return returnData;
		} else {
			return run(logger, primaryInputsCheckRcpService.getCubeScratchFileParserIdeAdapter(), argsMap, objects);
		}		
	}

	@Override
	public IdeServiceReturnData run(Logger logger, IPrimaryInputsIdeAdapter primaryInputs, Map<IdeServiceOption, Object> argsMap, Object... objects) {
		// Call project updating
		ProjectUpdateRcpService projectUpdateRcpService = new ProjectUpdateRcpService();
		IdeServiceReturnData returnData = projectUpdateRcpService.run(logger, primaryInputs, argsMap);
		if (returnData.getReturnCode() != 0) {
			return returnData;
		}
		
		// Call update scope finder
		UpdateScopeFinderRcpService buildUpdateScopeFinderRcpService = new UpdateScopeFinderRcpService();
		returnData = buildUpdateScopeFinderRcpService.run(logger, primaryInputs, argsMap);		
		if (returnData.getReturnCode() != 0) {
			return returnData;
		}
	
		// Call build updating
		returnData = new BuildUpdateRcpService().run(logger, primaryInputs, argsMap, buildUpdateScopeFinderRcpService.getBuildUpdateConfigCandidates());		
		if (returnData.getReturnCode() != 0) {
			return returnData;
		}
		
		// Call link script updating
		if(isRegenerateLinker(buildUpdateScopeFinderRcpService, primaryInputs)) {
			returnData = new LinkScriptSetupRcpService().run(logger, primaryInputs, argsMap);
			if (returnData.getReturnCode() != 0) {
				return returnData;
			}	
		}
		else {
		returnData = new LinkScriptUpdateRcpService().run(logger, primaryInputs, argsMap, buildUpdateScopeFinderRcpService.getBuildUpdateConfigCandidates());		
			if (returnData.getReturnCode() != 0) {
				return returnData;
			}	
		}
		
		
		// Call thread safe updating
		returnData = new ThreadSafeResourcesUpdateRcpService().run(logger, primaryInputs, argsMap, buildUpdateScopeFinderRcpService.getBuildUpdateConfigCandidates());
		if (returnData.getReturnCode() != 0) {
			return returnData;
		}	
		
		// Call debug updating
		returnData = new DebugUpdateRcpService().run(logger, primaryInputs, argsMap, buildUpdateScopeFinderRcpService.getBuildUpdateConfigCandidates());
		if (returnData.getReturnCode() != 0) {
			return returnData;
		}
		
		// Call cleanup (this service must be the last structural one!)
		returnData = new CleanupRcpService().run(logger, primaryInputs, argsMap);
		if (returnData.getReturnCode() != 0) {
			return returnData;
		}	
		
		// Create missing projects
		IdeServiceReturnData createData = addMissingProjects(logger, primaryInputs,argsMap);
		
		return (createData == null) ? returnData : createData;
	}

	/**
	 * Starts false and holds the value last stored through setRegenerateLinker.
	 */
	boolean isRegenerateLinker = false;

	/**
	 * Check if the new code generated must be integrated in the linker script
	 * @param buildUpdateScopeFinderRcpService  given scope that contains all the possible build update candidates
	 * @param primaryInputs given set of primary inputs
	 * @return <code>true</code> if the new code generated must be integrated in the linker script (if script is used) else <code>false</code> 
	 */
	public boolean isRegenerateLinker(UpdateScopeFinderRcpService buildUpdateScopeFinderRcpService, IPrimaryInputsIdeAdapter primaryInputs){
		 // Visits every project and configuration candidate. Because && binds tighter than ||, a
		 // configuration raises the flag only if its script needs re-initialising and its project
		 // isn't excluded. ORing with the current field value keeps the flag true once any
		 // configuration has raised it.
		 buildUpdateScopeFinderRcpService.getBuildUpdateConfigCandidates().forEach((project,configurations) -> 
		 	configurations.forEach((configuration,script)-> setRegenerateLinker(isRegenerateLinker || primaryInputs.isReInitLinkerScrip(script) && !primaryInputs.isProjectExcluded(project.getName()))));
		return isRegenerateLinker;	
	}

	/**
	 * Save the boolean value in the field
	 * @param isRegenerateLinker
	 */
	public void setRegenerateLinker(boolean isRegenerateLinker) {
		this.isRegenerateLinker = isRegenerateLinker;
	}

	/**
	 * Create the missing projects after new code generation
	 * @param logger given logger
	 * @param primaryInputs given set of primary inputs
	 * @param argsMap given set of args
	 * @return the creation's return data, or null when no project is missing
	 */
	public IdeServiceReturnData addMissingProjects(Logger logger,IPrimaryInputsIdeAdapter primaryInputs,Map<IdeServiceOption, Object> argsMap) {
		// A null or empty list means nothing to create, so null is returned and run keeps the
		// cleanup result.
		if(primaryInputs.getProjectsToCreate()!=null && !primaryInputs.getProjectsToCreate().isEmpty()) {
			MxGenerateProjectRcpService generateProject = new MxGenerateProjectRcpService();
			return generateProject.run(logger, primaryInputs,argsMap);
		}
		return null;
	}

}
