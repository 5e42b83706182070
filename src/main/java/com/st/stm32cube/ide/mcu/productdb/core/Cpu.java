package com.st.stm32cube.ide.mcu.productdb.core;

import java.util.Objects;

/**
 * A CPU of an MCU, by its core. CPUs are equal by value.
 */
public class Cpu {

	private Mcu mcu;
	private CpuCore cpuCore;

	public Cpu(Mcu mcu, CpuCore cpuCore) {
		this.mcu = mcu;
		this.cpuCore = cpuCore;
	}

	public Mcu getMcu() {
		return mcu;
	}

	public CpuCore getCpuCore() {
		return cpuCore;
	}

	@Override
	public int hashCode() {
		return Objects.hash(mcu, cpuCore);
	}

	@Override
	public boolean equals(Object obj) {
		return (obj instanceof Cpu) && Objects.equals(mcu, ((Cpu) obj).mcu) && (cpuCore == ((Cpu) obj).cpuCore);
	}

}
