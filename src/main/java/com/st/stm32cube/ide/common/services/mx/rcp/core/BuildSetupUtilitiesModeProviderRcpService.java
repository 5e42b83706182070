/*
 * Reports a fixed build-setup utilities mode, TOOLCHAIN_BINARIES_LESS, to the MCU build registry,
 * whatever the caller's context.
 */
package com.st.stm32cube.ide.common.services.mx.rcp.core;

import com.st.stm32cube.ide.mcu.build.registry.IMCUBuildSetupUtilitiesModeProvider;

public class BuildSetupUtilitiesModeProviderRcpService implements IMCUBuildSetupUtilitiesModeProvider {

	@Override
	public BuildSetupUtilitiesMode getMode() {
		return BuildSetupUtilitiesMode.TOOLCHAIN_BINARIES_LESS;
	}

}
