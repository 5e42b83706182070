package com.st.stm32cube.ide.mcu.build.registry;

/**
 * Provides the mode that the build setup utilities work in.
 */
public interface IMCUBuildSetupUtilitiesModeProvider {

	public enum BuildSetupUtilitiesMode {
		DEFAULT,
		/** The tool chain needs no installed binaries. */
		TOOLCHAIN_BINARIES_LESS;
	}

	public BuildSetupUtilitiesMode getMode();

}
