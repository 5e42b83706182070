/*
 * Stand-in for the Eclipse workspace root: the -data folder.
 */
package org.eclipse.core.resources;

import org.eclipse.core.runtime.IPath;

public interface IWorkspaceRoot {

	public IPath getLocation();

	/** @return the project of that name, which need not exist */
	public IProject getProject(String name);

}
