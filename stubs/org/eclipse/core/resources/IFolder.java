/*
 * Stand-in for an Eclipse folder of a project: a plain folder, or a link of the .project file.
 */
package org.eclipse.core.resources;

import org.eclipse.core.runtime.IPath;

public interface IFolder {

	public boolean exists();

	public IPath getLocation();

}
