package com.st.stm32cube.ide.mcu.productdb.core;

/**
 * A memory region of the target.
 */
public class Memory {

	private String name;
	private String startAddress;
	private long bytesSize;
	private String accessType;
	private boolean threadx;
	private boolean defaultReg;

	/**
	 * @param accessType the region's attributes, as the MEMORY command of a linker script takes them (e.g. rx)
	 * @param threadx whether the ThreadX section goes in this region
	 * @param defaultReg whether this is the default region of its kind
	 */
	public Memory(String name, String startAddress, long bytesSize, String accessType, boolean threadx, boolean defaultReg) {
		this.name = name;
		this.startAddress = startAddress;
		this.bytesSize = bytesSize;
		this.accessType = accessType;
		this.threadx = threadx;
		this.defaultReg = defaultReg;
	}

	public String getName() {
		return name;
	}

	public String getStartAddress() {
		return startAddress;
	}

	public long getBytesSize() {
		return bytesSize;
	}

	public String getAccessType() {
		return accessType;
	}

	public boolean isThreadx() {
		return threadx;
	}

	public boolean isDefaultReg() {
		return defaultReg;
	}

	public static String fromBytesToHex(long bytes) {
		return "0x" + Long.toHexString(bytes);
	}

}
