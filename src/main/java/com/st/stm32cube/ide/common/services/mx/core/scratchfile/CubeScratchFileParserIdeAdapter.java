/*
 * Serves the primary inputs from a parsed V2 scratch file. Most getters look up a value or a list
 * under a configuration named by its unique configuration name, or at root level when that name is
 * null. A project's name is the part of a configuration name before the first slash. Flags go
 * through Boolean.parseBoolean, so a missing value or any text other than "true" in any case reads
 * as false. The MCU is always taken from the first configuration's device, and the board and core
 * modes are built on it.
 */
package com.st.stm32cube.ide.common.services.mx.core.scratchfile;

import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.CubeScratchFileConfig;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.CubeScratchFileV2Parser;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities.BuildType;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Cpu;
import com.st.stm32cube.ide.mcu.productdb.core.CpuCore;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.productdb.core.Memory;
import com.st.stm32cube.ide.mcu.resources.threadsafe.core.ThreadSafeStrategyEnum;
import com.st.stm32cube.ide.mcu.targetadapter.core.Core;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreSymmetryModeEnum;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The primary inputs of a parsed scratch file. A per-configuration value sits in the configuration's
 * child element of the getter's name; a list in repeated elements of its singular name.
 */
public class CubeScratchFileParserIdeAdapter implements IPrimaryInputsIdeAdapter {

	/**
	 * The parsed file; every lookup goes through it.
	 */
	private CubeScratchFileV2Parser parser;

	public CubeScratchFileParserIdeAdapter(CubeScratchFileV2Parser parser) {
		this.parser = parser;
	}

	/** @return the configuration of that unique name, or null for the root */
	private static CubeScratchFileConfig config(String uniqueConfigName) {
		// Builds a lookup key from the unique name alone; null selects root-level values.
		return (uniqueConfigName == null) ? null : new CubeScratchFileConfig(null, uniqueConfigName);
	}

	/**
	 * Boolean.parseBoolean turns null into false and "TRUE" into true.
	 */
	private boolean is(String config, String name) {
		return Boolean.parseBoolean(parser.getValue(config(config), name));
	}

	@Override
	public boolean isDeviceTreeOnly() {
		return parser.isDeviceTreeOnly();
	}

	@Override
	public Mcu getMcu() {
		// Uses the first configuration's device; with no configurations, iterator().next() throws
		// NoSuchElementException.
		return new Mcu(parser.getDevice(parser.getConfigs().iterator().next()));
	}

	@Override
	public Board getBoard() {
		// The first configuration naming a board wins, and that board wraps getMcu's MCU, the
		// first configuration's device, whichever configuration named the board.
		for (CubeScratchFileConfig config : parser.getConfigs()) {
			if (parser.getBoard(config) != null) {
				return new Board(parser.getBoard(config), getMcu());
			}
		}
		return null;
	}

	@Override
	public String getWorkspacePath() {
		return parser.getWorkspacePath();
	}

	@Override
	public String getRootProjectName() {
		return parser.getRootProjectName();
	}

	@Override
	public boolean isTargetTrustZoneDisabled() {
		// Root-level flag, shared by all configurations.
		return is(null, "TargetTrustZoneDisabled");
	}

	@Override
	public boolean isTargetMultiCpuDisabled() {
		return is(null, "TargetMultiCpuDisabled");
	}

	/** @return each project of a configuration mapped to the core mode of its context */
	@Override
	public Object getProjectStructureObject() {
		Map<String, Object> projects = new LinkedHashMap<String, Object>();
		for (CubeScratchFileConfig config : parser.getConfigs()) {
			// "App/Debug" gives the key "App". A later configuration of the same project replaces
			// the earlier core mode but keeps the first insertion's position in the LinkedHashMap.
			projects.put(config.getConfigName().split("/")[0], getCpuCoreMode(config.getUniqueConfigName()));
		}
		return projects;
	}

	@Override
	public BuildType getProjectBuildType() {
		// Null goes straight to the parser as the configuration, which reads the root-level value.
		return BuildType.fromString(parser.getValue(null, "ProjectBuildType"));
	}

	@Override
	public boolean isProjectExcluded(String projectName) {
		return parser.isProjectExcluded(projectName);
	}

	@Override
	public String getUniqueConfigName(String projectName) {
		for (CubeScratchFileConfig config : parser.getConfigs()) {
			// The first configuration whose project part matches is returned, e.g. "CM4/Release"
			// for "CM4"; null when none does, which the services treat as a project to skip.
			if (config.getConfigName().split("/")[0].equals(projectName)) {
				return config.getUniqueConfigName();
			}
		}
		return null;
	}

	@Override
	public Collection<String> getProjectsToCreate() {
		return parser.getValues(null, "ProjectToCreate");
	}

	@Override
	public boolean isReInitLinkerScrip(String config) {
		// Read from the element ReInitLinkerScript, which differs from the method's spelling.
		return is(config, "ReInitLinkerScript");
	}

	@Override
	public ThreadSafeStrategyEnum getThreadSafeStrategy(String config) {
		String strategy = parser.getValue(config(config), "ThreadSafeStrategy");
		// A missing strategy means None; otherwise the text must be a ThreadSafeStrategyEnum
		// constant name exactly, or valueOf throws IllegalArgumentException.
		return (strategy == null) ? ThreadSafeStrategyEnum.None : ThreadSafeStrategyEnum.valueOf(strategy);
	}

	@Override
	public Collection<String> getCDefines(String config) {
		return parser.getValues(config(config), "CDefine");
	}

	@Override
	public Collection<String> getCDefinesToRemove(String config) {
		return parser.getValues(config(config), "CDefineToRemove");
	}

	@Override
	public Collection<String> getADefines(String config) {
		return parser.getValues(config(config), "ADefine");
	}

	@Override
	public Collection<String> getADefinesToRemove(String config) {
		return parser.getValues(config(config), "ADefineToRemove");
	}

	@Override
	public Collection<String> getCIncludes(String config) {
		return parser.getValues(config(config), "CInclude");
	}

	@Override
	public Collection<String> getCIncludesToRemove(String config) {
		return parser.getValues(config(config), "CIncludeToRemove");
	}

	@Override
	public Collection<String> getAIncludes(String config) {
		return parser.getValues(config(config), "AInclude");
	}

	@Override
	public Collection<String> getAIncludesToRemove(String config) {
		return parser.getValues(config(config), "AIncludeToRemove");
	}

	@Override
	public Collection<String> getLinkedLibraries(String config) {
		// Libraries to link come from the parser's own method, while those to remove are plain
		// LinkedLibraryToRemove elements.
		return parser.getLinkedLibraries(config(config));
	}

	@Override
	public Collection<String> getLinkedLibrariesToRemove(String config) {
		return parser.getValues(config(config), "LinkedLibraryToRemove");
	}

	@Override
	public Collection<String> getLinkedLibrariesFromPaths(Set<String> paths, String config) {
		// Returns the paths unchanged; the configuration is not used.
		return paths;
	}

	@Override
	public boolean getLinkerGroupUsage(String config) {
		return is(config, "LinkerGroupUsage");
	}

	@Override
	public boolean isDebugBuildConfigOptimizationForced(String config) {
		return is(config, "DebugBuildConfigOptimizationForced");
	}

	@Override
	public String getOptimizationLevel(String config) {
		return parser.getOptimization(config(config));
	}

	/** @return each SourceEntry folder mapped to itself */
	@Override
	public Map<String, String> getSourceEntries(String config) {
		Map<String, String> sourceEntries = new LinkedHashMap<String, String>();
		// Each folder maps to itself; a repeated entry collapses into one key.
		parser.getValues(config(config), "SourceEntry").forEach(entry -> sourceEntries.put(entry, entry));
		return sourceEntries;
	}

	@Override
	public Set<String> getExcludedFileSet(String config) {
		// Keeps the file order and drops repeated names.
		return new LinkedHashSet<String>(parser.getValues(config(config), "ExcludedFile"));
	}

	@Override
	public String getSecureLibrary(String config) {
		return parser.getValue(config(config), "SecureLibrary");
	}

	@Override
	public String getOutputFilesFormat(String config) {
		return parser.getValue(config(config), "OutputFilesFormat");
	}

	@Override
	public String getPostBuildCmd(String config) {
		return parser.getValue(config(config), "PostBuildCmd");
	}

	@Override
	public String getBootMode(String config) {
		return parser.getValue(config(config), "BootMode");
	}

	@Override
	public boolean isMmtEnabled(String config) {
		return is(config, "MmtEnabled");
	}

	@Override
	public ProjectLanguageEnum getProjectLanguage() {
		// The root-level project nature text maps to a language through ScratchProjectNatureEnum.
		return ScratchProjectNatureEnum.fromString(parser.getProjectNature(null)).getProjectLanguage();
	}

	/** @return the context on the CPU of the configuration's core, on all its cores for an A core */
	@Override
	public CpuCoreMode getCpuCoreMode(String config) {
		// The core text goes through ScratchCpuCoreEnum to the CpuCore constant of the same name,
		// e.g. "ARM Cortex-M4" gives CORTEX_M4; unknown text throws IllegalArgumentException. An
		// A-architecture core is run in SMP mode, any other in SINGLE mode.
		CpuCore cpuCore = CpuCore.valueOf(ScratchCpuCoreEnum.fromString(parser.getCpuCore(config(config))).name());
		return new CpuCoreMode(parser.getProjectContext(config(config)), new Core(new Cpu(getMcu(), cpuCore)),
				cpuCore.getArmArchitecture().isAArchitecture() ? CpuCoreSymmetryModeEnum.SMP : CpuCoreSymmetryModeEnum.SINGLE);
	}

	/** @return the memories; the first of each kind, read-only or writable, is its default region */
	@Override
	public Set<Memory> getMemories(String config) {
		Set<Memory> memories = new LinkedHashSet<Memory>();
		// Holds the access kinds seen, writable or not; Set.add is true only for the first of
		// each. With RAM "rw", FLASH "rx" and RAM2 "rw", RAM and FLASH are flagged and RAM2 is
		// not. The size must be decimal text for Long.parseLong, and the ThreadX flag is set on
		// the memory named by ThreadxMemory.
		Set<Boolean> kinds = new HashSet<Boolean>();
		for (ScratchMemory memory : parser.getMemories(config(config))) {
			memories.add(new Memory(memory.getName(), memory.getStartAddress(), Long.parseLong(memory.getSize()), memory.getAccessType(),
					memory.getName().equals(parser.getValue(config(config), "ThreadxMemory")), kinds.add(memory.getAccessType().contains("w"))));
		}
		return memories;
	}

	@Override
	public String getHeapSize(String config) {
		// Heap and stack sizes are passed on as the parser's text, without conversion.
		return parser.getHeapSize(config(config));
	}

	@Override
	public String getStackSize(String config) {
		return parser.getStackSize(config(config));
	}

	@Override
	public boolean isLinkerScriptUpdateForced(String config) {
		// This and the flags below read the configuration's element of the same name; each is
		// false when the element is absent.
		return is(config, "LinkerScriptUpdateForced");
	}

	@Override
	public boolean isAddOTA(String config) {
		return is(config, "AddOTA");
	}

	@Override
	public boolean isAddBootInfo(String config) {
		return is(config, "AddBootInfo");
	}

	@Override
	public boolean isRemoveIsrVector(String config) {
		return is(config, "RemoveIsrVector");
	}

}
