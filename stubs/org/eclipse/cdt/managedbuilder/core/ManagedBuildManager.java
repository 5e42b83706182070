/*
 * Stand-in for the CDT managed build: a project's build configurations, each with its named option
 * values, kept in the project's .cproject file in this stand-in's own plain XML:
 * <cproject default="Debug"><configuration name="Debug"><option id="..." value="..."/></configuration></cproject>
 */
package org.eclipse.cdt.managedbuilder.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ManagedBuildManager {

	static final String CPROJECT_FILE = ".cproject";

	/** @return the build information of the project, or null for a project without a .cproject file */
	public static IManagedBuildInfo getBuildInfo(IProject project) {
		File file = new File(project.getLocation().toFile(), CPROJECT_FILE);
		return file.isFile() ? new BuildInfo(file) : null;
	}

	/**
	 * Makes the build information of a project with these configurations, the first being the default.
	 */
	public static IManagedBuildInfo createBuildInfo(IProject project, String... configurationNames) throws BuildException {
		StringBuilder xml = new StringBuilder("<cproject default=\"").append(configurationNames[0]).append("\">");
		for (String name : configurationNames) {
			xml.append("<configuration name=\"").append(name).append("\"/>");
		}
		File file = new File(project.getLocation().toFile(), CPROJECT_FILE);
		try {
			Files.writeString(file.toPath(), xml.append("</cproject>"));
		} catch (IOException e) {
			throw new BuildException(file + ": " + e.getMessage());
		}
		return new BuildInfo(file);
	}

	/** @return the tool chain of that id */
	public static IToolChain getExtensionToolChain(String id) {
		// Here any id yields a tool chain with that id, unlike CDT, where an id that no extension
		// defines gives null.
		return () -> id;
	}

	private static Document read(File file) throws BuildException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		} catch (Exception e) {
			throw new BuildException(file + ": " + e.getMessage());
		}
	}

	/** Options are read from and written to the file at once. */
	private static class BuildInfo implements IManagedBuildInfo {

		private final File file;

		BuildInfo(File file) {
			this.file = file;
		}

		@Override
		public IConfiguration getDefaultConfiguration() {
			try {
				return new Configuration(file, read(file).getDocumentElement().getAttribute("default"));
			} catch (BuildException e) {
				return null;
			}
		}

		@Override
		public IConfiguration[] getConfigurations() {
			try {
				NodeList nodes = read(file).getElementsByTagName("configuration");
				IConfiguration[] configurations = new IConfiguration[nodes.getLength()];
				for (int i = 0; i < configurations.length; i++) {
					configurations[i] = new Configuration(file, ((Element) nodes.item(i)).getAttribute("name"));
				}
				return configurations;
			} catch (BuildException e) {
				return new IConfiguration[0];
			}
		}
	}

	private static class Configuration implements IConfiguration {

		private final File file;
		private final String name;

		Configuration(File file, String name) {
			this.file = file;
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		/** @return the option element, made when asked for */
		private Element getOption(Document document, String optionId, boolean create) {
			NodeList configurations = document.getElementsByTagName("configuration");
			for (int i = 0; i < configurations.getLength(); i++) {
				Element configuration = (Element) configurations.item(i);
				if (name.equals(configuration.getAttribute("name"))) {
					NodeList options = configuration.getElementsByTagName("option");
					for (int j = 0; j < options.getLength(); j++) {
						if (optionId.equals(((Element) options.item(j)).getAttribute("id"))) {
							return (Element) options.item(j);
						}
					}
					if (create) {
						Element option = document.createElement("option");
						option.setAttribute("id", optionId);
						return (Element) configuration.appendChild(option);
					}
				}
			}
			return null;
		}

		@Override
		public String getOptionValue(String optionId) {
			try {
				Element option = getOption(read(file), optionId, false);
				return (option == null) ? null : option.getAttribute("value");
			} catch (BuildException e) {
				return null;
			}
		}

		@Override
		public void setOptionValue(String optionId, String value) throws BuildException {
			Document document = read(file);
			getOption(document, optionId, true).setAttribute("value", value);
			try {
				TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(file));
			} catch (Exception e) {
				throw new BuildException(file + ": " + e.getMessage());
			}
		}

		@Override
		public boolean equals(Object obj) {
			return (obj instanceof Configuration) && file.equals(((Configuration) obj).file) && name.equals(((Configuration) obj).name);
		}

		@Override
		public int hashCode() {
			return file.hashCode() * 31 + name.hashCode();
		}
	}

}
