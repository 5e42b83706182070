/*
 * Loads the mx services' texts through NLS, which fills each public static field from the bundle
 * key with the same name when the class is first used. The fields hold option keys, short keys and
 * usage texts of the command line options, service descriptions, and error texts for return codes.
 * exitOnError passes an error text to String.format with the arguments the service gives it. For
 * cleanup, these are the folder and the exception message; for the launch, the file name and the
 * exception message.
 */
package com.st.stm32cube.ide.common.services.mx;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of this package, from messages.properties beside it.
 */
public class UiMessages extends NLS {
	/**
	 * Names messages.properties in this package; each field name must match one of its keys to get
	 * a text.
	 */
	private static final String BUNDLE_NAME = "com.st.stm32cube.ide.common.services.mx.messages";

	public static String MxUpdateProjectService_OptionKeyPlain_Service_Text;
	public static String MxUpdateProjectService_Description_Text;
	public static String ProjectSetupService_OptionKeyPlain_Language_Text;
	public static String ProjectSetupService_OptionUsage_Language_Text;
	public static String ProjectSetupService_OptionKeyPlain_Source_Text;
	public static String ProjectSetupService_OptionKeyShort_Source_Text;
	public static String ProjectSetupService_OptionUsage_Source_Text;
	/**
	 * BuildUpdateRcpService uses this text as the key for looking up the build type option, so it
	 * must match the key under which the host stores that option's value.
	 */
	public static String BuildSetupService_OptionKeyPlain_BuildType_Text;
	public static String BuildSetupService_OptionUsage_BuildType_Text;
	public static String CommonInputsCheckService_OptionKeyPlain_CubeScratchFile_Text;
	public static String CommonInputsCheckService_OptionKeyShort_CubeScratchFile_Text;
	public static String CommonInputsCheckService_OptionUsage_CubeScratchFile_Text;
	public static String CubeScratchFileCheckService_OptionKeyPlain_Service_Text;
	public static String CubeScratchFileCheckService_Description_Text;
	public static String CubeScratchFileCheckService_Error_Access_Text;
	public static String MxScratchFileChecker_UnSupportedToolChain_Error_Text;
	public static String MxScratchFileChecker_WorkspaceDescription_Error_Text;
	public static String MxScratchFileChecker_ProjectNameDescription_Error_Text;
	public static String MxScratchFileChecker_DeviceDescription_Error_Text;
	public static String MxScratchFileChecker_UnsupportedMultipleDeviceDescription_Error_Text;
	public static String MxScratchFileChecker_UnsupportedMultipleBoardDescription_Error_Text;
	public static String MxScratchFileChecker_ConfigurationDescription_Error_Text;
	public static String MxScratchFileChecker_LinkedFileAccess_Error_Text;
	public static String MxScratchFileChecker_ProjectNatureDescription_Error_Text;
	public static String MxScratchFileChecker_LackingProjectLanguage_Error_Text;
	public static String MxScratchFileChecker_ReferenceHalDriversRepository_Error_Text;
	public static String MxScratchFileChecker_ReferenceCmsisRepository_Error_Text;
	public static String MxScratchFileChecker_OptimizationDescription_Error_Text;
	public static String MxScratchFileChecker_IocFileAccess_Error_Text;
	public static String MxScratchFileChecker_StackAddressDescription_Error_Text;
	public static String MxScratchFileChecker_StackSizeDescription_Error_Text;
	public static String MxScratchFileChecker_HeapSizeDescription_Error_Text;
	public static String MxScratchFileChecker_MemoryDescription_Error_Text;
	public static String MxScratchFileChecker_CpuCoreDescription_Error_Text;
	public static String MxScratchFileChecker_FpuCoreDescription_Error_Text;
	public static String MxScratchFileChecker_StartupFileDescription_Error_Text;
	/**
	 * A field of the same name exists in the adapted package's UiMessages; each class reads it
	 * from its own bundle, so the two texts can differ.
	 */
	public static String UpdateService_Error_Project_NotExist_Text;
	public static String ProjectUpdateService_Error_Nature_Text;
	public static String LinkScriptService_Error_Generation_Text;
	public static String ThreadSafeService_Error_Generation_Text;
	/**
	 * DebugUpdateRcpService uses this text as the message of ERROR__DEBUG__LAUNCH.
	 */
	public static String DebugUpdateService_Error_Launch_Text;
	/**
	 * CleanupRcpService uses this text as the message of ERROR__CLEANUP.
	 */
	public static String CleanupService_Error_Text;
	public static String MxGenerateProjectService_Error_Creation_Text;

	static {
		// Reading any field first triggers class initialization, which runs this block. The
		// ReturnCode enums that read these fields in their constructors therefore store the loaded
		// text.
		NLS.initializeMessages(BUNDLE_NAME, UiMessages.class);
	}

	/**
	 * No instances are created, since the class holds only static texts.
	 */
	private UiMessages() {
	}
}
