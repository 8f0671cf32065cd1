/*
 * Exposes source-code-control entry points named and shaped like the SCC provider interface, with
 * its return codes, status flags, option bits and capability masks as constants. Operations that
 * launch a tool build a command array whose first entry is a binary under
 * ClearCaseConnection.getCCInstallDir() + "/bin/", followed by a subcommand, fixed flags and file
 * names, and hand it to Spawner. Add, check-in, check-out and uncheckout read the captured output
 * to decide success. sccQueryinfo instead maps ClearCaseConnection.getCalStatus codes to
 * FileStatus flags. Messages travel back through one static handler that registerCallbackHandler
 * stores and callback forwards to.
 */
package com.bravoria.resourcemanagement.cmscc;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.resourcemanagement.cmframework.ClearCaseConnection;
import com.bravoria.resourcemanagement.cmutil.Spawner;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

///////////////////////////////////////////
//		 JavaSccApi
///////////////////////////////////////////
class JavaSccApi {
	/**
	 * Handler shared by every caller of callback; it stays null until registerCallbackHandler is
	 * called, and each later registration replaces the previous one.
	 */
	private static ICallBackHandler m_handler = null;

	// File status flags as returned by sccQueryInfo   
	public static final class FileStatus {
		/**
		 * Bit flags that sccQueryinfo writes into lpStatus and that may be ORed together, as in
		 * the controlled-and-modified case. STATUS_NOTCONTROLLED is zero, so it can only be
		 * detected by comparing the whole word with zero, not by masking; STATUS_INVALID sets all
		 * 32 bits, so any mask test against it succeeds and it must be checked for equality first.
		 */
		public static final int STATUS_INVALID = 0xFFFFFFFF;
		public static final int STATUS_NOTCONTROLLED = 0x00000000;
		public static final int STATUS_CONTROLLED = 0x00000001;
		public static final int STATUS_CHECKEDOUT = 0x00000002;
		public static final int STATUS_OUTOTHER = 0x00000004;
		public static final int STATUS_OUTEXCLUSIVE = 0x00000008;
		public static final int STATUS_OUTMULTIPLE = 0x00000010;
		public static final int STATUS_OUTOFDATE = 0x00000020;
		public static final int STATUS_DELETED = 0x00000040;
		public static final int STATUS_LOCKED = 0x00000080;
		public static final int STATUS_MERGED = 0x00000100;
		public static final int STATUS_SHARED = 0x00000200;
		public static final int STATUS_PINNED = 0x00000400;
		public static final int STATUS_MODIFIED = 0x00000800;
			/**
			 * The process that calls SccQueryInfo owns the check out of a file.
			 */
		public static final int STATUS_OUTBYUSER = 0x00001000;
	};
	// General constants    
	public static final String SCC_REGPROV_LOCATION         = "Software\\SourceCodeControlProvider";
	/**
	 * In these registry-style paths each doubled backslash in the literal yields one backslash, so
	 * SCC_INSTALLLIST is SCC_REGPROV_LOCATION followed by a single backslash and
	 * InstalledSCCProviders.
	 */
	public static final String SCC_INSTALLLIST      = "Software\\SourceCodeControlProvider\\InstalledSCCProviders";
	public static final String SCC_REGPROV_KEY              = "ProviderRegKey";
	public static final String SCC_PROV_DLL         = "SCCServerPath";
	public static final String SCC_PROV_NAME                = "SCCServerName";
	/**
	 * Length limits in characters for names, auxiliary labels and user names (31 each) and for
	 * project paths (300); nothing in this class checks strings against them.
	 */
	public static final int SCC_NAME_LEN                            = 31;
	public static final int SCC_AUXLABEL_LEN                        = 31;
	public static final int SCC_USER_LEN                            = 31;
	public static final int SCC_PRJPATH_LEN                 = 300;
	// SCC INFO RETURN VALUES    
	public static final int SCC_I_FILEDIFFERS               = 6;
	/**
	 * Informational results are positive (1 to 6), SCC_OK is zero and errors are negative (-1 to
	 * -29), so a result below zero marks a failure while any non-negative result is not an error.
	 */
	public static final int SCC_I_RELOADFILE                = 5;
	public static final int SCC_I_FILENOTAFFECTED   = 4;
	public static final int SCC_I_PROJECTCREATED    = 3;
	public static final int SCC_I_OPERATIONCANCELED = 2;
	public static final int SCC_I_ADV_SUPPORT               = 1;
	// SCC ERROR RETURN VALUES    
	public static final int SCC_OK                                  = 0;
	/**
	 * Error codes run without gaps from -1 to -29; each has its own message in errToString except
	 * SCC_E_FILENOTCONTROLLED, which falls to the default.
	 */
	public static final int SCC_E_INITIALIZEFAILED          = -1;
	public static final int SCC_E_UNKNOWNPROJECT            = -2;
	public static final int SCC_E_COULDNOTCREATEPROJECT     = -3;
	public static final int SCC_E_NOTCHECKEDOUT             = -4;
	public static final int SCC_E_ALREADYCHECKEDOUT         = -5;
	public static final int SCC_E_FILEISLOCKED              = -6;
	public static final int SCC_E_FILEOUTEXCLUSIVE  = -7;
	public static final int SCC_E_ACCESSFAILURE             = -8;
	public static final int SCC_E_CHECKINCONFLICT           = -9;
	public static final int SCC_E_FILEALREADYEXISTS = -10;
	public static final int SCC_E_FILENOTCONTROLLED         = -11;
	public static final int SCC_E_FILEISCHECKEDOUT  = -12;
	public static final int SCC_E_NOSPECIFIEDVERSION        = -13;
	public static final int SCC_E_OPNOTSUPPORTED            = -14;
	public static final int SCC_E_NONSPECIFICERROR  = -15;
	public static final int SCC_E_OPNOTPERFORMED            = -16;
	public static final int SCC_E_TYPENOTSUPPORTED  = -17;
	public static final int SCC_E_VERIFYMERGE               = -18;
	public static final int SCC_E_FIXMERGE                  = -19;
	public static final int SCC_E_SHELLFAILURE              = -20;
	public static final int SCC_E_INVALIDUSER               = -21;
	public static final int SCC_E_PROJECTALREADYOPEN        = -22;
	public static final int SCC_E_PROJSYNTAXERR             = -23;
	public static final int SCC_E_INVALIDFILEPATH   = -24;
	public static final int SCC_E_PROJNOTOPEN               = -25;
	public static final int SCC_E_NOTAUTHORIZED             = -26;
	public static final int SCC_E_FILESYNTAXERR             = -27;
	public static final int SCC_E_FILENOTEXIST              = -28;
	public static final int SCC_E_CONNECTIONFAILURE = -29;
		// SCC Connection Options   
	public static final int SCC_OP_CREATEIFNEW              = 0x01;
	/**
	 * Connection options are single-bit values (1 and 2) that can be ORed into one options word.
	 */
	public static final int SCC_OP_SILENTOPEN               = 0x02;
	// SCC Check in/out options    
	public static final int SCC_KEEP_CHECKEDOUT             = 0x1000;
	// SCC File Types    
	public static final int SCC_FILETYPE_AUTO               = 0x00;
	/**
	 * File types are plain values rather than bit flags: SCC_FILETYPE_AUTO is zero, text is 1 and
	 * binary is 2.
	 */
	public static final int SCC_FILETYPE_TEXT               = 0x01;
	public static final int SCC_FILETYPE_BINARY             = 0x02;
	// SCC File Add options    
	public static final int SCC_ADD_STORELATEST             = 0x00000004;
	// SCC Diff options    
	public static final int SCC_DIFF_IGNORECASE             = 0x0002;
	/**
	 * Diff options are single bits: 0x2 and 0x4 for case and whitespace, 0x10, 0x20 and 0x40 for
	 * the quick-diff modes.
	 */
	public static final int SCC_DIFF_IGNORESPACE    = 0x0004;
	public static final int SCC_DIFF_QD_CONTENTS    = 0x0010;
	public static final int SCC_DIFF_QD_CHECKSUM    = 0x0020;
	public static final int SCC_DIFF_QD_TIME                = 0x0040;
	/**
	 * Combines the three quick-diff bits: 0x10 | 0x20 | 0x40 gives 0x70.
	 */
	public static final int SCC_DIFF_QUICK_DIFF             = (
			SCC_DIFF_QD_CONTENTS |
					SCC_DIFF_QD_CHECKSUM |
					SCC_DIFF_QD_TIME);
	// SCC Get options           
	public static final long SCC_GET_ALL                    = 0x0001;
	/**
	 * Get options and SCC_PL_DIR are long, so ORing them with an int flag yields a long that needs
	 * a cast before it can go into an int options parameter such as the one sccGet takes.
	 */
	public static final long SCC_GET_RECURSIVE              = 0x0002;
	public static final long SCC_PL_DIR                     = 0x00000001;
	// Capabilities
	public static final long SCC_CAP_REMOVE                 = 0x0000000001L;
	/**
	 * Capability masks, one bit each in a long word, so a capability set is tested with (caps &
	 * SCC_CAP_X) != 0; for example a word of 0x5 holds SCC_CAP_REMOVE and SCC_CAP_DIFF.
	 */
	public static final long SCC_CAP_RENAME                 = 0x0000000002L;
	public static final long SCC_CAP_DIFF                   = 0x0000000004L;
	public static final long SCC_CAP_HISTORY                = 0x0000000008L;
	public static final long SCC_CAP_PROPERTIES             = 0x0000000010L;
	public static final long SCC_CAP_RUNSCC                 = 0x0000000020L;
	public static final long SCC_CAP_GETCOMMANDOPTIONS      = 0x0000000040L;
	public static final long SCC_CAP_QUERYINFO              = 0x0000000080L;
	public static final long SCC_CAP_GETEVENTS              = 0x0000000100L;
	public static final long SCC_CAP_GETPROJPATH            = 0x0000000200L;
	public static final long SCC_CAP_ADDFROMSCC             = 0x0000000400L;
	// capabilities specific to advanced API support    
	public static final long SCC_CAP_COMMENTCHECKOUT        = 0x0000000800L;
	/**
	 * The advanced capability bits continue upward from 0x800, with bit positions left undefined
	 * between 0x8000 and 0x200000 and at 0x8000000.
	 */
	public static final long SCC_CAP_COMMENTCHECKIN = 0x0000001000L;
	public static final long SCC_CAP_COMMENTADD             = 0x0000002000L;
	public static final long SCC_CAP_COMMENTREMOVE  = 0x0000004000L;
	public static final long SCC_CAP_TEXTOUT                = 0x0000008000L;
	public static final long SCC_CAP_ADD_STORELATEST        = 0x0000200000L;
	public static final long SCC_CAP_HISTORY_MULTFILE       = 0x0000400000L;
	public static final long SCC_CAP_IGNORECASE             = 0x0000800000L;
	public static final long SCC_CAP_IGNORESPACE    = 0x0001000000L;
	public static final long SCC_CAP_POPULATELIST   = 0x0002000000L;
	public static final long SCC_CAP_COMMENTPROJECT = 0x0004000000L;
	public static final long SCC_CAP_DIFFALWAYS             = 0x0010000000L;
	public static final long SCC_CAP_GET_NOUI               = 0x0020000000L;
	public static final long SCC_CAP_REENTRANT              = 0x0040000000L;
	// SCC Callback function eventTypes    
	public static final int SCC_MSG_RTN_CANCEL              = -1;
	/**
	 * SCC_MSG_RTN_CANCEL and SCC_MSG_RTN_OK are values a callback returns; the positive values are
	 * the message types passed to it as type, which the default handler filters.
	 */
	public static final int SCC_MSG_RTN_OK                  = 0;
	public static final int SCC_MSG_INFO                    = 1;
	public static final int SCC_MSG_WARNING                 = 2;
	public static final int SCC_MSG_ERROR                   = 3;
	public static final int SCC_MSG_STATUS                  = 4;
	public static final int SCC_MSG_DOCANCEL                = 5;
	public static final int SCC_MSG_STARTCANCEL             = 6;
	public static final int SCC_MSG_STOPCANCEL              = 7;
	// SCC Options for sccSetOption    
	// SCC Set Option constants    
	public static final int SCC_OPT_EVENTQUEUE              = 0x00000001;
	/**
	 * Option identifiers are consecutive numbers 1 to 5 rather than bits, so each nOption names
	 * exactly one setting and must not be ORed with another.
	 */
	public static final int SCC_OPT_USERDATA                = 0x00000002;
	public static final int SCC_OPT_HASCANCELMODE   = 0x00000003;
	public static final int SCC_OPT_NAMECHANGEPFN   = 0x00000004;
	public static final int SCC_OPT_SCCCHECKOUTONLY = 0x00000005;
	// SCC Eventqueue settings    
	public static final int SCC_OPT_EQ_DISABLE              = 0;
	/**
	 * Each option setting here and below is a zero-or-one switch: zero turns the behaviour off,
	 * one turns it on.
	 */
	public static final int SCC_OPT_EQ_ENABLE               = 1;
	// SCC has cancel mode settings    
	public static final int SCC_OPT_HCM_NO                  = 0;
	public static final int SCC_OPT_HCM_YES                 = 1;
	// SCC SCCCHECKOUTONLY options
	public static final int SCC_OPT_SCO_NO                  = 0;
	public static final int SCC_OPT_SCO_YES                 = 1;
	//---------------------------------------------
	//       String Conversion
	//---------------------------------------------
	public static final String errToString(int error) {
		// Looks up a fixed English message per code. Codes without a case fall to "Unknown error",
		// including the informational codes 3 to 6 and any value outside the declared ranges; for
		// example errToString(-24) gives "Invalid file path" and errToString(6) gives "Unknown
		// error".
		switch (error) {
			case SCC_OK:
				return "Scc operation successfull";
			case SCC_I_ADV_SUPPORT:
				return "Advanced support";
			case SCC_I_OPERATIONCANCELED:
				return "Operation cancelled by user";
			case SCC_E_INITIALIZEFAILED:
				return "Initialize scc failed";
			case SCC_E_UNKNOWNPROJECT:
				return "Unknown project";
			case SCC_E_COULDNOTCREATEPROJECT:
				return "Could not create project";
			case SCC_E_NOTCHECKEDOUT:
				return "Element not checked out";
			case SCC_E_ALREADYCHECKEDOUT:
				return "Element already checked out";
			case SCC_E_ACCESSFAILURE:
				return "Access failure";
			case SCC_E_CHECKINCONFLICT:
				return "Check in conflit";
			case SCC_E_FILEALREADYEXISTS:
				return "File already exists";
			case SCC_E_FILEISCHECKEDOUT:
				return "File is not controlled";
			case SCC_E_FILEISLOCKED:
				return "File is locked";
			case SCC_E_FILEOUTEXCLUSIVE:
				return "File is checked out exclusive";
			case SCC_E_NOSPECIFIEDVERSION:
				return "No specified version";
			case SCC_E_NONSPECIFICERROR:
				return "Non specified error";
			case SCC_E_NOTAUTHORIZED:
				return "Not authorized";
			case SCC_E_OPNOTSUPPORTED:
				return "Operation not supported";
			case SCC_E_OPNOTPERFORMED:
				return "Operation not performed";
			case SCC_E_TYPENOTSUPPORTED:
				return "Type not supported";
			case SCC_E_VERIFYMERGE:
				return "Verify merge";
			case SCC_E_FIXMERGE:
				return "Fix merge";
			case SCC_E_SHELLFAILURE:
				return "Shell failure";
			case SCC_E_INVALIDUSER:
				return "Invalid user";
			case SCC_E_PROJECTALREADYOPEN:
				return "Project already open";
			case SCC_E_PROJSYNTAXERR:
				return "Project syntax error";
			case SCC_E_INVALIDFILEPATH:
				return "Invalid file path";
			case SCC_E_PROJNOTOPEN:
				return "Project is not open";
			case SCC_E_FILESYNTAXERR:
				return "File syntax error";
			case SCC_E_FILENOTEXIST:
				return "File does not exist";
			case SCC_E_CONNECTIONFAILURE:
				return "Connect to scc failure";
			default:
				return "Unknown error";
		}
	}
	//---------------------------------------------
	//       getDefaultCallbackHandler
	//---------------------------------------------
	public static ICallBackHandler getDefaultCallbackHandler() {
		// Each call builds a new anonymous handler; it receives nothing until passed to
		// registerCallbackHandler.
		return new ICallBackHandler() {
			public int callBack(String message, int type) {
				// Info, error, status and warning messages are logged through
				// ClearCasePlugin.logTrace with the prefix "Scc: ", so a message "done" is logged
				// as "Scc: done"; cancel-related and unknown types are ignored.
				switch (type) {
					case SCC_MSG_INFO:
					case SCC_MSG_ERROR:
					case SCC_MSG_STATUS:
					case SCC_MSG_WARNING: {
						ClearCasePlugin.logTrace(
								(new StringBuffer("Scc: ")).append(message).toString(), null);
						break;
					}
					default:
						break;
				}
				// Every type yields SCC_MSG_RTN_OK, so this handler never asks for an operation to
				// be cancelled.
				return SCC_MSG_RTN_OK;
			}
		};
	}
	//---------------------------------------------
	//       initIDs
	//---------------------------------------------
	private static void initIDs() {
		int status = SCC_OK;
	}
	//---------------------------------------------
	//       registerCallbackHandler
	//---------------------------------------------
	public static void registerCallbackHandler(ICallBackHandler handler) {
		// Passing null clears the handler, after which callback returns SCC_OK without forwarding.
		m_handler = handler;
	}
	//---------------------------------------------
	//       callback
	//---------------------------------------------
	public static int callback(String message, int type) {
		// Defaults to SCC_OK so messages sent before any registration are accepted; otherwise the
		// handler's own return value, such as SCC_MSG_RTN_CANCEL, is passed back unchanged.
		int result = SCC_OK;
		if (m_handler != null) {
			result = m_handler.callBack(message, type);
		}
		return result;
	}
	//---------------------------------------------
	//       sccAdd
	//---------------------------------------------
	public static int sccAdd(int[] pContext, int hWnd, int nFiles,
			String[] lpFileNames, String lpComment, int[] pvOptions,
			int[] lpStatus, String csSccName) {
		// Runs cleargui mkelem -ptime on the given files. The array holds three fixed entries plus
		// nFiles names, so nFiles must lie between zero and lpFileNames.length or array creation
		// or copying throws; with nFiles 2 and names a and b the command is the install bin
		// cleargui followed by mkelem -ptime a b.
		int status = SCC_OK;
		String[] envp = null;
		Vector output = new Vector();
		String cmd[] = new String[3 + nFiles];
		cmd[0] = ClearCaseConnection.getCCInstallDir() + "/bin/"
				+ "cleargui";
		cmd[1] = "mkelem";
		cmd[2] = "-ptime";
		for (int i = 0; i < nFiles; i++) {
			cmd[3 + i] = lpFileNames[i];
		}
		// The output Vector is given to Spawner and read right after construction, so this method
		// relies on it being filled by the time the constructor returns.
		Spawner sp = new Spawner(cmd, envp, output);
		// Any line of output, whatever its text, counts as success and returns SCC_OK; the lines
		// themselves are not inspected.
		if (!output.isEmpty()) {
			String result = "result: ";
			for (Enumeration vEnum = output.elements(); vEnum
					.hasMoreElements();
			) {
				result += vEnum.nextElement().toString() + "\n";
			}
			return status;
		} else {
			// The tool reports each success on standard output, so no output means it failed.
			return SCC_E_OPNOTPERFORMED;
		}
	}

	//---------------------------------------------
	//       sccCheckin
	//---------------------------------------------
	public static int sccCheckin(int[] pContext, int hWnd, int nFiles,
			String[] lpFileNames, String lpComment, int options, int[] pvOptions,
			String csSccName) {
		// Same command pattern as sccAdd with the checkin subcommand: three fixed entries then
		// nFiles names, and empty output maps to SCC_E_OPNOTPERFORMED.
		int status = SCC_OK;
		String[] envp = null;
		Vector output = new Vector();
		String cmd[] = new String[3 + nFiles];
		cmd[0] = ClearCaseConnection.getCCInstallDir() + "/bin/"
				+ "cleargui";
		cmd[1] = "checkin";
		cmd[2] = "-ptime";
		for (int i = 0; i < nFiles; i++) {
			cmd[3 + i] = lpFileNames[i];
		}
		Spawner sp = new Spawner(cmd, envp, output);
		if (!output.isEmpty()) {
			String result = "result: ";
			for (Enumeration vEnum = output.elements(); vEnum
					.hasMoreElements();
			) {
				result += vEnum.nextElement().toString() + "\n";
			}
			return status;
		} else {
			// The tool reports each success on standard output, so no output means it failed.
			return SCC_E_OPNOTPERFORMED;
		}
	}

	//---------------------------------------------
	//       sccCheckout
	//---------------------------------------------
	public static int sccCheckout(int[] pContext, int hWnd, int nFiles,
			String[] lpFileNames, String lpComment, int options, int[] pvOptions,
			String csSccName) {
		// Same pattern as sccCheckin with the checkout subcommand and the same three-plus-nFiles
		// array layout.
		int status = SCC_OK;
		String[] envp = null;
		Vector output = new Vector();
		String cmd[] = new String[3 + nFiles];
		cmd[0] = ClearCaseConnection.getCCInstallDir() + "/bin/"
				+ "cleargui";
		cmd[1] = "checkout";
		cmd[2] = "-ptime";
		for (int i = 0; i < nFiles; i++) {
			cmd[3 + i] = lpFileNames[i];
		}
		Spawner sp = new Spawner(cmd, envp, output);
		if (!output.isEmpty()) {
			String result = "result: ";
			for (Enumeration vEnum = output.elements(); vEnum
					.hasMoreElements();
			) {
				result += vEnum.nextElement().toString() + "\n";
			}
			return status;
		} else {
			// The tool reports each success on standard output, so no output means it failed.
			return SCC_E_OPNOTPERFORMED;
		}
	}

	//---------------------------------------------
	//       sccCloseProject
	//---------------------------------------------
	public static int sccCloseProject(int[] pContext, String csSccName) {
		int status = SCC_OK;
		return status;
	}

	//---------------------------------------------
	//       sccDiff
	//---------------------------------------------
	public static int sccDiff(int[] pContext, int hWnd, String lpFileName,
			int diffFlags, int[] pvOptions, String csSccName) {
		// Runs cleartool diff -g -pre on one file in a fixed five-entry array. Spawner gets false
		// instead of an output Vector, so SCC_OK is returned without looking at what the tool did.
		int status = SCC_OK;
		String[] envp = null;
		String cmd[] = new String[5];
		cmd[0] = ClearCaseConnection.getCCInstallDir() + "/bin/"
				+ "cleartool";
		cmd[1] = "diff";
		cmd[2] = "-g";
		cmd[3] = "-pre";
		cmd[4] = lpFileName;
		Spawner sp = new Spawner(cmd, envp, false);
		return status;
	}

	//---------------------------------------------
	//       sccGet
	//---------------------------------------------
	public static int sccGet(int[] pContext, int hWnd, int nFiles,
			String[] lpFileNames, int options, int[] pvOptions,
			String csSccName) {
		// Runs cleartool update -force -overwrite -log /dev/null followed by the file names, so
		// the array is six fixed entries plus nFiles. The log path is the Unix null device, and
		// the result is SCC_OK without any output check.
		int status = SCC_OK;
		String[] envp = null;
		Vector output = new Vector();
		String cmd[] = new String[6 + nFiles];
		cmd[0] = ClearCaseConnection.getCCInstallDir() + "/bin/"
				+ "cleartool";
		cmd[1] = "update";
		cmd[2] = "-force";
		cmd[3] = "-overwrite";
		cmd[4] = "-log";
		cmd[5] = "/dev/null";
		for (int i = 0; i < nFiles; i++) {
			cmd[6 + i] = lpFileNames[i];
		}
		Spawner sp = new Spawner(cmd, envp, false);
		return status;
	}

	//---------------------------------------------
	//       sccGetCommandOptions
	//---------------------------------------------
	public static int sccGetCommandOptions(int[] pContext, int hWnd,
			int nCommand, int[] ppvOptions, String csSccName) {
		int status = SCC_OK;
		return status;
	}

	//---------------------------------------------
	//       sccGetEvents
	//---------------------------------------------
	public static int sccGetEvents(int[] pContext, String[] lpFileName,
			int[] lpStatus, int[] pnEventsRemaining, String csSccName) {
		int status = SCC_OK;
		return status;
	}

	//---------------------------------------------
	//       sccGetProjPath
	//---------------------------------------------
	public static int sccGetProjPath(int[] pContext, int hWnd, String[] lpUser,
			String[] lpProjName, String[] lpLocalPath, String[] lpAuxProjPath,
			boolean bAllowChangePath, int[] pbNew, String csSccName) {
		int status = SCC_OK;
		return status;
	}

	//---------------------------------------------
	//       sccGetVersion
	//---------------------------------------------
	public static int sccGetVersion(String csSccName) {
		int status = SCC_OK;
		return status;
	}

	//---------------------------------------------
	//       sccHasCommandOptions
	//---------------------------------------------
	public static int sccHasCommandOptions(int[] pContext, int hWnd,
			int nCommand, String csSccName) {
		int status = SCC_OK;
		return status;
	}

	//---------------------------------------------
	//       sccHistory
	//---------------------------------------------
	public static int sccHistory(int[] pContext, int hWnd, int nFiles,
			String[] lpFileNames, int options, int[] pvOptions, String csSccName) {
		// Runs cleartool lshistory -g -d on the files; four fixed entries precede the nFiles
		// names, and the status stays SCC_OK.
		int status = SCC_OK;
		String[] envp = null;
		String cmd[] = new String[4 + nFiles];
		cmd[0] = ClearCaseConnection.getCCInstallDir() + "/bin/"
				+ "cleartool";
		cmd[1] = "lshistory";
		cmd[2] = "-g";
		cmd[3] = "-d";
		for (int i = 0; i < nFiles; i++) {
			cmd[4 + i] = lpFileNames[i];
		}
		Spawner sp = new Spawner(cmd, envp, false);
		return status;
	}

	//---------------------------------------------
	//       sccInitialize
	//---------------------------------------------
	public static int sccInitialize(int[] ppContext, int hWnd,
			String lpCallerName, String[] lpSccName, int[] lpSccCaps,
			String[] lpAuxPathLabel, int[] pnCheckoutCommentLen,
			int[] pnCommentLen, String csSccName) {
		int status = SCC_OK;
		return status;
	}

	//---------------------------------------------
	//       sccOpenProject
	//---------------------------------------------
	public static int sccOpenProject(int[] pContext, int hWnd, String lpUser,
			String lpProjName, String lpLocalProjPath, String lpAuxProjPath,
			String lpComment, int options, String csSccName) {
		int status = SCC_OK;
		return status;
	}

	//---------------------------------------------
	//       sccProperties
	//---------------------------------------------
	public static int sccProperties(int[] pContext, int hWnd, String lpFileName,
			String csSccName) {
		// Picks the executable at call time: cleardescribe1 under the install bin directory when
		// that file exists, otherwise cleardescribe, then passes the single file name as the only
		// argument.
		int status = SCC_OK;
		String[] envp = null;
		String cmd[] = new String[2];
		File fileCheck = new File(ClearCaseConnection.getCCInstallDir()
				+ "/bin/" + "cleardescribe1");
		if (fileCheck.exists())
			cmd[0] = ClearCaseConnection.getCCInstallDir() + "/bin/"
					+ "cleardescribe1";
		else
			cmd[0] = ClearCaseConnection.getCCInstallDir() + "/bin/"
					+ "cleardescribe";
		cmd[1] = lpFileName;
		Spawner sp = new Spawner(cmd, envp, false);
		return status;
	}

	//---------------------------------------------
	//       sccQueryinfo
	//---------------------------------------------
	public static int sccQueryinfo(int[] pContext, int nFiles,
			String[] lpFileNames, int[] lpStatus, String csSccName) {
		// Fills lpStatus[i] for each of the first nFiles names, so lpStatus must be at least
		// nFiles long. The method itself returns SCC_OK even when entries are STATUS_INVALID, so
		// callers must examine lpStatus per file.
		int status = SCC_OK;
		int state;
		for (int file = 0; file < nFiles; file++) {
			// map the ClearCase status code to SCC file status flags
			state = ClearCaseConnection.getCalStatus(lpFileNames[file]);
			// Only the codes 2, 4, 8 and 16 are translated; for example code 8 yields
			// STATUS_CHECKEDOUT (0x2) without the controlled bit.
			switch (state) {
				case 2:
					lpStatus[file] = FileStatus.STATUS_NOTCONTROLLED;
					break;
				case 4:
					lpStatus[file] = FileStatus.STATUS_CONTROLLED;
					break;
				case 8:
					lpStatus[file] = FileStatus.STATUS_CHECKEDOUT;
					break;
				case 16:
					// Two flags combine here: 0x1 | 0x800 stores 0x801.
					lpStatus[file] = FileStatus.STATUS_CONTROLLED | FileStatus.STATUS_MODIFIED;
					break;
				default:
					// Any other code, including zero or a sum of listed codes such as 12, is
					// stored as STATUS_INVALID, which is all bits set and -1 as an int.
					lpStatus[file] = FileStatus.STATUS_INVALID;
					break;

			}
		}
		return status;
	}

	//---------------------------------------------
	//       sccRemove
	//---------------------------------------------
	public static int sccRemove(int[] pContext, int hWnd, int nFiles,
			String[] lpFileNames, String lpComment, int options,
			int[] pvOptions, String csSccName) {
		int status = SCC_OK;
		return status;
	}

	//---------------------------------------------
	//       sccRename
	//---------------------------------------------
	public static int sccRename(int[] pContext, int hWnd, String lpFileName,
			String lpNewName, String csSccName) {
		int status = SCC_OK;
		return status;
	}

	//---------------------------------------------
	//       sccRunScc
	//---------------------------------------------
	public static int sccRunScc(int[] pContext, int hWnd, int nFiles,
			String[] lpFileNames, String csSccName) {
		int status = SCC_OK;
		String[] envp = null;
		String cmd[] = new String[1];
		// Starts the xclearcase binary with no arguments, so the command array has a single
		// element, and returns SCC_OK.
		cmd[0] = ClearCaseConnection.getCCInstallDir() + "/bin/"
				+ "xclearcase";
		Spawner sp = new Spawner(cmd, envp, false);
		return status;
	}

	//---------------------------------------------
	//       sccSetOption
	//---------------------------------------------
	public static int sccSetOption(int[] pContext, int nOption, int dwVal,
			String csSccName) {
		int status = SCC_OK;
		return status;
	}

	//---------------------------------------------
	//       sccUncheckout
	//---------------------------------------------
	public static int sccUncheckout(int[] pContext, int hWnd, int nFiles,
			String[] lpFileNames, int options, int[] pvOptions,
			String csSccName) {
		// Runs cleargui uncheckout without the -ptime flag the other cleargui calls use, so the
		// array is two fixed entries plus nFiles; empty output again maps to SCC_E_OPNOTPERFORMED.
		int status = SCC_OK;
		String[] envp = null;
		Vector output = new Vector();
		String cmd[] = new String[2 + nFiles];
		cmd[0] = ClearCaseConnection.getCCInstallDir() + "/bin/"
				+ "cleargui";
		cmd[1] = "uncheckout";
		for (int i = 0; i < nFiles; i++) {
			cmd[2 + i] = lpFileNames[i];
		}
		Spawner sp = new Spawner(cmd, envp, output);
		if (!output.isEmpty()) {
			String result = "result: ";
			for (Enumeration vEnum = output.elements(); vEnum
					.hasMoreElements();
			) {
				result += vEnum.nextElement().toString() + "\n";
			}
			return status;
		} else {
			// The tool reports each success on standard output, so no output means it failed.
			return SCC_E_OPNOTPERFORMED;
		}
	}

	//---------------------------------------------
	//       sccUninitialize
	//---------------------------------------------
	public static int sccUninitialize(int[] pContext, String csSccName) {
		int status = SCC_OK;
		return status;
	}
}
