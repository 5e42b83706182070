package com.st.stm32cube.ide.mcu.resources.threadsafe.core.engine;

import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.resources.threadsafe.core.ThreadSafeStrategyEnum;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;

/**
 * Generates the thread-safe resources of a project.
 */
public class MCUThreadSafeResourcesGenerator {

	private static final String COMMON_THREADSAFE_REPOSITORY = "Core/ThreadSafe";

	private static final String THREADSAFE_HEADER = "thread_safe_strategy.h";

	/**
	 * @return the project folder of the thread-safe component
	 */
	public String getCommonThreadSafeComponentRepository(IProject project, ITargetObject target) {
		return COMMON_THREADSAFE_REPOSITORY;
	}

	/**
	 * Writes the thread-safe component of the strategy into the common repository folder of the project.
	 */
	public void generate(IProject project, ITargetObject target, ThreadSafeStrategyEnum strategy) throws IOException {
		File repository = new File(project.getLocation().toFile(), getCommonThreadSafeComponentRepository(project, target));
		repository.mkdirs();
		Files.writeString(new File(repository, THREADSAFE_HEADER).toPath(), "/* Thread-safe strategy of the C library: " + strategy
				+ ", selected by the " + strategy.getCDefine() + " define */\n");
	}

}
