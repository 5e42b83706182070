/*
 * Runs as a headless service that validates a scratch file. `run` reads the file path from the
 * option map, parses the file as a version 2 scratch file and then checks it as for an update. A
 * parse failure returns code 1100, a failed check returns the checker's own code, and a pass
 * returns code 0. The parser is kept in a field, so the adapter getter reflects the last file that
 * `run` parsed.
 */
package com.st.stm32cube.ide.common.services.mx.core.scratchfile;

import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceAbstract;
import com.st.stm32cube.ide.common.services.core.IdeServiceOption;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.checker.CubeScratchFileV2Checker;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.checker.ICubeScratchFileChecker;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.CubeScratchFileV2Parser;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.ICubeScratchFileParser;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Logger;

/**
 * Reads the scratch file of the MX code generator and checks it.
 */
public class CubeScratchFileCheckRcpService extends IdeServiceAbstract {

	/**
	 * Codes of the service itself; a failed check returns the checker's code.
	 */
	public enum ReturnCode implements IIdeServiceReturnCode {
		/**
		 * SUCCESS carries no message, so `getMessage` falls back to the constant name "SUCCESS".
		 */
		SUCCESS( 0 ),
		ERROR__CUBESCRATCHFILE__ACCESS( 1100, UiMessages.CubeScratchFileCheckService_Error_Access_Text ),;

		private int  code;
		private String message;

		private ReturnCode(final int _code) {
			this( _code, null );
		}

		private ReturnCode(final int _code, final String _message) {
			this.code = _code;
			this.message = _message;
		}

		@Override
		public int getReturnCode() {
			return this.code;
		}

		@Override
		public String getMessage() {
			// A code without a message text reports its enum constant name instead of null.
			if ( this.message == null ) {
				return this.toString();
			}
			return this.message;
		}
	}

	/**
	 * The only option is required, single and visible, and `run` looks up this same plain key.
	 */
	private static final Set<IdeServiceOption> optionSet = Set.of(new IdeServiceOption(UiMessages.CommonInputsCheckService_OptionKeyPlain_CubeScratchFile_Text,
			UiMessages.CommonInputsCheckService_OptionKeyShort_CubeScratchFile_Text, false, false, false, UiMessages.CommonInputsCheckService_OptionUsage_CubeScratchFile_Text));

	/** The parsed scratch file, once run has read it */
	private ICubeScratchFileParser cubeScratchFileParser;

	@Override
	public String getKey() {
		return UiMessages.CubeScratchFileCheckService_OptionKeyPlain_Service_Text;
	}

	@Override
	public String getDescription() {
		return UiMessages.CubeScratchFileCheckService_Description_Text;
	}

	@Override
	public Set<IdeServiceOption> getOptionSet() {
		return optionSet;
	}

	/**
	 * @return the primary inputs of the scratch file that run read
	 */
	public CubeScratchFileParserIdeAdapter getCubeScratchFileParserIdeAdapter() {
		// The cast holds because `run` only ever stores a `CubeScratchFileV2Parser`; before any
		// parse the field is null and the adapter wraps null.
		return new CubeScratchFileParserIdeAdapter((CubeScratchFileV2Parser) cubeScratchFileParser);
	}

	/**
	 * Parses the scratch file named by its option, then checks it as for an update.
	 */
	@Override
	public IdeServiceReturnData run(Logger logger, Map<IdeServiceOption, Object> argsMap, Object... objects) {
		// `String.valueOf` turns a missing option into the text "null", so the parser receives
		// that as its path rather than a null reference.
		String scratchFile = String.valueOf(getOptionValue(argsMap, UiMessages.CommonInputsCheckService_OptionKeyPlain_CubeScratchFile_Text));
		try {
			cubeScratchFileParser = new CubeScratchFileV2Parser(new File(scratchFile));
		} catch (IOException e) {
			// The access message is formatted with two arguments: the path as given and the reason
			// the read failed.
			return IIdeService.exitOnError(logger, ReturnCode.ERROR__CUBESCRATCHFILE__ACCESS, scratchFile, e.getMessage());
		}
		// Passing true checks the file as for an update of existing projects; the checker logs the
		// details itself.
		ICubeScratchFileChecker.ReturnCode returnCode = new CubeScratchFileV2Checker(logger, cubeScratchFileParser).check(true);
		if (returnCode != ICubeScratchFileChecker.ReturnCode.SUCCESS) {
			// The checker's message is its constant name, so no format arguments are passed.
			return IIdeService.exitOnError(logger, returnCode);
		}
		return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
	}

}
