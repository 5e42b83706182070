package com.st.stm32cube.ide.common.services.project;

import com.st.stm32cube.ide.mcu.productdb.core.Cpu;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Makes the project tree of the workspace from its inputs.
 */
public class HierarchicalProjectTreeSetupService {

	/**
	 * @return the tree of the root project and of the projects that the project structure object names,
	 *         without those that do not exist unless asked; null when the root project is not in the workspace
	 */
	public static HierarchicalProjectTree getProjectTree(HierarchicalProjectTreeInputs inputs, boolean includeNonExisting) {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IProject rootProject = root.getProject(inputs.getRootProjectName());
		if (!rootProject.exists()) {
			return null;
		}
		HierarchicalProjectTree projectTree = new HierarchicalProjectTree();
		projectTree.setRootProject(rootProject);
		if (inputs.getProjectStructureObject() instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) inputs.getProjectStructureObject()).entrySet()) {
				IProject project = root.getProject((String) entry.getKey());
				if (entry.getValue() instanceof CpuCoreMode) {
					CpuCoreMode coreMode = (CpuCoreMode) entry.getValue();
					projectTree.setProject(project, coreMode.getCore().getCpu(), coreMode);
				} else {
					projectTree.setCpuProject(project, (Cpu) entry.getValue());
				}
			}
		}
		return projectTree.get(includeNonExisting);
	}

}
