/*
 * Stand-in for an Eclipse project: a folder holding a .project file, at any depth below the workspace root.
 */
package org.eclipse.core.resources;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IProject {

	public String getName();

	public boolean exists();

	public IPath getLocation();

	public IFolder getFolder(String name);

	public boolean hasNature(String natureId) throws CoreException;

	public IProjectDescription getDescription() throws CoreException;

	/** Writes the description's natures into the .project file. */
	public void setDescription(IProjectDescription description, IProgressMonitor monitor) throws CoreException;

	/** Makes the project's folder, where the description puts it, and its .project file. */
	public void create(IProjectDescription description, IProgressMonitor monitor) throws CoreException;

	public void delete(boolean deleteContent, boolean force, IProgressMonitor monitor) throws CoreException;

}
