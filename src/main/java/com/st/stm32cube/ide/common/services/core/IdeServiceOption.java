package com.st.stm32cube.ide.common.services.core;

/**
 * A command line option of a service. Options are equal by key; the host reads no more than the keys and
 * the usage.
 */
public class IdeServiceOption {

	private String key;
	private String shortKey;
	private String usage;

	public IdeServiceOption(String key, boolean optional, boolean multiple, boolean hidden, String usage) {
		this(key, null, optional, multiple, hidden, usage);
	}

	public IdeServiceOption(String key, String shortKey, boolean optional, boolean multiple, boolean hidden, String usage) {
		this.key = key;
		this.shortKey = shortKey;
		this.usage = usage;
	}

	public String getKey() {
		return key;
	}

	public String getShortKey() {
		return shortKey;
	}

	public String getUsage() {
		return usage;
	}

	@Override
	public int hashCode() {
		return (key == null) ? 0 : key.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return (obj instanceof IdeServiceOption) && java.util.Objects.equals(key, ((IdeServiceOption) obj).key);
	}

}
