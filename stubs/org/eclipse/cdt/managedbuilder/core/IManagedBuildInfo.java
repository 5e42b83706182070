/*
 * Stand-in for the CDT managed build information of a project.
 */
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedBuildInfo {

	public IConfiguration getDefaultConfiguration();

	public IConfiguration[] getConfigurations();

}
