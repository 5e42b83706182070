/*
 * Names the linker plug-in and locates its resources folder, which is resolved next to this class
 * on the class path.
 */
package com.st.stm32cube.ide.mcu.linker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * The plug-in of the linker script generation.
 */
public class MCULinkerPlugin {

	public static final String PLUGIN_ID = "com.st.stm32cube.ide.mcu.linker";

	private static final String RESOURCE_DIRECTORY = "resources";

	public static String getUniqueIdentifier() {
		return PLUGIN_ID;
	}

	/**
	 * @return the folder of the linker resources
	 */
	public static String getResourceLocation() throws URISyntaxException, IOException {
		// A relative name, so it is resolved against this class's package folder.
		URL url = MCULinkerPlugin.class.getResource(RESOURCE_DIRECTORY);
		if (url == null) {
			throw new FileNotFoundException(RESOURCE_DIRECTORY);
		}
		// Works only when the URL is a file URI.
		return new File(url.toURI()).getAbsolutePath();
	}

}
