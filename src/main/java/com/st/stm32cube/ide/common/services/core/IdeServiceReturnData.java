package com.st.stm32cube.ide.common.services.core;

/**
 * What a service returns: its code, the message and the data it hands on.
 */
public class IdeServiceReturnData {

	private Object data;
	private int returnCode;
	private String message;

	public IdeServiceReturnData(Object data, int returnCode, String message) {
		this.data = data;
		this.returnCode = returnCode;
		this.message = message;
	}

	public Object getData() {
		return data;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public String getMessage() {
		return message;
	}

}
