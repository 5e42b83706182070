/*
 * Sets the Eclipse natures of each project in the tree that the scratch file does not exclude: the
 * C or C++ language natures and, when the source option is given, one source nature. The language
 * is the scratch file's, unless the language option's value matches a language key. For each
 * project the current natures are read into an ordered set, the C++ nature is dropped, the
 * language natures are added, and the source natures are replaced. The description is then written
 * back. A missing tree gives code 1851, and the first project whose description cannot be read or
 * written gives 1852.
 */
package com.st.stm32cube.ide.common.services.mx.core.project;

import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;
import com.st.stm32cube.ide.common.services.adapted.core.IIdeAdaptedService;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceAbstract;
import com.st.stm32cube.ide.common.services.core.IdeServiceOption;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.scopefinder.UpdateScopeFinderRcpService;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;
import com.st.stm32cube.ide.common.services.project.ProjectInputs.ProjectSourceNatureEnum;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Sets the language natures and the source nature of the projects of the tree.
 */
public class ProjectUpdateRcpService implements IIdeAdaptedService {

	/**
	 * Codes this service exits with; SUCCESS, having no message, reports its constant name.
	 */
	public enum ReturnCode implements IIdeServiceReturnCode {
		SUCCESS(0, null),
		ERROR__PROJECT__NOTEXIST(1851, UiMessages.UpdateService_Error_Project_NotExist_Text),
		ERROR__PROJECT__NATURE(1852, UiMessages.ProjectUpdateService_Error_Nature_Text);

		private int code;
		private String message;

		private ReturnCode(int code, String message) {
			this.code = code;
			this.message = message;
		}

		@Override
		public int getReturnCode() {
			return code;
		}

		@Override
		public String getMessage() {
			return (message == null) ? toString() : message;
		}
	}

	/**
	 * Nature ids of the CDT C and C++ project natures.
	 */
	public static final String C_NATURE = "org.eclipse.cdt.core.cnature";
	public static final String CC_NATURE = "org.eclipse.cdt.core.ccnature";

	/**
	 * @return the natures of the language
	 */
	public static Set<String> getNatureIds(ProjectLanguageEnum language) {
		// C++ needs both natures; any other language, null included, gets the C nature alone.
		return ProjectLanguageEnum.CPP.equals(language) ? Set.of(C_NATURE, CC_NATURE) : Set.of(C_NATURE);
	}

	/**
	 * The language is the PROJECT_LANGUAGE option's, else the scratch file's; the source nature is set when
	 * the PROJECT_SOURCE option gives one.
	 */
	@Override
	public IdeServiceReturnData run(Logger logger, IPrimaryInputsIdeAdapter primaryInputs, Map<IdeServiceOption, Object> argsMap, Object... objects) {
		HierarchicalProjectTree projectTree = UpdateScopeFinderRcpService.getProjectTree(primaryInputs, false);
		// A null tree means the root project is not in the workspace; the error reports the
		// workspace root location.
		if (projectTree == null) {
			return IIdeService.exitOnError(logger, ReturnCode.ERROR__PROJECT__NOTEXIST, primaryInputs.getRootProjectName(),
					ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
		}
		Object languageKey = IdeServiceAbstract.getOptionValue(argsMap, UiMessages.ProjectSetupService_OptionKeyPlain_Language_Text);
		Object sourceKey = IdeServiceAbstract.getOptionValue(argsMap, UiMessages.ProjectSetupService_OptionKeyPlain_Source_Text);
		ProjectLanguageEnum language = primaryInputs.getProjectLanguage();
		// The option's value is compared with each language key; with no option or no match, the
		// scratch file's language stays.
		for (ProjectLanguageEnum _language : ProjectLanguageEnum.values()) {
			if (_language.getKey().equals(languageKey)) {
				language = _language;
			}
		}
		for (IProject project : projectTree.getProjects()) {
			if (primaryInputs.isProjectExcluded(project.getName())) {
				continue;
			}
			try {
				IProjectDescription description = project.getDescription();
				// A LinkedHashSet keeps the project's existing nature order and drops duplicate
				// ids.
				Set<String> natures = new LinkedHashSet<String>(Arrays.asList(description.getNatureIds()));
				// Removing the C++ nature first lets a switch from C++ to C drop it, while the C
				// nature, common to both languages, stays: {cnature, ccnature, X} under C becomes
				// {cnature, X}.
				natures.remove(CC_NATURE);
				natures.addAll(getNatureIds(language));
				// When the source option is present, every known source nature is removed and only
				// the one whose key matches is re-added, so an unknown key leaves none. Without
				// the option, sourceKey is null, matches no key, and the source natures stay
				// untouched.
				for (ProjectSourceNatureEnum source : ProjectSourceNatureEnum.values()) {
					if (sourceKey != null) {
						natures.remove(source.getNatureId());
					}
					if (source.getKey().equals(sourceKey)) {
						natures.add(source.getNatureId());
					}
				}
				description.setNatureIds(natures.toArray(new String[0]));
				// Nothing reaches the project until setDescription; a failure before it leaves
				// that project's natures unchanged.
				project.setDescription(description, null);
			} catch (CoreException e) {
				// Stops at the first failing project; descriptions of projects already handled
				// stay saved.
				return IIdeService.exitOnError(logger, ReturnCode.ERROR__PROJECT__NATURE, project.getName(), e.getMessage());
			}
		}
		return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
	}

}
