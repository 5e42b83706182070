package com.st.stm32cube.ide.mcu.linker.core.engine;

import com.st.stm32cube.ide.mcu.productdb.core.Memory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The edits of a boot path mode: the known symbols only, and the MMT memories missing from MEMORY.
 */
public class MxLinkerScriptBootPath {

	/** The boot path modes of bootModeLinkerMap.xml */
	public static List<String> bootPathModeList = new ArrayList<String>();

	/**
	 * The known symbols (_estack, _Min_Heap_Size, _Min_Stack_Size) get their values: the end of RAM and the
	 * inputs' sizes.
	 */
	public static String UpdateSymbol(IMxULinkScriptInputs linkScriptInputs, String linkScriptContent) {
		Map<String, String> symbols = Map.of("_estack", "ORIGIN(RAM) + LENGTH(RAM)", "_Min_Heap_Size", linkScriptInputs.getHeapSize(),
				"_Min_Stack_Size", linkScriptInputs.getStackSize());
		for (Map.Entry<String, String> symbol : symbols.entrySet()) {
			linkScriptContent = linkScriptContent.replaceFirst("(" + symbol.getKey() + "\\s*=\\s*)[^;]*",
					"$1" + Matcher.quoteReplacement(symbol.getValue()));
		}
		return linkScriptContent;
	}

	/**
	 * Each memory of the inputs that MEMORY does not declare is added to it.
	 */
	public static String AddNewRegion(IMxULinkScriptInputs linkScriptInputs, String linkScriptContent) {
		Matcher memoryBlock = Pattern.compile("MEMORY\\s*\\{([^}]*)}").matcher(linkScriptContent);
		memoryBlock.find();
		StringBuilder regions = new StringBuilder(memoryBlock.group(1));
		for (Memory memory : linkScriptInputs.getInternalMemorySet()) {
			if (!Pattern.compile("\\b" + memory.getName() + "\\s*\\(").matcher(memoryBlock.group(1)).find()) {
				regions.append(MxULinkScriptGeneratorAbstract.getMemoryLine(memory));
			}
		}
		return linkScriptContent.substring(0, memoryBlock.start(1)) + regions + linkScriptContent.substring(memoryBlock.end(1));
	}

}
