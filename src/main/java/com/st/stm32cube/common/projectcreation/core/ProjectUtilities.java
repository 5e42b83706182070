package com.st.stm32cube.common.projectcreation.core;

import com.st.stm32cube.common.logger.MCULoggerPlugin;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

/**
 * Helpers on the workspace projects.
 */
public class ProjectUtilities {

	public static final String PLUGIN_ID = "com.st.stm32cube.common.projectcreation";

	/**
	 * Removes the project from the workspace, with its folder when asked.
	 *
	 * @return <code>false</code> if it could not be removed
	 */
	public static boolean deleteProject(IProject project, boolean deleteContent) {
		try {
			project.delete(deleteContent, true, null);
			return true;
		} catch (CoreException e) {
			MCULoggerPlugin.logException(PLUGIN_ID, e);
			return false;
		}
	}

	/**
	 * Links the folder of that name in the project to the file system folder.
	 */
	public static void addProjectLinkedFileResource(IProject project, File folder, String name) throws CoreException {
		project.getFolder(name).createLink(new Path(folder.getAbsolutePath()), 0, null);
	}

}
