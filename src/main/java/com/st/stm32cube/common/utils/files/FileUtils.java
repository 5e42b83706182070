package com.st.stm32cube.common.utils.files;

import java.io.File;

/**
 * Helpers on files.
 */
public class FileUtils {

	/**
	 * @return <code>true</code> if the file or folder exists
	 */
	public static boolean exists(File file) {
		return file.exists();
	}

}
