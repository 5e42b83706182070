package com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser;

/**
 * A configuration of the scratch file. Its name starts with its project's name (e.g. Root/Debug);
 * configurations are equal by unique name.
 */
public class CubeScratchFileConfig {

	private String configName;
	private String uniqueConfigName;

	public CubeScratchFileConfig(String configName, String uniqueConfigName) {
		this.configName = configName;
		this.uniqueConfigName = uniqueConfigName;
	}

	public String getConfigName() {
		return configName;
	}

	public String getUniqueConfigName() {
		return uniqueConfigName;
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(uniqueConfigName);
	}

	@Override
	public boolean equals(Object obj) {
		return (obj instanceof CubeScratchFileConfig) && java.util.Objects.equals(uniqueConfigName, ((CubeScratchFileConfig) obj).uniqueConfigName);
	}

}
