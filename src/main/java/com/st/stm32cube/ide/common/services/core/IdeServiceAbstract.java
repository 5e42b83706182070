package com.st.stm32cube.ide.common.services.core;

import java.util.Map;

/**
 * Base of the services.
 */
public abstract class IdeServiceAbstract implements IIdeService {

	/**
	 * @return the value given for the option of that key, or null
	 */
	public static Object getOptionValue(Map<IdeServiceOption, Object> argsMap, String key) {
		return (argsMap == null) ? null : argsMap.get(new IdeServiceOption(key, true, false, false, null));
	}

}
