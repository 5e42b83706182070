/*
 * Turns backslash separators into forward slashes and passes null through unchanged.
 */
package com.st.stm32cube.ide.common.services.build;

/**
 * Path separator conversions.
 */
public class SystemPathAdpaterUtils {

	public static String separatorsToUnix(String path) {
		return (path == null) ? null : path.replace('\\', '/');
	}

}
