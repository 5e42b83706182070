/*
 * Updates the managed-build settings of existing project configurations from the primary IDE
 * inputs. run returns success at once for device-tree-only inputs; otherwise the first
 * doBuildUpdate resolves the target, the project tree and the build type, and hands them to the
 * second. That method builds one BuildInputs per project configuration. For each one it starts
 * from the current settings, removes stale defines, includes and libraries, adds the new ones,
 * links missing source folders and sets thread-safe, output and linker-script options. Only after
 * every configuration is prepared are the collected inputs applied through BuildUpdateService. The
 * logger field is set by run and read by the later methods.
 */
package com.st.stm32cube.ide.common.services.adapted.core.build;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.common.utils.files.FileUtils;
import com.st.stm32cube.ide.common.services.adapted.AdaptedIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.adapted.AdvancedIdeServicesConstants;
import com.st.stm32cube.ide.common.services.adapted.UiMessages;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.build.BuildInputs;
import com.st.stm32cube.ide.common.services.build.BuildUpdateService;
import com.st.stm32cube.ide.common.services.build.SystemPathAdpaterUtils;
import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeInputs;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeSetupService;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities.BuildType;
import com.st.stm32cube.ide.mcu.linker.core.engine.MCULinkScriptGeneratorFactory;
import com.st.stm32cube.ide.mcu.linker.db.MCULinkerDbResources;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.projecttree.core.MCUProjectTreeGeneratorFactory;
import com.st.stm32cube.ide.mcu.resources.threadsafe.core.ThreadSafeStrategyEnum;
import com.st.stm32cube.ide.mcu.resources.threadsafe.core.engine.MCUThreadSafeResourcesGenerator;
import com.st.stm32cube.ide.mcu.toolchain.ToolChainHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Logger;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

public class BuildUpdateRcpServiceProcess {

	/**
	 * Error codes carry a UI message; SUCCESS has none, so its getMessage falls back to the
	 * constant name "SUCCESS".
	 */
	public enum ReturnCode implements IIdeServiceReturnCode {
		SUCCESS( 0 ),
		ERROR__PROJECT__NOTEXIST( 1706, UiMessages.UpdateService_Error_Project_NotExist_Text ),
		ERROR__BUILDUPDATE__INPUTS_INTERNAL__CREATION( 1707, UiMessages.BuildUpdateService_Error_Build_InputsInternal_Creation_Text ),
		ERROR__BUILDUPDATE__PROCESS_INTERNAL( 1708, UiMessages.BuildUpdateService_Error_Build_ProcessInternal_Text ),;

		private int  code;
		private String message;

		/**
		 * Used only by SUCCESS; passes a null message so that getMessage uses the constant name
		 * instead.
		 */
		private ReturnCode(final int _code) {
			this( _code, null );
		}

		private ReturnCode(final int _code, final String _message) {
			this.code = _code;
			this.message = _message;
		}

		@Override
		public int getReturnCode() {
			return this.code;
		}

		@Override
		public String getMessage() {
			if ( this.message == null ) {
				return this.toString();
			}
			return this.message;
		}
	}
	
	/**
	 * Assigned on every run call, so a shared instance reports through the logger of its latest
	 * call.
	 */
	private Logger logger;

	/**
	 * Each project maps its configurations to a String key, and that key is passed to every
	 * adapter getter to fetch the settings for that configuration.
	 */
	public IdeServiceReturnData run(
			final Logger _logger,
			final BuildType _buildType,
			final IPrimaryInputsIdeAdapter _primaryIdeInputs,
			Map < IProject, Map< IConfiguration, String > > updateConfigCandidates) {
		logger = _logger;

		// Device-tree-only inputs change no build configuration, so success is returned before the
		// project tree is looked up.
		if ( _primaryIdeInputs.isDeviceTreeOnly() ) {
			return IIdeService.exitOnSuccess( null, ReturnCode.SUCCESS );
		}

		return  doBuildUpdate( _buildType, _primaryIdeInputs, updateConfigCandidates);
	}

	private IdeServiceReturnData doBuildUpdate(
			final BuildType _buildType,
			final IPrimaryInputsIdeAdapter _primaryInputsIdeAdapter,
			final Map < IProject, Map< IConfiguration, String > > _updateConfigCandidates) {
		
		final Mcu mcu = _primaryInputsIdeAdapter.getMcu();
		final Board board = _primaryInputsIdeAdapter.getBoard();
		// A board takes precedence over the bare MCU as the target used for toolchain defaults,
		// linker scripts and repositories.
		final ITargetObject target = ( board != null ) ? board : mcu;
		
		final HierarchicalProjectTree projectTree = HierarchicalProjectTreeSetupService.getProjectTree(
				new HierarchicalProjectTreeInputs(
						_primaryInputsIdeAdapter.getWorkspacePath(),
						_primaryInputsIdeAdapter.getRootProjectName(),
						target,
						_primaryInputsIdeAdapter.isTargetTrustZoneDisabled(),
						_primaryInputsIdeAdapter.isTargetMultiCpuDisabled(),
						_primaryInputsIdeAdapter.getProjectStructureObject() ),
				false
				);

		// A null tree is reported as a missing project, with the root project name and the
		// workspace root location as message arguments.
		if ( null == projectTree ) {
			return IIdeService.exitOnError(
					this.logger,
					ReturnCode.ERROR__PROJECT__NOTEXIST,
					_primaryInputsIdeAdapter.getRootProjectName(),
					ResourcesPlugin.getWorkspace().getRoot().getLocation().toString() );
		}

		// Build type falls back in order: the argument, then the project's own build type, then
		// the IDE default, so later code can call equals on it without a null check.
		BuildType buildType = _buildType;

		if ( null == buildType ) {
			buildType  = _primaryInputsIdeAdapter.getProjectBuildType();
		}
		if ( null == buildType ) {
			buildType = AdvancedIdeServicesConstants.CUBE_IDE_DEFAULT_BUILD_TYPE;
		}
		return doBuildUpdate(projectTree, buildType, target, _primaryInputsIdeAdapter, _updateConfigCandidates);
	
		}
	
	/**
	 * Errors return immediately, so nothing is applied if any configuration fails before the apply
	 * loop.
	 */
	private IdeServiceReturnData doBuildUpdate(final HierarchicalProjectTree _projectTree, final BuildType _buildType,
			final ITargetObject _target,
			final IPrimaryInputsIdeAdapter _primaryInputsIdeAdapter,
			final Map < IProject, Map< IConfiguration, String > > _updateConfigCandidates) {
		
		BuildInputs buildInputs;
		
		List<BuildInputs> buildInputList = new ArrayList<BuildInputs>(); 

		for ( final IProject proj : _updateConfigCandidates.keySet() ) {
			final Map < IConfiguration, String > _updateConfigs = _updateConfigCandidates.get(proj);
				for ( final IConfiguration config : _updateConfigs.keySet() ) {
					buildInputs = null;
					try {
						// The result is discarded; the call only turns a BuildException for this
						// configuration into an early PROCESS_INTERNAL error.
						BuildSetupUtilities.getCore( config );
					} catch (BuildException e1) {
						MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e1);
						return IIdeService.exitOnError( logger, ReturnCode.ERROR__BUILDUPDATE__PROCESS_INTERNAL, config.getName(), e1.getMessage() );
					}
					try {
						// The configuration's current defaults are the starting point; if reading
						// them fails, the error is logged and buildInputs stays null to trigger
						// the fallback below.
						buildInputs = BuildInputs.fromString(proj, BuildSetupUtilities.getDefaults(config));						
						buildInputs.setConfigName( config.getName() );
					} catch ( final CoreException | BuildException e ) {
						MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
					}
					
					// Fallback inputs are built from the default toolchain and the resolved build
					// type and target; failing here aborts the whole update.
					if ( null == buildInputs ) {

						try {
							final String intToolchainId = ToolChainHelper.getDefaultToolChain().getId();
							buildInputs = new BuildInputs(
									proj,
									config.getName(),
									true,
									_buildType,
									intToolchainId,
									_target );
						} catch ( final CoreException e ) {
							MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
							return IIdeService.exitOnError( logger, ReturnCode.ERROR__BUILDUPDATE__INPUTS_INTERNAL__CREATION, config.getName(), e.getMessage() );
						}
					}
					
					try {
						// ---------------
						// Build Settings
						// ---------------
						
						
						List<String> cUselessDefines=new ArrayList<String>();
						// Removals run before additions, so a define that is both removed and
						// added ends up present.
						cUselessDefines.addAll(_primaryInputsIdeAdapter.getCDefinesToRemove( _updateConfigs.get( config ) ));
						
						// When the strategy changes away from a real one, the old strategy's
						// define is dropped; for example old X and new None removes X's define,
						// and nothing is added back at the addition step because the new strategy
						// is None.
						if ( !_primaryInputsIdeAdapter.getThreadSafeStrategy( _updateConfigs.get( config ) ).equals( buildInputs.getThreadSafeStrategy() )
								&& !ThreadSafeStrategyEnum.None.equals( buildInputs.getThreadSafeStrategy() )
								) {
							cUselessDefines.add( buildInputs.getThreadSafeStrategy().getCDefine() );
						}
						buildInputs.removeCSymbols(cUselessDefines);
						
						List<String> asmUselessDefines=new ArrayList<String>();
						asmUselessDefines.addAll(_primaryInputsIdeAdapter.getADefinesToRemove( _updateConfigs.get( config ) ));
						buildInputs.removeASMSymbols(asmUselessDefines);
						
						List<String> cUselessIncludes=new ArrayList<String>();
						cUselessIncludes.addAll(_primaryInputsIdeAdapter.getCIncludesToRemove( _updateConfigs.get( config ) ));
						
						// The shared thread-safe include is removed only when switching to None;
						// if a strategy remains, the same path is added again below.
						if ( ThreadSafeStrategyEnum.None.equals( _primaryInputsIdeAdapter.getThreadSafeStrategy( _updateConfigs.get( config ) ) )
								&& !ThreadSafeStrategyEnum.None.equals( buildInputs.getThreadSafeStrategy() )
								) {
							// The path is relative to the build directory: ".." plus the separator
							// plus the common repository returned by the generator.
							cUselessIncludes.add( new StringBuilder().append( ".." ).append( File.separator )
									.append( new MCUThreadSafeResourcesGenerator().getCommonThreadSafeComponentRepository( proj, _target ) )
									.toString());
						}
						buildInputs.removeCIncludePaths(cUselessIncludes);
						buildInputs.removeASMIncludePaths( _primaryInputsIdeAdapter.getAIncludesToRemove( _updateConfigs.get( config ) ) );
						// Linked libraries are removed first by their full paths as given.
						buildInputs.removeLinkedLibraryPaths( _primaryInputsIdeAdapter.getLinkedLibrariesToRemove( _updateConfigs.get( config ) ));

						Set<String> filestoremove_scratch = new HashSet<String>();
						// Then they are removed again by workspace-relative path: the workspace
						// path followed by a Unix separator is cut out, so "/ws/Lib/a.a" with
						// workspace "/ws" becomes "Lib/a.a".
						for( String full_path:_primaryInputsIdeAdapter.getLinkedLibrariesToRemove( _updateConfigs.get( config ) )) {
							String trunked_path = full_path.replace(_primaryInputsIdeAdapter.getWorkspacePath()+ SystemPathAdpaterUtils.separatorsToUnix(File.separator), "");
							filestoremove_scratch.add(trunked_path);
						}
						// The relative paths are mapped back to library entries by the adapter
						// before being removed.
						buildInputs.removeLinkedLibraryPaths( _primaryInputsIdeAdapter.getLinkedLibrariesFromPaths( filestoremove_scratch, _updateConfigs.get( config ) ));
						
						
						
						
						
						List<String> cDefines=new ArrayList<String>();
						cDefines.addAll(_primaryInputsIdeAdapter.getCDefines(_updateConfigs.get( config )));
						
						// A real strategy contributes its own C define; None contributes nothing.
						if ( !ThreadSafeStrategyEnum.None.equals( _primaryInputsIdeAdapter.getThreadSafeStrategy( _updateConfigs.get( config ) ) ) ) {
							cDefines.add(_primaryInputsIdeAdapter.getThreadSafeStrategy( _updateConfigs.get( config ) ).getCDefine());
						}
						buildInputs.addCSymbols(cDefines);
						
						List<String> cIncludes=new ArrayList<String>();
						cIncludes.addAll(_primaryInputsIdeAdapter.getCIncludes(_updateConfigs.get( config ) ));
						
						// Same repository path as the removal step, so the include is kept or
						// restored whenever a strategy is active.
						if ( !ThreadSafeStrategyEnum.None.equals( _primaryInputsIdeAdapter.getThreadSafeStrategy( _updateConfigs.get( config ) ) ) ) {
							 cIncludes.add( new StringBuilder().append( ".." ).append( File.separator )
										.append( new MCUThreadSafeResourcesGenerator().getCommonThreadSafeComponentRepository( proj, _target ) )
										.toString());
						}
						buildInputs.addCIncludePaths(cIncludes);
						buildInputs.addASMSymbols( _primaryInputsIdeAdapter.getADefines( _updateConfigs.get( config ) ) );
						buildInputs.addASMIncludePaths( _primaryInputsIdeAdapter.getAIncludes( _updateConfigs.get( config ) ) );
						buildInputs.addLinkedLibraryPaths( _primaryInputsIdeAdapter.getLinkedLibraries( _updateConfigs.get( config ) ));
						buildInputs.setLinkerGroupUsage( _primaryInputsIdeAdapter.getLinkerGroupUsage( _updateConfigs.get( config ) ));

						// Debug configurations keep their optimization level unless forced
							if ( !buildInputs.isDebug() || _primaryInputsIdeAdapter.isDebugBuildConfigOptimizationForced( _updateConfigs.get( config ) ) ) {
								// A null level from the adapter leaves the configuration's
								// existing level in place.
								if (_primaryInputsIdeAdapter.getOptimizationLevel( _updateConfigs.get( config ) ) != null) {
									buildInputs.setOptimizationLevel( _primaryInputsIdeAdapter.getOptimizationLevel( _updateConfigs.get( config ) ));
									
								}
								
							}
						
						// ---------------
						// Source entries
						// ---------------
						final Set<String> sourceEntries = new HashSet<>();
						
						// Map keys are project-relative folder names that must exist in the
						// project.
						sourceEntries.addAll( _primaryInputsIdeAdapter.getSourceEntries( _updateConfigs.get( config ) ).keySet() );
						
						for ( final String sourceEntry : sourceEntries ) {
							// Empty names are skipped; a missing folder is linked from the nearest
							// project up the tree that has it on disk, and nothing is linked when
							// none has it.
							if ( !sourceEntry.isEmpty() && !proj.getFolder( sourceEntry ).exists() ) {
								final IFolder f = getSourceEntry( _projectTree, proj, sourceEntry );
								if ( null != f ) {
									ProjectUtilities.addProjectLinkedFileResource(
											proj,
											new File( f.getLocation().toOSString() ),
											sourceEntry );
								}
							}
						}

						// The same set is reused for the map values, which become the
						// configuration's source entries.
						sourceEntries.clear();
						sourceEntries.addAll( _primaryInputsIdeAdapter.getSourceEntries( _updateConfigs.get( config ) ).values());
						// The startup and thread-safe repositories are added only when at least
						// one value exists, so an empty map adds no entries at all.
						if (!sourceEntries.isEmpty()) {
							// Static libraries get no startup repository; every other build type
							// does.
							if (!_buildType.equals(BuildSetupUtilities.BuildType.StaticLibrary)) {
								sourceEntries.add(MCUProjectTreeGeneratorFactory.createProjectTreeGenerator(proj, _target)
										.getStartupRepository());
							}
							if (!ThreadSafeStrategyEnum.None.equals(_primaryInputsIdeAdapter.getThreadSafeStrategy( _updateConfigs.get( config ) ))) {
								sourceEntries.add(new MCUThreadSafeResourcesGenerator()
										.getCommonThreadSafeComponentRepository(proj, _target));
							}
						}	
						buildInputs.addSourceEntries( sourceEntries );
						buildInputs.addExcludePaths( _primaryInputsIdeAdapter.getExcludedFileSet( _updateConfigs.get( config ) ) );

						// ---------------
						// Secure Settings
						// ---------------
						buildInputs.setSecureLibrary( _primaryInputsIdeAdapter.getSecureLibrary( _updateConfigs.get( config ) ) );
						// An empty set is passed, so no additional secure object paths are linked.
						buildInputs.addLinkedSecureAdditionalObjectPaths( new HashSet<String>() );

						// ---------------
						// ThreadSafe
						// ---------------
						buildInputs.setThreadSafeStrategy( _primaryInputsIdeAdapter.getThreadSafeStrategy( _updateConfigs.get( config ) ) );

						// ---------------
						// Output
						// ---------------
						buildInputs.setOutputFilesFormat( _primaryInputsIdeAdapter.getOutputFilesFormat( _updateConfigs.get( config ) ) );
						buildInputs.setPostBuildCmd( _primaryInputsIdeAdapter.getPostBuildCmd( _updateConfigs.get( config ) ) );
						
						// ---------------
						// Linker script
						// ---------------
						if ( proj.hasNature( "com.st.stm32cube.ide.mcu.MCUAppliProjectNature" ) ) {
							// Linker-script handling below applies only to projects with the MCU
							// application nature.
							final String bootMode = _primaryInputsIdeAdapter.getBootMode( _updateConfigs.get( config ) );

							// The script is chosen from the board, core mode, boot mode and the
							// MMT flag of this configuration.
							final String lsName = MCULinkScriptGeneratorFactory.createLinkScriptGenerator(proj, buildInputs.getBoard()).getActiveLinkerScript(
									proj, 
									buildInputs.getBoard(), 
									buildInputs.getCoreMode(), 
									bootMode,
									_primaryInputsIdeAdapter.isMmtEnabled( _updateConfigs.get( config ) ) );
							buildInputs.setLinkScript(lsName);
							if ((bootMode == null) || (bootMode.isEmpty())) {
								// Without a boot mode, the current link script still counts as a boot mode one
								// when the part of its name after the first '_' matches a linker file of the DB
								try {
									File current_ld_file = new File(BuildSetupUtilities.getLinkScript(config));
									// The name is split at its first '_' only, so
									// "STM32X_FLASH.ld" gives the suffix "FLASH.ld", which is
									// compared with the suffix of each database linker file.
									String[] suffixs_cur = current_ld_file.getName().split("_", 2);
									if (suffixs_cur.length > 1) {
										String suffix_cur = suffixs_cur[1];
										for (File db_file : MCULinkerDbResources.getAllLinkerFiles(proj, buildInputs.getBoard(), buildInputs.getCoreMode())) {
											String[] suffixs_db = db_file.getName().split("_", 2);
											String suffix_db = suffixs_db[1];
											if (suffix_db.equals(suffix_cur)) {
												buildInputs.setIsBootModeActive(true);
												break;
											}
										}
									}
								} catch (CoreException | BuildException e1) {
									// On failure the stack trace is printed and the boot mode flag
									// stays unset; the update goes on.
									e1.printStackTrace();
								}
								
							}
							else {
								buildInputs.setIsBootModeActive(true);
							}
						}
						// An entry equal to one already collected is not added twice, so it is
						// applied only once.
						if (!buildInputList.contains(buildInputs)) {
							buildInputList.add(buildInputs);
						}
					}
					catch ( final CoreException e ) {
						MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
						return IIdeService.exitOnError( logger, ReturnCode.ERROR__BUILDUPDATE__PROCESS_INTERNAL, config.getName(), e.getMessage() );

						}
					}
		
		
		}
						
			// Apply phase: configurations are updated in collection order; a failure stops the
			// loop and returns an error, while configurations updated before it keep their new
			// settings.
			for ( final BuildInputs buildInputsLocal : buildInputList ) {
			try {
				BuildUpdateService.doBuildUpdate(buildInputsLocal, new NullProgressMonitor() );
			}
			catch ( final CoreException | BuildException | NullPointerException e) {
				MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
				// The error names the configuration stored in the failing inputs.
				return IIdeService.exitOnError( logger, ReturnCode.ERROR__BUILDUPDATE__PROCESS_INTERNAL, buildInputsLocal.getConfigName(), e.getMessage() );
			}
		}
		
		// Success carries no data, the same as the device-tree-only exit in run.
		return IIdeService.exitOnSuccess( null, ReturnCode.SUCCESS );
	}
	/**
	 * Retrieves the source entry in the specified project.
	 * If it is linked, the resource is returned if its location is resolved to an existent 
	 * folder in the file system. If not, the folder is looked for in the parent projects.
	 * 
	 * @param _projectTree
	 * @param _currentProject
	 * @param _sourceEntry
	 * 
	 * @return the source entry resource, if found in the specified project or in one of its parent projects.
	 */
	private IFolder getSourceEntry(
			final HierarchicalProjectTree _projectTree,
			final IProject _currentProject,
			final String _sourceEntry ) {
		
		final IFolder folder = _currentProject.getFolder( _sourceEntry );
		
		// The check uses the file system location, so a linked folder whose target is missing
		// falls through to the parent project.
		if ( FileUtils.exists( new File( folder.getLocation().toOSString() ) ) ) {
			return folder;
		}
		
		// Recursion climbs one level per call and ends with null once a project has no parent in
		// the tree.
		final IProject parentProject = _projectTree.getParent(_currentProject);
		if ( null == parentProject ) {
			return null;
		}
		
		return getSourceEntry(_projectTree, parentProject, _sourceEntry);
	}
	
}
