package com.st.stm32cube.ide.mcu.resources.threadsafe.core;

/**
 * The strategies that make the C library thread-safe, each with the C define that selects it.
 */
public enum ThreadSafeStrategyEnum {
	None(null),
	Strategy1("STM32_THREAD_SAFE_STRATEGY=1"),
	Strategy2("STM32_THREAD_SAFE_STRATEGY=2"),
	Strategy3("STM32_THREAD_SAFE_STRATEGY=3"),
	Strategy4("STM32_THREAD_SAFE_STRATEGY=4"),
	Strategy5("STM32_THREAD_SAFE_STRATEGY=5");

	private String cDefine;

	private ThreadSafeStrategyEnum(String cDefine) {
		this.cDefine = cDefine;
	}

	public String getCDefine() {
		return cDefine;
	}

}
