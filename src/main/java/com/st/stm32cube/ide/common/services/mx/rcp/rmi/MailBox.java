package com.st.stm32cube.ide.common.services.mx.rcp.rmi;

import java.io.IOException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

/**
 * The mailbox that receives the messages of the MX code generator and logs each with its level and
 * severity.
 */
public class MailBox extends UnicastRemoteObject implements IMailBox {

	private static final long serialVersionUID = 1L;

	private final transient Logger logger;

	public MailBox(Logger logger) throws RemoteException {
		super();
		this.logger = logger;
	}

	@Override
	public void setMessage(int level, Message message) throws RemoteException {
		Level logLevel;
		switch (message.getSeverity()) {
		case INFO:
			logLevel = Level.INFO;
			break;
		case WARNING:
			logLevel = Level.WARN;
			break;
		default:
			logLevel = Level.ERROR;
		}
		logger.log(logLevel, "[{}] {}: {}", level, message.getSeverity(), message.getMessage());
	}

	/**
	 * Opens a registry on a new free port and binds a mailbox under the mailbox URL of that port.
	 *
	 * @return the port
	 */
	public static int open(Logger logger) throws IOException {
		int port = IMailBox.getNewRmiServerPort();
		LocateRegistry.createRegistry(port);
		Naming.rebind(IMailBox.getRmiServerMailBoxStub(port), new MailBox(logger));
		return port;
	}

}
