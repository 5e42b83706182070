/*
 * Runs the scratch-file checks that versioned checkers share, using the parser and optional logger
 * given to the constructor plus a set of project names used for the language check. check tests
 * toolchain, workspace, root project name, device, board, configurations, linked files, project
 * language, HAL and CMSIS repositories, optimization level and IOC file in that order. It returns
 * the first failing ReturnCode after logging it, and SUCCESS only when every check passes.
 * Subclasses run their own checks first and then call this check.
 */
package com.st.stm32cube.ide.common.services.mx.core.scratchfile.checker;

import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;
import com.st.stm32cube.common.utils.files.FileUtils;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchBuildOptimizationLevelEnum;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchProjectNatureEnum;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.SystemPathAdpaterUtils;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.CubeScratchFileConfig;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.ICubeScratchFileParser;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Logger;

public abstract class CubeScratchFileVxCheckerAbstract implements ICubeScratchFileChecker {

    protected ICubeScratchFileParser cubeScratchFileParser;

	/** The set of all projects descriptor */
	protected Set<String> projects = new HashSet<String>() {
		private static final long serialVersionUID = 1L;
		{
			// The set starts with a single null entry, so unless setProjects replaces its
			// contents, the language check asks the parser for the nature of a null project.
			add(null);
		}
	};

	/** Log 4j logger to use */
	protected Logger logger = null;

	/**
	 * Constructor is private. No need to call it.
	 */
	@SuppressWarnings("unused")
	private CubeScratchFileVxCheckerAbstract() { }

	public CubeScratchFileVxCheckerAbstract(Logger logger, ICubeScratchFileParser cubeScratchFileParser) {
		this.logger = logger;
		this.cubeScratchFileParser = cubeScratchFileParser;
	}

	/**
	 * @return projects
	 */
	protected Set<String> getProjects() {
		return projects;
	}

	/**
	 * @param projects - Sets projects
	 */
	protected void setProjects(Set<String> projects) {
		// The contents are copied into the existing set rather than replacing the field, so a set
		// obtained earlier from getProjects sees the change; clear also removes the initial null
		// entry.
		this.projects.clear();
		this.projects.addAll(projects);
	}

	/**
	 * Check the scratch file integrity
	 */
	@Override
	public ReturnCode check(boolean isUpdate) {
		boolean isDeviceTreeOnly = this.cubeScratchFileParser.isDeviceTreeOnly();

		/* Check Toolchain Description */
		if (!"STM32CubeIDE".equals(this.cubeScratchFileParser.getToolChain())) {
			if (logger != null) {
				logger.error(String.format(UiMessages.MxScratchFileChecker_UnSupportedToolChain_Error_Text,
						this.cubeScratchFileParser.getToolChain()));
			}
			return ReturnCode.ERROR__CUBESCRATCHFILE__TOOLCHAIN_UNSUPPORTED;
		}

		/* Check Workspace Description */
		String workspacePath = this.cubeScratchFileParser.getWorkspacePath();		
		if (workspacePath == null) {
			if (logger != null) {
				logger.error(UiMessages.MxScratchFileChecker_WorkspaceDescription_Error_Text);
			}
			return ReturnCode.ERROR__CUBESCRATCHFILE__WORKSPACEPATH_REQUIRED;
		}

		/* Check Root Project Name Description */
		String rootProjectName = this.cubeScratchFileParser.getRootProjectName();
		if (rootProjectName == null) {
			if (logger != null) {
				logger.error(UiMessages.MxScratchFileChecker_ProjectNameDescription_Error_Text);
			}
			return ReturnCode.ERROR__CUBESCRATCHFILE__PROJECTNAME_REQUIRED;
		}

		/* Check Supported Device Description */
		String deviceName = null;
		{
			String _deviceName = null;
			// Every configuration must name a device, and all must match the first one found;
			// configs giving "A", "A", "B" fail on the third, with "A" and "B" in the message.
			for(CubeScratchFileConfig config : this.cubeScratchFileParser.getConfigs()) {
				{
					_deviceName = this.cubeScratchFileParser.getDevice(config);
					if ( _deviceName == null ) {
						if (logger != null) {
							logger.error(String.format(UiMessages.MxScratchFileChecker_DeviceDescription_Error_Text, config.getUniqueConfigName()));
						}
						return ReturnCode.ERROR__CUBESCRATCHFILE__DEVICENAME_REQUIRED;
					}
					if (deviceName == null) {
						deviceName = _deviceName;
					} else {
						if (!deviceName.equals(_deviceName)) {
							if (logger != null) {
								logger.error(String.format(UiMessages.MxScratchFileChecker_UnsupportedMultipleDeviceDescription_Error_Text, deviceName, _deviceName));
							}
							return ReturnCode.ERROR__CUBESCRATCHFILE__DEVICENAME_INVALID;
						}
					}
				}
			}
		}

		/* Check Supported Boards Description */
		String boardName = null;
		{
			String _boardName = null;
			for(CubeScratchFileConfig config : this.cubeScratchFileParser.getConfigs()) {
				{
					_boardName = this.cubeScratchFileParser.getBoard(config);
					// Boards may be missing: a null board is never compared, and while no non-null
					// board has been seen the reference stays null. For boards null, "B1", "B2",
					// "B1" becomes the reference and "B2" fails.
					if (boardName == null) {
						boardName = _boardName;
					} else {
						if (_boardName != null) {
							if(!boardName.equals(_boardName)) {
								if (logger != null) {
									logger.error(String.format(UiMessages.MxScratchFileChecker_UnsupportedMultipleBoardDescription_Error_Text, boardName, _boardName));
								}
								return ReturnCode.ERROR__CUBESCRATCHFILE__BOARDNAME_INVALID;
							}	
						}
					}
				}
			}
		}

		/* Check Configuration Description */
		Set<CubeScratchFileConfig> configSet = this.cubeScratchFileParser.getConfigs();
		// Check parsing output
		if (configSet.isEmpty()) {
			if (logger != null) {
				logger.error(UiMessages.MxScratchFileChecker_ConfigurationDescription_Error_Text);
			}
			return ReturnCode.ERROR__CUBESCRATCHFILE__CONFIGITEM_REQUIRED;
		}

		/* Check Linked Files Description */
		for(CubeScratchFileConfig config : this.cubeScratchFileParser.getConfigs()) {
			if(this.cubeScratchFileParser.isProjectExcluded(config.getConfigName().split("/")[0]))
				continue;
			Map<String, String> linkedMap = this.cubeScratchFileParser.getLinkedFiles(config);
			// A source that equals its target, exists as given, or exists relative to the
			// workspace is accepted, and so is one whose bare file name is listed in
			// optional_linkedFiles.
			for(String srcFile : linkedMap.keySet()) {
				if (srcFile.equals(linkedMap.get(srcFile)))
					continue;
				if (FileUtils.exists(new File(srcFile)))
					continue;
				// When the parser reports isUnderRoot, any missing source passes, because this
				// test comes before the workspace-relative lookup.
				if (this.cubeScratchFileParser.isUnderRoot())
					continue;
				if (FileUtils.exists(new File(this.cubeScratchFileParser.getWorkspacePath() + File.separator + srcFile)))
					continue;
				if (optional_linkedFiles.contains(new File(srcFile).getName()))
					continue;
				if (logger != null) {
					logger.error(String.format(UiMessages.MxScratchFileChecker_LinkedFileAccess_Error_Text, srcFile));
				}
				return ReturnCode.ERROR__CUBESCRATCHFILE__LINKEDFILE_INVALID;
			}
		}

		/* Linked libraries are fetched but not validated */
		for(CubeScratchFileConfig config : this.cubeScratchFileParser.getConfigs()) {
			Collection<String> linkedSet = this.cubeScratchFileParser.getLinkedLibraries(config);
			for(@SuppressWarnings("unused") String linkedLibrary : linkedSet) {
			}
		}

		/* Check Project Language Description */
		if (!isDeviceTreeOnly) {
			boolean status = true;
			ProjectLanguageEnum lang = null;
			// status is never reset to true, so the first project with a null, empty or
			// unrecognized nature ends the check; the logged nature may be null.
			for(String project : this.projects) {
				String projectNature = this.cubeScratchFileParser.getProjectNature(project);
				if((projectNature == null) || (projectNature.isEmpty())) {
					status = false;
				} else {
					try {
						ProjectLanguageEnum _lang = ScratchProjectNatureEnum.fromString(projectNature).getProjectLanguage();

						// lang keeps the language of the last project that yields one, so one
						// project with a language is enough to pass the later test.
						if (_lang != null)
							lang = _lang;
					} catch (IllegalArgumentException | NullPointerException e) {
						status = false;
					}
				}
				if(!status) {
					if (logger != null) {
						logger.error(String.format(UiMessages.MxScratchFileChecker_ProjectNatureDescription_Error_Text, projectNature));
					}
					return ReturnCode.ERROR__CUBESCRATCHFILE__PROJECTLANGUAGE_INVALID;
				}
			}
			// If no project yields a language, which includes the case where every nature maps to
			// a null language, the check fails.
			if(lang == null) {
				status = false;
				if (logger != null) {
					logger.error(String.format(UiMessages.MxScratchFileChecker_LackingProjectLanguage_Error_Text));
				}
				return ReturnCode.ERROR__CUBESCRATCHFILE__PROJECTLANGUAGE_INVALID;
			}
		}

		/* Check Reference Hal Drivers Repository Description */
		if (!isDeviceTreeOnly) {
			String referenceHalDriversRepository = this.cubeScratchFileParser.getReferenceHalDriversRepository();
			if ( (referenceHalDriversRepository == null) || ( !FileUtils.exists(new File(SystemPathAdpaterUtils.separatorsToSystem(referenceHalDriversRepository))) ) ) {
				if (logger != null) {
					logger.error(UiMessages.MxScratchFileChecker_ReferenceHalDriversRepository_Error_Text);
				}
				return ReturnCode.ERROR__CUBESCRATCHFILE_REFHALDRIVERSREPOSITORY_INVALID;
			}
			String referenceCmsisRepository = this.cubeScratchFileParser.getLocalCmsisRepository();
			// The CMSIS path is resolved as a child of the HAL repository directory, so HAL
			// "/repo/Drivers" with CMSIS "CMSIS" tests "/repo/Drivers/CMSIS".
			if ( (referenceCmsisRepository == null) || ( !FileUtils.exists(new File(SystemPathAdpaterUtils.separatorsToSystem(referenceHalDriversRepository), SystemPathAdpaterUtils.separatorsToSystem(referenceCmsisRepository))) ) ) {
				if (logger != null) {
					logger.error(UiMessages.MxScratchFileChecker_ReferenceCmsisRepository_Error_Text);
				}
				return ReturnCode.ERROR__CUBESCRATCHFILE_REFCMSISREPOSITORY_INVALID;
			}
		}

		/* Check Optimization Description */
		if (!isDeviceTreeOnly) {
			for (CubeScratchFileConfig config : this.cubeScratchFileParser.getConfigs()) {
				boolean validity = true;
			
			    {
			    	String optimizationLevel = this.cubeScratchFileParser.getOptimization(config);
			    	// The optimization level is optional: null or empty values pass, and only
			    	// non-empty ones must be accepted by
			    	// ScratchBuildOptimizationLevelEnum.fromString.
			    	if ((optimizationLevel != null) && (!optimizationLevel.isEmpty())) {
			    		try {
							ScratchBuildOptimizationLevelEnum.fromString(optimizationLevel);
						} catch (IllegalArgumentException e) {
							validity = false;
						}
						if(!validity) {
							if (logger != null) {
								logger.error(String.format(UiMessages.MxScratchFileChecker_OptimizationDescription_Error_Text, config.getUniqueConfigName()));
							}
							return ReturnCode.ERROR__CUBESCRATCHFILE__OPTIMIZATIONDESC_INVALID;
						}
			    	}
			    }
			}
		}

		/* Check IOC File of the workspace */
		File iocFile = new File(this.cubeScratchFileParser.getWorkspacePath(), this.cubeScratchFileParser.getIocFileName());
		// The IOC file is looked up as a child of the workspace path, and this check also runs in
		// device-tree-only mode.
		if ( !FileUtils.exists(iocFile) ) {
			if (logger != null) {
				logger.error(String.format(UiMessages.MxScratchFileChecker_IocFileAccess_Error_Text, iocFile.getAbsoluteFile()));
			}
			return ReturnCode.ERROR__CUBESCRATCHFILE__IOCFILE_INVALID;
		}
		// Reached only when every earlier check has passed without an early return.
		return ReturnCode.SUCCESS;
	}

}
