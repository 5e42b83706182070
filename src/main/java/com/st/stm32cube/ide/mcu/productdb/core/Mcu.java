/*
 * A device known only by its name, which also serves as its equality, hash and string form.
 */
package com.st.stm32cube.ide.mcu.productdb.core;

import java.util.Objects;

/**
 * A device, by its name.
 */
public class Mcu implements ITargetObject {

	private String name;

	public Mcu(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(name);
	}

	@Override
	public boolean equals(Object obj) {
		// Two devices are equal when they have the same name, including when both names are null.
		return (obj instanceof Mcu) && Objects.equals(name, ((Mcu) obj).name);
	}

	@Override
	public String toString() {
		return name;
	}

}
