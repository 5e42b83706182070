/*
 * Validates a parsed version-2 scratch file by walking each configuration the parser returns and
 * checking, in this order, stack address, stack size, heap size, memory regions, CPU core, FPU and
 * startup file. The first failure is logged through the optional logger and its specific
 * ReturnCode is returned at once, so later checks never run. All of these checks are skipped when
 * the parser reports device-tree-only mode. If they pass, control goes to the inherited check,
 * which runs the checks every version shares using the same parser and logger.
 */
package com.st.stm32cube.ide.common.services.mx.core.scratchfile.checker;

import com.st.stm32cube.common.utils.files.FileUtils;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchCpuCoreEnum;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchFpuCoreEnum;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchMemory;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.SystemPathAdpaterUtils;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.CubeScratchFileConfig;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.ICubeScratchFileParser;

import java.io.File;
import java.util.Set;

import org.apache.logging.log4j.Logger;

/**
 * Checker for ScratchCube v2
 */
public class CubeScratchFileV2Checker extends CubeScratchFileVxCheckerAbstract {

	/**
	 * Constructor
	 */
	public CubeScratchFileV2Checker(Logger logger, ICubeScratchFileParser cubeScratchFileParser) {
		super(logger, cubeScratchFileParser);
	}

	/**
	 * Check the scratch file integrity
	 */
	@Override
	public ReturnCode check(boolean isUpdate) {
		boolean isDeviceTreeOnly = cubeScratchFileParser.isDeviceTreeOnly();

		if (!isDeviceTreeOnly) {
			/* Check Stack Description */
			for (CubeScratchFileConfig config : cubeScratchFileParser.getConfigs()) {
				// Only the part of the config name before the first "/" is passed to
				// isProjectExcluded; configurations of excluded projects, and those whose project
				// context is "ExtMemLoader", skip the stack, heap and memory checks.
				if(cubeScratchFileParser.isProjectExcluded(config.getConfigName().split("/")[0]))
					continue;
				if(cubeScratchFileParser.getProjectContext(config).equals("ExtMemLoader"))
					continue;
				String stackAddress = cubeScratchFileParser.getStackAddress(config);
				// Only absence is tested here; any non-null stack address string, even an empty
				// one, passes.
				if (stackAddress == null) {
					if (logger != null) {
						logger.error(String.format(UiMessages.MxScratchFileChecker_StackAddressDescription_Error_Text, config.getUniqueConfigName()));
					}
					return ReturnCode.ERROR__CUBESCRATCHFILE__STACKADDRESS_INVALID;
				}
			}

			// Each check makes its own full pass over the configurations, so every config's stack
			// address is checked before any stack size.
			for (CubeScratchFileConfig config : cubeScratchFileParser.getConfigs()) {
				if(cubeScratchFileParser.isProjectExcluded(config.getConfigName().split("/")[0]))
					continue;
				if(cubeScratchFileParser.getProjectContext(config).equals("ExtMemLoader"))
					continue;
				String stackSize = cubeScratchFileParser.getStackSize(config);
				if (stackSize == null) {
					if (logger != null) {
						logger.error(String.format(UiMessages.MxScratchFileChecker_StackSizeDescription_Error_Text, config.getUniqueConfigName()));
					}
					return ReturnCode.ERROR__CUBESCRATCHFILE__STACKSIZE_INVALID;
				}
			}

			/* Check Heap Description */
			for (CubeScratchFileConfig config : cubeScratchFileParser.getConfigs()) {
				if(cubeScratchFileParser.isProjectExcluded(config.getConfigName().split("/")[0]))
					continue;
				if(cubeScratchFileParser.getProjectContext(config).equals("ExtMemLoader"))
					continue;
				String heapSize = cubeScratchFileParser.getHeapSize(config);
				if (heapSize == null) {
					if (logger != null) {
						logger.error(String.format(UiMessages.MxScratchFileChecker_HeapSizeDescription_Error_Text, config.getUniqueConfigName()));
					}
					return ReturnCode.ERROR__CUBESCRATCHFILE__HEAPSIZE_INVALID;
				}
			}
		}
		/* Check Memory Description */
		if (!isDeviceTreeOnly) {
			for (CubeScratchFileConfig config : cubeScratchFileParser.getConfigs()) {
				if(cubeScratchFileParser.isProjectExcluded(config.getConfigName().split("/")[0]))
					continue;
				if(cubeScratchFileParser.getProjectContext(config).equals("ExtMemLoader"))
					continue;
				Set<ScratchMemory> memorySet = cubeScratchFileParser.getMemories(config);
				if ( (memorySet == null) || (memorySet.isEmpty()) ) {
					if (logger != null) {
						logger.error(String.format(UiMessages.MxScratchFileChecker_MemoryDescription_Error_Text, config.getUniqueConfigName()));
					}
					return ReturnCode.ERROR__CUBESCRATCHFILE__MEMORYDESC_INVALID;
				}
				// The flag gathers all four field tests for one memory, so a memory with several
				// bad fields still gives one error, and the first bad memory ends the whole check.
				boolean validity = true;
				for(ScratchMemory memory : memorySet) {
					// Check Name
					if(memory.getName() == null || memory.getName().isEmpty()) {
						validity = false;
					}
					// Check start address
					if(memory.getStartAddress() == null ||  memory.getStartAddress().isEmpty()) {
						validity = false;
					}
					// Check access type
					if(memory.getAccessType() == null ||  memory.getAccessType().isEmpty()) {
						validity = false;
					}
					// Check size
					if(memory.getSize() == null ||  memory.getSize().isEmpty()) {
						validity = false;
					}
					// The size must be a plain decimal int: "0x8000" or "2147483648" throw
					// NumberFormatException and mark the memory invalid, and a null or empty size
					// also throws here.
					try {
						Integer.parseInt(memory.getSize());
					} catch (NumberFormatException e) {
						validity = false;
					}
					if(!validity) {
						if (logger != null) {
							logger.error(String.format(UiMessages.MxScratchFileChecker_MemoryDescription_Error_Text, config.getUniqueConfigName()));
						}
						return ReturnCode.ERROR__CUBESCRATCHFILE__MEMORYDESC_INVALID;
					}
				}
			}
		}

		/* Check CPU Core Description */
		if (!isDeviceTreeOnly) {
			// Unlike the stack, heap and memory checks, the CPU core and FPU checks cover every
			// configuration, including excluded projects and "ExtMemLoader" contexts.
			for (CubeScratchFileConfig config : cubeScratchFileParser.getConfigs()) {
				boolean validity = true;
				{
			    	String cpuCore = cubeScratchFileParser.getCpuCore(config);
			    	if (cpuCore == null || cpuCore.isEmpty()) {
						validity = false;
					} else {
						try {
							// The parsed value is discarded; only whether fromString throws
							// IllegalArgumentException decides validity.
							ScratchCpuCoreEnum.fromString(cpuCore);
						} catch (IllegalArgumentException e) {
							validity = false;
						}
					}
					if (!validity) {
						if (logger != null) {
							logger.error(
									String.format(UiMessages.MxScratchFileChecker_CpuCoreDescription_Error_Text, config.getUniqueConfigName()));
						}
						return ReturnCode.ERROR__CUBESCRATCHFILE__COREDESC_INVALID;
					}
				}
			}
		}

		/* Check FPU Description */
		if (!isDeviceTreeOnly) {
			for (CubeScratchFileConfig config : cubeScratchFileParser.getConfigs()) {
				boolean validity = true;
			    {

			    	String fpu = cubeScratchFileParser.getFpu(config);
					
					// A missing or empty FPU is an error here, so every configuration must name an
					// FPU value that ScratchFpuCoreEnum accepts.
					if (fpu == null || fpu.isEmpty()) {
						validity = false;
					} else {
						try {
							ScratchFpuCoreEnum.fromString(fpu);
						} catch (IllegalArgumentException e) {
							validity = false;
						}
					}
					if (!validity) {
						if (logger != null) {
							logger.error(String.format(UiMessages.MxScratchFileChecker_FpuCoreDescription_Error_Text, config.getUniqueConfigName()));
						}
						return ReturnCode.ERROR__CUBESCRATCHFILE__FPUDESC_INVALID;
					}
				}
			}
		}

		/* Check Startup File's Description */
		if (!isDeviceTreeOnly) {
			for (CubeScratchFileConfig config : cubeScratchFileParser.getConfigs()) {
				String startupFile = cubeScratchFileParser.getStartupFile(config);
				// The startup path is passed through SystemPathAdpaterUtils.separatorsToSystem
				// before the existence test; a relative path is resolved by java.io.File against
				// the process working directory, not the workspace.
				if (startupFile == null || ( !FileUtils.exists(new File(SystemPathAdpaterUtils.separatorsToSystem(startupFile))) ) ) {
					if (logger != null) {
						logger.error(String.format(UiMessages.MxScratchFileChecker_StartupFileDescription_Error_Text, config.getUniqueConfigName()));
					}
					return ReturnCode.ERROR__CUBESCRATCHFILE__STARTUPFILE_INVALID;
				}
			}
		}
		// The base check reads isDeviceTreeOnly again itself and also runs its
		// device-tree-independent checks, such as toolchain and IOC file, in device-tree-only
		// mode.
		return super.check(isUpdate);
	}
}
