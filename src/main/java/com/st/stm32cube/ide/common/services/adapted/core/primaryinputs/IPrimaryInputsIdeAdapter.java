package com.st.stm32cube.ide.common.services.adapted.core.primaryinputs;

import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities.BuildType;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.productdb.core.Memory;
import com.st.stm32cube.ide.mcu.resources.threadsafe.core.ThreadSafeStrategyEnum;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * The primary inputs of the services, adapted to the IDE. A <code>String</code> argument is the unique
 * name of a configuration of the inputs.
 */
public interface IPrimaryInputsIdeAdapter {

	public boolean isDeviceTreeOnly();

	public Mcu getMcu();

	/** @return the board, or null without one */
	public Board getBoard();

	public String getWorkspacePath();

	public String getRootProjectName();

	public boolean isTargetTrustZoneDisabled();

	public boolean isTargetMultiCpuDisabled();

	/** @return the project structure that {@link com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeInputs} takes */
	public Object getProjectStructureObject();

	/** @return the build type, or null when not given */
	public BuildType getProjectBuildType();

	public boolean isProjectExcluded(String projectName);

	/** @return the unique name of the configuration of that project, or null without one */
	public String getUniqueConfigName(String projectName);

	public Collection<String> getProjectsToCreate();

	public boolean isReInitLinkerScrip(String config);

	public ThreadSafeStrategyEnum getThreadSafeStrategy(String config);

	public Collection<String> getCDefines(String config);

	public Collection<String> getCDefinesToRemove(String config);

	public Collection<String> getADefines(String config);

	public Collection<String> getADefinesToRemove(String config);

	public Collection<String> getCIncludes(String config);

	public Collection<String> getCIncludesToRemove(String config);

	public Collection<String> getAIncludes(String config);

	public Collection<String> getAIncludesToRemove(String config);

	public Collection<String> getLinkedLibraries(String config);

	public Collection<String> getLinkedLibrariesToRemove(String config);

	/** @return the linked libraries given by these workspace relative paths */
	public Collection<String> getLinkedLibrariesFromPaths(Set<String> paths, String config);

	public boolean getLinkerGroupUsage(String config);

	public boolean isDebugBuildConfigOptimizationForced(String config);

	/** @return the optimization level, or null to keep the configuration's */
	public String getOptimizationLevel(String config);

	/** @return the source folders of the project, each mapped to its source entry */
	public Map<String, String> getSourceEntries(String config);

	public Set<String> getExcludedFileSet(String config);

	public String getSecureLibrary(String config);

	public String getOutputFilesFormat(String config);

	public String getPostBuildCmd(String config);

	public String getBootMode(String config);

	public boolean isMmtEnabled(String config);

	/** @return the language of the root project */
	public ProjectLanguageEnum getProjectLanguage();

	public CpuCoreMode getCpuCoreMode(String config);

	public Set<Memory> getMemories(String config);

	public String getHeapSize(String config);

	public String getStackSize(String config);

	public boolean isLinkerScriptUpdateForced(String config);

	public boolean isAddOTA(String config);

	public boolean isAddBootInfo(String config);

	public boolean isRemoveIsrVector(String config);

}
