package com.st.stm32cube.ide.common.services.build;

import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities.BuildType;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.resources.threadsafe.core.ThreadSafeStrategyEnum;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The build settings of a configuration. Its text form, a <code>key=value</code> line a setting with the
 * entries of a list separated by ';', is what {@link BuildUpdateService} stores and {@link #fromString} reads.
 */
public class BuildInputs {

	private static final String CONFIG_NAME = "configName";
	private static final String BUILD_TYPE = "buildType";
	private static final String TOOLCHAIN = "toolChain";
	private static final String DEVICE = "device";
	private static final String BOARD = "board";
	private static final String C_SYMBOLS = "cSymbols";
	private static final String ASM_SYMBOLS = "asmSymbols";
	private static final String C_INCLUDE_PATHS = "cIncludePaths";
	private static final String ASM_INCLUDE_PATHS = "asmIncludePaths";
	private static final String LINKED_LIBRARY_PATHS = "linkedLibraryPaths";
	private static final String LINKER_GROUP_USAGE = "linkerGroupUsage";
	private static final String OPTIMIZATION_LEVEL = "optimizationLevel";
	private static final String SOURCE_ENTRIES = "sourceEntries";
	private static final String EXCLUDE_PATHS = "excludePaths";
	private static final String SECURE_LIBRARY = "secureLibrary";
	private static final String LINKED_SECURE_OBJECT_PATHS = "linkedSecureAdditionalObjectPaths";
	private static final String THREADSAFE_STRATEGY = "threadSafeStrategy";
	private static final String OUTPUT_FILES_FORMAT = "outputFilesFormat";
	private static final String POST_BUILD_CMD = "postBuildCmd";
	private static final String LINK_SCRIPT = "linkScript";
	private static final String BOOT_MODE_ACTIVE = "bootModeActive";

	private static final List<String> LIST_KEYS = Arrays.asList(C_SYMBOLS, ASM_SYMBOLS, C_INCLUDE_PATHS, ASM_INCLUDE_PATHS,
			LINKED_LIBRARY_PATHS, SOURCE_ENTRIES, EXCLUDE_PATHS, LINKED_SECURE_OBJECT_PATHS);

	private static final String LIST_SEPARATOR = ";";

	private IProject project;

	/** Each setting: a String, or a Set of Strings for the LIST_KEYS */
	private Map<String, Object> settings = new TreeMap<String, Object>();

	private BuildInputs(IProject project) {
		this.project = project;
		for (String key : LIST_KEYS) {
			settings.put(key, new LinkedHashSet<String>());
		}
		setThreadSafeStrategy(ThreadSafeStrategyEnum.None);
	}

	/**
	 * New settings of a configuration, for the target: a board, or an MCU alone.
	 *
	 * @param useDefaults whether the settings start from the tool chain's defaults
	 */
	public BuildInputs(IProject project, String configName, boolean useDefaults, BuildType buildType, String toolChainId,
			ITargetObject target) throws CoreException {
		this(project);
		Board board = (target instanceof Board) ? (Board) target : new Board(null, (Mcu) target);
		set(CONFIG_NAME, configName);
		set(BUILD_TYPE, buildType.name());
		set(TOOLCHAIN, toolChainId);
		set(DEVICE, board.getMcu().getName());
		set(BOARD, board.getName());
	}

	/**
	 * @return the settings of that text form
	 */
	public static BuildInputs fromString(IProject project, String text) throws CoreException {
		BuildInputs buildInputs = new BuildInputs(project);
		for (String line : text.split("\n")) {
			int separator = line.indexOf('=');
			if (separator < 0) {
				throw new CoreException(new Status(IStatus.ERROR, BuildInputs.class.getName(), "Not a build setting: " + line));
			}
			String key = line.substring(0, separator);
			String value = line.substring(separator + 1);
			buildInputs.settings.put(key, LIST_KEYS.contains(key) ? new LinkedHashSet<String>(Arrays.asList(value.split(LIST_SEPARATOR))) : value);
			buildInputs.getList(key).remove("");
		}
		return buildInputs;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		settings.forEach((key, value) -> text.append(key).append('=')
				.append(LIST_KEYS.contains(key) ? String.join(LIST_SEPARATOR, getList(key)) : value).append('\n'));
		return text.toString();
	}

	@Override
	public boolean equals(Object obj) {
		return (obj instanceof BuildInputs) && project.equals(((BuildInputs) obj).project) && toString().equals(obj.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	private void set(String key, Object value) {
		if (value == null) {
			settings.remove(key);
		} else {
			settings.put(key, value.toString());
		}
	}

	@SuppressWarnings("unchecked")
	private Set<String> getList(String key) {
		return LIST_KEYS.contains(key) ? (Set<String>) settings.get(key) : new LinkedHashSet<String>();
	}

	public IProject getProject() {
		return project;
	}

	public String getConfigName() {
		return (String) settings.get(CONFIG_NAME);
	}

	public void setConfigName(String configName) {
		set(CONFIG_NAME, configName);
	}

	/** @return whether this is a debug configuration, by its name */
	public boolean isDebug() {
		return (getConfigName() != null) && getConfigName().toLowerCase().contains("debug");
	}

	/** @return the board, with a null name for an MCU alone */
	public Board getBoard() {
		return new Board((String) settings.get(BOARD), new Mcu((String) settings.get(DEVICE)));
	}

	/** @return null: the settings hold no core mode */
	public CpuCoreMode getCoreMode() {
		return null;
	}

	public ThreadSafeStrategyEnum getThreadSafeStrategy() {
		return ThreadSafeStrategyEnum.valueOf((String) settings.get(THREADSAFE_STRATEGY));
	}

	public void setThreadSafeStrategy(ThreadSafeStrategyEnum threadSafeStrategy) {
		set(THREADSAFE_STRATEGY, threadSafeStrategy);
	}

	public String getLinkScript() {
		return (String) settings.get(LINK_SCRIPT);
	}

	public void setLinkScript(String linkScript) {
		set(LINK_SCRIPT, linkScript);
	}

	public void setIsBootModeActive(boolean bootModeActive) {
		set(BOOT_MODE_ACTIVE, bootModeActive);
	}

	public void setLinkerGroupUsage(boolean linkerGroupUsage) {
		set(LINKER_GROUP_USAGE, linkerGroupUsage);
	}

	public void setOptimizationLevel(String optimizationLevel) {
		set(OPTIMIZATION_LEVEL, optimizationLevel);
	}

	public void setSecureLibrary(String secureLibrary) {
		set(SECURE_LIBRARY, secureLibrary);
	}

	public void setOutputFilesFormat(String outputFilesFormat) {
		set(OUTPUT_FILES_FORMAT, outputFilesFormat);
	}

	public void setPostBuildCmd(String postBuildCmd) {
		set(POST_BUILD_CMD, postBuildCmd);
	}

	public void addCSymbols(Collection<String> symbols) {
		getList(C_SYMBOLS).addAll(symbols);
	}

	public void removeCSymbols(Collection<String> symbols) {
		getList(C_SYMBOLS).removeAll(symbols);
	}

	public void addASMSymbols(Collection<String> symbols) {
		getList(ASM_SYMBOLS).addAll(symbols);
	}

	public void removeASMSymbols(Collection<String> symbols) {
		getList(ASM_SYMBOLS).removeAll(symbols);
	}

	public void addCIncludePaths(Collection<String> paths) {
		getList(C_INCLUDE_PATHS).addAll(paths);
	}

	public void removeCIncludePaths(Collection<String> paths) {
		getList(C_INCLUDE_PATHS).removeAll(paths);
	}

	public void addASMIncludePaths(Collection<String> paths) {
		getList(ASM_INCLUDE_PATHS).addAll(paths);
	}

	public void removeASMIncludePaths(Collection<String> paths) {
		getList(ASM_INCLUDE_PATHS).removeAll(paths);
	}

	public void addLinkedLibraryPaths(Collection<String> paths) {
		getList(LINKED_LIBRARY_PATHS).addAll(paths);
	}

	public void removeLinkedLibraryPaths(Collection<String> paths) {
		getList(LINKED_LIBRARY_PATHS).removeAll(paths);
	}

	public void addSourceEntries(Collection<String> entries) {
		getList(SOURCE_ENTRIES).addAll(entries);
	}

	public void addExcludePaths(Collection<String> paths) {
		getList(EXCLUDE_PATHS).addAll(paths);
	}

	public void addLinkedSecureAdditionalObjectPaths(Collection<String> paths) {
		getList(LINKED_SECURE_OBJECT_PATHS).addAll(paths);
	}

}
