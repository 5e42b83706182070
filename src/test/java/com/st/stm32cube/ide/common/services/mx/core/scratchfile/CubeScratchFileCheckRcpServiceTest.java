/*
 * Checks scratch files in two ways. run hands a written file to the whole check service and
 * returns its int code. check builds the V2 parser and checker itself and returns the checker's
 * ReturnCode. Each test starts from the file and config templates, which embed the temp directory,
 * and edits them with string replacements to break one rule at a time. The setup creates the
 * repository folder, startup file and ioc file that the templates point at, so valid() passes
 * unless a test removes one of them.
 */
package com.st.stm32cube.ide.common.services.mx.core.scratchfile;

import static com.st.stm32cube.ide.common.services.mx.core.scratchfile.checker.ICubeScratchFileChecker.ReturnCode.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.st.stm32cube.ide.common.services.core.IdeServiceOption;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.checker.CubeScratchFileV2Checker;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.checker.ICubeScratchFileChecker.ReturnCode;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.CubeScratchFileV2Parser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CubeScratchFileCheckRcpServiceTest {

	/**
	 * JUnit gives each test a fresh directory, and its path goes into the XML as workspace,
	 * repository and startup file, so a template is only valid within the test that built it.
	 */
	@TempDir
	File dir;

	/** A scratch file of project Root with these configurations and elements */
	String file(String configs) {
		// Only the configs text varies. RootProjectName, the ProjectNature owner and IocFileName
		// all say Root, and the language and ioc tests change exactly these.
		return "<ScratchFile Version=\"2\"><ToolChain>STM32CubeIDE</ToolChain><WorkspacePath>" + dir + "</WorkspacePath>"
				+ "<RootProjectName>Root</RootProjectName><ProjectNature Project=\"Root\">c</ProjectNature><ReferenceHalDriversRepository>"
				+ dir + "/fw</ReferenceHalDriversRepository><LocalCmsisRepository>cmsis</LocalCmsisRepository><IocFileName>Root.ioc</IocFileName>"
				+ configs + "</ScratchFile>";
	}

	/** A valid configuration with these extra elements */
	String config(String name, String extra) {
		// The extra text lands just before </Config>, so a test can add Board, Optimization or
		// LinkedFile elements to one configuration. The name fills both Name and UniqueName.
		return "<Config Name=\"" + name + "\" UniqueName=\"" + name + "\"><Device>STM32F407VGTx</Device><StackAddress>0x20020000</StackAddress>"
				+ "<StackSize>0x400</StackSize><HeapSize>0x200</HeapSize><Memory Name=\"RAM\" StartAddress=\"0x20000000\" AccessType=\"xrw\" Size=\"131072\"/>"
				+ "<Memory Name=\"FLASH\" StartAddress=\"0x8000000\" AccessType=\"rx\" Size=\"1048576\"/><CpuCore>ARM Cortex-M4</CpuCore>"
				+ "<Fpu>FPv4-SP-D16</Fpu><StartupFile>" + dir + "/startup.s</StartupFile>" + extra + "</Config>";
	}

	String valid() {
		return file(config("Root/Debug", "") + config("Root/Release", ""));
	}

	/**
	 * Every call overwrites the same scratch.xml, so run and check only ever see the latest
	 * string.
	 */
	File write(String scratch) throws IOException {
		return Files.writeString(new File(dir, "scratch.xml").toPath(), scratch).toFile();
	}

	/**
	 * The scratch file option is the only entry in the map and the first argument is null; a valid
	 * file is expected to give 0.
	 */
	int run(String scratch) throws IOException {
		return new CubeScratchFileCheckRcpService().run(null, Map.of(new IdeServiceOption(
				UiMessages.CommonInputsCheckService_OptionKeyPlain_CubeScratchFile_Text, false, false, false, null), write(scratch).getPath())).getReturnCode();
	}

	ReturnCode check(String scratch) throws IOException {
		return new CubeScratchFileV2Checker(null, new CubeScratchFileV2Parser(write(scratch))).check(true);
	}

	@BeforeEach
	void repositories() throws IOException {
		// dir/fw plus the LocalCmsisRepository value cmsis gives fw/cmsis, the folder the
		// templates refer to.
		new File(dir, "fw/cmsis").mkdirs();
		new File(dir, "startup.s").createNewFile();
		new File(dir, "Root.ioc").createNewFile();
	}

	@Test
	void serviceChecksTheScratchFile() throws IOException {
		assertEquals(0, run(valid()));
		// replaceFirst removes only Root/Debug's StackSize, so one faulty configuration is enough
		// to fail.
		assertEquals(ERROR__CUBESCRATCHFILE__STACKSIZE_INVALID.getReturnCode(), run(valid().replaceFirst("<StackSize>.*?</StackSize>", "")));
		assertEquals(ERROR__CUBESCRATCHFILE__MEMORYDESC_INVALID.getReturnCode(), run(valid().replace("131072", "64K")));
		// Only the first F407, in Root/Debug's Device, changes, leaving Root/Release on F407VGTx,
		// so the two configurations no longer name one device.
		assertEquals(ERROR__CUBESCRATCHFILE__DEVICENAME_INVALID.getReturnCode(), run(valid().replaceFirst("F407", "F429")));
		// Version 3 is answered with the service's own ACCESS code, not a checker code.
		assertEquals(CubeScratchFileCheckRcpService.ReturnCode.ERROR__CUBESCRATCHFILE__ACCESS.getReturnCode(), run(valid().replace("\"2\"", "\"3\"")));
		new File(dir, "Root.ioc").delete();
		assertEquals(ERROR__CUBESCRATCHFILE__IOCFILE_INVALID.getReturnCode(), run(valid()));
	}

	@Test
	void checksRunInOrderAndTheFirstFailureEnds() throws IOException {
		// A/D lacks its stack size and A/R its stack address, yet the stack address error wins.
		// This shows each check runs over all configurations before the next check starts.
		assertEquals(ERROR__CUBESCRATCHFILE__STACKADDRESS_INVALID, check(file(config("A/D", "").replaceFirst("<StackSize>.*?</StackSize>", "")
				+ config("A/R", "").replaceFirst("<StackAddress>.*?</StackAddress>", ""))));
		// With both the tool chain and the FPU wrong, the FPU error comes first, so that check
		// precedes the tool chain check.
		assertEquals(ERROR__CUBESCRATCHFILE__FPUDESC_INVALID, check(valid().replace("STM32CubeIDE", "X").replace("FPv4", "FPv9")));
		assertEquals(ERROR__CUBESCRATCHFILE__TOOLCHAIN_UNSUPPORTED, check(valid().replace("STM32CubeIDE", "X")));
		assertEquals(ERROR__CUBESCRATCHFILE__CONFIGITEM_REQUIRED, check(file("")));
		// With DeviceTreeOnly set, an unknown FPU and a java root language no longer fail.
		assertEquals(SUCCESS, check(valid().replace("FPv4", "FPv9").replace(">c<", ">java<").replace("<Tool", "<DeviceTreeOnly>true</DeviceTreeOnly><Tool")));
	}

	@Test
	void excludedProjectsAndExtMemLoaderSkipStackHeapAndMemories() throws IOException {
		// Without DOTALL, the greedy .* runs to the last "/>" of this one-line config, which
		// closes the FLASH memory. So StackAddress, StackSize, HeapSize and both Memory elements
		// are all removed.
		String bare = config("Boot/D", "").replaceAll("<Stack.*/>", "");
		assertEquals(ERROR__CUBESCRATCHFILE__STACKADDRESS_INVALID, check(file(config("Root/D", "") + bare)));
		assertEquals(SUCCESS, check(file(config("Root/D", "") + bare + "<ExcludedProject>Boot</ExcludedProject>")));
		assertEquals(SUCCESS, check(file(bare.replace("</Config>", "<ProjectContext>ExtMemLoader</ProjectContext></Config>"))));
		// Excluding Boot skips only the stack, heap and memory checks; its unknown core M9 still
		// fails.
		assertEquals(ERROR__CUBESCRATCHFILE__COREDESC_INVALID, check(file(bare.replace("M4", "M9") + "<ExcludedProject>Boot</ExcludedProject>")));
	}

	@Test
	void devicesAndBoardsMustAgree() throws IOException {
		assertEquals(ERROR__CUBESCRATCHFILE__DEVICENAME_REQUIRED, check(valid().replaceFirst("<Device>.*?</Device>", "")));
		// A configuration without a Board agrees with the others; only two different boards, X and
		// Y, fail.
		assertEquals(SUCCESS, check(file(config("A/D", "") + config("A/R", "<Board>X</Board>") + config("A/T", "<Board>X</Board>"))));
		assertEquals(ERROR__CUBESCRATCHFILE__BOARDNAME_INVALID, check(file(config("A/D", "<Board>X</Board>") + config("A/R", "") + config("A/T", "<Board>Y</Board>"))));
	}

	@Test
	void linkedFilesMustExistUnlessOptional() throws IOException {
		// The missing no.c fails. Each later line changes one thing that lets it pass: UnderRoot,
		// a source equal to the target t, an existing file by relative or absolute path, or a
		// nonexistent path ending in syscalls.c.
		String missing = file(config("Root/D", "<LinkedFile Source=\"no.c\" Target=\"t\"/>"));
		assertEquals(ERROR__CUBESCRATCHFILE__LINKEDFILE_INVALID, check(missing));
		assertEquals(SUCCESS, check(missing.replace("<Tool", "<UnderRoot>true</UnderRoot><Tool")));
		assertEquals(SUCCESS, check(missing.replace("no.c", "t")));
		assertEquals(SUCCESS, check(missing.replace("no.c", "Root.ioc")));
		assertEquals(SUCCESS, check(missing.replace("no.c", dir + "/startup.s")));
		assertEquals(SUCCESS, check(missing.replace("no.c", "/x/syscalls.c")));
	}

	@Test
	void rootProjectNeedsAKnownLanguage() throws IOException {
		// Upper-case CPP is accepted as a language.
		assertEquals(SUCCESS, check(valid().replace(">c<", ">CPP<")));
		assertEquals(ERROR__CUBESCRATCHFILE__PROJECTLANGUAGE_INVALID, check(valid().replace(">c<", ">java<")));
		// Renaming the nature's project to Other leaves Root without a language, which fails like
		// an unknown one.
		assertEquals(ERROR__CUBESCRATCHFILE__PROJECTLANGUAGE_INVALID, check(valid().replace("\"Root\"", "\"Other\"")));
	}

	@Test
	void optimizationIsOptionalButMustBeKnown() throws IOException {
		// An empty Optimization passes like a missing one; only an unknown value such as -O9
		// fails.
		assertEquals(SUCCESS, check(file(config("A/D", "<Optimization>-O2</Optimization>") + config("A/R", "<Optimization></Optimization>"))));
		assertEquals(ERROR__CUBESCRATCHFILE__OPTIMIZATIONDESC_INVALID, check(file(config("A/D", "<Optimization>-O9</Optimization>"))));
	}

}
