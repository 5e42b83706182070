/*
 * Holds the inputs of one linker script generation or update behind the IMxULinkScriptInputs
 * getters. The constructor fixes the project, board, core mode and the forced-update, ISR-vector,
 * OTA and boot-info flags, which have no setters. The all-in-RAM flag, source file, empty-project
 * flag, heap and stack sizes, boot mode, MMT flag and memory set start at false or null and are
 * filled by setters afterwards. getDefaultReadOnlyInternalMemory reads the memory set, so
 * setInternalMemorySet must come before it.
 */
package com.st.stm32cube.ide.mcu.linker.core.engine;

import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Memory;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.io.File;
import java.util.Set;

import org.eclipse.core.resources.IProject;

/**
 * The inputs of a linker script generation. What the constructor is not given is set by the service
 * that makes the inputs.
 */
public class MCULinkScriptInputs implements IMxULinkScriptInputs {

	private IProject project;
	private Board board;
	private CpuCoreMode coreMode;
	private boolean linkerScriptUpdateForced;
	private boolean removeIsrVector;
	private boolean addOTA;
	private boolean addBootInfo;
	private boolean allInRam;
	private File sourceFile;
	private boolean emptyPrj;
	/**
	 * Sizes are kept as text. The boot path edit writes them unchanged after _Min_Heap_Size = and
	 * _Min_Stack_Size =, so a value such as 0x200 ends up in the script exactly as given.
	 */
	private String heapSize;
	private String stackSize;
	private String bootMode;
	private boolean mmtEnabled;
	/**
	 * Each memory of this set that MEMORY lacks is appended by the boot path edit. The default
	 * read-only lookup also scans it in the set's own iteration order.
	 */
	private Set<Memory> internalMemorySet;

	/**
	 * TrustZone and multi-CPU are not kept: the script of one core mode does not depend on them.
	 */
	public MCULinkScriptInputs(IProject project, Board board, CpuCoreMode coreMode, boolean isTrustZoneEnabled, boolean isMultiCpuEnabled,
			boolean isLinkerScriptUpdateForced, boolean isRemoveIsrVector, boolean isAddOTA, boolean isAddBootInfo) {
		this.project = project;
		this.board = board;
		this.coreMode = coreMode;
		this.linkerScriptUpdateForced = isLinkerScriptUpdateForced;
		this.removeIsrVector = isRemoveIsrVector;
		this.addOTA = isAddOTA;
		this.addBootInfo = isAddBootInfo;
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public Board getBoard() {
		return board;
	}

	@Override
	public CpuCoreMode getCoreMode() {
		return coreMode;
	}

	@Override
	public boolean isAllInRam() {
		return allInRam;
	}

	public void setAllInRam(boolean allInRam) {
		this.allInRam = allInRam;
	}

	@Override
	public File getSourceFile() {
		return sourceFile;
	}

	public void setSourceFile(File sourceFile) {
		this.sourceFile = sourceFile;
	}

	@Override
	public boolean isEmptyPrj() {
		return emptyPrj;
	}

	public void setEmptyPrj(boolean emptyPrj) {
		this.emptyPrj = emptyPrj;
	}

	@Override
	public String getHeapSize() {
		return heapSize;
	}

	public void setHeapSize(String heapSize) {
		this.heapSize = heapSize;
	}

	@Override
	public String getStackSize() {
		return stackSize;
	}

	public void setStackSize(String stackSize) {
		this.stackSize = stackSize;
	}

	@Override
	public boolean isLinkerScriptUpdateForced() {
		return linkerScriptUpdateForced;
	}

	@Override
	public String getBootMode() {
		return bootMode;
	}

	public void setBootMode(String bootMode) {
		this.bootMode = bootMode;
	}

	@Override
	public boolean isMmtEnabled() {
		return mmtEnabled;
	}

	public void setMmtEnabled(boolean mmtEnabled) {
		this.mmtEnabled = mmtEnabled;
	}

	@Override
	public Set<Memory> getInternalMemorySet() {
		return internalMemorySet;
	}

	public void setInternalMemorySet(Set<Memory> internalMemorySet) {
		this.internalMemorySet = internalMemorySet;
	}

	/**
	 * @return the first memory of the set that is a default region and not writable
	 */
	@Override
	public Memory getDefaultReadOnlyInternalMemory() {
		// The set is null until setInternalMemorySet is called, and iterating it then throws
		// NullPointerException.
		for (Memory memory : internalMemorySet) {
			// A memory counts as read-only when its access type has no lowercase w: rx matches and
			// xrw does not. With several matches, the first one in iteration order wins.
			if (memory.isDefaultReg() && !memory.getAccessType().contains("w")) {
				return memory;
			}
		}
		// Null is returned both for an empty set and when no memory is at once default and
		// read-only.
		return null;
	}

	@Override
	public boolean isAddOTA() {
		return addOTA;
	}

	@Override
	public boolean isRemoveIsrVector() {
		return removeIsrVector;
	}

	@Override
	public boolean isAddBootInfo() {
		return addBootInfo;
	}

}
