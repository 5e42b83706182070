/*
 * Runs the MX update service on projects that TestWorkspace lays out in a temp workspace, then
 * inspects what it left behind: build options read back with value, project natures, the linker
 * script, the launch file and folders. update writes a scratch file whose first configuration is
 * Root/M4 and runs the service with it the way the launcher would, returning the int code. Tests
 * call update several times in a row, and each run sees what the earlier ones changed on disk.
 */
package com.st.stm32cube.ide.common.services.mx.update;

import static com.st.stm32cube.ide.common.services.TestWorkspace.option;
import static com.st.stm32cube.ide.common.services.TestWorkspace.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stm32cube.ide.common.services.TestWorkspace;
import com.st.stm32cube.ide.common.services.core.IdeServiceOption;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.checker.ICubeScratchFileChecker.ReturnCode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import launcher.Launcher;

class MxUpdateProjectRcpServiceTest {

	@TempDir
	File dir;

	TestWorkspace ws;

	IProject root;

	@BeforeEach
	void workspace() throws Exception {
		ws = new TestWorkspace(dir);
		// The path argument comes before the name, as with Root_CM4 later, so Root lives in the
		// workspace folder Root.
		root = ws.project("Root", "Root", option("core", "CORTEX_M4"), option("core", "CORTEX_M4"));
	}

	/** Runs the MX update on a scratch file with these elements of Root's configuration and these others */
	int update(String rootConfig, String others) throws Exception {
		File scratch = ws.scratch(ws.config("Root/M4", rootConfig) + others);
		return new MxUpdateProjectRcpService().run(null, Map.of(new IdeServiceOption(UiMessages.CommonInputsCheckService_OptionKeyPlain_CubeScratchFile_Text,
				false, false, false, null), scratch.getPath())).getReturnCode();
	}

	String read(String path) throws Exception {
		return Files.readString(new File(dir, path).toPath());
	}

	@Test
	void updatesTheProjectsFromTheScratchFile() throws Exception {
		// Strategy2 is expected to appear as STM32_THREAD_SAFE_STRATEGY=2 after the USE_HAL define
		// and to create Core/ThreadSafe. Root_New is created in Root/Root_New, below the root
		// project folder, with its own linker script.
		assertEquals(0, update("<CDefine>USE_HAL</CDefine><ThreadSafeStrategy>Strategy2</ThreadSafeStrategy>",
				"<ProjectToCreate>Root_New</ProjectToCreate>" + ws.config("Root_New/M4", "")));
		assertTrue(value(root, "Release", "defaults").contains("cSymbols=USE_HAL;STM32_THREAD_SAFE_STRATEGY=2\n"));
		assertTrue(root.hasNature("org.eclipse.cdt.core.cnature"));
		assertTrue(read("Root/STM32F407VGTX_FLASH.ld").contains("_Min_Heap_Size = 0x200;"));
		assertTrue(read("Root/Root Debug.launch").contains("STM32F407VGTx"));
		assertTrue(new File(dir, "Root/Core/ThreadSafe").isDirectory());
		IProject created = ResourcesPlugin.getWorkspace().getRoot().getProject("Root_New");
		assertEquals(new File(dir, "Root/Root_New").getPath(), created.getLocation().toOSString());
		assertEquals("STM32F407VGTX_FLASH.ld", value(created, "Debug", "linkscript"));
		assertTrue(new File(dir, "Root/Root_New/STM32F407VGTX_FLASH.ld").exists());

		// A run that no longer lists the define keeps USE_HAL but drops the thread-safe symbol and
		// deletes its folder.
		assertEquals(0, update("", ""));
		assertTrue(value(root, "Release", "defaults").contains("cSymbols=USE_HAL\n"));
		assertFalse(new File(dir, "Root/Core/ThreadSafe").exists());

		// The snapshot is taken before a run whose 64K memory size fails the check. The unchanged
		// settings show nothing is written once the check fails, not even the NEW define.
		String settings = value(root, "Release", "defaults");
		assertEquals(ReturnCode.ERROR__CUBESCRATCHFILE__MEMORYDESC_INVALID.getReturnCode(),
				update("<CDefine>NEW</CDefine><Memory Name=\"X\" StartAddress=\"0x0\" AccessType=\"rw\" Size=\"64K\"/>", ""));
		assertEquals(settings, value(root, "Release", "defaults"));
	}

	@Test
	void theFirstFailingStepStopsTheRest() throws Exception {
		// Without Root's .project the run fails with 1851. Once Root exists again with empty
		// options it fails later with 1708, and the missing launch file shows the steps after the
		// failing one did not run.
		new File(dir, "Root/.project").delete();
		assertEquals(1851, update("", ""));
		root = ws.project("Root", "Root", "", "");
		assertEquals(1708, update("", ""));
		assertFalse(new File(dir, "Root/Root Debug.launch").exists());
	}

	@Test
	void theLinkerScriptIsMadeAfreshOnReInitElseUpdated() throws Exception {
		update("", "");
		// The appended marker shows whether later runs keep the file or write it anew.
		Files.writeString(new File(dir, "Root/STM32F407VGTX_FLASH.ld").toPath(), read("Root/STM32F407VGTX_FLASH.ld") + "/* mine */");
		// A heap change alone updates the script in place and keeps the marker; ReInitLinkerScript
		// regenerates the script without it.
		update("<HeapSize>0x800</HeapSize>", "");
		assertTrue(read("Root/STM32F407VGTX_FLASH.ld").contains("/* mine */"));
		update("<ReInitLinkerScript>true</ReInitLinkerScript>", "");
		assertFalse(read("Root/STM32F407VGTX_FLASH.ld").contains("/* mine */"));
		// Debug and Release share the script: it is updated once
		update("<LinkerScriptUpdateForced>true</LinkerScriptUpdateForced><AddOTA>true</AddOTA>", "");
		// A single .ota_region splits the text into 2 pieces; adding it once for each of Debug and
		// Release would give 3.
		assertEquals(2, read("Root/STM32F407VGTX_FLASH.ld").split("\\.ota_region ").length);
		// Root_CM4, visited before Root, asks for it alone
		ws.project("Root/CM4", "Root_CM4", option("core", "C"), option("core", "C"));
		Files.writeString(new File(dir, "Root/CM4/STM32F407VGTX_FLASH.ld").toPath(), "/* mine */");
		// The reinit request sits only in Root_CM4's configuration, yet its script in Root/CM4 is
		// regenerated.
		update("", ws.config("Root_CM4/CM4", "<ReInitLinkerScript>true</ReInitLinkerScript>"));
		assertFalse(read("Root/CM4/STM32F407VGTX_FLASH.ld").contains("/* mine */"));
	}

	@Test
	void excludedProjectsAreLeftAlone() throws Exception {
		// Even with ReInitLinkerScript, excluding Root returns 0 and writes no launch file and no
		// linker script.
		assertEquals(0, update("<ReInitLinkerScript>true</ReInitLinkerScript>", "<ExcludedProject>Root</ExcludedProject>"));
		assertFalse(new File(dir, "Root/Root Debug.launch").exists());
		assertFalse(new File(dir, "Root/STM32F407VGTX_FLASH.ld").exists());
	}

	@Test
	void theLauncherHelpPrintsEachOptionWithItsUsage() throws Exception {
		ByteArrayOutputStream help = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// Swapping System.out captures the help text, and the console is restored before the
		// assertions run.
		System.setOut(new PrintStream(help));
		Launcher.main(new String[] { "-help" });
		System.setOut(console);
		// Each option prints as -key, then ", -shortKey" when it has one, then " <value>", a tab
		// and the usage.
		assertTrue(help.toString().contains("-projectLanguage <value>\tLanguage of the projects, one of c, cpp"));
		assertTrue(help.toString().contains("-cubeScratchFile, -csf <value>\tPath of the scratch file"));
	}

}
