package com.st.stm32cube.ide.common.services.core;

/**
 * A code returned by a service, with its message; 0 is success.
 */
public interface IIdeServiceReturnCode {

	public int getReturnCode();

	public String getMessage();

}
