/*
 * Runs the launcher with -help, which registers the build setup mode provider, then expects the
 * default tool chain to be the binaries-less one.
 */
package com.st.stm32cube.ide.common.services.mx.rcp.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.st.stm32cube.ide.mcu.toolchain.ToolChainHelper;

import org.junit.jupiter.api.Test;

import launcher.Launcher;

class BuildSetupUtilitiesModeProviderRcpServiceTest {

	@Test
	void theLauncherRegistersTheModeThatTheDefaultToolChainFollows() throws Exception {
		Launcher.main(new String[] { "-help" });
		assertEquals(ToolChainHelper.BINARIES_LESS_TOOLCHAIN_ID, ToolChainHelper.getDefaultToolChain().getId());
	}

}
