package com.st.stm32cube.ide.common.services.project;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Inputs of the project services.
 */
public class ProjectInputs {

	/**
	 * Where the sources of a project come from, each with its project nature.
	 */
	public enum ProjectSourceNatureEnum {
		CUBE("cube", "com.st.stm32cube.ide.mcu.MCUCubeProjectNature"),
		EMPTY("empty", "com.st.stm32cube.ide.mcu.MCUEmptyProjectNature");

		private String key;
		private String natureId;

		private ProjectSourceNatureEnum(String key, String natureId) {
			this.key = key;
			this.natureId = natureId;
		}

		public String getKey() {
			return key;
		}

		public String getNatureId() {
			return natureId;
		}

		public static String getSupportedKeys() {
			return Arrays.stream(values()).map(ProjectSourceNatureEnum::getKey).collect(Collectors.joining(", "));
		}
	}

}
