package com.st.stm32cube.ide.common.services.mx.core.scratchfile;

/**
 * The CPU cores of the scratch file, by their text (e.g. ARM Cortex-M4, ARM Cortex-M0+), in any
 * case. Each is named as its CpuCore of the product database.
 */
public enum ScratchCpuCoreEnum {
	CORTEX_M0, CORTEX_M0PLUS, CORTEX_M3, CORTEX_M4, CORTEX_M7, CORTEX_M33, CORTEX_M55, CORTEX_A7, CORTEX_A35;

	/**
	 * @throws IllegalArgumentException if no core has that text
	 */
	public static ScratchCpuCoreEnum fromString(String text) {
		return valueOf(text.toUpperCase().replace("ARM CORTEX-", "CORTEX_").replace("+", "PLUS"));
	}

}
