/*
 * Tests the build update service end to end. Each test writes the Root and Root_CM4 projects into
 * a temporary workspace, builds a scratch file holding a Root_CM4/CM4 configuration, finds the
 * update scope and runs the update. It then reads back the stored settings of the Debug and
 * Release configurations. update returns the service's return code, 0 on success. setting parses
 * the defaults option, whose key=value lines hold semicolon-separated entries.
 */
package com.st.stm32cube.ide.common.services.adapted.core.build;

import static com.st.stm32cube.ide.common.services.TestWorkspace.option;
import static com.st.stm32cube.ide.common.services.TestWorkspace.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stm32cube.ide.common.services.TestWorkspace;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.core.IdeServiceOption;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.build.BuildUpdateRcpService;
import com.st.stm32cube.ide.common.services.mx.core.scopefinder.UpdateScopeFinderRcpService;
import com.st.stm32cube.ide.mcu.toolchain.ToolChainHelper;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BuildUpdateRcpServiceProcessTest {

	@TempDir
	File dir;

	TestWorkspace ws;

	IProject cm4;

	/**
	 * This text is placed at the root of the scratch file, ahead of the configuration, for
	 * project-wide elements such as ProjectBuildType. It starts empty for each test because JUnit
	 * makes a new instance per test method.
	 */
	String rootElements = "";

	@BeforeEach
	void workspace() throws Exception {
		ws = new TestWorkspace(dir);
		ws.project("Root", "Root", "", "");
		new File(dir, "Root/Drivers").mkdirs();
		// Release starts with the stored symbol OLD and Debug with none, so the assertions can
		// tell what an update adds from what it keeps. Each &#10; is an XML newline that splits
		// the defaults into key=value lines.
		cm4 = ws.project("Root/CM4", "Root_CM4", option("core", "CORTEX_M4"), option("core", "CORTEX_M4")
				+ option("defaults", "cSymbols=OLD&#10;configName=Release&#10;threadSafeStrategy=None&#10;device=STM32F407VGTx"));
	}

	/** Updates the build settings of the scope of the scratch file with these elements of Root_CM4, as the MX update does */
	int update(String elements, String buildType) throws Exception {
		IPrimaryInputsIdeAdapter adapter = ws.adapter(rootElements + ws.config("Root_CM4/CM4", elements));
		UpdateScopeFinderRcpService scope = new UpdateScopeFinderRcpService();
		// The scope has to run first, because its build update candidates are the configurations
		// the build service then updates.
		scope.run(null, adapter, Map.of());
		// With no build type the options map is empty, so the build type is taken from the scratch
		// file or falls back to the default.
		Map<IdeServiceOption, Object> args = (buildType == null) ? Map.of()
				: Map.of(new IdeServiceOption(UiMessages.BuildSetupService_OptionKeyPlain_BuildType_Text, true, false, false, null), buildType);
		return new BuildUpdateRcpService().run(null, adapter, args, scope.getBuildUpdateConfigCandidates()).getReturnCode();
	}

	/** @return the entries of that setting stored in the configuration */
	Set<String> setting(String configuration, String key) {
		for (String line : value(cm4, configuration, "defaults").split("\n")) {
			// A key with nothing after = counts as absent, so an empty entry also gives an empty
			// set. For example, cSymbols=OLD;USE_HAL gives OLD and USE_HAL.
			if (line.startsWith(key + "=") && (line.length() > key.length() + 1)) {
				return Set.of(line.substring(key.length() + 1).split(";"));
			}
		}
		return Set.of();
	}

	@Test
	void writesTheScratchFileSettingsIntoEachConfiguration() throws Exception {
		assertEquals(0, update("<CDefine>USE_HAL</CDefine><CInclude>Inc</CInclude><LinkedLibrary>/lib/libm.a</LinkedLibrary><SourceEntry>Drivers</SourceEntry>"
				+ "<ThreadSafeStrategy>Strategy1</ThreadSafeStrategy><Optimization>-O2</Optimization>", null));
		// Debug had no stored symbols, so it gets only the new define and the define of Strategy1.
		// Release keeps OLD on top of the same two.
		assertEquals(Set.of("USE_HAL", "STM32_THREAD_SAFE_STRATEGY=1"), setting("Debug", "cSymbols"));
		assertEquals(Set.of("OLD", "USE_HAL", "STM32_THREAD_SAFE_STRATEGY=1"), setting("Release", "cSymbols"));
		// Choosing a thread-safe strategy adds the thread-safe folder both as an include path and
		// as a source entry. An executable also gets Core/Startup as a source entry.
		assertEquals(Set.of("Inc", "../Core/ThreadSafe"), setting("Debug", "cIncludePaths"));
		assertEquals(Set.of("/lib/libm.a"), setting("Debug", "linkedLibraryPaths"));
		assertEquals(Set.of("Drivers", "Core/Startup", "Core/ThreadSafe"), setting("Debug", "sourceEntries"));
		assertEquals(new File(dir, "Root/Drivers").getPath(), cm4.getFolder("Drivers").getLocation().toOSString());
		// The optimization level reaches only Release in this first update.
		assertEquals(Set.of(), setting("Debug", "optimizationLevel"));
		assertEquals(Set.of("-O2"), setting("Release", "optimizationLevel"));
		assertEquals(Set.of(ToolChainHelper.getDefaultToolChain().getId()), setting("Debug", "toolChain"));
		// The device name is upper-cased, so STM32F407VGTx becomes STM32F407VGTX. With no BootMode
		// element the script name ends in FLASH.
		assertEquals("STM32F407VGTX_FLASH.ld", value(cm4, "Release", "linkscript"));

		// This second update removes what the first one added. Debug's optimization changes only
		// because DebugBuildConfigOptimizationForced is true.
		assertEquals(0, update("<CDefineToRemove>USE_HAL</CDefineToRemove><LinkedLibraryToRemove>/lib/libm.a</LinkedLibraryToRemove>"
				+ "<DebugBuildConfigOptimizationForced>true</DebugBuildConfigOptimizationForced><Optimization>-Os</Optimization>", null));
		assertEquals(Set.of(), setting("Debug", "cSymbols"));
		assertEquals(Set.of("OLD"), setting("Release", "cSymbols"));
		// This update has no ThreadSafeStrategy element, so the thread-safe include path is
		// dropped while Inc, which nothing removes, stays.
		assertEquals(Set.of("Inc"), setting("Debug", "cIncludePaths"));
		assertEquals(Set.of(), setting("Debug", "linkedLibraryPaths"));
		assertEquals(Set.of("-Os"), setting("Debug", "optimizationLevel"));
	}

	@Test
	void aConfigurationWithoutACoreFails() throws Exception {
		// Recreating the project with empty option strings leaves its configurations without a
		// core option.
		cm4 = ws.project("Root/CM4", "Root_CM4", "", "");
		assertEquals(BuildUpdateRcpServiceProcess.ReturnCode.ERROR__BUILDUPDATE__PROCESS_INTERNAL.getReturnCode(), update("", null));
	}

	@Test
	void removalsRunBeforeAdditions() throws Exception {
		// BOTH is both added and removed, and it survives because removals are applied before
		// additions. OLD is removed from Release.
		update("<CDefine>BOTH</CDefine><CDefineToRemove>BOTH</CDefineToRemove><CDefineToRemove>OLD</CDefineToRemove>", null);
		assertEquals(Set.of("BOTH"), setting("Release", "cSymbols"));
	}

	@Test
	void bootModeIsActiveForABootModeOrAScriptNamedAfterOne() throws Exception {
		// The old script name OLD_RAM.ld ends in the RAM boot mode suffix, and that alone makes
		// the boot mode active.
		cm4 = ws.project("Root/CM4", "Root_CM4", option("core", "C") + option("linkscript", "OLD_RAM.ld"), option("core", "C"));
		update("", null);
		assertEquals(Set.of("true"), setting("Debug", "bootModeActive"));
		cm4 = ws.project("Root/CM4", "Root_CM4", option("core", "C") + option("linkscript", "plain.ld"), option("core", "C"));
		update("", null);
		assertEquals(Set.of(), setting("Debug", "bootModeActive"));
		// An explicit BootMode activates it even with plain.ld, and renames the script after the
		// device and the RAM suffix.
		update("<BootMode>RAM</BootMode>", null);
		assertEquals(Set.of("true"), setting("Release", "bootModeActive"));
		assertEquals("STM32F407VGTX_RAM.ld", value(cm4, "Release", "linkscript"));
	}

	@Test
	void buildTypeComesFromTheOptionThenTheScratchFileThenTheDefault() throws Exception {
		// With neither the option nor ProjectBuildType set, the build type defaults to Executable,
		// and an executable gets the Core/Startup source entry.
		update("<SourceEntry>Src</SourceEntry>", null);
		assertEquals(Set.of("Executable"), setting("Debug", "buildType"));
		assertTrue(setting("Release", "sourceEntries").contains("Core/Startup"));
		cm4 = ws.project("Root/CM4", "Root_CM4", option("core", "C"), option("core", "C"));
		// A root-level ProjectBuildType of staticlib becomes StaticLibrary, and a static library
		// gets no startup folder.
		rootElements = "<ProjectBuildType>staticlib</ProjectBuildType>";
		update("<SourceEntry>Src</SourceEntry>", null);
		assertEquals(Set.of("StaticLibrary"), setting("Debug", "buildType"));
		assertFalse(setting("Debug", "sourceEntries").contains("Core/Startup"));
		// The project is recreated so the stored StaticLibrary setting does not carry over. The
		// option then wins over rootElements, which still says staticlib.
		cm4 = ws.project("Root/CM4", "Root_CM4", option("core", "C"), option("core", "C"));
		update("", "executable");
		assertEquals(Set.of("Executable"), setting("Debug", "buildType"));
	}

}
