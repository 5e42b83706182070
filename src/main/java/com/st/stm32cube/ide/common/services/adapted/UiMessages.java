/*
 * Loads this package's texts through NLS, which fills each public static field from the bundle key
 * with the same name.
 */
package com.st.stm32cube.ide.common.services.adapted;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of this package, from messages.properties beside it.
 */
public class UiMessages extends NLS {
	private static final String BUNDLE_NAME = "com.st.stm32cube.ide.common.services.adapted.messages";

	public static String UpdateService_Error_Project_NotExist_Text;
	public static String BuildUpdateService_Error_Build_InputsInternal_Creation_Text;
	public static String BuildUpdateService_Error_Build_ProcessInternal_Text;

	static {
		// This runs once, when the class is first used, so every field holds its text before
		// anyone reads it.
		NLS.initializeMessages(BUNDLE_NAME, UiMessages.class);
	}

	private UiMessages() {
	}
}
