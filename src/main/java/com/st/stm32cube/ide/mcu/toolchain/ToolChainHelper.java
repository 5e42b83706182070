package com.st.stm32cube.ide.mcu.toolchain;

import com.st.stm32cube.ide.mcu.build.registry.IMCUBuildSetupUtilitiesModeProvider.BuildSetupUtilitiesMode;
import com.st.stm32cube.ide.mcu.build.registry.MCUBuildSetupUtilitiesModeRegistry;

import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.runtime.CoreException;

/**
 * Chooses the tool chain of the MCU projects.
 */
public class ToolChainHelper {

	public static final String DEFAULT_TOOLCHAIN_ID = "com.st.stm32cube.ide.mcu.gnu.managedbuild.toolchain.exe";

	public static final String BINARIES_LESS_TOOLCHAIN_ID = "com.st.stm32cube.ide.mcu.gnu.managedbuild.toolchain.binariesless";

	/**
	 * @return the tool chain that needs no installed binaries in TOOLCHAIN_BINARIES_LESS mode, else the default one
	 */
	public static IToolChain getDefaultToolChain() throws CoreException {
		return ManagedBuildManager.getExtensionToolChain(
				BuildSetupUtilitiesMode.TOOLCHAIN_BINARIES_LESS.equals(MCUBuildSetupUtilitiesModeRegistry.getMode()) ? BINARIES_LESS_TOOLCHAIN_ID : DEFAULT_TOOLCHAIN_ID);
	}

}
