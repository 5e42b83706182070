/*
 * Holds the linker texts, loaded by NLS from the messages bundle in this package.
 */
package com.st.stm32cube.ide.mcu.linker;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of this package, from messages.properties beside it.
 */
public class UiMessages extends NLS {
	private static final String BUNDLE_NAME = "com.st.stm32cube.ide.mcu.linker.messages";

	public static String LinkScriptGenerator_Error_Dialog_Title;
	public static String LinkScriptGenerator_Error_IOAccess_Dialog_Text;
	public static String LinkScriptGenerator_Error_Internal_Dialog_Text;
	public static String LinkScriptGenerator_Error_InvalidTemplateContext_Dialog_Text;
	public static String LinkScriptGenerator_Error_InvalidTemplate_Dialog_Text;
	public static String LinkScriptGenerator_Error_MissingTemplate_Dialog_Text;
	public static String LinkScriptGenerator_Error_VelocityInitialization_Dialog_Text;

	static {
		// Sets each public static String field from the bundle key of the same name.
		NLS.initializeMessages(BUNDLE_NAME, UiMessages.class);
	}

	/**
	 * Only the static fields are used, so no instance is made.
	 */
	private UiMessages() {
	}
}
