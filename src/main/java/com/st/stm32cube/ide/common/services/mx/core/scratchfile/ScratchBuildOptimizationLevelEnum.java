package com.st.stm32cube.ide.common.services.mx.core.scratchfile;

/**
 * The build optimization levels of the scratch file, by their compiler flag (e.g. -O2, -Os), in any case.
 */
public enum ScratchBuildOptimizationLevelEnum {
	O0, O1, O2, O3, OS, OG, OFAST;

	/**
	 * @throws IllegalArgumentException if no level has that flag
	 */
	public static ScratchBuildOptimizationLevelEnum fromString(String text) {
		return valueOf(text.replace("-", "").toUpperCase());
	}

}
