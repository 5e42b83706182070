package com.st.stm32cube.ide.mcu.targetadapter.core;

/**
 * How an application runs on the cores of a CPU: on a single core, or on all of them (SMP).
 */
public enum CpuCoreSymmetryModeEnum {
	SINGLE,
	SMP;
}
