/*
 * Stand-in for an Eclipse folder of a project: a plain folder, or a link of the .project file.
 */
package org.eclipse.core.resources;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IFolder {

	public boolean exists();

	public IPath getLocation();

	/** Makes this folder a link to the location. */
	public void createLink(IPath location, int updateFlags, IProgressMonitor monitor) throws CoreException;

}
