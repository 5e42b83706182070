package com.st.stm32cube.ide.mcu.linker.db;

import com.st.stm32cube.ide.mcu.linker.MCULinkerPlugin;
import com.st.stm32cube.ide.mcu.linker.core.engine.MCULinkScriptGeneratorFactory;
import com.st.stm32cube.ide.mcu.linker.core.engine.MxULinkScriptGeneratorAbstract;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The linker DB: the devices' linker scripts, named DEVICE_suffix.ld after the boot modes, in the db
 * folder of the linker resources. The folder may hold none.
 */
public class MCULinkerDbResources {

	private static final String DB_DIRECTORY = "db";

	/**
	 * @return the device's script of the default boot mode, or of the all-in-RAM one; null if the DB has none
	 */
	public static File getLinkerScript(IProject project, Board board, boolean allInRam, CpuCoreMode coreMode) throws CoreException {
		// The generator is made first: its class reads the boot modes.
		MxULinkScriptGeneratorAbstract generator = MCULinkScriptGeneratorFactory.createLinkScriptGenerator(project, board);
		String bootMode = allInRam ? MxULinkScriptGeneratorAbstract.allInRamBootMode : null;
		File linkerScript = new File(getDbDirectory(), generator.getActiveLinkerScript(project, board, coreMode, bootMode, false));
		return linkerScript.exists() ? linkerScript : null;
	}

	/**
	 * @return the device's scripts of the DB, one per boot mode, whether they exist or not
	 */
	public static List<File> getAllLinkerFiles(IProject project, Board board, CpuCoreMode coreMode) throws CoreException {
		MxULinkScriptGeneratorAbstract generator = MCULinkScriptGeneratorFactory.createLinkScriptGenerator(project, board);
		List<File> linkerFiles = new ArrayList<File>();
		for (String bootMode : MxULinkScriptGeneratorAbstract.bootModeLinkerMap.keySet()) {
			linkerFiles.add(new File(getDbDirectory(), generator.getActiveLinkerScript(project, board, coreMode, bootMode, false)));
		}
		return linkerFiles;
	}

	private static File getDbDirectory() throws CoreException {
		try {
			return new File(MCULinkerPlugin.getResourceLocation(), DB_DIRECTORY);
		} catch (URISyntaxException | IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, MCULinkerPlugin.getUniqueIdentifier(), e.getMessage(), e));
		}
	}

}
