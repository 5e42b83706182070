package com.st.stm32cube.ide.common.services.mx.core.scratchfile;

/**
 * The FPUs of the scratch file, by their text (e.g. FPv4-SP-D16, or None), in any case.
 */
public enum ScratchFpuCoreEnum {
	NONE, FPV4_SP_D16, FPV5_SP_D16, FPV5_D16, NEON_VFPV4;

	/**
	 * @throws IllegalArgumentException if no FPU has that text
	 */
	public static ScratchFpuCoreEnum fromString(String text) {
		return valueOf(text.toUpperCase().replace('-', '_'));
	}

}
