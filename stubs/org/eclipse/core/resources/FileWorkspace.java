/*
 * Stand-in for the Eclipse workspace: the -data folder. A project is a folder holding a .project file
 * in Eclipse's XML (name, natures, linked resources), at any depth below the root.
 */
package org.eclipse.core.resources;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Keeps the workspace as plain folders, reading and rewriting each project's .project XML on every
 * call, with no metadata or events, and ignores every progress monitor.
 */
class FileWorkspace implements IWorkspace, IWorkspaceRoot {

	static final String PROJECT_FILE = ".project";

	private final File root;

	FileWorkspace(File root) {
		this.root = root.getAbsoluteFile();
	}

	@Override
	public IWorkspaceRoot getRoot() {
		return this;
	}

	@Override
	public IPath getLocation() {
		return new Path(root.getPath());
	}

	@Override
	public IProjectDescription newProjectDescription(String projectName) {
		// The name is ignored, unlike Eclipse, whose description carries the project name.
		return new Description(null);
	}

	@Override
	public IProject getProject(String name) {
		// Eclipse returns a handle without touching disk; this stub walks the whole root for a
		// .project naming the project, else falls back to the root's folder of that name.
		try (Stream<java.nio.file.Path> files = Files.walk(root.toPath())) {
			return new FileProject(name, files.filter(f -> f.endsWith(PROJECT_FILE)).map(f -> f.getParent().toFile())
					.filter(dir -> name.equals(getProjectName(dir))).findFirst().orElse(new File(root, name)));
		} catch (IOException e) {
			return new FileProject(name, new File(root, name));
		}
	}

	/** @return the name in the .project file of that folder, or null */
	static String getProjectName(File dir) {
		try {
			return text(read(new File(dir, PROJECT_FILE)).getDocumentElement(), "name");
		} catch (CoreException e) {
			return null;
		}
	}

	static Document read(File file) throws CoreException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		} catch (Exception e) {
			throw error(file + ": " + e.getMessage());
		}
	}

	static void write(Document document, File file) throws CoreException {
		try {
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(file));
		} catch (Exception e) {
			throw error(file + ": " + e.getMessage());
		}
	}

	static CoreException error(String message) {
		return new CoreException(new Status(IStatus.ERROR, "org.eclipse.core.resources", message));
	}

	/** @return the text of the first element of that tag below the given one, or null */
	static String text(Element element, String tag) {
		NodeList nodes = element.getElementsByTagName(tag);
		return (nodes.getLength() == 0) ? null : nodes.item(0).getTextContent().trim();
	}

	static class FileProject implements IProject {

		private final String name;
		private File dir;

		FileProject(String name, File dir) {
			this.name = name;
			this.dir = dir;
		}

		File getProjectFile() {
			return new File(dir, PROJECT_FILE);
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public boolean exists() {
			return getProjectFile().isFile();
		}

		@Override
		public IPath getLocation() {
			return new Path(dir.getPath());
		}

		@Override
		public IFolder getFolder(String folderName) {
			return new FileFolder(this, folderName);
		}

		@Override
		public boolean hasNature(String natureId) throws CoreException {
			return Arrays.asList(getDescription().getNatureIds()).contains(natureId);
		}

		@Override
		public IProjectDescription getDescription() throws CoreException {
			NodeList natures = read(getProjectFile()).getElementsByTagName("nature");
			Description description = new Description(getLocation());
			description.natures = new String[natures.getLength()];
			for (int i = 0; i < natures.getLength(); i++) {
				description.natures[i] = natures.item(i).getTextContent().trim();
			}
			return description;
		}

		@Override
		public void setDescription(IProjectDescription description, IProgressMonitor monitor) throws CoreException {
			Document document = read(getProjectFile());
			NodeList natures = document.getElementsByTagName("natures");
			Element element = (natures.getLength() > 0) ? (Element) natures.item(0)
					: (Element) document.getDocumentElement().appendChild(document.createElement("natures"));
			element.setTextContent(null);
			for (String nature : description.getNatureIds()) {
				element.appendChild(document.createElement("nature")).setTextContent(nature);
			}
			write(document, getProjectFile());
		}

		/**
		 * Unlike Eclipse, which fails if the project exists, this overwrites any .project there.
		 */
		@Override
		public void create(IProjectDescription description, IProgressMonitor monitor) throws CoreException {
			if (((Description) description).location != null) {
				dir = ((Description) description).location.toFile();
			}
			dir.mkdirs();
			try {
				Files.writeString(getProjectFile().toPath(), "<projectDescription><name>" + name + "</name><natures/></projectDescription>");
			} catch (IOException e) {
				throw error(dir + ": " + e.getMessage());
			}
			setDescription(description, monitor);
		}

		/** Without its content, the project leaves the workspace and its files stay. */
		@Override
		public void delete(boolean deleteContent, boolean force, IProgressMonitor monitor) throws CoreException {
			if (!exists()) {
				return;
			}
			try (Stream<java.nio.file.Path> files = Files.walk(dir.toPath())) {
				// Without content, Eclipse keeps the .project file; this stub deletes it. Force is
				// ignored.
				if (!deleteContent) {
					Files.delete(getProjectFile().toPath());
					return;
				}
				for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files.sorted(Comparator.reverseOrder())::iterator) {
					Files.delete(file);
				}
			} catch (IOException e) {
				throw error(dir + ": " + e.getMessage());
			}
		}

		@Override
		public boolean equals(Object obj) {
			return (obj instanceof FileProject) && name.equals(((FileProject) obj).name);
		}

		@Override
		public int hashCode() {
			return name.hashCode();
		}

		@Override
		public String toString() {
			return name;
		}
	}

	static class FileFolder implements IFolder {

		private final FileProject project;
		private final String name;

		FileFolder(FileProject project, String name) {
			this.project = project;
			this.name = name;
		}

		/** @return the location of the link of that name in .project, or null */
		String getLinkLocation() {
			if (!project.exists()) {
				return null;
			}
			try {
				NodeList links = read(project.getProjectFile()).getElementsByTagName("link");
				for (int i = 0; i < links.getLength(); i++) {
					if (name.equals(text((Element) links.item(i), "name"))) {
						return text((Element) links.item(i), "location");
					}
				}
			} catch (CoreException e) {
				return null;
			}
			return null;
		}

		@Override
		public boolean exists() {
			return (getLinkLocation() != null) || new File(project.getLocation().toFile(), name).isDirectory();
		}

		/** Adds a link of this folder's name to the location in the .project file. */
		@Override
		public void createLink(IPath location, int updateFlags, IProgressMonitor monitor) throws CoreException {
			// Update flags are ignored and a same-named link is appended again, where Eclipse
			// fails on an existing folder unless told to replace it.
			Document document = read(project.getProjectFile());
			NodeList linkedResources = document.getElementsByTagName("linkedResources");
			Element links = (linkedResources.getLength() > 0) ? (Element) linkedResources.item(0)
					: (Element) document.getDocumentElement().appendChild(document.createElement("linkedResources"));
			Element link = (Element) links.appendChild(document.createElement("link"));
			link.appendChild(document.createElement("name")).setTextContent(name);
			link.appendChild(document.createElement("type")).setTextContent("2");
			link.appendChild(document.createElement("location")).setTextContent(location.toString());
			write(document, project.getProjectFile());
		}

		@Override
		public IPath getLocation() {
			String link = getLinkLocation();
			return new Path((link != null) ? link : new File(project.getLocation().toFile(), name).getPath());
		}
	}

	static class Description implements IProjectDescription {

		private IPath location;
		private String[] natures = new String[0];

		Description(IPath location) {
			this.location = location;
		}

		@Override
		public String[] getNatureIds() {
			return natures;
		}

		@Override
		public void setNatureIds(String[] natures) {
			this.natures = natures;
		}

		@Override
		public void setLocation(IPath location) {
			this.location = location;
		}
	}

}
