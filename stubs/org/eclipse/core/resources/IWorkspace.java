/*
 * Stand-in for the Eclipse workspace (see ResourcesPlugin).
 */
package org.eclipse.core.resources;

public interface IWorkspace {

	public IWorkspaceRoot getRoot();

	public IProjectDescription newProjectDescription(String projectName);

}
