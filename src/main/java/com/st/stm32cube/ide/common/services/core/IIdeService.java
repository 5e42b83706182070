package com.st.stm32cube.ide.common.services.core;

import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Logger;

/**
 * A headless service that the host runs by its key with its options.
 */
public interface IIdeService {

	public String getKey();

	public String getDescription();

	public Set<IdeServiceOption> getOptionSet();

	public IdeServiceReturnData run(Logger logger, Map<IdeServiceOption, Object> argsMap, Object... objects);

	public static IdeServiceReturnData exitOnSuccess(Object data, IIdeServiceReturnCode returnCode) {
		return new IdeServiceReturnData(data, returnCode.getReturnCode(), returnCode.getMessage());
	}

	/**
	 * Formats the code's message with the arguments and logs it as an error.
	 */
	public static IdeServiceReturnData exitOnError(Logger logger, IIdeServiceReturnCode returnCode, Object... args) {
		String message = String.format(returnCode.getMessage(), args);
		if (logger != null) {
			logger.error(message);
		}
		return new IdeServiceReturnData(null, returnCode.getReturnCode(), message);
	}

}
