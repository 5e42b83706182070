package com.st.stm32cube.ide.common.services.mx.core.scratchfile;

/**
 * A memory of a configuration, as the scratch file describes it: every field is the file's text.
 */
public class ScratchMemory {

	private String name;
	private String startAddress;
	private String accessType;
	private String size;

	public ScratchMemory(String name, String startAddress, String accessType, String size) {
		this.name = name;
		this.startAddress = startAddress;
		this.accessType = accessType;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public String getStartAddress() {
		return startAddress;
	}

	public String getAccessType() {
		return accessType;
	}

	/**
	 * @return the size in bytes, as a decimal text
	 */
	public String getSize() {
		return size;
	}

}
