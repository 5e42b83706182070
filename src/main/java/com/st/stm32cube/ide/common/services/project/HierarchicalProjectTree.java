/*
 * Keeps the set of Eclipse projects that make up one hierarchical MCU project. The set holds a
 * root entry with no CPU, CPU-level entries with a CPU but no core mode, and application entries
 * tied to a CPU core mode. setProject and the setters fill the set, while the getters classify
 * entries by which of CPU and core mode are present. get returns a filtered copy, getParent
 * relates projects through their directory locations, and deleteAll removes the whole tree.
 */
package com.st.stm32cube.ide.common.services.project;

import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.ide.mcu.productdb.core.Cpu;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreSymmetryModeEnum;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

/**
 * This class helps representing the MCU hierarchical structure. It represents a tree, with STM32MP15, for instance:<ul>
 * <li>A root <code>IProject</code> (defines the product, famous recap and required CubeMx).
 * <li>A Cortex-A7 <code>IProject</code> on the root <code>IProject</code>.
 * <li>A Cortex-M4 Secure <code>IProject</code> on the Cortex-A7 <code>IProject</code>.
 */
public class HierarchicalProjectTree {
	
	public class Project {
		
		/**
		 * Takes the CPU from the core mode, so an entry built here has a CPU matching its core
		 * mode; a null core mode leaves both null, the same as a root entry.
		 */
		public Project(IProject project, CpuCoreMode coreMode) {
			super();
			this.project = project;
			this.coreMode = coreMode;
			if (coreMode == null) {
				cpu = null;
			} else {
				cpu = coreMode.getCore().getCpu();
			}
		}
		
		public Project(IProject project, Cpu cpu) {
			super();
			this.project = project;
			this.coreMode= null;
			this.cpu = cpu;
		}
		
		public IProject getProject() {
			return project;
		}
		
		public Cpu getCpu() {
			return cpu;
		}
		
		public CpuCoreMode getCoreMode() {
			return coreMode;
		}

		private Project() {
			super();
		}
		
		/**
		 * The CPU is left out of hashCode and equals: two entries are equal when they belong to
		 * the same tree and share core mode and IProject.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getEnclosingInstance().hashCode();
			result = prime * result + ((coreMode == null) ? 0 : coreMode.hashCode());
			result = prime * result + ((project == null) ? 0 : project.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Project other = (Project) obj;
			if (!getEnclosingInstance().equals(other.getEnclosingInstance()))
				return false;
			if (coreMode == null) {
				if (other.coreMode != null)
					return false;
			} else if (!coreMode.equals(other.coreMode))
				return false;
			if (project == null) {
				if (other.project != null)
					return false;
			} else if (!project.equals(other.project))
				return false;
			return true;
		}

		private HierarchicalProjectTree getEnclosingInstance() {
			return HierarchicalProjectTree.this;
		}

		private Cpu cpu;
		private CpuCoreMode coreMode;
		private IProject project;
		
	}
	
	private Set<Project> projectSet = new HashSet<Project>();
	
	public HierarchicalProjectTree() {
		
	}
	
	/**
	 * Copies the entries into a new set, sharing the same Project objects, which keep the original
	 * tree as their enclosing instance.
	 */
	private HierarchicalProjectTree(HierarchicalProjectTree projectTree) {
		this();
		
		projectSet.addAll(projectTree.projectSet);
	}

	public void setRootProject(IProject rootProject) {
		projectSet.add(new Project(rootProject, (Cpu) null));
	}
	
	public void setCpuProject(IProject cpuProject, Cpu cpu) {
		projectSet.add(new Project(cpuProject, cpu));
	}
	
	/**
	 * A single entry counts as root whatever its CPU. Otherwise the first entry without a CPU, in
	 * set iteration order, is returned, or null if there is none, including for an empty tree.
	 */
	public IProject getRootProject() {
		if (projectSet.size() == 1) {
			return projectSet.iterator().next().getProject();
		} else {
			for (Project project : projectSet) {
				if (project.getCpu() == null) {
					return project.getProject();
				}
			}
		}
		
		return null;
	}
	
	/**
	 * A lone entry is taken as the root, so a one-entry tree has no CPU projects.
	 */
	public Set<IProject> getCpuProjects() {
		Set<IProject> cpuProjectSet = new HashSet<IProject>();
		
		if (projectSet.size() == 1) {
			return cpuProjectSet;
		} else {
			for (Project project : projectSet) {
				if ((project.getCpu() != null) && (project.getCoreMode() == null)) {
					cpuProjectSet.add(project.getProject());
				}
			}
			
		}
		
		return cpuProjectSet;
	}
	
	/**
	 * cpu must not be null once the tree holds more than one entry, since it is dereferenced for
	 * each entry compared.
	 */
	public IProject getCpuProject(Cpu cpu) {
		if (projectSet.size() == 1) {
			return null;
		} else {
			for (Project project : projectSet) {
				if ((project.getCpu() != null) && (project.getCoreMode() == null) && cpu.equals(project.getCpu())) {
					return project.getProject();
				}
			}
			
		}
		
		return null;
	}
	
	/**
	 * A null project is ignored, a null CPU sets the root, and a core mode belonging to another
	 * CPU is ignored. Otherwise an existing entry for the same CPU with no core mode, or for the
	 * same core mode, is removed before the new entry is added.
	 */
	public void setProject(IProject project, Cpu cpu, CpuCoreMode coreMode) {
		if (project == null) {
			
		} else if (cpu == null) {
			setRootProject(project);
		} else {
			if ((coreMode == null) || (cpu.equals(coreMode.getCore().getCpu()))) {
				Project projectToBeRemoved = null;
				for (Project _project : projectSet) {
					if (coreMode == null) {
						if ((_project.getCoreMode() == null) && (cpu.equals(_project.getCpu()))) {
							projectToBeRemoved = _project;
							break;
						}
					} else {
						if (coreMode.equals(_project.getCoreMode())) {
							projectToBeRemoved = _project;
							break;
						}
					}
				}
				if (projectToBeRemoved != null) {
					projectSet.remove(projectToBeRemoved);
				}
				if (coreMode == null) {
					projectSet.add(new Project(project, cpu));
				} else {
					projectSet.add(new Project(project, coreMode));
				}
			} else {
				
			}
		}
	}
	
	/**
	 * Mirrors setProject's dispatch: a null CPU gives the root, a null core mode gives the CPU
	 * project, and a core mode of another CPU gives null.
	 */
	public IProject getProject(Cpu cpu, CpuCoreMode coreMode) {
		if (cpu == null) {
			return getRootProject();
		} else if (coreMode == null) {
			return getCpuProject(cpu);
		} else if (coreMode.getCore().getCpu().equals(cpu)) {
			for (Project _project : projectSet) {
				if (coreMode.equals(_project.getCoreMode())) {
					return _project.getProject();
				}
			}
		} else {
			
		}
		
		return null;
	}
	
	public Set<IProject> getProjects() {
		Set<IProject> projectSet = new HashSet<IProject>();
		
		for (Project project : this.projectSet) {
			projectSet.add(project.getProject());
		}
		
		return projectSet;
	}
	
	public Set<IProject> getApplicationProjects() {
		Set<IProject> projectSet = new HashSet<IProject>();
		
		for (Project project : this.projectSet) {
			if ((project.getCpu() != null) && (project.getCoreMode() != null)) {
				projectSet.add(project.getProject());
			}
		}
		
		return projectSet;
	}
	
	public Set<IProject> getCortexMApplicationProjects() {
		Set<IProject> projectSet = new HashSet<IProject>();
		
		for (Project project : this.projectSet) {
			if ((project.getCpu() != null) && (project.getCoreMode() != null) &&
					project.getCoreMode().getCore().getCpuCore().getArmArchitecture().isMArchitecture()) {
				projectSet.add(project.getProject());
			}
		}
		
		return projectSet;
	}
	
	/**
	 * Returns the first application entry, in set order, whose CPU has an A architecture and whose
	 * core mode runs SMP, or null.
	 */
	public IProject getRichOSApplicationProject() {
		for (Project project : this.projectSet) {
			if ((project.getCpu() != null) && (project.getCoreMode() != null) &&
					project.getCpu().getCpuCore().getArmArchitecture().isAArchitecture() && 
					CpuCoreSymmetryModeEnum.SMP.equals(project.getCoreMode().getSymmetryMode())) {
				return project.getProject();
			}
		}
		
		return null;
	}
	
	/**
	 * Deletes every non-root project first and the root last, stopping and returning false at the
	 * first failed deletion; projects deleted before a failure stay deleted.
	 */
	public boolean deleteAll() {
		Set<IProject> _projectSet = new HashSet<IProject>();
		for (Project project : projectSet) {
			_projectSet.add(project.getProject());
		}
		_projectSet.remove(getRootProject());
		for (IProject project : _projectSet) {
			if (!ProjectUtilities.deleteProject(project, true)) {

				return false;
			}
		}
		if (!ProjectUtilities.deleteProject(getRootProject(), true)) {
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * The receiver is left unchanged; with includeNonExisting false, entries whose IProject no
	 * longer exists are dropped from the copy.
	 */
	public HierarchicalProjectTree get(boolean includeNonExisting) {
		HierarchicalProjectTree projectTree = new HierarchicalProjectTree(this);
		
		Set<Project> uselessProjectSet = new HashSet<Project>();
		if (!includeNonExisting) {
			for (Project project : projectTree.projectSet) {
				if (!project.getProject().exists()) {
					uselessProjectSet.add(project);
				}
			}
		}
		
		projectTree.projectSet.removeAll(uselessProjectSet);
		
		return projectTree;
	}
	
	/**
	 * Finds the tree project whose location equals the parent directory of the given project's
	 * location; for example, a project at ws/root/cm4 yields the one located at ws/root, and the
	 * result is null when no tree project sits there.
	 */
	public IProject getParent(IProject project) {
		Map<String, IProject> projectMap = new HashMap<String, IProject>();
		
		for (Project _project : projectSet) {
			projectMap.put(_project.getProject().getLocation().toOSString(), _project.getProject());
		}
		
		return projectMap.get(new File(project.getLocation().toOSString()).getParent());
	}
	
	public Cpu getCpu(IProject project) {
		for (Project _project : projectSet) {
			if (project.equals(_project.getProject()) && (_project.getCpu() != null)) {
				return _project.getCpu();
			}
		}
		
		return null;
	}
	
	/**
	 * Takes the MCU from the first CPU-bearing entry in set order, so a tree holding only a root
	 * gives null.
	 */
	public Mcu getMcu() {
		for (Project project : projectSet) {
			if (project.getCpu() != null) {
				return project.getCpu().getMcu();
			}
		}
		
		return null;
	}
	
}
