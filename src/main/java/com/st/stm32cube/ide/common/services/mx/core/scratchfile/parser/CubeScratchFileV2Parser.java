package com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser;

import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchMemory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Parser of a scratch file of version 2: XML, root element ScratchFile with Version="2". Each value
 * sits in the child element named after its getter (getStackSize reads StackSize), of the root or of
 * the configuration's Config element.
 */
public class CubeScratchFileV2Parser implements ICubeScratchFileParser {

	private Element root;

	/** Config elements, in the file's order */
	private Map<CubeScratchFileConfig, Element> configs = new LinkedHashMap<CubeScratchFileConfig, Element>();

	/**
	 * @throws IOException if the file cannot be read, holds no XML or is of another version
	 */
	public CubeScratchFileV2Parser(File file) throws IOException {
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException(e);
		}
		if (!"ScratchFile".equals(root.getTagName()) || !"2".equals(root.getAttribute("Version"))) {
			throw new IOException(file + " is not a scratch file of version 2");
		}
		for (Element element : getElements(null, "Config")) {
			configs.put(new CubeScratchFileConfig(element.getAttribute("Name"), element.getAttribute("UniqueName")), element);
		}
	}

	/**
	 * @param config the configuration, or null for the root
	 * @return the text of the first child element of that name, or null if there is none
	 */
	public String getValue(CubeScratchFileConfig config, String name) {
		List<String> values = getValues(config, name);
		return values.isEmpty() ? null : values.get(0);
	}

	/**
	 * @param config the configuration, or null for the root
	 * @return the texts of the child elements of that name, in the file's order
	 */
	public List<String> getValues(CubeScratchFileConfig config, String name) {
		List<String> values = new ArrayList<String>();
		for (Element element : getElements(config, name)) {
			values.add(element.getTextContent());
		}
		return values;
	}

	private List<Element> getElements(CubeScratchFileConfig config, String name) {
		List<Element> elements = new ArrayList<Element>();
		NodeList nodes = ((config == null) ? root : configs.get(config)).getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if ((nodes.item(i) instanceof Element) && name.equals(nodes.item(i).getNodeName())) {
				elements.add((Element) nodes.item(i));
			}
		}
		return elements;
	}

	@Override
	public boolean isDeviceTreeOnly() {
		return Boolean.parseBoolean(getValue(null, "DeviceTreeOnly"));
	}

	@Override
	public String getToolChain() {
		return getValue(null, "ToolChain");
	}

	@Override
	public String getWorkspacePath() {
		return getValue(null, "WorkspacePath");
	}

	@Override
	public String getRootProjectName() {
		return getValue(null, "RootProjectName");
	}

	@Override
	public boolean isUnderRoot() {
		return Boolean.parseBoolean(getValue(null, "UnderRoot"));
	}

	@Override
	public String getReferenceHalDriversRepository() {
		return getValue(null, "ReferenceHalDriversRepository");
	}

	@Override
	public String getLocalCmsisRepository() {
		return getValue(null, "LocalCmsisRepository");
	}

	@Override
	public String getIocFileName() {
		return getValue(null, "IocFileName");
	}

	@Override
	public String getProjectNature(String project) {
		// The language check asks for null, meaning the root project
		String name = (project == null) ? getRootProjectName() : project;
		for (Element element : getElements(null, "ProjectNature")) {
			if (element.getAttribute("Project").equals(name)) {
				return element.getTextContent();
			}
		}
		return null;
	}

	@Override
	public boolean isProjectExcluded(String project) {
		return getValues(null, "ExcludedProject").contains(project);
	}

	@Override
	public Set<CubeScratchFileConfig> getConfigs() {
		return configs.keySet();
	}

	@Override
	public String getDevice(CubeScratchFileConfig config) {
		return getValue(config, "Device");
	}

	@Override
	public String getBoard(CubeScratchFileConfig config) {
		return getValue(config, "Board");
	}

	@Override
	public String getProjectContext(CubeScratchFileConfig config) {
		String context = getValue(config, "ProjectContext");
		return (context == null) ? "" : context;
	}

	@Override
	public Map<String, String> getLinkedFiles(CubeScratchFileConfig config) {
		Map<String, String> linkedFiles = new LinkedHashMap<String, String>();
		for (Element element : getElements(config, "LinkedFile")) {
			linkedFiles.put(element.getAttribute("Source"), element.getAttribute("Target"));
		}
		return linkedFiles;
	}

	@Override
	public Collection<String> getLinkedLibraries(CubeScratchFileConfig config) {
		return getValues(config, "LinkedLibrary");
	}

	@Override
	public String getOptimization(CubeScratchFileConfig config) {
		return getValue(config, "Optimization");
	}

	@Override
	public String getStackAddress(CubeScratchFileConfig config) {
		return getValue(config, "StackAddress");
	}

	@Override
	public String getStackSize(CubeScratchFileConfig config) {
		return getValue(config, "StackSize");
	}

	@Override
	public String getHeapSize(CubeScratchFileConfig config) {
		return getValue(config, "HeapSize");
	}

	@Override
	public Set<ScratchMemory> getMemories(CubeScratchFileConfig config) {
		Set<ScratchMemory> memories = new LinkedHashSet<ScratchMemory>();
		for (Element element : getElements(config, "Memory")) {
			memories.add(new ScratchMemory(element.getAttribute("Name"), element.getAttribute("StartAddress"),
					element.getAttribute("AccessType"), element.getAttribute("Size")));
		}
		return memories;
	}

	@Override
	public String getCpuCore(CubeScratchFileConfig config) {
		return getValue(config, "CpuCore");
	}

	@Override
	public String getFpu(CubeScratchFileConfig config) {
		return getValue(config, "Fpu");
	}

	@Override
	public String getStartupFile(CubeScratchFileConfig config) {
		return getValue(config, "StartupFile");
	}

}
