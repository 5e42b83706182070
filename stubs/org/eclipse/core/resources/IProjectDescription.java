/*
 * Stand-in for the description of an Eclipse project: what its .project file holds.
 */
package org.eclipse.core.resources;

import org.eclipse.core.runtime.IPath;

public interface IProjectDescription {

	public String[] getNatureIds();

	public void setNatureIds(String[] natures);

	/** Sets the project's folder; by default it is the workspace root's folder of the project's name. */
	public void setLocation(IPath location);

}
