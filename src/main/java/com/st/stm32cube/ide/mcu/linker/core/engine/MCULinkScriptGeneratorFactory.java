package com.st.stm32cube.ide.mcu.linker.core.engine;

import com.st.stm32cube.ide.mcu.productdb.core.Board;

import org.eclipse.core.resources.IProject;

/**
 * Makes the linker script generator of a project.
 */
public class MCULinkScriptGeneratorFactory {

	/**
	 * @return the generator of the project's linker script for that board
	 */
	public static MxULinkScriptGeneratorAbstract createLinkScriptGenerator(IProject project, Board board) {
		return new MCULinkScriptGenerator(project, board);
	}

}
