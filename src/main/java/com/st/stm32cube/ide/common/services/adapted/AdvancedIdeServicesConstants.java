/*
 * Holds the build type the adapted services fall back on: an executable, unless a caller passes
 * another.
 */
package com.st.stm32cube.ide.common.services.adapted;

import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities.BuildType;

/**
 * Defaults of the adapted services.
 */
public class AdvancedIdeServicesConstants {

	public static final BuildType CUBE_IDE_DEFAULT_BUILD_TYPE = BuildType.Executable;

}
