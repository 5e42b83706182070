/*
 * Holds the build settings of one configuration in a map sorted by key. Plain settings are
 * strings, and each key in LIST_KEYS holds an ordered set of strings. Both public entry points go
 * through the private constructor, so every list key starts as an empty set and the thread-safe
 * strategy starts at None. Setters go through set, which stores the value's string form or removes
 * the key on null. toString writes the text form, fromString reads it back, and equals and
 * hashCode compare through that text.
 */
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

	/**
	 * Only these keys are stored as sets and written with ';' between entries; every other key
	 * holds a plain string.
	 */
	private static final List<String> LIST_KEYS = Arrays.asList("cSymbols", "asmSymbols", "cIncludePaths", "asmIncludePaths",
			"linkedLibraryPaths", "sourceEntries", "excludePaths", "linkedSecureAdditionalObjectPaths");

	private static final String LIST_SEPARATOR = ";";

	private IProject project;

	/** Each setting: a String, or a Set of Strings for the LIST_KEYS */
	private Map<String, Object> settings = new TreeMap<String, Object>();

	/**
	 * Each list key gets its own empty set, so getList never finds null for it. The None default
	 * means a threadSafeStrategy line is present even if no caller sets a strategy.
	 */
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
		// An MCU alone is wrapped in a board with a null name, so set removes the board key and
		// getBoard later reads a null name. A target that is neither a Board nor an Mcu fails this
		// cast.
		Board board = (target instanceof Board) ? (Board) target : new Board(null, (Mcu) target);
		set("configName", configName);
		set("buildType", buildType.name());
		set("toolChain", toolChainId);
		set("device", board.getMcu().getName());
		set("board", board.getName());
	}

	/**
	 * @return the settings of that text form
	 */
	public static BuildInputs fromString(IProject project, String text) throws CoreException {
		BuildInputs buildInputs = new BuildInputs(project);
		// String.split drops trailing empty strings, so the final newline of toString adds no
		// line. An empty text still yields one empty line, which has no '=' and throws.
		for (String line : text.split("\n")) {
			// Only the first '=' separates key from value, so a value may contain '=':
			// "postBuildCmd=a=b" gives key postBuildCmd and value "a=b".
			int separator = line.indexOf('=');
			if (separator < 0) {
				throw new CoreException(new Status(IStatus.ERROR, BuildInputs.class.getName(), "Not a build setting: " + line));
			}
			String key = line.substring(0, separator);
			String value = line.substring(separator + 1);
			// A list value is split on ';' into a new set that replaces the constructor's empty
			// one. For example, "cSymbols=A;B;A" gives {A, B}, keeping order and dropping the
			// duplicate. A plain key keeps the raw string, and a later line with the same key
			// overwrites an earlier one.
			buildInputs.settings.put(key, LIST_KEYS.contains(key) ? new LinkedHashSet<String>(Arrays.asList(value.split(LIST_SEPARATOR))) : value);
			// Splitting "" or "a;;b" yields an empty entry, which is dropped here, so
			// "cIncludePaths=" ends as an empty set. For a plain key, getList returns a detached
			// set and this does nothing.
			buildInputs.getList(key).remove("");
		}
		return buildInputs;
	}

	@Override
	public String toString() {
		// The TreeMap writes keys in sorted order, so plain settings set in any order give the
		// same text. List entries keep their insertion order, so the same entries added in a
		// different order give a different text.
		StringBuilder text = new StringBuilder();
		settings.forEach((key, value) -> text.append(key).append('=')
				.append(LIST_KEYS.contains(key) ? String.join(LIST_SEPARATOR, getList(key)) : value).append('\n'));
		return text.toString();
	}

	@Override
	public boolean equals(Object obj) {
		// Two settings are equal only with the same project and the same text. hashCode uses only
		// the text, which keeps it consistent with this.
		return (obj instanceof BuildInputs) && project.equals(((BuildInputs) obj).project) && toString().equals(obj.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	/**
	 * Booleans and enums are stored by their string form: setLinkerGroupUsage(true) stores "true"
	 * and the None strategy stores "None". A null removes the key, so it no longer appears in the
	 * text.
	 */
	private void set(String key, Object value) {
		if (value == null) {
			settings.remove(key);
		} else {
			settings.put(key, value.toString());
		}
	}

	@SuppressWarnings("unchecked")
	private Set<String> getList(String key) {
		// For a key outside LIST_KEYS this returns a new detached set, so changes to it never
		// reach the settings.
		return LIST_KEYS.contains(key) ? (Set<String>) settings.get(key) : new LinkedHashSet<String>();
	}

	public IProject getProject() {
		return project;
	}

	public String getConfigName() {
		return (String) settings.get("configName");
	}

	public void setConfigName(String configName) {
		set("configName", configName);
	}

	/** @return whether this is a debug configuration, by its name */
	public boolean isDebug() {
		// A case-insensitive substring test: "Debug" and "MyDEBUG_2" both count, and a missing
		// name never does.
		return (getConfigName() != null) && getConfigName().toLowerCase().contains("debug");
	}

	/** @return the board, with a null name for an MCU alone */
	public Board getBoard() {
		// Each call builds new Board and Mcu objects from the stored names.
		return new Board((String) settings.get("board"), new Mcu((String) settings.get("device")));
	}

	/** @return null: the settings hold no core mode */
	public CpuCoreMode getCoreMode() {
		return null;
	}

	public ThreadSafeStrategyEnum getThreadSafeStrategy() {
		// valueOf parses the stored enum name. The key stays present from the constructor unless
		// setThreadSafeStrategy(null) removes it.
		return ThreadSafeStrategyEnum.valueOf((String) settings.get("threadSafeStrategy"));
	}

	public void setThreadSafeStrategy(ThreadSafeStrategyEnum threadSafeStrategy) {
		set("threadSafeStrategy", threadSafeStrategy);
	}

	public String getLinkScript() {
		return (String) settings.get("linkScript");
	}

	public void setLinkScript(String linkScript) {
		set("linkScript", linkScript);
	}

	/**
	 * Stored as the string "true" or "false".
	 */
	public void setIsBootModeActive(boolean bootModeActive) {
		set("bootModeActive", bootModeActive);
	}

	public void setLinkerGroupUsage(boolean linkerGroupUsage) {
		set("linkerGroupUsage", linkerGroupUsage);
	}

	public void setOptimizationLevel(String optimizationLevel) {
		set("optimizationLevel", optimizationLevel);
	}

	public void setSecureLibrary(String secureLibrary) {
		set("secureLibrary", secureLibrary);
	}

	public void setOutputFilesFormat(String outputFilesFormat) {
		set("outputFilesFormat", outputFilesFormat);
	}

	public void setPostBuildCmd(String postBuildCmd) {
		set("postBuildCmd", postBuildCmd);
	}

	/**
	 * Adding keeps insertion order and ignores entries already present; removing drops only exact
	 * string matches.
	 */
	public void addCSymbols(Collection<String> symbols) {
		getList("cSymbols").addAll(symbols);
	}

	public void removeCSymbols(Collection<String> symbols) {
		getList("cSymbols").removeAll(symbols);
	}

	public void addASMSymbols(Collection<String> symbols) {
		getList("asmSymbols").addAll(symbols);
	}

	public void removeASMSymbols(Collection<String> symbols) {
		getList("asmSymbols").removeAll(symbols);
	}

	public void addCIncludePaths(Collection<String> paths) {
		getList("cIncludePaths").addAll(paths);
	}

	public void removeCIncludePaths(Collection<String> paths) {
		getList("cIncludePaths").removeAll(paths);
	}

	public void addASMIncludePaths(Collection<String> paths) {
		getList("asmIncludePaths").addAll(paths);
	}

	public void removeASMIncludePaths(Collection<String> paths) {
		getList("asmIncludePaths").removeAll(paths);
	}

	public void addLinkedLibraryPaths(Collection<String> paths) {
		getList("linkedLibraryPaths").addAll(paths);
	}

	public void removeLinkedLibraryPaths(Collection<String> paths) {
		getList("linkedLibraryPaths").removeAll(paths);
	}

	public void addSourceEntries(Collection<String> entries) {
		getList("sourceEntries").addAll(entries);
	}

	public void addExcludePaths(Collection<String> paths) {
		getList("excludePaths").addAll(paths);
	}

	public void addLinkedSecureAdditionalObjectPaths(Collection<String> paths) {
		getList("linkedSecureAdditionalObjectPaths").addAll(paths);
	}

}
