package com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser;

import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchMemory;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * What a parsed scratch file tells. A getter answers null for a value the file does not hold.
 */
public interface ICubeScratchFileParser {

	public boolean isDeviceTreeOnly();

	public String getToolChain();

	public String getWorkspacePath();

	public String getRootProjectName();

	/**
	 * @return whether the projects sit under the root project
	 */
	public boolean isUnderRoot();

	public String getReferenceHalDriversRepository();

	/**
	 * @return the CMSIS repository, relative to the reference HAL drivers repository
	 */
	public String getLocalCmsisRepository();

	/**
	 * @return the name of the .ioc file, relative to the workspace path
	 */
	public String getIocFileName();

	/**
	 * @param project the project's name, or null for the root project
	 */
	public String getProjectNature(String project);

	public boolean isProjectExcluded(String project);

	public Set<CubeScratchFileConfig> getConfigs();

	public String getDevice(CubeScratchFileConfig config);

	public String getBoard(CubeScratchFileConfig config);

	/**
	 * @return the context the configuration runs in (e.g. CortexM4, ExtMemLoader), or "" if none
	 */
	public String getProjectContext(CubeScratchFileConfig config);

	/**
	 * @return each linked file's source, mapped to its target
	 */
	public Map<String, String> getLinkedFiles(CubeScratchFileConfig config);

	public Collection<String> getLinkedLibraries(CubeScratchFileConfig config);

	public String getOptimization(CubeScratchFileConfig config);

	public String getStackAddress(CubeScratchFileConfig config);

	public String getStackSize(CubeScratchFileConfig config);

	public String getHeapSize(CubeScratchFileConfig config);

	public Set<ScratchMemory> getMemories(CubeScratchFileConfig config);

	public String getCpuCore(CubeScratchFileConfig config);

	public String getFpu(CubeScratchFileConfig config);

	public String getStartupFile(CubeScratchFileConfig config);

}
