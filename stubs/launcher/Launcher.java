/*
 * Stand-in for the IDE host that runs the headless services. -data <workspace> sets the workspace root;
 * -<service key> runs that service with the other -key value / -shortKey value pairs as its options and
 * exits with its return code; -help prints the options. With no service it opens the mailbox of the MX
 * code generator and logs each message it receives until standard input closes. It registers the build
 * setup mode provider, as the host's plug-in registry would.
 */
package launcher;

import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IdeServiceOption;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.mx.rcp.rmi.IMailBox;
import com.st.stm32cube.ide.common.services.mx.rcp.core.BuildSetupUtilitiesModeProviderRcpService;
import com.st.stm32cube.ide.common.services.mx.rcp.rmi.MailBox;
import com.st.stm32cube.ide.common.services.mx.update.MxUpdateProjectRcpService;
import com.st.stm32cube.ide.mcu.build.registry.MCUBuildSetupUtilitiesModeRegistry;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.ResourcesPlugin;

public class Launcher {

	private static final Logger LOGGER = LogManager.getLogger(Launcher.class);

	/** The services that the host runs by their keys. */
	static final List<IIdeService> SERVICES = List.of(new MxUpdateProjectRcpService());

	public static void main(String[] args) throws Exception {
		Map<String, String> options = new LinkedHashMap<String, String>();
		String key = null;
		for (String arg : args) {
			if (arg.startsWith("-")) {
				key = arg.substring(1);
				options.put(key, null);
			} else if (key != null) {
				options.put(key, arg);
				key = null;
			}
		}
		if (options.get("data") != null) {
			ResourcesPlugin.setWorkspaceLocation(new File(options.get("data")));
		}
		// as the host's plug-in registry would
		MCUBuildSetupUtilitiesModeRegistry.register(new BuildSetupUtilitiesModeProviderRcpService());
		if (options.containsKey("help")) {
			System.out.println("-data <workspace>\n-help");
			for (IIdeService service : SERVICES) {
				System.out.println("-" + service.getKey() + "\t" + service.getDescription());
				for (IdeServiceOption option : service.getOptionSet()) {
					System.out.println("  -" + option.getKey() + ((option.getShortKey() == null) ? "" : ", -" + option.getShortKey())
							+ " <value>\t" + option.getUsage());
				}
			}
			return;
		}
		for (IIdeService service : SERVICES) {
			if (options.containsKey(service.getKey())) {
				Map<IdeServiceOption, Object> argsMap = new HashMap<IdeServiceOption, Object>();
				for (IdeServiceOption option : service.getOptionSet()) {
					for (String optionKey : new String[] { option.getKey(), option.getShortKey() }) {
						if (options.get(optionKey) != null) {
							argsMap.put(option, options.get(optionKey));
						}
					}
				}
				IdeServiceReturnData returnData = service.run(LOGGER, argsMap);
				System.out.println(returnData.getReturnCode() + " " + returnData.getMessage());
				System.exit(returnData.getReturnCode());
			}
		}
		int port = MailBox.open(LOGGER);
		System.out.println("-" + IMailBox.CMDLINE_RMISERVERPORT_OPTION + " " + port);
		while (System.in.read() != -1) {
			// the messages are logged by the mailbox
		}
		System.exit(0);
	}

}
