/*
 * Edits GNU ld linker script text with regular expressions. It inserts ThreadX, OTA and bootinfo
 * output sections and brings heap and stack placement, region placements and symbol assignments
 * into line with the internal memory set. Each public method takes the whole script as a string
 * and returns the edited text, which is unchanged when the anchor pattern does not match. Section
 * text comes from constant templates whose XXXX and AAAA placeholders are replaced with a region
 * name and a hex address. doMXSynch chains four private passes in a fixed order, and no method
 * changes any of the class's static fields.
 */
package com.st.stm32cube.ide.mcu.linker.core.engine;

import com.st.stm32cube.ide.mcu.productdb.core.Memory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Add Threadx, OTA and bootinfo sections and synchronize the linker script with MX
 *
 */
public class MxLinkScriptMmtSection {
    
    /**
     * Output section name, written with a leading dot in both ThreadX templates.
     */
    private static final String THREADX_SECTION_NAME = "_threadx_heap";
    /**
     * Symbol assigned the 8-byte-aligned location counter inside the ThreadX section.
     */
    private static final String THREADX_TAG = "__RAM_segment_used_end__";
    /**
     * Placeholder replaced by a memory region name in every section template.
     */
    private static final String REG_KEY = "XXXX";
    /**
     * Placeholder replaced by a computed hex address in the OTA start and bootinfo templates.
     */
    private static final String ADRESS_KEY = "AAAA";
    
    /**
     * Sections whose placement doDefaultSectionSynch forces into RAM.
     */
    private static List<String> _default_data_sections = Arrays
            .asList(new String[] { "_user_heap_stack" });
    /**
     * Symbols deleteReference always keeps, whatever the memory set holds.
     */
    private static List<String> _default_references = Arrays
            .asList(new String[] { "_Min_Heap_Size", "_Min_Stack_Size", "_estack" });
    /**
     * Used when the ThreadX memory is not the default region: an empty 8-aligned section that only
     * defines the symbol.
     */
    private static String SECTION_THREADX_REG = " /*  Unitialized threadx Section*/\n ." + THREADX_SECTION_NAME
            + " :\n  {\n    . = ALIGN(8);\n    " + THREADX_TAG
            + "= .;\n    . = ALIGN(8);\n  } >" + REG_KEY + "\n";
    
    /**
     * Used for the default region: the same symbol, followed by a 64K reservation.
     */
    private static String SECTION_THREADX_DEFAULT = " /*  Unitialized threadx Section*/\n ." + THREADX_SECTION_NAME
            + " :\n  {\n    . = ALIGN(8);\n    " + THREADX_TAG
            + "= .;\n    . = . + 64K;\n    . = ALIGN(8);\n  } >" + REG_KEY + "\n";
    
    
    private static final String OTA_START_REG = "ota_region";
    private static final String OTA_START_TAG = "TAG_OTA_START";
    private static final String OTA_END_REG = "ota_region_end";
    private static final String OTA_END_TAG = "TAG_OTA_END";
    /**
     * Offset added to the flash start address to place the OTA start section.
     */
    private static final String OTA_JUMP_ADRESS = "0x140";
    /**
     * The AAAA slot after the section name becomes the section's output address in the script.
     */
    private static String SECTION_OTA_START_TEMPLATE = " /*  Unitialized OTA Start Section*/\n ." + OTA_START_REG + " " + ADRESS_KEY + ":\n  {\n    KEEP (*(" + OTA_START_TAG + "))\n    . = ALIGN(4);\n  } >" + REG_KEY + "\n";
    private static String SECTION_OTA_END_TEMPLATE = " /*  Unitialized OTA End Section*/\n ." + OTA_END_REG + " :\n  {\n    . = ALIGN(4);\n    KEEP (*(" + OTA_END_TAG + "))\n    . = ALIGN(4);\n  } >" + REG_KEY+ "\n";
    
    private static final String BOOTINFO_SECTION = "bootinfo";
    /**
     * Offset subtracted from the flash end address to place bootinfo.
     */
    private static final String BOOTINFO_JUMP_ADRESS = "0x100";

    public static String addThreadx(String linkScriptContent, Set<Memory> memories) {
	// The set's iteration order decides which memory is taken when several are flagged; only the
	// first one found gets a section.
	Memory _memoryThreadx = null;
	for (Memory memory : memories) {
	    if (memory.isThreadx()) {
		_memoryThreadx = memory;
		break;
	    }
	}

	if (_memoryThreadx != null) {
	    // create the new section string
	    StringBuffer new_sectionsBuf = new StringBuffer("\n");
	    String new_section;
	    Pattern pattern = null;
	    int replace_index = 0;
	    // Non-default region: the greedy group 1 is everything before the script's final closing
	    // brace, so the section lands just inside that last block.
	    if (!_memoryThreadx.isDefaultReg()) {
		new_section = SECTION_THREADX_REG;
		pattern = Pattern.compile("(.*)}[\\s\\n]*$", Pattern.DOTALL);
		replace_index = 1;
	    } else {
		// Default region: group 0 runs from the start to the last placement into that region plus
		// trailing whitespace, so the section is appended after the last section already placed
		// there.
		new_section = SECTION_THREADX_DEFAULT;
		pattern = Pattern.compile("(.*)>" + _memoryThreadx.getName() + "[\\s\\n]+", Pattern.DOTALL);
		replace_index = 0;
	    }
	    new_section = new_section.replace(REG_KEY, _memoryThreadx.getName());
	    new_sectionsBuf.append(new_section);

	    new_sectionsBuf.append("\n");

	    Matcher matcher = pattern.matcher(linkScriptContent);
	    // Both patterns begin with .* at the start of the text, so the matched string occurs once
	    // and replace edits a single spot; with no match the script is returned unchanged.
	    if (matcher.find()) {
		if (matcher.groupCount() > 0) {
		    String strtobereplaced = matcher.group(replace_index);
		    linkScriptContent = linkScriptContent.replace(strtobereplaced,
			    strtobereplaced + new_sectionsBuf.toString());
		}
	    }
	}
	return linkScriptContent;
    }

    
    
    
    
    public static String AddOta(String linkScriptContent, Memory flash) {	

	StringBuffer new_sectionsBuf = new StringBuffer("\n");
	String _section_start;
	
	// Search for text section
	Pattern pattern = Pattern.compile("/[*][^[*/]]*[*]/[\\s\\n]*.text :([^>]*)>"+flash.getName()+"[\\s\\n]*", Pattern.DOTALL);
	// Matches a comment block followed by the .text section up to its placement in the flash
	// region, so a .text section with no preceding comment, or placed elsewhere, gets no start
	// section.
	Matcher matcher = pattern.matcher(linkScriptContent);
	
	_section_start = SECTION_OTA_START_TEMPLATE.replace(REG_KEY, flash.getName());
	_section_start = _section_start.replace(ADRESS_KEY, getOtaStartAdress(flash));
	
	new_sectionsBuf.append(_section_start);
	new_sectionsBuf.append("\n");
	if (matcher.find()) {
	    if (matcher.groupCount() > 0) {
		String strtobereplaced = matcher.group(0);
		// The start section is inserted in front of the comment, so it precedes .text.
		linkScriptContent = linkScriptContent.replace(strtobereplaced,
			    new_sectionsBuf.toString() + strtobereplaced);
	    }
	}
	
	
	// generate new ending section
	new_sectionsBuf = new StringBuffer("\n");
	String _section_end = SECTION_OTA_END_TEMPLATE;
	_section_end = _section_end.replace(REG_KEY , flash.getName());
	

	new_sectionsBuf.append(_section_end);
	new_sectionsBuf.append("\n");
	// Search for the end of the last section placed in the flash region
	pattern = Pattern.compile("(.*)>" + flash.getName() + "[\\s\\n]+", Pattern.DOTALL);
	// Searched after the start insertion, so the greedy match finds the last flash placement in
	// the already edited text.
	matcher = pattern.matcher(linkScriptContent);
	if (matcher.find()) {
	    if (matcher.groupCount() > 0) {
		String strtobereplaced = matcher.group(0);
		linkScriptContent = linkScriptContent.replace(strtobereplaced,
			strtobereplaced + new_sectionsBuf.toString());
	    }
	}
	return linkScriptContent;
    }
    
    /**
     * Example: start "0x08000000" plus 0x140 gives 0x8000140, returned as "0x08000140"; the fixed
     * "0x0" prefix is put ahead of the hex digits without padding. A start string Long.decode
     * cannot parse throws NumberFormatException.
     */
    private static String getOtaStartAdress(Memory flash) {
 	// Retrieve address
 	Long flash_start_add = 	Long.decode(flash.getStartAddress());
 	Long ota_jump_add = 	Long.decode(OTA_JUMP_ADRESS);

	return "0x0" + Long.toHexString(flash_start_add + ota_jump_add);
     }
    
    /******************************** BOOTINFO ********************************************/
    
    private static String SECTION_BOOTINFO_TEMPLATE = " /*  Unitialized bootinfo Section*/\n ." + BOOTINFO_SECTION + " " + ADRESS_KEY + ":\n  {\n    KEEP (*(." + BOOTINFO_SECTION + "))\n  } >" + REG_KEY + "\n";

    /**
     * Uses the same anchor as the default ThreadX case: the bootinfo section is appended after the
     * last section placed in the flash region, at the address computed from the flash end.
     */
    public static String AddBootinfo(String linkScriptContent, Memory flash) {	

		// create the new section string
		StringBuffer new_sectionsBuf = new StringBuffer("\n");
		String new_section = SECTION_BOOTINFO_TEMPLATE;
		new_section = new_section.replace(REG_KEY, flash.getName());
		new_section = new_section.replace(ADRESS_KEY, getBootinfoAdress(flash));
		
		Pattern pattern = Pattern.compile("(.*)>" + flash.getName() + "[\\s\\n]+", Pattern.DOTALL);
	
		new_sectionsBuf.append(new_section);
		new_sectionsBuf.append("\n");
	
	    Matcher matcher = pattern.matcher(linkScriptContent);
	    if (matcher.find()) {
			if (matcher.groupCount() > 0) {
			    String strtobereplaced = matcher.group(0);
			    linkScriptContent = linkScriptContent.replace(strtobereplaced,
				    strtobereplaced + new_sectionsBuf.toString());
			}
	    }
	
		return linkScriptContent;
    }
    
    private static String getBootinfoAdress(Memory flash) {
    	// Retrieve address
    	// The address is flash end minus 0x100. For example, start 0x08000000 with size 0x80000
    	// gives "0x0807ff00". Long.decode throws on a start or size string it cannot parse.
    	Long  flash_end_add  = Long.decode(flash.getStartAddress()) + Long.decode(Memory.fromBytesToHex(flash.getBytesSize()));
    	Long bootinfo_jump_add = Long.decode(BOOTINFO_JUMP_ADRESS);

    	return "0x0" + Long.toHexString(flash_end_add - bootinfo_jump_add);
     }
    
    
    /*************************************** MX_SYNCH METHOD ***********************************************/
    public static String doMXSynch(String linkScriptContent, IMxULinkScriptInputs linkScriptInputs) {
    	
    	// Default Section Synch
    	linkScriptContent = doDefaultSectionSynch(linkScriptContent, "RAM");
    	
    	// Delete Orphan section synch
    	linkScriptContent = deleteOrphanSection(linkScriptContent, linkScriptInputs);
    	
    	//For boot mode only update known symbol
    	if (!MxLinkerScriptBootPath.bootPathModeList.contains(linkScriptInputs.getBootMode())) {
    		// Preliminary deleting reference not present in MX
    	    linkScriptContent = deleteReference( linkScriptContent);
    	}
    	
    	//Align estack reference
    	linkScriptContent = AlignEstackReference(linkScriptContent);
    	
    	// Each of the four passes works on the output of the one before, so orphan removal sees
    	// the heap and stack section already moved to RAM.
    	return linkScriptContent;
    }

    // Default Section Synch 
    private static String doDefaultSectionSynch(String linkScriptContent, String defaultReg) {
	// The target region is passed in; doMXSynch always passes "RAM".
	for (String data_section : _default_data_sections) {
	    // search for data section
	    String section_regex  = getSectionRegex(data_section);
	    Pattern pattern = Pattern.compile(section_regex, Pattern.DOTALL);
	    Matcher matcher = pattern.matcher(linkScriptContent);
	    String strtobereplaced;
	    if (matcher.find()) {
		if (matcher.groupCount() > 0) {
		    strtobereplaced = matcher.group(0);
		    // Modify the replaced section to modify the region
		    String new_format = strtobereplaced;
		    // Without DOTALL, .* stops at the line end and the trailing whitespace is consumed, so
		    // for example "} >RAM_D1  \n" becomes "} >RAM\n".
		    new_format = new_format.replaceAll(">.*[\\s\\n]*",
			    ">" + defaultReg + "\n");
		    linkScriptContent = linkScriptContent.replace(strtobereplaced, new_format);
		}
	    }
	}

	return linkScriptContent;

    }
    
    /**
     * The group spans the comment before the section, ".name :", a brace body without a nested
     * closing brace, and the placement after it; a section without a leading comment is not
     * matched.
     */
    private static String getSectionRegex(String section_name) {
	return "(/[*][^[*/]]*[*]/[\\s\\n]*[.]" + section_name + " :[\\s\\n]*\\{[^}]*}[\\s\\n]*>[^[/*]]*)";
    }
    
    
    // Delete Orphan Sections
    private static String deleteOrphanSection(String linkScriptContent, IMxULinkScriptInputs linkScriptInputs) {
	// Only names from the internal memory set count as known regions.
	Set<Memory> memories = linkScriptInputs.getInternalMemorySet();
	Set<String> orphan_regions = new HashSet<String>();
	// Find all section
	// Search for Region declaration following >
	Pattern pattern = Pattern.compile(">[\\s]*[^[\\s\\n]]*", Pattern.DOTALL);
	Matcher matcher = pattern.matcher(linkScriptContent);
	//Check whether region is orphan or not
	while (matcher.find()) {
	    String _region  = matcher.group();
	    // Example: "> FLASH" splits into " FLASH", and removing whitespace gives "FLASH".
	    String region = _region.split(">")[1];
	    region = region.replaceAll("\\s", "");
	    boolean isOrphan = true;
	    for (Memory m:memories) {
		if (  region.equals(m.getName())) {
			isOrphan = false;
			break;
		}
	    }
	    if (isOrphan) {
		// A set, so each orphan region name is processed once even when several sections use it.
		orphan_regions.add(region);
	    }
	}
	// Find the section associated whith the orphan region
	for  (String orphan_reg : orphan_regions ) {
	    // The match spans from the previous placement to the orphan placement. The loop strips
	    // that leading ">region" line, so only the section placed in the orphan region is removed.
	    pattern = Pattern.compile(">[\\s]*[^>]*>[\\s]*" + orphan_reg + "[\\s\\n]*", Pattern.DOTALL);
	    matcher = pattern.matcher(linkScriptContent);
	    while (matcher.find()) {
		String _section  = matcher.group();
		//Trim region
		_section = _section.replaceFirst(">.*[\\s\\n]+","");
		// Every occurrence of the remaining text is removed from the script.
		linkScriptContent = linkScriptContent.replace(_section, "");
		
	    }
	}
	return linkScriptContent;
    }
    
    private static String deleteReference(String linkScriptContent) {
 	// Search for symbol assignments declared before MEMORY
 	Pattern pattern = Pattern.compile("[^[\\s\\n]]*[\\s]*=[\\s]*[^;]*;[\\s\\n]*", Pattern.DOTALL);
 	// Only text before the first MEMORY keyword is scanned; without MEMORY the whole script is
 	// scanned.
 	String before_memory =linkScriptContent.split("MEMORY")[0];
 	Matcher matcher = pattern.matcher(before_memory);
 	String strtobereplaced;
 	while (matcher.find()) {
 	    strtobereplaced  = matcher.group();
 	  
 	   
 	    // get the referenced value
 	    String reference = strtobereplaced.split("[\\s]*=")[0];
 	    // if not $_default_reference delete it
 	    if (!_default_references.contains(reference)) {
 	    		// Not in default reference list check if is referenced in region
 	    		Pattern pattern1 = Pattern.compile("MEMORY[\\s\\n]*.*[\\s\\n]*"+reference, Pattern.DOTALL);
 	    		// The pattern finds the name anywhere after MEMORY, not only inside the MEMORY
 	    		// block, so a symbol used later by any section is kept. Example: "foo = 0x100;"
 	    		// survives only if foo appears after MEMORY.
 	    		Matcher matcher1 = pattern1.matcher(linkScriptContent);
 	    		if (matcher1.find())
 	    		    continue;
 	    		
 			// Deletion edits linkScriptContent while the matcher keeps scanning the unchanged
 			// before_memory copy, so later assignments are still found.
 			linkScriptContent = linkScriptContent.replace(strtobereplaced, "");
 			
 	    }

 	}
 	return linkScriptContent;
    }
    
    private static String AlignEstackReference(String linkScriptContent) {
	// Example: "_estack = ORIGIN(RAM_D1) + LENGTH(RAM_D1);" becomes "_estack = ORIGIN(RAM) +
	// LENGTH(RAM);"; every parenthesised part is replaced, whatever function wraps it.
	Pattern pattern = Pattern.compile("_estack[\\s]*=[\\s]*[^;]*;", Pattern.DOTALL);
	Matcher matcher = pattern.matcher(linkScriptContent);
	String strtobereplaced;
	while (matcher.find()) {
	    strtobereplaced  = matcher.group();
	    String	new_estack = strtobereplaced.replaceAll("\\([^\\)]*\\)", "(RAM)");		
	    linkScriptContent = linkScriptContent.replace(strtobereplaced, new_estack);
	}
	return linkScriptContent;
    }

}
