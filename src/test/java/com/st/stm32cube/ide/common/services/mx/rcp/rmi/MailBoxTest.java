/*
 * Starts the launcher as a separate JVM with this class path and a temp workspace, then reads the
 * RMI port it prints first. It sends three messages through the looked-up mailbox and closes the
 * launcher's standard input so it exits. Finally it checks the merged output for each message at
 * its log level.
 */
package com.st.stm32cube.ide.common.services.mx.rcp.rmi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stm32cube.ide.common.services.mx.rcp.rmi.IMailBox.Message;
import com.st.stm32cube.ide.common.services.mx.rcp.rmi.IMailBox.Message.Severity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.rmi.Naming;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MailBoxTest {

	@Test
	void launcherLogsEachMessageWithItsSeverity(@TempDir File workspace) throws Exception {
		Process launcher = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "launcher.Launcher", "-data", workspace.getPath()).redirectErrorStream(true).start();
		BufferedReader output = new BufferedReader(new InputStreamReader(launcher.getInputStream()));
		// The first output line is "-<port option> <port>", split on its single space.
		String[] portArgument = output.readLine().split(" ");
		assertEquals("-" + IMailBox.CMDLINE_RMISERVERPORT_OPTION, portArgument[0]);

		IMailBox mailBox = (IMailBox) Naming.lookup(IMailBox.getRmiServerMailBoxStub(Integer.parseInt(portArgument[1])));
		mailBox.setMessage(1, new Message(Severity.INFO, "generating"));
		mailBox.setMessage(2, new Message(Severity.WARNING, "no board"));
		// An unknown severity string is expected to end up logged as ERROR.
		mailBox.setMessage(3, new Message(Severity.fromString("bogus"), "failed"));
		// Closing standard input ends the launcher's read loop, after which it exits with 0.
		launcher.getOutputStream().close();

		String log = output.lines().collect(Collectors.joining("\n"));
		assertEquals(0, launcher.waitFor());
		// (?s) lets .* cross lines. Each line needs the log level, then "[id] SEVERITY: text";
		// WARNING is logged at the WARN level.
		assertTrue(log.matches("(?s).*INFO .*\\[1] INFO: generating.*"), log);
		assertTrue(log.matches("(?s).*WARN .*\\[2] WARNING: no board.*"), log);
		assertTrue(log.matches("(?s).*ERROR .*\\[3] ERROR: failed.*"), log);
	}

}
