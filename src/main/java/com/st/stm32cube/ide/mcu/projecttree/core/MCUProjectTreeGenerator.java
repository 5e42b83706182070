package com.st.stm32cube.ide.mcu.projecttree.core;

/**
 * The folder tree of an MCU project.
 */
public class MCUProjectTreeGenerator {

	private static final String STARTUP_REPOSITORY = "Core/Startup";

	/** @return the project folder of the startup files */
	public String getStartupRepository() {
		return STARTUP_REPOSITORY;
	}

}
