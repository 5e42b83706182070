/*
 * Lists the CPU cores, each bound at construction to the ARM architecture it implements. The
 * nested enum sorts each architecture by the last letter of its constant name.
 */
package com.st.stm32cube.ide.mcu.productdb.core;

/**
 * The ARM cores of the CPUs.
 */
public enum CpuCore {
	CORTEX_M0(ArmArchitecture.ARMV6M),
	CORTEX_M0PLUS(ArmArchitecture.ARMV6M),
	CORTEX_M3(ArmArchitecture.ARMV7M),
	CORTEX_M4(ArmArchitecture.ARMV7EM),
	CORTEX_M7(ArmArchitecture.ARMV7EM),
	CORTEX_M33(ArmArchitecture.ARMV8M),
	CORTEX_M55(ArmArchitecture.ARMV8M),
	CORTEX_A7(ArmArchitecture.ARMV7A),
	CORTEX_A35(ArmArchitecture.ARMV8A);

	public enum ArmArchitecture {
		ARMV6M, ARMV7M, ARMV7EM, ARMV8M, ARMV7A, ARMV8A;

		/**
		 * ARMV6M, ARMV7M, ARMV7EM and ARMV8M end in M, and ARMV7A and ARMV8A end in A, so each
		 * architecture is exactly one of the two kinds.
		 */
		public boolean isMArchitecture() {
			return name().endsWith("M");
		}

		public boolean isAArchitecture() {
			return name().endsWith("A");
		}
	}

	private ArmArchitecture armArchitecture;

	private CpuCore(ArmArchitecture armArchitecture) {
		this.armArchitecture = armArchitecture;
	}

	public ArmArchitecture getArmArchitecture() {
		return armArchitecture;
	}

}
