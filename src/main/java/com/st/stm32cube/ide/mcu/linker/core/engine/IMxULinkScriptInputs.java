package com.st.stm32cube.ide.mcu.linker.core.engine;

import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Memory;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.io.File;
import java.util.Set;

import org.eclipse.core.resources.IProject;

/**
 * What a linker script is generated or updated from.
 */
public interface IMxULinkScriptInputs {

	public IProject getProject();

	public Board getBoard();

	public CpuCoreMode getCoreMode();

	/** @return whether the application runs all in RAM */
	public boolean isAllInRam();

	/** @return the existing linker script to update, or null */
	public File getSourceFile();

	/** @return whether the project is empty, in which case the script is not updated */
	public boolean isEmptyPrj();

	/** @return the heap size, e.g. 0x200 */
	public String getHeapSize();

	/** @return the stack size, e.g. 0x400 */
	public String getStackSize();

	/** @return whether memories and sections are updated too, not only heap and stack */
	public boolean isLinkerScriptUpdateForced();

	/** @return the boot mode, or null */
	public String getBootMode();

	public boolean isMmtEnabled();

	/** @return the memory regions of the MEMORY command */
	public Set<Memory> getInternalMemorySet();

	/** @return the default read-only memory of the set (e.g. FLASH), or null */
	public Memory getDefaultReadOnlyInternalMemory();

	public boolean isAddOTA();

	public boolean isRemoveIsrVector();

	public boolean isAddBootInfo();

}
