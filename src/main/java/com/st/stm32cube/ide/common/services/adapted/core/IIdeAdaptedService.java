package com.st.stm32cube.ide.common.services.adapted.core;

import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.core.IdeServiceOption;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;

import java.util.Map;

import org.apache.logging.log4j.Logger;

/**
 * A service that runs on primary inputs already adapted to the IDE.
 */
public interface IIdeAdaptedService {

	public IdeServiceReturnData run(Logger logger, IPrimaryInputsIdeAdapter primaryInputs, Map<IdeServiceOption, Object> argsMap, Object... objects);

}
