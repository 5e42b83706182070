package com.st.stm32cube.ide.common.services.mx.core.scratchfile;

import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;

/**
 * The project natures of the scratch file: c or cpp, in any case.
 */
public enum ScratchProjectNatureEnum {
	C(ProjectLanguageEnum.C),
	CPP(ProjectLanguageEnum.CPP);

	private ProjectLanguageEnum projectLanguage;

	private ScratchProjectNatureEnum(ProjectLanguageEnum projectLanguage) {
		this.projectLanguage = projectLanguage;
	}

	public ProjectLanguageEnum getProjectLanguage() {
		return projectLanguage;
	}

	/**
	 * @throws IllegalArgumentException if no nature has that text
	 */
	public static ScratchProjectNatureEnum fromString(String text) {
		return valueOf(text.toUpperCase());
	}

}
