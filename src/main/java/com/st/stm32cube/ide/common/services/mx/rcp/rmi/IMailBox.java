/*
 * Defines the remote mailbox contract that passes severity-tagged messages over RMI. It also holds
 * static helpers that pick a free local port for the RMI server and build the lookup URL for that
 * port. A caller first gets a port from getNewRmiServerPort and then passes it to
 * getRmiServerMailBoxStub to form the name the mailbox is reached by.
 */
package com.st.stm32cube.ide.common.services.mx.rcp.rmi;

import java.io.IOException;
import java.io.Serializable;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IMailBox extends Remote {
	public class Message implements Serializable {
	
		private static final long serialVersionUID = -282171900075664744L;
	
		public enum Severity {
			INFO,
			WARNING,
			ERROR;
			
			/**
			 * Matching ignores case, so "warning" yields WARNING; null or any unknown text falls
			 * back to ERROR.
			 */
			public static Severity fromString(String severity) {
				for (Severity _severity : Severity.values()) {
					if (_severity.toString().equalsIgnoreCase(severity)) {
						return _severity;
					}
				}
				
				return Severity.ERROR;
			}
		}
	
		private Message() {
			
		}
		
		public Message(Severity severity, String message) {
			this.severity = severity;
			this.message = message;
		}
		
		public String getMessage() {
			return message;
		}
		
		public Severity getSeverity() {
			return severity;
		}
	
		private Severity severity;
		private String message;
		
	}	
	
	public final static int RMI_SERVER_BASE_PORT = 0;
	
	public final static int MAX_ATTEMPT_COUNT = 65535;
	
	public final static String CMDLINE_RMISERVERPORT_OPTION = "rmiServerPort";
	
	/**
	 * Starting at port 0 lets the operating system pick a free port, which getLocalPort then reads
	 * back. On a bind failure the next port number is tried, up to MAX_ATTEMPT_COUNT, and any
	 * other I/O failure surfaces as RemoteException.
	 */
	public static int getNewRmiServerPort() throws BindException, RemoteException {
		ServerSocket ss = null;
		for (int port=RMI_SERVER_BASE_PORT; ;) {
			try {
				ss = new ServerSocket(port);
				port = ss.getLocalPort();
				ss.setReuseAddress(true);
				ss.close();
				return port;
			} catch (BindException be) {
				if (port < MAX_ATTEMPT_COUNT) {
					++port;
					continue;
				} else {
					throw be;
				}
			} catch (IOException e) {
				throw new RemoteException(e.getMessage(), e);
			} finally {
				if (ss != null) {
					try {
						ss.close();						
					} catch (IOException e) {
						e.printStackTrace();
					}					
				}
			}
		}
	}
	
	/**
	 * Returns null instead of throwing when the local host address can't be resolved.
	 */
	public static String getRmiServerMailBoxStub(int rmiServerPort) throws RemoteException {
		try {
			return new StringBuilder("rmi://").append(InetAddress.getLocalHost().getHostAddress()).append(":").append(rmiServerPort).append("/STM32CubeIDE").toString();
		} catch (UnknownHostException e) {
			return null;
		}
	}

	public void setMessage(int level, Message message) throws RemoteException;
	
}
