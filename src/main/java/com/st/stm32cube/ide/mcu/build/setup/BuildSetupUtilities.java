package com.st.stm32cube.ide.mcu.build.setup;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;

/**
 * Reads the build settings of a configuration.
 */
public class BuildSetupUtilities {

	public static final String CORE_OPTION = "core";
	public static final String DEFAULTS_OPTION = "defaults";
	public static final String LINKSCRIPT_OPTION = "linkscript";

	public enum BuildType {
		Executable("executable"),
		StaticLibrary("staticlib");

		private String key;

		private BuildType(String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}

		public static String getSupportedKeys() {
			return Arrays.stream(values()).map(BuildType::getKey).collect(Collectors.joining(", "));
		}

		/** @return the build type of that key or name, or null */
		public static BuildType fromString(String key) {
			for (BuildType buildType : values()) {
				if (buildType.key.equalsIgnoreCase(key) || buildType.name().equalsIgnoreCase(key)) {
					return buildType;
				}
			}
			return null;
		}
	}

	/** @return the CPU core the configuration builds for */
	public static String getCore(IConfiguration configuration) throws BuildException {
		return getOption(configuration, CORE_OPTION);
	}

	/** @return the build settings stored in the configuration, in the text form of BuildInputs */
	public static String getDefaults(IConfiguration configuration) throws BuildException {
		return getOption(configuration, DEFAULTS_OPTION);
	}

	/** @return the linker script of the configuration */
	public static String getLinkScript(IConfiguration configuration) throws BuildException {
		return getOption(configuration, LINKSCRIPT_OPTION);
	}

	private static String getOption(IConfiguration configuration, String optionId) throws BuildException {
		String value = configuration.getOptionValue(optionId);
		if (value == null) {
			throw new BuildException(String.format("Configuration %s has no %s", configuration.getName(), optionId));
		}
		return value;
	}

}
