/*
 * Stand-in for a CDT build configuration: a name and its named option values.
 */
package org.eclipse.cdt.managedbuilder.core;

public interface IConfiguration {

	public String getName();

	/** @return the option's value, or null when the configuration has none */
	public String getOptionValue(String optionId);

	public void setOptionValue(String optionId, String value) throws BuildException;

}
