package com.st.stm32cube.ide.mcu.targetadapter.core;

import java.util.Objects;

/**
 * A context that an application runs in: its name (e.g. CortexM33S), its core and its symmetry mode.
 * Core modes are equal by value.
 */
public class CpuCoreMode {

	private String name;
	private Core core;
	private CpuCoreSymmetryModeEnum symmetryMode;

	public CpuCoreMode(String name, Core core, CpuCoreSymmetryModeEnum symmetryMode) {
		this.name = name;
		this.core = core;
		this.symmetryMode = symmetryMode;
	}

	public Core getCore() {
		return core;
	}

	public CpuCoreSymmetryModeEnum getSymmetryMode() {
		return symmetryMode;
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, core, symmetryMode);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CpuCoreMode)) {
			return false;
		}
		CpuCoreMode other = (CpuCoreMode) obj;
		return Objects.equals(name, other.name) && Objects.equals(core, other.core) && (symmetryMode == other.symmetryMode);
	}

}
