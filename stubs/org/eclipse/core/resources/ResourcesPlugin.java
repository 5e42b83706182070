/*
 * Stand-in for the Eclipse workspace plug-in: a plain file-system workspace whose root is the folder
 * that the launcher is given with -data.
 */
package org.eclipse.core.resources;

import java.io.File;

public final class ResourcesPlugin {

	private static IWorkspace workspace = new FileWorkspace(new File(System.getProperty("user.dir")));

	private ResourcesPlugin() {
	}

	public static IWorkspace getWorkspace() {
		return workspace;
	}

	/** The host's part: sets the workspace root folder. */
	public static void setWorkspaceLocation(File root) {
		workspace = new FileWorkspace(root);
	}

}
