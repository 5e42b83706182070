/*
 * Passes a build update from the adapted-service interface to BuildUpdateRcpServiceProcess. It
 * reads the build type option from the arguments and hands it over with the primary inputs and the
 * candidate map, whose result it returns unchanged.
 */
package com.st.stm32cube.ide.common.services.mx.core.build;

import com.st.stm32cube.ide.common.services.adapted.core.IIdeAdaptedService;
import com.st.stm32cube.ide.common.services.adapted.core.build.BuildUpdateRcpServiceProcess;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.core.IdeServiceAbstract;
import com.st.stm32cube.ide.common.services.core.IdeServiceOption;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities.BuildType;

import java.util.Map;

import org.apache.logging.log4j.Logger;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;

/**
 * Updates the build settings of the candidate configurations, the first of the objects.
 */
public class BuildUpdateRcpService implements IIdeAdaptedService {

	@SuppressWarnings("unchecked")
	@Override
	public IdeServiceReturnData run(Logger logger, IPrimaryInputsIdeAdapter primaryInputs, Map<IdeServiceOption, Object> argsMap, Object... objects) {
		// The option is looked up by its localized plain key text. A missing option, or a null
		// argsMap, gives null, which reaches BuildType.fromString as is.
		BuildType buildType = BuildType.fromString((String) IdeServiceAbstract.getOptionValue(argsMap, UiMessages.BuildSetupService_OptionKeyPlain_BuildType_Text));
		// An empty objects array throws here. A first object that is not a Map fails the cast,
		// while wrong key or value types surface only where the entries are used.
		return new BuildUpdateRcpServiceProcess().run(logger, buildType, primaryInputs, (Map<IProject, Map<IConfiguration, String>>) objects[0]);
	}

}
