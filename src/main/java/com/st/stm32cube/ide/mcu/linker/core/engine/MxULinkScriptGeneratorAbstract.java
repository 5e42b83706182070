package com.st.stm32cube.ide.mcu.linker.core.engine;

import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Memory;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.io.File;
import java.io.IOException;
import java.time.Year;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A linker script generator of a project, and the script edits that generators share.
 */
public abstract class MxULinkScriptGeneratorAbstract {

	/** Boot mode -> suffix of the linker script name, in the order of bootModeLinkerMap.xml */
	public static Map<String, String> bootModeLinkerMap = new LinkedHashMap<String, String>();

	/** The boot mode taken for no or an unknown boot mode */
	public static String defaultBootMode;

	/** The boot mode of an application that runs all in RAM */
	public static String allInRamBootMode;

	protected IProject project;

	protected Board board;

	public MxULinkScriptGeneratorAbstract(IProject project, Board board) {
		this.project = project;
		this.board = board;
	}

	/**
	 * @return the inputs of a generation or update, to be completed by the caller
	 */
	public abstract IMxULinkScriptInputs getLinkScriptInputs(CpuCoreMode coreMode, boolean isTrustZoneEnabled, boolean isMultiCpuEnabled,
			boolean isLinkerScriptUpdateForced, boolean isRemoveIsrVector, boolean isAddOTA, boolean isAddBootInfo) throws CoreException;

	/**
	 * @return the content of the linker script made from the inputs
	 */
	public abstract String doGenerate(IMxULinkScriptInputs linkScriptInputs, IProgressMonitor monitor) throws CoreException;

	/**
	 * @return the linker script content updated from the inputs
	 */
	public abstract String doUpdate(IMxULinkScriptInputs linkScriptInputs, String linkScriptContent, IProgressMonitor monitor);

	/**
	 * @return the file name of the linker script, e.g. DEVICE_FLASH.ld, from the device and the boot mode's suffix
	 */
	public String getActiveLinkerScript(IProject project, Board board, CpuCoreMode coreMode, String bootMode, boolean mmt) throws CoreException {
		return board.getMcu().getName().toUpperCase() + "_"
				+ bootModeLinkerMap.getOrDefault(bootMode, bootModeLinkerMap.get(defaultBootMode)) + ".ld";
	}

	/**
	 * The values of _Min_Heap_Size and _Min_Stack_Size become those sizes.
	 */
	protected String updateHeapAndStackSizes(String linkScriptContent, String heapSize, String stackSize) {
		return linkScriptContent.replaceFirst("(_Min_Heap_Size\\s*=\\s*)[^;]*", "$1" + Matcher.quoteReplacement(heapSize))
				.replaceFirst("(_Min_Stack_Size\\s*=\\s*)[^;]*", "$1" + Matcher.quoteReplacement(stackSize));
	}

	/**
	 * The MEMORY command is rewritten from the memories.
	 */
	protected String updateMemories(String linkScriptContent, Set<Memory> memories) {
		StringBuilder memoryBlock = new StringBuilder("MEMORY\n{\n");
		for (Memory memory : memories) {
			memoryBlock.append(getMemoryLine(memory));
		}
		return linkScriptContent.replaceFirst("MEMORY\\s*\\{[^}]*}", Matcher.quoteReplacement(memoryBlock.append("}").toString()));
	}

	/**
	 * A section is added, at the end of SECTIONS, for each memory that no section is placed in.
	 */
	protected String addNewSection(String linkScriptContent, Set<Memory> memories) {
		StringBuilder sections = new StringBuilder();
		for (Memory memory : memories) {
			if (!Pattern.compile(">\\s*" + memory.getName() + "(\\s|$)").matcher(linkScriptContent).find()) {
				String section = "." + memory.getName().toLowerCase();
				sections.append("\n  /* " + memory.getName() + " section */\n  " + section + " :\n  {\n    . = ALIGN(4);\n    *(" + section
						+ ")\n    *(" + section + "*)\n    . = ALIGN(4);\n  } >" + memory.getName() + "\n");
			}
		}
		int end = linkScriptContent.lastIndexOf('}');
		return linkScriptContent.substring(0, end) + sections + linkScriptContent.substring(end);
	}

	/**
	 * The section of that name is dropped, with the comment before it.
	 */
	protected String RemoveSection(String linkScriptContent, String sectionId) {
		return linkScriptContent.replaceFirst("[ \\t]*(/\\*[^*/]*\\*/\\s*)?\\." + sectionId + "\\s*:[^{]*\\{[^}]*}[^\\n]*\\n", "");
	}

	/**
	 * The year of the header's copyright becomes this year. Null, an empty script's update, stays null, so that
	 * doGenerate returns it.
	 */
	protected String patchCopyright(String linkScriptContent, IProgressMonitor monitor) {
		return (linkScriptContent == null) ? null : linkScriptContent.replaceFirst("(Copyright \\(c\\)\\s*)\\d{4}", "$1" + Year.now());
	}

	/**
	 * @return the MEMORY command line of that memory
	 */
	static String getMemoryLine(Memory memory) {
		return "  " + memory.getName() + " (" + memory.getAccessType() + ") : ORIGIN = " + memory.getStartAddress() + ", LENGTH = "
				+ Memory.fromBytesToHex(memory.getBytesSize()) + "\n";
	}

	/**
	 * Reads the boot modes, their linker script suffixes and the boot path modes.
	 */
	public static void ParseBootModeLinker(File bootModeLinkerMapFile) throws IOException {
		Element map;
		try {
			map = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(bootModeLinkerMapFile).getDocumentElement();
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException(e);
		}
		defaultBootMode = map.getAttribute("default");
		allInRamBootMode = map.getAttribute("allInRam");
		NodeList bootModes = map.getElementsByTagName("bootMode");
		for (int i = 0; i < bootModes.getLength(); i++) {
			Element bootMode = (Element) bootModes.item(i);
			bootModeLinkerMap.put(bootMode.getAttribute("name"), bootMode.getAttribute("suffix"));
			if (Boolean.parseBoolean(bootMode.getAttribute("bootPath"))) {
				MxLinkerScriptBootPath.bootPathModeList.add(bootMode.getAttribute("name"));
			}
		}
	}

}
