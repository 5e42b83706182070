/*
 * Writes a BuildInputs into the configuration of its project that has the same name. The whole
 * text form of the settings goes into the defaults option, and the linker script, when set, into
 * its own option. If no configuration name matches, a BuildException naming the configuration and
 * project is thrown.
 */
package com.st.stm32cube.ide.common.services.build;

import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Writes build settings into their configuration.
 */
public class BuildUpdateService {

	/**
	 * Stores the settings, and their linker script, in the configuration of their name and saves the build
	 * information.
	 */
	public static void doBuildUpdate(BuildInputs buildInputs, IProgressMonitor monitor) throws CoreException, BuildException {
		// Only the first configuration whose name matches is written, because the loop returns
		// right after it.
		for (IConfiguration configuration : ManagedBuildManager.getBuildInfo(buildInputs.getProject()).getConfigurations()) {
			if (configuration.getName().equals(buildInputs.getConfigName())) {
				configuration.setOptionValue(BuildSetupUtilities.DEFAULTS_OPTION, buildInputs.toString());
				// With a null script, the configuration's current linker script option is left as
				// it is.
				if (buildInputs.getLinkScript() != null) {
					configuration.setOptionValue(BuildSetupUtilities.LINKSCRIPT_OPTION, buildInputs.getLinkScript());
				}
				return;
			}
		}
		throw new BuildException("No configuration " + buildInputs.getConfigName() + " in project " + buildInputs.getProject().getName());
	}

}
