/*
 * Wraps a Cpu and compares by it, so two cores are equal when their CPUs have equal MCUs and the
 * same CPU core.
 */
package com.st.stm32cube.ide.mcu.targetadapter.core;

import com.st.stm32cube.ide.mcu.productdb.core.Cpu;
import com.st.stm32cube.ide.mcu.productdb.core.CpuCore;

import java.util.Objects;

/**
 * The core of a CPU that an application runs on.
 */
public class Core {

	private Cpu cpu;

	public Core(Cpu cpu) {
		this.cpu = cpu;
	}

	public Cpu getCpu() {
		return cpu;
	}

	/**
	 * This delegates to the CPU, so a core built with a null cpu throws NullPointerException here.
	 */
	public CpuCore getCpuCore() {
		return cpu.getCpuCore();
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(cpu);
	}

	@Override
	public boolean equals(Object obj) {
		return (obj instanceof Core) && Objects.equals(cpu, ((Core) obj).cpu);
	}

}
