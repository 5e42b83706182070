package com.st.stm32cube.common.projectcreation.core;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * The languages of a project, by their keys.
 */
public enum ProjectLanguageEnum {
	C("c"),
	CPP("cpp");

	private String key;

	private ProjectLanguageEnum(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	/**
	 * @return the keys of all languages, as one printable string (e.g. "c, cpp")
	 */
	public static String getSupportedKeys() {
		return Arrays.stream(values()).map(ProjectLanguageEnum::getKey).collect(Collectors.joining(", "));
	}

}
