package com.st.stm32cube.common.logger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Logs the errors of the plug-ins. Headless, so an error dialog is logged too.
 */
public class MCULoggerPlugin {

	private static final Logger LOGGER = LogManager.getLogger(MCULoggerPlugin.class);

	public static void logException(String pluginId, Throwable e) {
		LOGGER.error(pluginId, e);
	}

	public static void logException(String pluginId, Throwable e, String message) {
		LOGGER.error(pluginId + ": " + message, e);
	}

	public static void errorDialog(String pluginId, String title, String message, Throwable e) {
		LOGGER.error(pluginId + ": " + title + ": " + message, e);
	}

}
