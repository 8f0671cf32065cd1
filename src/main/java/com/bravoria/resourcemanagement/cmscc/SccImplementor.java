/*
 * Maps configuration-management requests onto a native source-control DLL through JavaSccApi, and
 * onto ClearCase command-line tools that a Perl build script runs inside the view. Most operations
 * share one pattern: turn the CMUnit vector into name strings, which also calls updateModifiedTime
 * on each unit, and fetch stored command options. They then call the JavaSccApi function with the
 * SccContext context and DLL name, wrap link errors and any other throwable in CMException, and
 * pass the return code to handleError. Status queries map DLL codes or listing lines onto
 * ICMConstants values stored on each unit. get and undoHijack instead spawn clearviewupdate, and
 * get then reads back an XML log of the files that changed.
 */
package com.bravoria.resourcemanagement.cmscc;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.CMException;
import com.bravoria.resourcemanagement.cmframework.CMModelSettings;
import com.bravoria.resourcemanagement.cmframework.CMOperations;
import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmframework.ClearCaseConnection;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmservices.ICMConstants;
import com.bravoria.resourcemanagement.cmutil.Spawner;
import com.bravoria.resourcemanagement.cmutil.UpdateViewFileReader;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.xml.sax.SAXException;

/**
 * Holds no fields; every native call reads its context and DLL name from SccContext statics.
 */
public class SccImplementor implements ICMImplementor {

	/**
	 * Option set 4 is sent with one flag entry per file, each 4096 when keepLocalFiles is set and
	 * 0 otherwise.
	 */
	public void add(Vector files, String comment, boolean keepLocalFiles, CMModelSettings cmFrameworkServer) throws CMException {

		int[] pdwFlags = new int[files.size()];
		int[] pOptions = new int[1]; // check options
		int retval = -1;
		// Options come from the RSCMService singleton's settings, not from the cmFrameworkServer
		// argument.
		pOptions = getAdvancedOptions(cmFrameworkServer, 4);
		String[] filePtrs = getFilenamePtrs(files);

		for (int i = 0; i < pdwFlags.length; i++)
			pdwFlags[i] = keepLocalFiles ? 4096 : 0;

		try {
			retval =
				JavaSccApi.sccAdd(
					SccContext.getContext(),
					0,
					files.size(),
					filePtrs,
					comment,
					pdwFlags,
					pOptions,
					SccContext.getDllName());
		} catch (UnsatisfiedLinkError ule) {
			// This catch must precede the Throwable catch, which would otherwise make it
			// unreachable; it keeps the DLL link prefix on the message.
			throw new CMException(DllLinkError(ule));
		} catch (Throwable e) {
			throw new CMException(e.getMessage());
		}

		// A positive code is only logged as a warning, so add returns normally on warnings.
		handleError("SccAdd", retval);
	}

	/**
	 * Always throws, so callers get a CMException rather than a silent no-op.
	 */
	public void addFromSrc() throws CMException {
		throw new CMException("SccAddFromSrc: not implemented");
	}

	/**
	 * Unlike add, one flag word covers all files: 4096 when keepCheckedOut, else 0; option set 2
	 * is sent.
	 */
	public void checkin(Vector files, String comment, boolean keepCheckedOut, CMModelSettings cmFrameworkServer) throws CMException {

		int pdwFlags = 0;
		int[] pOptions = new int[1];
		int retval = -1;
		pOptions = getAdvancedOptions(cmFrameworkServer, 2);
		String[] filePtrs = getFilenamePtrs(files);

		if (keepCheckedOut)
			pdwFlags = 4096;

		try {
			retval =
				JavaSccApi.sccCheckin(
					SccContext.getContext(),
					0,
					files.size(),
					filePtrs,
					comment,
					pdwFlags,
					pOptions,
					SccContext.getDllName());
		} catch (UnsatisfiedLinkError ule) {
			throw new CMException(DllLinkError(ule));
		} catch (Throwable e) {
			throw new CMException(e.getMessage());
		}

		handleError("SccCheckIn", retval);
	}

	/**
	 * Flags are always 0 here and option set 1 is sent.
	 */
	public void checkout(Vector files, String comment, CMModelSettings cmFrameworkServer) throws CMException {

		int pdwFlags = 0;
		int[] pOptions = new int[1];
		int retval = -1;
		pOptions = getAdvancedOptions(cmFrameworkServer, 1);
		String[] filePtrs = getFilenamePtrs(files);

		try {
			retval =
				JavaSccApi.sccCheckout(
					SccContext.getContext(),
					0,
					files.size(),
					filePtrs,
					comment,
					pdwFlags,
					pOptions,
					SccContext.getDllName());
		} catch (UnsatisfiedLinkError ule) {
			throw new CMException(DllLinkError(ule));
		} catch (Throwable e) {
			throw new CMException(e.getMessage());
		}

		handleError("SccCheckOut", retval);
	}

	/**
	 * Only the first unit is compared; an empty vector makes elementAt throw before the DLL is
	 * called.
	 */
	public boolean compareWithPrevious(Vector cmUnits, CMModelSettings cm, boolean isSilent) throws CMException {

		int retval = -1;
		int[] pOptions = new int[1]; // check options
		int flags = 0;

		// Flag 16 is passed only for a silent comparison.
		if (isSilent)
			flags = 16;
		pOptions = getAdvancedOptions(cm, 6);
		String file = new String(((CMUnit) cmUnits.elementAt(0)).getFullyQualifiedName());

		try {
			retval =
				JavaSccApi.sccDiff(
					SccContext.getContext(),
					0,
					file,
					flags,
					pOptions,
					SccContext.getDllName());

		} catch (UnsatisfiedLinkError ule) {
			throw new CMException(DllLinkError(ule));
		} catch (Throwable e) {
			throw new CMException(e.getMessage());
		}

		// Return code 6 is positive, so handleError logs it as a warning and then false is
		// returned; for example 0 gives true and 6 gives false, while a negative code throws
		// before either.
		handleError("SccDiff", retval);
		if (retval == 6)
			return false; // files equal
		return true;

	}

	/**
	 * Provider info supplies the user and local directory, plus project and database unless
	 * internal; the DLL is then opened, and the values it settles on are written back.
	 */
	public void connect(CMModelSettings cmFrameworkServer, boolean internal) throws CMException {
		int retval = -1;
		// The single-element arrays act as in-out parameters that sccGetProjPath may fill.
		int[] bNew = { 1 };
		// These fixed-size blank buffers are what project and aux keep for an internal connect,
		// since only the non-internal path overwrites them.
		String[] user = { new String(new char[32])};
		String[] project = { new String(new char[301])};
		String[] local = { new String(new char[301])};
		String[] aux = { new String(new char[301])};

		try {
			local[0] = cmFrameworkServer.getProviderInfo().getLocalDir();
			user[0] = cmFrameworkServer.getProviderInfo().getUserName();
	
			if (!internal) {
				project[0] = cmFrameworkServer.getProviderInfo().getProject();
				aux[0] = cmFrameworkServer.getProviderInfo().getDatabase();
			}
	
			// For an internal connect the DLL chooses the project path; a negative code throws
			// before the project is opened.
			if (internal) {
				retval =
					JavaSccApi.sccGetProjPath(
						SccContext.getContext(),
						0,
						user,
						project,
						local,
						aux,
						false,
						bNew,
						SccContext.getDllName());
	
				handleError("SccGetProjPath", retval);
			}
	
			// When the DLL does not report the project-path capability, project and database are
			// sent empty.
			if (!(SccContext.getCapabilities().getProjectPath)) {
				project[0] = "";
				aux[0] = "";
			}
	
			retval =
				JavaSccApi.sccOpenProject(
					SccContext.getContext(),
					0,
					user[0],
					project[0],
					local[0],
					aux[0],
					new String("Rainier Version Control Addin"),
					0,
					SccContext.getDllName());
	
			handleError("SccOpenProject", retval);
	
			// handleError has already thrown on a negative code, and a positive warning code skips
			// this block, so provider info is updated only on SCC_OK.
			if (retval == JavaSccApi.SCC_OK) {
				cmFrameworkServer.getProviderInfo().setLocalDir(local[0]);
				cmFrameworkServer.getProviderInfo().setUserName(user[0]);
				cmFrameworkServer.getProviderInfo().setDatabase(aux[0]);
				cmFrameworkServer.getProviderInfo().setProject(project[0]);
			}
		} catch (UnsatisfiedLinkError ule) {
			throw new CMException(DllLinkError(ule));
		} catch (Throwable e) {
			// CMExceptions from handleError inside this try are caught here too and rethrown with
			// only their message.
			throw new CMException(e.getMessage());
		}
	}
	/**
	 * Prefixes the link error's message so callers can tell a missing or unlinkable DLL from an
	 * operation failure.
	 */
	private String DllLinkError(UnsatisfiedLinkError ule) {
		return new StringBuffer("Link error with SCC DLL:").append(ule.getMessage()).toString();
	}
	
	/**
	 * A null or empty vector returns an empty result without running any update.
	 */
	public Vector get(Vector files, CMModelSettings cmFrameworkServer) throws CMException {
		String datetimeStamp = null;
		String updateViewLog = null;		

		Vector updateViewSet = new Vector();
		int retval = -1;

		if (files == null)
			return updateViewSet;

		if (files.size() < 1)
			return updateViewSet;

		// The timestamp names the update's XML log. Each pass removes the last remaining space,
		// then each colon becomes a dash, so a time part such as 12:30:45 ends up as 12-30-45
		// inside one unspaced token.
		datetimeStamp = new Date().toString().trim();

		while ((datetimeStamp.indexOf(" ")) != -1)
			datetimeStamp =
				datetimeStamp.substring(0, datetimeStamp.lastIndexOf(" "))
					+ datetimeStamp.substring(datetimeStamp.lastIndexOf(" ") + 1);

		while ((datetimeStamp.indexOf(":")) != -1)
			datetimeStamp =
				datetimeStamp.substring(0, datetimeStamp.lastIndexOf(":")) + "-" + datetimeStamp.substring(datetimeStamp.lastIndexOf(":") + 1);

		// The same stamp is given to clearviewupdate as the -cfl log name, with .xml added, and to
		// UpdateViewFileReader so the log can be found again.
		datetimeStamp = "update-" + datetimeStamp;

		// clearviewupdate is run through the build script from inside the view
		String[] envp = null;
		String command = "";
	
		command = ClearCaseConnection.getCCInstallDir() + "/bin/" + "clearviewupdate " + "-cfl "+ datetimeStamp + ".xml -noquick -pname ";
		
		String tempString = "";
		String firstString = "";
		CMUnit unit = null;
		// Each location is added with a trailing semicolon after a space; firstString keeps the
		// first one, semicolon included, to locate the view's root.
		for (int i = 0; i < files.size(); i++) {
			unit = (CMUnit) files.elementAt(i);
			tempString = unit.getResource().getLocation().toString() + ";";
			
			command = command + " " + tempString;
			if (i==0)
				firstString = tempString;
			unit.updateModifiedTime();
		}
		
		IPath path = ClearCasePlugin.getInstallLocation();
		String filePath = path.append("/build.pl").toOSString();
		unit = (CMUnit)files.elementAt(0);
		// The script runs from the directory holding the first resource, found by cutting its
		// location at the last separator.
		String insideView = unit.getResource().getLocation().toOSString();
		int endSlash = insideView.lastIndexOf(File.separator);
		insideView = insideView.substring(0,endSlash);
		// The build script receives the directory to run in and the whole clearviewupdate command
		// line as one argument.
		String[] cmd = new String[3];
		cmd[0]=filePath;
		cmd[1]=insideView;
		cmd[2]=command;
		new Spawner(cmd, envp, true);

		try {
			UpdateViewFileReader updateReader = new UpdateViewFileReader(datetimeStamp);
			// A null path means the log location could not be found; this is logged below and an
			// empty vector is returned.
			updateViewLog = updateReader.findSnapRootViewPath(firstString);
			File ssvuCFL = null;
			
			if(updateViewLog!=null)
				ssvuCFL = new File(updateViewLog);
			
			if (updateViewLog!=null && ssvuCFL!=null && ssvuCFL.exists()) {
				DataInputStream xin = new DataInputStream (new FileInputStream (updateViewLog));
				updateViewSet = updateReader.readUpdateViewLog(xin);
				// The log is deleted after it is read, and a failed delete is only logged.
				boolean logDeleted = updateReader.deleteUpdateViewLog(updateViewLog);
				
				if (!logDeleted)
					ClearCasePlugin.logError("Update Log file not Deleted", null);
				else
					ClearCasePlugin.logTrace(new StringBuffer("Update Changed File Log Deleted: ").append(updateViewLog).toString(), null);
			} else
				ClearCasePlugin.logError(new StringBuffer("Update Changed File Log Not Found: ").append(updateViewLog).toString(), null);

		} catch (IOException ioe) {
			ClearCasePlugin.logError(new StringBuffer("Update log file could not be read:").append(ioe.getMessage()).toString(), ioe);
			// A read or XML parse failure is logged and then thrown, so the folder refresh below
			// does not run.
			throw new CMException(ioe.getMessage());
		} catch (SAXException se) {
			ClearCasePlugin.logError(new StringBuffer("Update Log file has XML formatting errors:").append(se.getMessage()).toString(), se);
			throw new CMException(se.getMessage());
		}
		
		IResource resource =null;
		// Only folders and projects are refreshed, to infinite depth; plain files are not. A
		// refresh failure throws after the update has already run.
		for (int i = 0; i < files.size(); i++) {
			resource = ((CMUnit) files.elementAt(i)).getResource();
			if (resource.getType() == IResource.FOLDER || resource.getType() == IResource.PROJECT) {
				try {
					resource.refreshLocal(IResource.DEPTH_INFINITE,null);
				} catch (Throwable e) {
					throw new CMException(e.getMessage());
				}
			}
		}
		
		return updateViewSet;
	}

	/**
	 * Command numbers used in this class are 1 for checkout and remove, 2 for checkin, 3 for
	 * uncheckout, 4 for add, 6 for diff and 7 for history.
	 */
	private int[] getAdvancedOptions(CMModelSettings cmFrameworkServer, int command) {
		return RSCMService.getInstance().getModelSettings().getProviderInfo().getCommandOptions(command);
	}

	/**
	 * Returns true only when the final return code is SCC_I_ADV_SUPPORT. When display is set, that
	 * code is the one from sccGetCommandOptions, so the result then reflects the options call
	 * rather than the capability check.
	 */
	public boolean getCommandOptions(int command, boolean display, CMModelSettings cmFrameworkServer) throws CMException {
		int retval = -1;
		int[] options = new int[1];

		try {
			retval =
				JavaSccApi.sccHasCommandOptions(
					SccContext.getContext(),
					0,
					command,
					SccContext.getDllName());

			if (retval == JavaSccApi.SCC_I_ADV_SUPPORT && display) {
				options = getAdvancedOptions(cmFrameworkServer, command);
				retval =
					JavaSccApi.sccGetCommandOptions(
						SccContext.getContext(),
						0,
						command,
						options,
						SccContext.getDllName());
			}

		} catch (UnsatisfiedLinkError ule) {
			throw new CMException(DllLinkError(ule));
		} catch (Throwable e) {
			throw new CMException(e.getMessage());
		}

		if (retval == JavaSccApi.SCC_I_ADV_SUPPORT)
			return true;
		return false;
	}
	/**
	 * Names keep the vector's order, so index i of the result matches element i of files; the
	 * status methods rely on this.
	 */
	private String[] getFilenamePtrs(Vector files) {
		String[] filePtrs = new String[files.size()];
		CMUnit unit = null;
		for (int i = 0; i < files.size(); i++) {
			unit = (CMUnit) files.elementAt(i);
			filePtrs[i] = unit.getFullyQualifiedName();
			unit.updateModifiedTime();
		}
		return filePtrs;
	}
	/**
	 * Each name gets an @@ suffix; history passes these instead of the plain names.
	 */
	private String[] getExtendedFilenamePtrs(Vector files) {
		String[] filePtrs = new String[files.size()];
		CMUnit unit = null;
		for (int i = 0; i < files.size(); i++) {
			unit = (CMUnit) files.elementAt(i);
			filePtrs[i] = unit.getFullyQualifiedName() + "@@";
			unit.updateModifiedTime();
		}
		return filePtrs;
	}
	/**
	 * Builds the same semicolon-terminated location list that get puts on the clearviewupdate
	 * command line.
	 */
	private String updateFilenamePtrs(Vector files) {
		String filePtrs = "";
		CMUnit unit = null;
		for (int i = 0; i < files.size(); i++) {
			unit = (CMUnit) files.elementAt(i);
			filePtrs = filePtrs + unit.getResource().getLocation().toString() + ";";
			unit.updateModifiedTime();
		}
		return filePtrs;
	}
	
	/**
	 * Points each toolbar or menu command, looked up by its resource-string name, at the given
	 * addin as receiver.
	 */
	public void updateUICommands(CMOperations addin) {
		
		RSCMService cmService = addin.getAddin();
		cmService.getCommand(ResourceClass.GetResourceString("IDS_ADD_TO_SRC_BTN")).setCommandReceiver(addin);
		cmService.getCommand(ResourceClass.GetResourceString("IDS_CHECKOUT_BTN")).setCommandReceiver(addin);
		cmService.getCommand(ResourceClass.GetResourceString("IDS_CHECKIN_BTN")).setCommandReceiver(addin);
		cmService.getCommand(ResourceClass.GetResourceString("IDS_UNDOCHECKOUT_BTN")).setCommandReceiver(addin);
		cmService.getCommand(ResourceClass.GetResourceString("IDS_UNDO_HIJACK_BTN")).setCommandReceiver(addin);

		cmService.getCommand(ResourceClass.GetResourceString("IDS_GET_BTN")).setCommandReceiver(addin);
		cmService.getCommand(ResourceClass.GetResourceString("IDS_REFRESHSTATUS_BTN")).setCommandReceiver(addin);

		cmService.getCommand(ResourceClass.GetResourceString("IDS_DIFF_BTN")).setCommandReceiver(addin);
		cmService.getCommand(ResourceClass.GetResourceString("IDS_HISTORY_BTN")).setCommandReceiver(addin);
		cmService.getCommand(ResourceClass.GetResourceString("IDS_PROPERTIES_BTN")).setCommandReceiver(addin);
		cmService.getCommand(ResourceClass.GetResourceString("IDS_RUNTOOL_BTN")).setCommandReceiver(addin);
	}

	/**
	 * The sign of the code decides: above 0 logs a warning and returns, SCC_OK returns, and
	 * anything else throws with the decoded text.
	 */
	public void handleError(String operation, int retval) throws CMException {
		if (retval > 0)
			ClearCasePlugin.logWarning(
				new StringBuffer(operation).append(": Warning: ").append(JavaSccApi.errToString(retval)).toString(),
				null);
		else if (retval == JavaSccApi.SCC_OK)
			return;
		else
			throw new CMException(new StringBuffer(operation).append(": Error: ").append(JavaSccApi.errToString(retval)).toString());
	}

	/**
	 * pdwFlags[0] stays 0, so no flags are sent; option set 7 goes with the @@-suffixed names.
	 */
	public void history(Vector files, CMModelSettings cmFrameworkServer) throws CMException {

		int[] pdwFlags = new int[1];
		int[] pOptions = new int[1];
		int retval = -1;
		pOptions = getAdvancedOptions(cmFrameworkServer, 7);
		String[] filePtrs = getExtendedFilenamePtrs(files);

		try {
			retval =
				JavaSccApi.sccHistory(
					SccContext.getContext(),
					0,
					files.size(),
					filePtrs,
					pdwFlags[0],
					pOptions,
					SccContext.getDllName());
		} catch (UnsatisfiedLinkError ule) {
			throw new CMException(DllLinkError(ule));
		} catch (Throwable e) {
			throw new CMException(e.getMessage());
		}

		handleError("SccHistory", retval);
	}

	/**
	 * Only the first unit's properties are shown, and no command options are passed.
	 */
	public void properties(Vector cmUnits, CMModelSettings cmFrameworkServer) throws CMException {

		int retval = -1;
		int[] pOptions = new int[1]; // check options

		String file = new String(((CMUnit) cmUnits.elementAt(0)).getFullyQualifiedName());

		try {
			retval = JavaSccApi.sccProperties(SccContext.getContext(), 0, file, SccContext.getDllName());

		} catch (UnsatisfiedLinkError ule) {
			throw new CMException(DllLinkError(ule));
		} catch (Throwable e) {
			throw new CMException(e.getMessage());
		}

		handleError("SccProperties", retval);
	}

	/**
	 * Hijack detection is on for ordinary status queries; undoHijack turns it off.
	 */
	public void queryStatus(Vector files, CMModelSettings cmFrameworkServer) throws CMException {
		
		this.queryStatusSccHijack(files, cmFrameworkServer, true);
	}

	/**
	 * status is sized at least 1 so a zero-file call still hands the DLL an array; filePtrs is
	 * replaced by the full name list.
	 */
	public void queryStatusSccHijack(Vector files, CMModelSettings cmFrameworkServer, boolean showHijack) throws CMException {
		int retval = -1;
		String[] filePtrs = new String[files.size()>0?files.size():1];
		int[] status = new int[files.size()>0?files.size():1];
		filePtrs = getFilenamePtrs(files);		
		// files are passed to the scc DLL in batches of at most this many
		final int batchSize = 100;

		try {
				if (files.size()>1)
					ClearCasePlugin.logTrace(new StringBuffer("queryStatus: START filecount: ").append(files.size()).append(" batchSize: ").append(batchSize).toString(), null);				
				// Only more than 100 files are split. For 250 files fileIndex runs 0, 100, 200
				// with batch sizes 100, 100 and 50, and each batch's statuses are copied to the
				// same offsets in status.
				if (files.size() > batchSize) {
					// array of filePtrs to provide scc DLL
					String[] tempfilePtrs = new String[batchSize];
 					// The temporary arrays are reused across batches; only the first actualBatch
 					// entries are sent and copied back.
 					int[] tempStatus = new int[batchSize];
					int actualBatch = 0;
					
					for (int fileIndex = 0; fileIndex < files.size(); fileIndex += actualBatch) {
						actualBatch = files.size() - fileIndex;
						if (actualBatch > batchSize)
							actualBatch = batchSize;

						// load file pointer vector into batch array 
						for (int i = 0; i < actualBatch; i++)
							tempfilePtrs[i] = filePtrs[fileIndex + i];

						retval = JavaSccApi.sccQueryinfo(SccContext.getContext(), actualBatch, tempfilePtrs, tempStatus, SccContext.getDllName());
						
						// A negative code throws here, is rewrapped below, and stops the remaining
						// batches, leaving all units' statuses untouched.
						this.handleError("SccQueryinfo", retval);
						
						// write status batch to status array 
						for (int i = 0; i < actualBatch; i++)
							status[fileIndex + i] = tempStatus[i];
					}
				} else {
					// With zero files the DLL is called with a count of 0 and an empty name array.
					retval = JavaSccApi.sccQueryinfo(SccContext.getContext(), files.size(), filePtrs, status, SccContext.getDllName());
					this.handleError("SccQueryinfo", retval);
				}
		} catch (UnsatisfiedLinkError ule) {
			throw new CMException(DllLinkError(ule));
		} catch (Throwable e) {
			throw new CMException(e.getMessage());
		}

		if (files.size()>1)
			ClearCasePlugin.logTrace(new StringBuffer("queryStatus: END filecount: ").append(files.size()).append(" batchSize: ").append(batchSize).toString(), null);				

		CMUnit unit =null;
		for (int i = 0; i < files.size(); i++) {
			unit = (CMUnit)files.elementAt(i);
			
			// Any status other than -1 with bit 2 set counts as checked out (32) before the exact
			// values are tested. A plain 1 becomes 64 only for a writable file when showHijack is
			// on, otherwise 8. 0 gives 16, 2049 gives 64 and -1 gives 2. Any other value leaves the
			// unit's status as it was.
			if (status[i] != -1 && (status[i] & 2) > 0)
				unit.setStatus(ICMConstants.RS_CheckedOut);
			else if (status[i] == 1)
				if (((unit.getResource()) instanceof IFile) && (showHijack==true) && unit.isWritable())
					unit.setStatus(ICMConstants.RS_Hijacked);
				else
					unit.setStatus(ICMConstants.RS_Controlled);
			else if (status[i] == 0)
				unit.setStatus(ICMConstants.RS_NotControlled);
			else if (status[i] == 2049)
				unit.setStatus(ICMConstants.RS_Hijacked);
			else if (status[i] == -1)
				unit.setStatus(ICMConstants.RS_Invalid);
			

		}
	}

	/**
	 * hash maps fully qualified names to listing lines; a unit whose name is missing from it is
	 * marked invalid.
	 */
	public void queryRecursive(Vector files, Hashtable hash, CMModelSettings cmFrameworkServer) throws CMException {
		String[] filePtrs = new String[files.size()>0?files.size():1];
		filePtrs = getFilenamePtrs(files);

		if (files.size()>1)
			ClearCasePlugin.logTrace(new StringBuffer("queryRecursive: ClearCase workbench project filecount: ").append(files.size()).toString(), null);

		CMUnit unit = null;
		for (int i = 0; i < files.size(); i++) {
			unit = (CMUnit) files.elementAt(i);
			String element = filePtrs[i];
			// listing line for this file, keyed by its fully qualified name
			String entry = (String) hash.get(filePtrs[i]);

			// The order of tests decides: a line equal to the bare name is not controlled, and
			// hijacked is tested before CHECKEDOUT, so a line holding both counts as hijacked.
			if (entry == null) {
				ClearCasePlugin.logTrace(new StringBuffer("queryRecursive: Resource Namespace Entry Not found with cleartool ls -recurse <workbench project> element=: ").append(element).toString(), null);
				unit.setStatus(ICMConstants.RS_Invalid);
			} else if (entry.equals(filePtrs[i]))
				unit.setStatus(ICMConstants.RS_NotControlled);
			else if (entry.lastIndexOf("hijacked") != -1)
				unit.setStatus(ICMConstants.RS_Hijacked);
			else if (entry.lastIndexOf("CHECKEDOUT") != -1)
				unit.setStatus(ICMConstants.RS_CheckedOut);
			else if (entry.lastIndexOf("@@") != -1) {
				// A bracket after the last @@ and before the last Rule: marks the element unknown.
				// If Rule: is absent its index is -1, so the test fails and the element counts as
				// controlled.
				int bracket = entry.indexOf("[");
				if (bracket > entry.lastIndexOf("@@") && bracket < entry.lastIndexOf("Rule:")) {
					ClearCasePlugin.logTrace(new StringBuffer("queryRecursive: hijacked/unknown Entry Not found with cleartool ls -recurse <workbench project> element=: ").append(element).toString(), null);
					unit.setStatus(ICMConstants.RS_Unknown);
				} else
					unit.setStatus(ICMConstants.RS_Controlled);
			} else {
				// A line without @@ is treated as a deleted or unknown element.
				ClearCasePlugin.logTrace(new StringBuffer("queryRecursive: Unknown/Deleted Element in Workspace cleartool ls -recurse <workbench project> element=: ").append(element).toString(), null);
				unit.setStatus(ICMConstants.RS_Invalid);
			}
		}
	}

	/**
	 * Uses option set 1, the same set as checkout, with flags 0.
	 */
	public void remove(Vector files, String comment, CMModelSettings cmFrameworkServer) throws CMException {

		int pdwFlags = 0;
		int[] pOptions = new int[1]; // check options
		int retval = -1;
		pOptions = getAdvancedOptions(cmFrameworkServer, 1);

		String[] filePtrs = getFilenamePtrs(files);

		try {
			retval =
				JavaSccApi.sccRemove(
					SccContext.getContext(),
					0,
					files.size(),
					filePtrs,
					comment,
					pdwFlags,
					pOptions,
					SccContext.getDllName());
		} catch (UnsatisfiedLinkError ule) {
			throw new CMException(DllLinkError(ule));
		} catch (Throwable e) {
			throw new CMException(e.getMessage());
		}

		handleError("SccRemove", retval);
	}

	/**
	 * Only the first unit is renamed, from its previous fully qualified name to its current one.
	 */
	public void rename(Vector cmUnits, CMModelSettings cmFrameworkServer) throws CMException {

		int retval = -1;
		String oldName = new String(((CMUnit) cmUnits.elementAt(0)).getFullyQualifiedPreviousName());
		String newName = new String(((CMUnit) cmUnits.elementAt(0)).getFullyQualifiedName());

		try {
			retval =
				JavaSccApi.sccRename(
					SccContext.getContext(),
					0,
					oldName,
					newName,
					SccContext.getDllName());
		} catch (UnsatisfiedLinkError ule) {
			throw new CMException(DllLinkError(ule));
		} catch (Throwable e) {
			throw new CMException(e.getMessage());
		}

		handleError("SccRename", retval);
	}

	/**
	 * No options or flags are sent; the count comes from the name array.
	 */
	public void runTool(Vector files, CMModelSettings cmFrameworkServer) throws CMException {
		int retval = -1;
		String[] filePtrs = getFilenamePtrs(files);

		try {
			retval =
				JavaSccApi.sccRunScc(
					SccContext.getContext(),
					0,
					filePtrs.length,
					filePtrs,
					SccContext.getDllName());
		} catch (UnsatisfiedLinkError ule) {
			throw new CMException(DllLinkError(ule));
		} catch (Throwable e) {
			throw new CMException(e.getMessage());
		}

		handleError("SccRunScc", retval);
	}

	/**
	 * Option set 3 is sent with flags 0.
	 */
	public void uncheckout(Vector files, CMModelSettings cmFrameworkServer) throws CMException {

		int pdwFlags = 0;
		int[] pOptions = new int[1];
		int retval = -1;
		pOptions = getAdvancedOptions(cmFrameworkServer, 3);
		String[] filePtrs = getFilenamePtrs(files);

		
		try {
			retval =
				JavaSccApi.sccUncheckout(
					SccContext.getContext(),
					0,
					files.size(),
					filePtrs,
					pdwFlags,
					pOptions,
					SccContext.getDllName());
		} catch (UnsatisfiedLinkError ule) {
			throw new CMException(DllLinkError(ule));
		} catch (Throwable e) {
			throw new CMException(e.getMessage());
		}

		handleError("SccUnCheckOut", retval);
	}

	/**
	 * Returns an empty string when every unit is controlled, so undoHijack then spawns nothing.
	 */
	private String ReadOnlyFilenamePtrs(Vector files) {
		String filePtrs = "";
		int returnCode = 0;
		IResource resource = null;
		CMUnit unit = null;

		for (int i = 0; i < files.size(); i++) {
			unit = (CMUnit) files.elementAt(i);
			// Checked-in files are only made read only; the others are
			// collected for the update command.
			if (unit.getCMStatus() == ICMConstants.RS_Controlled) {
				resource = unit.getResource();
				returnCode = ClearCaseConnection.setFileReadOnly(resource.getLocation().toOSString());
				// A failure to set read only is logged and the loop goes on with the next unit.
				if (returnCode != 0) {
					ClearCasePlugin.logError(new StringBuffer("The resource ").append(resource.getLocation().toOSString()).append(
						" could not be made read only").toString(), null);
				}
			} else {
				filePtrs = filePtrs + unit.getResource().getLocation().toString() + ";";
				unit.updateModifiedTime();
			}
		}
		return filePtrs;
	}

	/**
	 * With showHijack off, a DLL status of 1 marks the unit controlled, so it is only set read
	 * only, while units with other statuses are passed to clearviewupdate. A failed query is only
	 * traced, and the statuses set before remain in use.
	 */
	public void undoHijack(Vector files, CMModelSettings cmFrameworkServer) {
		try {
			this.queryStatusSccHijack(files,cmFrameworkServer,false);
		} catch (CMException e) {
			ClearCasePlugin.logTrace("undoHijack failed to run queryStatus.",null);
		}
		
			String filePtrs = ReadOnlyFilenamePtrs(files);
			
			String command = null;
			
			// The update is spawned only when at least one unit was collected.
			if ((filePtrs!=null) && (filePtrs!=""))
			{
				IPath path = ClearCasePlugin.getInstallLocation();
				String filePath = path.append("/build.pl").toOSString();
				CMUnit unit = (CMUnit)files.elementAt(0);
				// As in get, the script runs in the directory holding the first unit, cut at its
				// last separator.
				String insideView = unit.getResource().getLocation().toOSString();
				int endSlash = insideView.lastIndexOf(File.separator);
				insideView = insideView.substring(0,endSlash);
				// Unlike get, no -cfl log is requested, so no list of changed files is read back.
				command = ClearCaseConnection.getCCInstallDir() + "/bin/" + "clearviewupdate " + "-pname ";
				command = command+filePtrs;				
				
				String[] cmd = new String[3];
				cmd[0]=filePath;
				cmd[1]=insideView;
				cmd[2]=command;				
				
				Vector spawnOutput = new Vector();
				new Spawner(cmd, null, spawnOutput);
			}
	}
	
}
