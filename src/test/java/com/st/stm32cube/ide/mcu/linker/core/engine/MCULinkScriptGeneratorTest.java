/*
 * Exercises the linker script generator for one device and the MMT section helpers. inputs asks
 * the generator for its inputs and then overrides heap, stack and memories. This lets one test
 * generate a script, update it with the forced flag on and off and with an external-memory boot
 * mode, and regenerate it from an existing file. The second test feeds a small hand-written script
 * to MxLinkScriptMmtSection to see how it follows the memory list and where it places the OTA and
 * boot info sections.
 */
package com.st.stm32cube.ide.mcu.linker.core.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.productdb.core.Memory;

import java.io.File;
import java.nio.file.Files;
import java.time.Year;
import java.util.LinkedHashSet;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MCULinkScriptGeneratorTest {

	/**
	 * Sizes are byte counts printed in hex in the MEMORY block: 0x80000 is 512 KiB of FLASH and
	 * 0x20000 is 128 KiB of RAM. RAM2 differs from both in its two booleans.
	 */
	private static final Memory FLASH = new Memory("FLASH", "0x08000000", 0x80000, "rx", false, true);
	private static final Memory RAM = new Memory("RAM", "0x20000000", 0x20000, "xrw", false, true);
	private static final Memory RAM2 = new Memory("RAM2", "0x10000000", 0x10000, "rw", true, false);

	/**
	 * A LinkedHashSet keeps the memories in the order given, which is the order of the MEMORY
	 * lines expected below.
	 */
	private static MCULinkScriptInputs inputs(MxULinkScriptGeneratorAbstract generator, boolean forced, String heap, String stack,
			Memory... memories) throws Exception {
		MCULinkScriptInputs inputs = (MCULinkScriptInputs) generator.getLinkScriptInputs(null, false, false, forced, true, true, true);
		inputs.setHeapSize(heap);
		inputs.setStackSize(stack);
		inputs.setInternalMemorySet(new LinkedHashSet<>(List.of(memories)));
		return inputs;
	}

	@Test
	void generatesThenUpdatesTheScript(@TempDir File dir) throws Exception {
		ResourcesPlugin.setWorkspaceLocation(dir);
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("App");
		Board board = new Board(null, new Mcu("DEV407VGTx"));
		MxULinkScriptGeneratorAbstract generator = MCULinkScriptGeneratorFactory.createLinkScriptGenerator(project, board);
		// The script name is the device name in upper case plus _FLASH.ld, so DEV407VGTx gives
		// DEV407VGTX_FLASH.ld.
		assertEquals("DEV407VGTX_FLASH.ld", generator.getActiveLinkerScript(project, board, null, null, false));

		MCULinkScriptInputs inputs = inputs(generator, false, "0x200", "0x400", FLASH, RAM);
		String script = generator.doGenerate(inputs, null);
		assertTrue(script.contains("_Min_Heap_Size = 0x200;\n_Min_Stack_Size = 0x400;\n"), script);
		assertTrue(script.contains("{\n  FLASH (rx) : ORIGIN = 0x08000000, LENGTH = 0x80000\n"
				+ "  RAM (xrw) : ORIGIN = 0x20000000, LENGTH = 0x20000\n}"), script);

		// With forced on, the update adds RAM2 with its own .ram2 section plus the threadx heap,
		// OTA and boot info sections, and the result has no .isr_vector section.
		String updated = generator.doUpdate(inputs(generator, true, "0x800", "0x1000", FLASH, RAM, RAM2), script, null);
		for (String edit : List.of("_Min_Heap_Size = 0x800;\n_Min_Stack_Size = 0x1000;", "  RAM2 (rw) : ORIGIN = 0x10000000",
				".ram2 :", "._threadx_heap :", ".ota_region ", ".bootinfo ")) {
			assertTrue(updated.contains(edit), edit);
		}
		assertFalse(updated.contains(".isr_vector :"));

		// Not forced, only heap and stack change; a boot path mode changes only the known symbols, and adds the MMT regions
		MCULinkScriptInputs notForced = inputs(generator, false, "0x800", "0x1000", FLASH, RAM, RAM2);
		// Only the two size values change. The semicolons keep the replacements away from 0x20000
		// in the MEMORY block.
		String resized = script.replace("0x200;", "0x800;").replace("0x400;", "0x1000;");
		assertEquals(resized, generator.doUpdate(notForced, script, null));
		MCULinkScriptInputs bootPath = inputs(generator, true, "0x800", "0x1000", FLASH, RAM, RAM2);
		bootPath.setBootMode("EXTMEM_BOOT");
		bootPath.setMmtEnabled(true);
		// The input script says RAM_D1 where the generated one said RAM. The expected text is the
		// resized script, back to RAM, with one RAM2 line before the closing brace of MEMORY.
		assertEquals(resized.replace("0x20000\n}", "0x20000\n  RAM2 (rw) : ORIGIN = 0x10000000, LENGTH = 0x10000\n}"),
				generator.doUpdate(bootPath, script.replace("(RAM)", "(RAM_D1)"), null));

		// An existing script is updated, its copyright year made this year's
		File old = new File(dir, "old.ld");
		Files.writeString(old.toPath(), script.replace("(c) " + Year.now(), "(c) 2000"));
		notForced.setSourceFile(old);
		assertEquals(resized, generator.doGenerate(notForced, null));
	}

	@Test
	void mxSynchFollowsTheMemoriesThenOtaAndBootinfoGoInFlash() {
		// In this script, _estack points at RAM_D1 and __gone is never used while __kept is used
		// by .text. MEMORY is empty, .dtcm lives in a DTCM region that is not among the memories,
		// and the heap section sits in FLASH.
		String script = """
				_estack = ORIGIN(RAM_D1) + LENGTH(RAM_D1);
				_Min_Heap_Size = 0x200;
				__gone = 0x10;
				__kept = 0x20;
				MEMORY
				{
				}
				SECTIONS
				{
				  /* code */
				  .text :
				  {
				    . = __kept;
				  } >FLASH

				  /* orphan */
				  .dtcm :
				  {
				  } >DTCM

				  /* heap */
				  ._user_heap_stack :
				  {
				  } >FLASH
				}
				""";
		MCULinkScriptInputs inputs = new MCULinkScriptInputs(null, null, null, false, false, true, false, false, false);
		inputs.setInternalMemorySet(new LinkedHashSet<>(List.of(FLASH, RAM)));
		String synched = MxLinkScriptMmtSection.doMXSynch(script, inputs);
		// _estack now uses RAM, the unused __gone has been removed and __kept stays.
		assertTrue(synched.startsWith("_estack = ORIGIN(RAM) + LENGTH(RAM);\n_Min_Heap_Size = 0x200;\n__kept = 0x20;\n"), synched);
		assertFalse(synched.contains(".dtcm"), synched);
		// The orphan .dtcm section is dropped, and the heap and stack section moves from FLASH to
		// RAM.
		assertTrue(synched.contains("._user_heap_stack :\n  {\n  } >RAM\n}"), synched);

		String flashed = MxLinkScriptMmtSection.AddBootinfo(MxLinkScriptMmtSection.AddOta(synched, FLASH), FLASH);
		// .ota_region starts 0x140 past FLASH's origin and ends after .text. .bootinfo starts
		// 0x100 below FLASH's end, which is 0x08000000 + 0x80000 = 0x08080000.
		assertTrue(flashed.matches("(?s).*\\.ota_region 0x08000140:.*\\.text :.*\\.ota_region_end :.*\\.bootinfo 0x0807ff00:.*"), flashed);
	}

}
