package com.st.stm32cube.ide.common.services.mx.core.scratchfile.checker;

import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;

import java.util.Collection;
import java.util.List;

/**
 * Checks a parsed scratch file.
 */
public interface ICubeScratchFileChecker {

	/**
	 * Codes returned by a check. The checker logs the details, so the message is the constant name.
	 */
	public enum ReturnCode implements IIdeServiceReturnCode {
		SUCCESS( 0 ),
		ERROR__CUBESCRATCHFILE__TOOLCHAIN_UNSUPPORTED( 1101 ),
		ERROR__CUBESCRATCHFILE__WORKSPACEPATH_REQUIRED( 1102 ),
		ERROR__CUBESCRATCHFILE__PROJECTNAME_REQUIRED( 1103 ),
		ERROR__CUBESCRATCHFILE__DEVICENAME_REQUIRED( 1104 ),
		ERROR__CUBESCRATCHFILE__DEVICENAME_INVALID( 1105 ),
		ERROR__CUBESCRATCHFILE__BOARDNAME_INVALID( 1106 ),
		ERROR__CUBESCRATCHFILE__CONFIGITEM_REQUIRED( 1107 ),
		ERROR__CUBESCRATCHFILE__LINKEDFILE_INVALID( 1108 ),
		ERROR__CUBESCRATCHFILE__PROJECTLANGUAGE_INVALID( 1109 ),
		ERROR__CUBESCRATCHFILE_REFHALDRIVERSREPOSITORY_INVALID( 1110 ),
		ERROR__CUBESCRATCHFILE_REFCMSISREPOSITORY_INVALID( 1111 ),
		ERROR__CUBESCRATCHFILE__OPTIMIZATIONDESC_INVALID( 1112 ),
		ERROR__CUBESCRATCHFILE__IOCFILE_INVALID( 1113 ),
		ERROR__CUBESCRATCHFILE__STACKADDRESS_INVALID( 1114 ),
		ERROR__CUBESCRATCHFILE__STACKSIZE_INVALID( 1115 ),
		ERROR__CUBESCRATCHFILE__HEAPSIZE_INVALID( 1116 ),
		ERROR__CUBESCRATCHFILE__MEMORYDESC_INVALID( 1117 ),
		ERROR__CUBESCRATCHFILE__COREDESC_INVALID( 1118 ),
		ERROR__CUBESCRATCHFILE__FPUDESC_INVALID( 1119 ),
		ERROR__CUBESCRATCHFILE__STARTUPFILE_INVALID( 1120 ),;

		private int  code;

		private ReturnCode(final int _code) {
			this.code = _code;
		}

		@Override
		public int getReturnCode() {
			return this.code;
		}

		@Override
		public String getMessage() {
			return this.toString();
		}
	}

	/**
	 * File names of linked files that may be missing: the IDE writes them when it creates a project.
	 */
	public static final Collection<String> optional_linkedFiles = List.of("syscalls.c", "sysmem.c");

	/**
	 * @param isUpdate whether the check is made for an update of existing projects
	 * @return SUCCESS, or the code of the first check that fails
	 */
	public ReturnCode check(boolean isUpdate);

}
