package com.st.stm32cube.ide.common.services.mx.core.scratchfile;

import java.io.File;

/**
 * Adapts the paths of the scratch file to the system.
 */
public class SystemPathAdpaterUtils {

	/**
	 * @return the path with each '/' and '\' turned into the system's separator
	 */
	public static String separatorsToSystem(String path) {
		return path.replace('\\', File.separatorChar).replace('/', File.separatorChar);
	}

}
