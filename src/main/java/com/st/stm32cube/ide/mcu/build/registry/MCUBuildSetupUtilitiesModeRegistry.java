package com.st.stm32cube.ide.mcu.build.registry;

import com.st.stm32cube.ide.mcu.build.registry.IMCUBuildSetupUtilitiesModeProvider.BuildSetupUtilitiesMode;

/**
 * Holds the mode provider that the host registers.
 */
public class MCUBuildSetupUtilitiesModeRegistry {

	private static IMCUBuildSetupUtilitiesModeProvider provider;

	public static void register(IMCUBuildSetupUtilitiesModeProvider modeProvider) {
		provider = modeProvider;
	}

	/**
	 * @return the mode of the registered provider, DEFAULT without one
	 */
	public static BuildSetupUtilitiesMode getMode() {
		return (provider == null) ? BuildSetupUtilitiesMode.DEFAULT : provider.getMode();
	}

}
