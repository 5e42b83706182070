/*
 * Checks the tree that links the root, CPU and application projects of one MCU. The first test
 * writes .project files in nested folders of a temp workspace and has
 * HierarchicalProjectTreeSetupService find them from a map of project names to a Cpu or a
 * CpuCoreMode. The second test fills a tree directly to see how entries replace one another. The
 * fields model one MCU with a Cortex-A7 CPU in SMP mode and a Cortex-M4 CPU in single mode.
 */
package com.st.stm32cube.ide.common.services.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stm32cube.ide.mcu.productdb.core.Cpu;
import com.st.stm32cube.ide.mcu.productdb.core.CpuCore;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.targetadapter.core.Core;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreSymmetryModeEnum;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HierarchicalProjectTreeTest {

	final Mcu mcu = new Mcu("STM32MP157CAAx");
	final Cpu ca7 = new Cpu(mcu, CpuCore.CORTEX_A7);
	final Cpu cm4 = new Cpu(mcu, CpuCore.CORTEX_M4);
	final CpuCoreMode ca7Smp = new CpuCoreMode("CortexA7", new Core(ca7), CpuCoreSymmetryModeEnum.SMP);
	final CpuCoreMode cm4Single = new CpuCoreMode("CortexM4", new Core(cm4), CpuCoreSymmetryModeEnum.SINGLE);

	/**
	 * Writes a minimal .project holding only the name, then asks the workspace for the project by
	 * that name, so the name and the file must agree.
	 */
	static IProject project(File dir, String name) throws Exception {
		dir.mkdirs();
		Files.writeString(new File(dir, ".project").toPath(), "<projectDescription><name>" + name + "</name></projectDescription>");
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	@Test
	void treeOfTheWorkspaceAnswersFromItsLayout(@TempDir File ws) throws Exception {
		// Points the workspace at this test's folder so the projects below are found there.
		ResourcesPlugin.setWorkspaceLocation(ws);
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		// The map pairs project names with a Cpu for CPU projects and with a CpuCoreMode for
		// application projects, as the assertions below expect.
		Map<String, Object> structure = new LinkedHashMap<String, Object>();
		structure.put("Root_CA7", ca7);
		structure.put("Root_CM4", cm4);
		structure.put("Root_CM4_App", cm4Single);
		structure.put("Root_CA7_Linux", ca7Smp);
		HierarchicalProjectTreeInputs inputs = new HierarchicalProjectTreeInputs(ws.getPath(), "Root", mcu, false, false, structure);
		// Nothing exists on disk yet, so asking with true gives no tree.
		assertNull(HierarchicalProjectTreeSetupService.getProjectTree(inputs, true));

		// The folders nest as the tree does: CA7 and CM4 under Root, App under CM4, Linux under
		// CA7.
		IProject rootProject = project(new File(ws, "Root"), "Root");
		IProject ca7Project = project(new File(ws, "Root/CA7"), "Root_CA7");
		IProject cm4Project = project(new File(ws, "Root/CM4"), "Root_CM4");
		IProject appProject = project(new File(ws, "Root/CM4/App"), "Root_CM4_App");
		IProject linuxProject = project(new File(ws, "Root/CA7/Linux"), "Root_CA7_Linux");
		HierarchicalProjectTree tree = HierarchicalProjectTreeSetupService.getProjectTree(inputs, false);

		assertEquals(rootProject, tree.getRootProject());
		assertEquals(Set.of(ca7Project, cm4Project), tree.getCpuProjects());
		assertEquals(cm4Project, tree.getCpuProject(cm4));
		assertEquals(Set.of(appProject, linuxProject), tree.getApplicationProjects());
		// Only the single-mode Cortex-M4 application counts as a Cortex-M one; the SMP Cortex-A7
		// one is the rich-OS application.
		assertEquals(Set.of(appProject), tree.getCortexMApplicationProjects());
		assertEquals(linuxProject, tree.getRichOSApplicationProject());
		assertEquals(appProject, tree.getProject(cm4, cm4Single));
		// A core mode is found only with the CPU it was set for, so ca7 with cm4Single gives null.
		assertNull(tree.getProject(ca7, cm4Single));
		// The 5 projects are the root, two CPU projects and two applications.
		assertEquals(5, tree.getProjects().size());
		assertEquals(rootProject, tree.getParent(cm4Project));
		assertEquals(cm4Project, tree.getParent(appProject));
		assertEquals(cm4, tree.getCpu(appProject));
		assertEquals(mcu, tree.getMcu());

		// After Root_CA7 is deleted, get(false) leaves it out while get(true) still counts both
		// CPU projects.
		ca7Project.delete(false, true, null);
		assertEquals(Set.of(cm4Project), tree.get(false).getCpuProjects());
		assertEquals(2, tree.get(true).getCpuProjects().size());

		// deleteAll is expected to remove both the Root folder on disk and the workspace project.
		assertTrue(tree.get(false).deleteAll());
		assertFalse(new File(ws, "Root").exists());
		assertFalse(root.getProject("Root").exists());
	}

	@Test
	void nodesAreReplacedForTheSameCpuOrCoreModeAndForeignCoreModesIgnored(@TempDir File ws) throws Exception {
		ResourcesPlugin.setWorkspaceLocation(ws);
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		HierarchicalProjectTree tree = new HierarchicalProjectTree();
		// With no root set, the first CPU project becomes the root instead, and the CPU list stays
		// empty.
		tree.setCpuProject(root.getProject("Only"), cm4);
		assertEquals(root.getProject("Only"), tree.getRootProject());
		assertTrue(tree.getCpuProjects().isEmpty());

		tree.setRootProject(root.getProject("Root"));
		tree.setProject(root.getProject("Other"), cm4, null);
		tree.setProject(root.getProject("App"), cm4, cm4Single);
		// App2 has the same CPU and core mode as App, so it replaces App.
		tree.setProject(root.getProject("App2"), cm4, cm4Single);
		// cm4Single's core is cm4, not ca7, so this entry is ignored.
		tree.setProject(root.getProject("Foreign"), ca7, cm4Single);
		assertEquals(Set.of(root.getProject("Other")), tree.getCpuProjects());
		assertEquals(Set.of(root.getProject("App2")), tree.getApplicationProjects());
		// Set.of throws on duplicate elements, so this also shows that no project name is listed
		// twice.
		assertEquals(Set.of("Root", "Other", "App2"), Set.of(tree.getProjects().stream().map(IProject::getName).toArray()));
	}

}
