package com.st.stm32cube.ide.common.services.adapted;

/**
 * The plug-in of the adapted services.
 */
public class AdaptedIdeServicesPlugin {

	public static final String PLUGIN_ID = "com.st.stm32cube.ide.common.services.adapted";

	public static String getUniqueIdentifier() {
		return PLUGIN_ID;
	}

}
