package com.st.stm32cube.ide.mcu.projecttree.core;

import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;

import org.eclipse.core.resources.IProject;

/**
 * Makes the generator of a project's folder tree.
 */
public class MCUProjectTreeGeneratorFactory {

	public static MCUProjectTreeGenerator createProjectTreeGenerator(IProject project, ITargetObject target) {
		return new MCUProjectTreeGenerator();
	}

}
