/*
 * Stand-in for a CDT tool chain, by its id.
 */
package org.eclipse.cdt.managedbuilder.core;

public interface IToolChain {

	public String getId();

}
