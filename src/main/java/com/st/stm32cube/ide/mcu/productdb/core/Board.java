package com.st.stm32cube.ide.mcu.productdb.core;

/**
 * A board, by its name, with its MCU.
 */
public class Board implements ITargetObject {

	private String name;
	private Mcu mcu;

	public Board(String name, Mcu mcu) {
		this.name = name;
		this.mcu = mcu;
	}

	@Override
	public String getName() {
		return name;
	}

	public Mcu getMcu() {
		return mcu;
	}

}
