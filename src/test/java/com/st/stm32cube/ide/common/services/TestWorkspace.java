package com.st.stm32cube.ide.common.services;

import com.st.stm32cube.ide.common.services.mx.core.scratchfile.CubeScratchFileParserIdeAdapter;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.CubeScratchFileV2Parser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

/** A workspace folder for the tests, with the files that a valid scratch file names, and its projects. */
public class TestWorkspace {

	public final File dir;

	public TestWorkspace(File dir) throws IOException {
		this.dir = dir;
		ResourcesPlugin.setWorkspaceLocation(dir);
		new File(dir, "fw/cmsis").mkdirs();
		new File(dir, "startup.s").createNewFile();
		new File(dir, "Root.ioc").createNewFile();
	}

	/** An application project at that path with Debug and Release configurations of these options */
	public IProject project(String path, String name, String debugOptions, String releaseOptions) throws IOException {
		File folder = new File(dir, path);
		folder.mkdirs();
		Files.writeString(new File(folder, ".project").toPath(), "<projectDescription><name>" + name
				+ "</name><natures><nature>com.st.stm32cube.ide.mcu.MCUAppliProjectNature</nature></natures></projectDescription>");
		Files.writeString(new File(folder, ".cproject").toPath(), "<cproject default=\"Debug\"><configuration name=\"Debug\">" + debugOptions
				+ "</configuration><configuration name=\"Release\">" + releaseOptions + "</configuration></cproject>");
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	public static String option(String id, String value) {
		return "<option id=\"" + id + "\" value=\"" + value + "\"/>";
	}

	/** A valid configuration of a Cortex-M4 device with FLASH and RAM, and these extra elements */
	public String config(String name, String extra) {
		return "<Config Name=\"" + name + "\" UniqueName=\"" + name.replace('/', '_') + "\"><Device>STM32F407VGTx</Device>"
				+ "<StackAddress>0x20020000</StackAddress><StackSize>0x400</StackSize><HeapSize>0x200</HeapSize>"
				+ "<Memory Name=\"FLASH\" StartAddress=\"0x8000000\" AccessType=\"rx\" Size=\"1048576\"/>"
				+ "<Memory Name=\"RAM\" StartAddress=\"0x20000000\" AccessType=\"xrw\" Size=\"131072\"/><CpuCore>ARM Cortex-M4</CpuCore>"
				+ "<ProjectContext>CortexM4</ProjectContext><Fpu>FPv4-SP-D16</Fpu><StartupFile>" + dir + "/startup.s</StartupFile>" + extra + "</Config>";
	}

	/** A valid scratch file of the C project Root with these elements, written to scratch.xml */
	public File scratch(String elements) throws IOException {
		return Files.writeString(new File(dir, "scratch.xml").toPath(), "<ScratchFile Version=\"2\"><ToolChain>STM32CubeIDE</ToolChain><WorkspacePath>"
				+ dir + "</WorkspacePath><RootProjectName>Root</RootProjectName><ProjectNature Project=\"Root\">c</ProjectNature>"
				+ "<ReferenceHalDriversRepository>" + dir + "/fw</ReferenceHalDriversRepository><LocalCmsisRepository>cmsis</LocalCmsisRepository>"
				+ "<IocFileName>Root.ioc</IocFileName>" + elements + "</ScratchFile>").toFile();
	}

	public CubeScratchFileParserIdeAdapter adapter(String elements) throws IOException {
		return new CubeScratchFileParserIdeAdapter(new CubeScratchFileV2Parser(scratch(elements)));
	}

	/** @return the option's value in the configuration of the project */
	public static String value(IProject project, String configuration, String option) {
		for (var config : ManagedBuildManager.getBuildInfo(project).getConfigurations()) {
			if (config.getName().equals(configuration)) {
				return config.getOptionValue(option);
			}
		}
		return null;
	}

}
