package com.st.stm32cube.ide.common.services.project;

import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;

/**
 * What the project tree is made from. The project structure object maps each project name, other than
 * the root's, to its {@link com.st.stm32cube.ide.mcu.productdb.core.Cpu} (a CPU project) or to its
 * {@link com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode} (an application project).
 */
public class HierarchicalProjectTreeInputs {

	private String workspacePath;
	private String rootProjectName;
	private ITargetObject target;
	private boolean trustZoneDisabled;
	private boolean multiCpuDisabled;
	private Object projectStructureObject;

	public HierarchicalProjectTreeInputs(String workspacePath, String rootProjectName, ITargetObject target,
			boolean trustZoneDisabled, boolean multiCpuDisabled, Object projectStructureObject) {
		this.workspacePath = workspacePath;
		this.rootProjectName = rootProjectName;
		this.target = target;
		this.trustZoneDisabled = trustZoneDisabled;
		this.multiCpuDisabled = multiCpuDisabled;
		this.projectStructureObject = projectStructureObject;
	}

	public String getRootProjectName() {
		return rootProjectName;
	}

	public Object getProjectStructureObject() {
		return projectStructureObject;
	}

}
