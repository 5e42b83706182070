package com.st.stm32cube.ide.mcu.productdb.core;

/**
 * A target of the projects: an MCU, or a board with its MCU.
 */
public interface ITargetObject {

	public String getName();

}
