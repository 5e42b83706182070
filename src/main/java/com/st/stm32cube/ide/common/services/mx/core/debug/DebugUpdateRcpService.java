/*
 * For each project and each configuration in the candidate map, which is the first of the objects,
 * updates one launch XML file in the project folder. It opens the file or creates it, makes sure
 * it has a launchConfiguration root, sets the device and program string attributes, and writes the
 * document back. setAttribute updates an existing stringAttribute with the key or appends a new
 * one to the root. Any failure stops the whole run and returns the launch error code with the file
 * name and the exception message.
 */
package com.st.stm32cube.ide.common.services.mx.core.debug;

import com.st.stm32cube.ide.common.services.adapted.core.IIdeAdaptedService;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceOption;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.mx.UiMessages;

import java.io.File;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.logging.log4j.Logger;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Creates or updates the debug launch configuration of each candidate configuration, the first of the
 * objects: the project's file <code>&lt;project&gt; &lt;configuration&gt;.launch</code>.
 */
public class DebugUpdateRcpService implements IIdeAdaptedService {

	/**
	 * 0 means success, and 1821 means a launch file could not be read, built or written.
	 */
	public enum ReturnCode implements IIdeServiceReturnCode {
		SUCCESS(0, null),
		ERROR__DEBUG__LAUNCH(1821, UiMessages.DebugUpdateService_Error_Launch_Text);

		private int code;
		private String message;

		private ReturnCode(int code, String message) {
			this.code = code;
			this.message = message;
		}

		@Override
		public int getReturnCode() {
			return code;
		}

		@Override
		public String getMessage() {
			return (message == null) ? toString() : message;
		}
	}

	/**
	 * This type is written only on the root of a new document; an existing root keeps its own
	 * type.
	 */
	private static final String LAUNCH_TYPE = "com.st.stm32cube.ide.mcu.debug.launch.launchConfigurationType";
	public static final String DEVICE_ATTRIBUTE = "com.st.stm32cube.ide.mcu.debug.launch.device";
	public static final String PROGRAM_ATTRIBUTE = "org.eclipse.cdt.launch.PROGRAM_NAME";

	@SuppressWarnings("unchecked")
	@Override
	public IdeServiceReturnData run(Logger logger, IPrimaryInputsIdeAdapter primaryInputs, Map<IdeServiceOption, Object> argsMap, Object... objects) {
		// Only the configurations, the keys of each inner map, are used; the strings they map to
		// are not read here.
		for (Map.Entry<IProject, Map<IConfiguration, String>> candidate : ((Map<IProject, Map<IConfiguration, String>>) objects[0]).entrySet()) {
			IProject project = candidate.getKey();
			for (IConfiguration configuration : candidate.getValue().keySet()) {
				// The file name is the project name, a space, then the configuration name: project
				// "app" with "Debug" gives "app Debug.launch".
				File launchFile = new File(project.getLocation().toFile(), project.getName() + " " + configuration.getName() + ".launch");
				try {
					DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
					// An existing file is parsed and kept, so its other attributes survive; a
					// missing file starts as an empty document.
					Document launch = launchFile.exists() ? builder.parse(launchFile) : builder.newDocument();
					// Only a new document lacks a root, since parsing fails on XML without a root
					// element.
					if (launch.getDocumentElement() == null) {
						((Element) launch.appendChild(launch.createElement("launchConfiguration"))).setAttribute("type", LAUNCH_TYPE);
					}
					setAttribute(launch, DEVICE_ATTRIBUTE, primaryInputs.getMcu().getName());
					// The program path is the configuration folder, then the project's .elf file:
					// "Debug/app.elf" in the example above.
					setAttribute(launch, PROGRAM_ATTRIBUTE, configuration.getName() + "/" + project.getName() + ".elf");
					// The identity transformer writes the whole document over the file, creating
					// the file if it is missing.
					TransformerFactory.newInstance().newTransformer().transform(new DOMSource(launch), new StreamResult(launchFile));
				} catch (Exception e) {
					// Catches every exception alike, from parsing, writing or a missing MCU, so
					// one bad file ends the run; files written before it stay written.
					return IIdeService.exitOnError(logger, ReturnCode.ERROR__DEBUG__LAUNCH, launchFile.getName(), e.getMessage());
				}
			}
		}
		return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
	}

	/** Sets the string attribute of that key, added when missing. */
	private static void setAttribute(Document launch, String key, String value) {
		// Searches the whole document, not only the root's children, and updates just the first
		// stringAttribute whose key matches.
		NodeList attributes = launch.getElementsByTagName("stringAttribute");
		for (int i = 0; i < attributes.getLength(); i++) {
			if (key.equals(((Element) attributes.item(i)).getAttribute("key"))) {
				((Element) attributes.item(i)).setAttribute("value", value);
				return;
			}
		}
		// When no key matches, a new element is appended at the end of the root.
		Element attribute = (Element) launch.getDocumentElement().appendChild(launch.createElement("stringAttribute"));
		attribute.setAttribute("key", key);
		attribute.setAttribute("value", value);
	}

}
