/*
 * Runs ClearCase commands for the plugin by starting ClearCase tools, perl scripts and cleartool
 * through Spawner, mostly from the directory returned by ClearCaseConnection.getCCInstallDir().
 * Deliver, merge, rebase and snapshot update share one sequence: build a name from the current
 * time, ask UpdateViewFileReader for a temp path, run the tool with a changed-file-log option
 * pointing there, then read that log into a Vector of changed files and delete it.
 * updateUICommands decides which UI commands are handled by this object, by the CMOperations or by
 * the service itself. Perl script output is shown as an error dialog on the display thread, or
 * logged when no shell is active.
 */
package com.bravoria.resourcemanagement.cmscc;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.CMOperations;
import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmframework.ClearCaseConnection;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmui.ViewSelectionDialog;
import com.bravoria.resourcemanagement.cmutil.Spawner;
import com.bravoria.resourcemanagement.cmutil.UpdateViewFileReader;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.xml.sax.SAXException;

/**
 * This class provides an easy interface for INTEGRATORS who want to create their own ClearCase commands
 */
public class SccClearCaseImplementor extends SccImplementor implements ICMClearCase {
	private static final boolean IsWindows = System.getProperty("os.name").toLowerCase().startsWith("win");

/**
 * Runs build.pl from the plugin install location with the project location and an expanded build
 * command, then reports the script's output. It returns true in every case, including when the
 * script produced error output.
 */
public boolean build(String projectLocation, String projectName) {
	// Get the location of the build perl script
	IPath path = ClearCasePlugin.getInstallLocation();
	final String filePath = path.append ("/build.pl").toOSString();
	// Get the user's prefered build command
	final RSCMService cmService = (RSCMService) ClearCasePlugin.getCMService();
	// The stored choice decides whether a fixed clearmake command or the user's own build string
	// is used.
	Integer choice = (Integer) cmService.getPreference("com.bravoria.resourcemanagement.cmui.BuildCmd", 4);
	String buildCmd;
	// Choice 0 builds a clearmake command on the project's .mak file; 1 through 4 and any other
	// value fall through to the default and take the stored build string as it is.
	switch (choice.intValue()) {
		case 0:
			//command line
			buildCmd = "clearmake -f \"${ProjPath}${ProjName}.mak\"";
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		default:
			buildCmd = (String) cmService.getPreference("com.bravoria.resourcemanagement.cmui.BuildString", 6);
	}
	// Placeholders are expanded and quotes escaped here, before the command is handed to the
	// script as one argument.
	buildCmd = getRealName(buildCmd, projectLocation, projectName);
	
	// Spawn the perl script
	String[] envp = null;
	Vector output = new Vector();

	// The script is started with its path, the project location and the command as separate
	// arguments, and whatever the Spawner collects goes into output.
	new Spawner(new String[] { filePath, projectLocation, buildCmd }, envp, output);

	// Report any output of the script as an error
	if (!output.isEmpty()) {
		String resultF;
		// The message starts with a single space, and each output line is followed by a newline.
		String result = " ";
		
		Enumeration vEnum = output.elements();
		while (vEnum.hasMoreElements()) {
			result += vEnum.nextElement().toString() + "\n";
		}
		// result is reassigned inside the loop, so the anonymous Runnable captures the
		// single-assignment copy resultF instead.
		resultF = result;
		final Shell shell = ClearCasePlugin.getActiveShell();
		// With no active shell there is no dialog parent, so the text goes to the log and the
		// method returns at once.
		if (shell == null) {
			ClearCasePlugin.logError("SccClearCaseImplementor: " + result, null);
			return true;
		}
		// syncExec runs the dialog on the display thread and blocks until the user closes it.
		shell.getDisplay().syncExec(new Runnable() {
			public void run() {
				MessageDialog.openError(shell, ResourceClass.GetResourceString("SccClearCaseImplementor.Error"), resultF);
			}
		});
	}
	return true;
}

/**
 * Replaces the project path and name placeholders in three spellings ($X, %X%, ${X}) and then
 * escapes every double quote. For example, with location /ws/app and name app, clearmake -f
 * "${ProjPath}${ProjName}.mak" becomes clearmake -f "/ws/app/app.mak", and the quotes then become
 * \" so the result reads clearmake -f \"/ws/app/app.mak\".
 */
private String getRealName(String buildCmd, String projectLocation, String projectName) {
	String[] projPath = new String[3];
	projPath[0] = "$ProjPath";
	projPath[1] = "%ProjPath%";
	projPath[2] = "${ProjPath}";

	String[] projName = new String[3];
	projName[0] = "$ProjName";
	projName[1] = "%ProjName%";
	projName[2] = "${ProjName}";
	String projQuote = "\"";
	String slashQuote = "\\\"";
	// Placeholder lengths by form: $ProjPath and $ProjName are 9 characters, the %…% forms 10 and
	// the ${…} forms 11, so the same table serves both placeholder arrays.
	int[]lengthNum = new int[3];
	
	lengthNum[0] = 9;
	lengthNum[1] = 10;
	lengthNum[2] = 11;
	String buildString = buildCmd;
	String buildCommand = "";
	int stringStart = 0;
	
	/***********************************************************************/
	/* Replace each project path variable in the build command with projectLocation followed by a slash */

	for (int i=0; i < 3;i++) {
	// Each match copies the text before it and the replacement into buildCommand, and keeps only
	// the text after the placeholder in buildString; the loop ends when indexOf finds no further
	// match.
	while (stringStart != -1)
	{
		stringStart = buildString.indexOf(projPath[i]);
		if (stringStart != -1) {
			buildCommand = buildCommand.concat( buildString.substring(0, stringStart));
			buildString = buildString.substring(stringStart+lengthNum[i]);
			// A path placeholder is always followed by a slash, so ${ProjPath}${ProjName} yields
			// location/name.
			buildCommand = buildCommand.concat( projectLocation+"/");
		}
	}
	  // stringStart must be reset, or the while loop for the next placeholder form would be
	  // skipped because it still holds -1.
	  stringStart = 0;
	  // Append the rest of the command and continue with the next variable form
	  if (buildCommand != "")
	  {
	  	// The unmatched tail is joined back on, and the rebuilt string becomes the input for the
	  	// next form.
	  	buildCommand = buildCommand.concat(buildString);
	  	buildString = buildCommand;
	  	buildCommand = "";
	  }
	} // end first for

/***********************************************************************************/
// now replace $ProjName with projectName
stringStart = 0;
for (int i=0; i < 3;i++){
while (stringStart != -1){
	stringStart = buildString.indexOf(projName[i]);
	if (stringStart != -1) {
		buildCommand = buildCommand.concat( buildString.substring(0, stringStart));
		buildString = buildString.substring(stringStart + lengthNum[i]);
		// Unlike the path, the project name is inserted without a trailing slash.
		buildCommand = buildCommand.concat( projectName);
	}
}
	stringStart = 0;
  // Append the rest of the command and continue with the next variable form
  if (buildCommand != ""){
  	buildCommand = buildCommand.concat(buildString);
  	buildString = buildCommand;
  	buildCommand = "";
  }
}

// Escape the double quotes in the build command
stringStart = 0;
boolean loop = true;
buildCommand = buildString;
buildString = "";
// Walks the string from left to right, replacing each double quote with backslash-quote; for
// example, a"b becomes a\"b.
while (loop){
	stringStart = buildCommand.indexOf(projQuote);
	if (stringStart == -1 ){
		buildString = buildString.concat(buildCommand);
		loop = false;
	} else {
		buildString = buildString.concat( buildCommand.substring(0, stringStart));
		buildString = buildString.concat( slashQuote);
		buildCommand = buildCommand.substring(stringStart + 1);
	}
}
	
	return buildString;
}


/**
 * Asks whether to join a UCM project and launches either the join project tool
 * or the view creation tool.
 */
public boolean createView() {
	// Display.getCurrent() returns null off the UI thread, so this method has to be called on that
	// thread.
	boolean startUCMview = MessageDialog.openQuestion(
		Display.getCurrent().getActiveShell(),
    	ResourceClass.GetResourceString("CreateUCMView.Title"),
    	ResourceClass.GetResourceString("CreateUCMView.Msg") );

	if (startUCMview) {
		// A yes answer starts the join project tool; a no answer opens the view creation GUI.
		new Spawner(ClearCaseConnection.getCCInstallDir() + "/bin/" + "clearjoinproj");
	} else {
		new Spawner(ClearCaseConnection.getCCInstallDir() + "/bin/" + "cleargui mkview");
	}
	return true;
}

/**
 * Accept work into an integration stream.
 *
 * This command comes in response to the <B>Deliver</B> action selected from
 * the <I>CM</I> pulldown.
 *
 */
public Vector deliverStream(CMUnit cmUnit)
        throws com.bravoria.resourcemanagement.cmframework.CMException {
	String command = null;

	// The time text is made into a file name: the first loop removes spaces and the second turns
	// each colon into a dash, so a time of 12:34:56 becomes 12-34-56. The result is then prefixed
	// with deliver-.
	String datetimeStamp = new java.util.Date().toString().trim();
	String updateViewLog = null;
	DataInputStream is;
	UpdateViewFileReader uvfr;
	File ssvuCFL;
	Vector updateViewSet = new Vector();

	// create unique name for changed file log file
	while (datetimeStamp.indexOf(" ") != -1)
		datetimeStamp = datetimeStamp.substring(0,datetimeStamp.lastIndexOf(" "))
						+ datetimeStamp.substring(datetimeStamp.lastIndexOf(" ")+1);
	while (datetimeStamp.indexOf(":") != -1)
		datetimeStamp = datetimeStamp.substring(0,datetimeStamp.lastIndexOf(":"))
						+ "-" + datetimeStamp.substring(datetimeStamp.lastIndexOf(":")+1); 
	datetimeStamp = "deliver-" + datetimeStamp;
	
	// Without a unit, the merge manager's deliver dialog is started with no changed-file log, and
	// an empty Vector is returned.
	if (cmUnit != null) {
		uvfr = new UpdateViewFileReader(datetimeStamp);
		String updateViewRoot = uvfr.fileutl_get_tempdir();
		// The changed-file log is requested only when the ClearCase patch level check passes and a
		// temp path is available; otherwise a plain deliver runs and nothing is read back.
		if ((ClearCaseConnection.ccPatch2002GorLater()) && updateViewRoot != null)  {
			new Spawner(ClearCaseConnection.getCCInstallDir() + "/bin/" + 
				"clearmrgman -deliver -cfl " + "\"" + updateViewRoot + "\"", null, true);

			// read the names of the changed files
			try {		
				// A new reader built from the same stamp is asked for the log path again, and that
				// path is then opened.
				uvfr = new UpdateViewFileReader(datetimeStamp);
				updateViewLog = uvfr.fileutl_get_tempdir();
				ssvuCFL = null;

				if (updateViewLog != null)
					ssvuCFL = new File(updateViewLog);
					
				// A missing log is logged, not thrown, so the caller then gets the empty Vector.
				if (updateViewLog != null && ssvuCFL != null && ssvuCFL.exists()) {
					is = new DataInputStream(new FileInputStream(updateViewLog));

					updateViewSet = uvfr.readUpdateViewLog(is);					
					
					// The log is removed after it has been parsed; if the delete fails, only a log
					// entry results.
					if (uvfr.deleteUpdateViewLog(updateViewLog) == false)
						ClearCasePlugin.logError(" Changed File Log Not Deleted from Snapshot View Root", null);
					else
						ClearCasePlugin.logTrace("Deliver Changed File Log Deleted: " + updateViewLog, null);
				} else 
					ClearCasePlugin.logError("Deliver Changed File Log Not Found in Temp Dir: " + updateViewLog, null);

			} catch (IOException exp) {
				ClearCasePlugin.logError("Deliver Changed log file could not be read:" + exp.getMessage(), exp);
				// Read and XML parse failures are both logged and then rethrown as CMException
				// with the same message.
				throw new com.bravoria.resourcemanagement.cmframework.CMException(exp.getMessage());
				
			} catch (SAXException exp) {
				ClearCasePlugin.logError("Deliver Changed Log file has XML formatting errors:" + exp.getMessage(), exp);
				throw new com.bravoria.resourcemanagement.cmframework.CMException(exp.getMessage());
			}
		} else {
			new Spawner(ClearCaseConnection.getCCInstallDir() + "/bin/" + "clearmrgman -deliver");
		}
	} else {
			new Spawner(ClearCaseConnection.getCCInstallDir() + "/bin/" +
					"clearmrgman -deliver");
	}					
    // Contains the changed files parsed from the log, or is empty when no log was read.
    return updateViewSet;
}

/**
 * Runs edcs.pl on the project path and shows any output as an error. A null path produces an error
 * message instead. The method returns true on every path.
 */
public boolean editViewProperties(String projectPath) {
	String command = null;
    
    	// A null path produces an error dialog, or a log entry when no shell is active, and no
    	// script is run.
    	if (projectPath == null) {
	// projectPath was not specified
	final Shell shell = ClearCasePlugin.getActiveShell();
	if (shell == null) {
		ClearCasePlugin.logError("SccClearCaseImplementor: " + ResourceClass.GetResourceString("SccClearCaseImplementor.No_Project_Path"), null);
		return true;
	}
	shell.getDisplay().syncExec(new Runnable() {
		public void run() {
		MessageDialog.openError(shell, ResourceClass.GetResourceString("SccClearCaseImplementor.Error"), ResourceClass.GetResourceString("SccClearCaseImplementor.No_Project_Path"));
		}
	});
    	} else {

		IPath path = ClearCasePlugin.getInstallLocation();
		String plScript = path.toOSString() + "/edcs.pl";
		
		// Spawn the perl script
    		Vector output = new Vector();
		String[] envp = null;

		// The script path and the project path are passed as separate arguments, so a path
		// containing spaces stays a single argument.
		new Spawner(new String[] { plScript, projectPath}, envp, output);

		// Report any output of the script as an error
		if (!output.isEmpty()) {
			String resultF;
			String result = " ";
			
			Enumeration vEnum = output.elements();
			while (vEnum.hasMoreElements()) {
				result += vEnum.nextElement().toString() + "\n";
			}
			resultF = result;
			final Shell shell = ClearCasePlugin.getActiveShell();
			if (shell == null) {
				ClearCasePlugin.logError("SccClearCaseImplementor: " + result, null);
				return true;
			}
			shell.getDisplay().syncExec(new Runnable() {
				public void run() {
					MessageDialog.openError(shell, ResourceClass.GetResourceString("SccClearCaseImplementor.Error"), resultF);
				}
			});
        	}
    	}
    
    return true;
}
    
    
/**
 * Starts the ClearCase find checkouts tool on the folder, or on the current view when none is
 * given.
 *
 * @param	localFolderPath	java.lang.String	The current LOCAL file folder path obtained from the
 *  tree.
 */
public boolean findCheckOuts(String localFolderPath) {
	new Spawner(ClearCaseConnection.getCCInstallDir() + "/bin/" + "clearfindco"
		+ (localFolderPath != null ? " " + localFolderPath : ""));
	return true;
}

/**
 * Launches the merge manager, passing the project path when one is given.
 */
public boolean finishPrivateBranch(String projectPath){
    String command = null;

	// Both branches start the merge manager from an argument array, adding the project path as its
	// own argument when one is given.
	if (projectPath == null) {
		String[] envp = null;
		new Spawner(new String[] { ClearCaseConnection.getCCInstallDir() + "/bin/" + "clearmrgman"}, envp, false);
	} else {
		String[] envp = null;
		new Spawner(new String[] { ClearCaseConnection.getCCInstallDir() + "/bin/" + "clearmrgman", projectPath}, envp, false);
	}
	
    return true;
}

/**
 * Parses the activity list returned for the VOB tag, one activity per line in the form
 * label,title, into a map from title to label. For example, the line act1,Fix login maps "Fix
 * login" to "act1". The result is null when no activities come back or the text is empty.
 */
public Hashtable getListOfActivities(String vobTag){
	Hashtable result = null;
	String activities = null;
	
	activities = ClearCaseConnection.calGetActivities(vobTag);

	if (activities != null && !activities.equals("")) {
		result = new Hashtable();
		StringTokenizer stm = new StringTokenizer(activities,"\n");
		while(stm.hasMoreTokens()) {
			String activityDetails = stm.nextToken().trim();
			// The split is at the first comma, so a title may itself contain commas; a line with
			// no comma is skipped.
			int i = activityDetails.indexOf(',');
			if (i != -1) {
				String activityLabel = activityDetails.substring(0,i);
				String activityTitle = activityDetails.substring(i+1);
				// Keyed by title, so when two lines share a title, the later label replaces the
				// earlier one.
				result.put(activityTitle,activityLabel);
			}
		}
	}
	return result;
}

 /**
 * Assigns the receiver of each command associated with the UI actions.
 */
    public void updateUICommands(CMOperations operations) {
        // Each command looked up from a localized button id gets a receiver.
        RSCMService cmService = operations.getAddin();

        // File-level actions such as add, check out, check in, get and refresh go to the
        // CMOperations.
        cmService.getCommand(ResourceClass.GetResourceString("IDS_ADD_TO_SRC_BTN")).setCommandReceiver(operations);
        cmService.getCommand(ResourceClass.GetResourceString("IDS_CHECKOUT_BTN")).setCommandReceiver(operations);
        cmService.getCommand(ResourceClass.GetResourceString("IDS_CHECKIN_BTN")).setCommandReceiver(operations);
        cmService.getCommand(ResourceClass.GetResourceString("IDS_UNDOCHECKOUT_BTN")).setCommandReceiver(operations);
        cmService.getCommand(ResourceClass.GetResourceString("IDS_GET_BTN")).setCommandReceiver(operations);
        cmService.getCommand(ResourceClass.GetResourceString("IDS_REFRESHSTATUS_BTN")).setCommandReceiver(operations);

        // Hijack and connect are handled by the service object itself.
        cmService.getCommand(ResourceClass.GetResourceString("IDS_HIJACK_BTN")).setCommandReceiver(cmService);			
        cmService.getCommand(ResourceClass.GetResourceString("IDS_UNDO_HIJACK_BTN")).setCommandReceiver(operations);		
        cmService.getCommand(ResourceClass.GetResourceString("IDS_CONNECT_TO_SRC_BTN")).setCommandReceiver(cmService);
		
        cmService.getCommand(ResourceClass.GetResourceString("IDS_DIFF_BTN")).setCommandReceiver(operations);
        // Version tree, activity, view, stream, VOB, merge, build and help commands are routed to
        // this object's own methods.
        cmService.getCommand(ResourceClass.GetResourceString("IDS_VERSIONTREE_BTN")).setCommandReceiver(this);
        cmService.getCommand(ResourceClass.GetResourceString("IDS_HISTORY_BTN")).setCommandReceiver(operations);

        cmService.getCommand(ResourceClass.GetResourceString("IDS_PROPERTIES_BTN")).setCommandReceiver(operations);
        
        cmService.getCommand(ResourceClass.GetResourceString("IDS_RUNTOOL_BTN")).setCommandReceiver(operations);
        cmService.getCommand(ResourceClass.GetResourceString("IDS_SET_ACTIVITY_BTN")).setCommandReceiver(this);
        cmService.getCommand(ResourceClass.GetResourceString("IDS_FINDCO_BTN")).setCommandReceiver(this);
        cmService.getCommand(ResourceClass.GetResourceString("IDS_CREATEVIEW_BTN")).setCommandReceiver(this);
        cmService.getCommand(ResourceClass.GetResourceString("IDS_EDITVIEWPROPS_BTN")).setCommandReceiver(this);
        cmService.getCommand(ResourceClass.GetResourceString("IDS_UPDATEVIEW_BTN")).setCommandReceiver(this);
        cmService.getCommand(ResourceClass.GetResourceString("IDS_DELIVER_BTN")).setCommandReceiver(this);
        cmService.getCommand(ResourceClass.GetResourceString("IDS_REBASE_BTN")).setCommandReceiver(this);
        cmService.getCommand(ResourceClass.GetResourceString("IDS_STARTVIEW_BTN")).setCommandReceiver(this);
        cmService.getCommand(ResourceClass.GetResourceString("IDS_SCAN_BTN")).setCommandReceiver(this);
        cmService.getCommand(ResourceClass.GetResourceString("IDS_STOPVIEW_BTN")).setCommandReceiver(this);
        cmService.getCommand(ResourceClass.GetResourceString("IDS_MOUNTVOB_BTN")).setCommandReceiver(this);
        cmService.getCommand(ResourceClass.GetResourceString("IDS_UNMOUNTVOB_BTN")).setCommandReceiver(this);
        cmService.getCommand(ResourceClass.GetResourceString("IDS_MERGEMGR_BTN")).setCommandReceiver(this);
        cmService.getCommand(ResourceClass.GetResourceString("IDS_BUILD_BTN")).setCommandReceiver(this);
        cmService.getCommand(ResourceClass.GetResourceString("IDS_HELP_BTN")).setCommandReceiver(this);
        
    }
	

/**
 * Builds "tag,type,kind" from the view info for the path. type is SNAPSHOT or DYNAMIC, and kind is
 * UCM or NONUCM. For example, info containing "Tag: myview" and "attributes: snapshot,ucm" gives
 * "myview,SNAPSHOT,UCM". Every field stays NONE when there is no info or no Tag: entry, which is
 * why rebaseStream tests the result for NONE.
 */
public String getViewProperties(String pathName) {
	String viewTag = "NONE";   
	String viewType = "NONE";  
	String vobType = "NONE";   
	String viewInfo = ClearCaseConnection.calGetViewInfo(pathName);
	int i,j,k,m;

	if (viewInfo != null) 		{
		// The last "Tag: " entry is used, and the tag starts 5 characters later, just past the
		// label.
		i = viewInfo.lastIndexOf("Tag: "); 
		if (i != -1) 		{
			String aftag = viewInfo.substring(i + 5);
			k = aftag.indexOf("\n");
			// The tag runs up to the newline, or up to the first space found before it.
			m = aftag.substring(0, k - 1).indexOf(" "); 
			// The tag ends at the first space, if there is one
					if (m != -1)
						k = m;
			viewTag = aftag.substring(0, k);
			j = viewInfo.lastIndexOf("attributes: ");
			// Info without an attributes line is treated as a dynamic, non-UCM view.
			if (j == -1)
			{ 
				viewType = "DYNAMIC";
				vobType = "NONUCM";
			} else {
				// 12 is the length of "attributes: ". Everything after it is searched, so a
				// snapshot or ucm mark anywhere after that label counts.
				String avattr = viewInfo.substring(j + 12);
				if (avattr.indexOf("snapshot") == -1)
					viewType =  "DYNAMIC";
				else
					viewType = "SNAPSHOT";
				if (avattr.indexOf("ucm") == -1)
					vobType = "NONUCM";
				else
					vobType = "UCM";
					
			}
		}
	}
	return viewTag + "," + viewType  + "," + vobType;
}
	
public boolean help() {
	String installDir = ClearCaseConnection.getCCInstallDir();
	String helpLoc = "/doc";
	String helpName = "index.htm";
	
	// launch the clearcase help
	String helpDir = installDir + helpLoc;
	File helpFile = new File(helpDir + "/" + helpName);
	// If the HTML index exists under the install doc folder, it is opened through display_url.sh;
	// otherwise the hyperhelp viewer is started on the help file.
	if (helpFile.exists()) {
		new Spawner(ClearCaseConnection.getCCInstallDir() + "/etc/display_url.sh " + ClearCaseConnection.getCCInstallDir() + "/doc/index.htm");
	} else {
		new Spawner(ClearCaseConnection.getCCInstallDir() + "/bin/hyperhelp " + ClearCaseConnection.getCCInstallDir() + "/doc/hlp/cc_main.hlp");
	}
	
	return true;
}
	

/** launchMergeManager: Launch ClearCase Merge Manager**/
public Vector launchMergeManager(CMUnit cmUnit)
    throws com.bravoria.resourcemanagement.cmframework.CMException {
	String command = null;
	
	// Follows the same sequence as deliverStream, but the log name is prefixed with merge- and the
	// merge manager runs without the deliver option.
	String datetimeStamp = new java.util.Date().toString().trim();
	String updateViewLog = null;
	DataInputStream is;
	UpdateViewFileReader uvfr;
	File ssvuCFL;
	Vector updateViewSet = new Vector();

	// create unique name for changed file log file
	while (datetimeStamp.indexOf(" ") != -1)
		datetimeStamp = datetimeStamp.substring(0,datetimeStamp.lastIndexOf(" "))
						+ datetimeStamp.substring(datetimeStamp.lastIndexOf(" ")+1);
	while (datetimeStamp.indexOf(":") != -1)
		datetimeStamp = datetimeStamp.substring(0,datetimeStamp.lastIndexOf(":"))
						+ "-" + datetimeStamp.substring(datetimeStamp.lastIndexOf(":")+1); 
	datetimeStamp = "merge-" + datetimeStamp;
	
	// Without a unit, or when the patch level or temp path is missing, the plain merge manager is
	// started and an empty Vector is returned.
	if (cmUnit != null) {
		uvfr = new UpdateViewFileReader(datetimeStamp);
		String updateViewRoot = uvfr.fileutl_get_tempdir();
		
		if ((ClearCaseConnection.ccPatch2002GorLater()) && updateViewRoot != null){
			new Spawner(ClearCaseConnection.getCCInstallDir() + "/bin/" + 
				"clearmrgman -cfl " + "\"" + updateViewRoot + "\"", null, true);
			
			// read the names of the changed files
			try {		
				uvfr = new UpdateViewFileReader(datetimeStamp);
				updateViewLog = uvfr.fileutl_get_tempdir();
				ssvuCFL = null;

				if (updateViewLog != null)
					ssvuCFL = new File(updateViewLog);
					
				if (updateViewLog != null && ssvuCFL != null && ssvuCFL.exists()) {
					is = new DataInputStream(new FileInputStream(updateViewLog));

					updateViewSet = uvfr.readUpdateViewLog(is);					
					
					if (uvfr.deleteUpdateViewLog(updateViewLog) == false)
						ClearCasePlugin.logError(" Changed File Log Not Deleted from Snapshot View Root", null);
					else
						ClearCasePlugin.logTrace("Merge Changed File Log Deleted: " + updateViewLog, null);
				} else 
					ClearCasePlugin.logError("Merge Changed File Log Not Found in ClearCase Snapshot View Root: " + updateViewLog, null);

			} catch (IOException exp) {
				ClearCasePlugin.logError("Merge log file could not be read:" + exp.getMessage(), exp);
				throw new com.bravoria.resourcemanagement.cmframework.CMException(exp.getMessage());
				
			} catch (SAXException exp) {
				ClearCasePlugin.logError("Merge Log file has XML formatting errors:" + exp.getMessage(), exp);
				throw new com.bravoria.resourcemanagement.cmframework.CMException(exp.getMessage());
			}
		} else {
			new Spawner(ClearCaseConnection.getCCInstallDir() + "/bin/" + "clearmrgman");
		}
	} else {
		new Spawner(ClearCaseConnection.getCCInstallDir() + "/bin/" + "clearmrgman");
	}
	return updateViewSet;
}
	
public static void main(String[] args) {
	new SccClearCaseImplementor();
}
	
/**
 * Rebases the stream of the unit's view and returns the files listed in the changed-file log.
 * Without a unit, or below the required patch level, the plain rebase dialog is started and an
 * empty Vector is returned.
 */
public Vector rebaseStream(CMUnit cmUnit)
    throws com.bravoria.resourcemanagement.cmframework.CMException {

	String datetimeStamp = new java.util.Date().toString().trim();
	String updateViewLog = null;
	DataInputStream is;
	UpdateViewFileReader uvfr;
	File ssvuCFL;
	Vector updateViewSet = new Vector();

	// create unique name for changed file log file
	while (datetimeStamp.indexOf(" ") != -1)
		datetimeStamp = datetimeStamp.substring(0,datetimeStamp.lastIndexOf(" "))
						+ datetimeStamp.substring(datetimeStamp.lastIndexOf(" ")+1);
	while (datetimeStamp.indexOf(":") != -1)
		datetimeStamp = datetimeStamp.substring(0,datetimeStamp.lastIndexOf(":"))
						+ "-" + datetimeStamp.substring(datetimeStamp.lastIndexOf(":")+1); 
	datetimeStamp = "rebase-" + datetimeStamp;
	
	String command = null;
	String path = new String();

	if ((ClearCaseConnection.ccPatch2002GorLater()) && (cmUnit != null))  {
		RSCMService cmService = (RSCMService)ClearCasePlugin.getCMService();
		String viewTag = (String)cmUnit.getProperty(RSCMService.VIEW_TAG);
		IProject proj = cmUnit.getProject();
		path = proj.getLocation().toOSString();
		File dir = new File(path);
		String prop = getViewProperties (path);
		// A stream is passed only when the project folder exists, the unit has a view tag, and
		// getViewProperties reports a known UCM view, that is, neither NONE nor NONUCM appears.
		if ((dir.exists()) && (viewTag != null) && (prop.lastIndexOf("NONE") == -1) && (prop.indexOf("NONUCM") == -1)) {
			String stream = ClearCaseConnection.calGetStream(viewTag);
			uvfr = new UpdateViewFileReader(datetimeStamp);
			String updateViewRoot = uvfr.fileutl_get_tempdir();
			// A stream name longer than one character runs clearmrgman.exe by name with -cha in
			// the project folder. Otherwise the install-dir tool is run with -cfl, and the stream
			// text is still passed.
			if (stream.length() > 1) {
				// The patch level was already confirmed on entry, so the branches without a log
				// are taken only when no temp path was returned; those return immediately with an
				// empty Vector.
				if ((ClearCaseConnection.ccPatch2002GorLater()) && updateViewRoot != null)  {
					new Spawner("clearmrgman.exe -rebase -stream " + stream + " -cha " + "\"" + updateViewRoot + "\"", null, dir, true);
				} else {
					new Spawner("clearmrgman.exe -rebase -stream " + stream, null, dir, true);
					return updateViewSet;
				}    			
			} else {
				if ((ClearCaseConnection.ccPatch2002GorLater()) && updateViewRoot != null)  {
						new Spawner(ClearCaseConnection.getCCInstallDir()
							+ "/bin/" + "clearmrgman -rebase -stream " + stream + " -cfl " + "\"" + updateViewRoot + "\"",
							null, dir, true);
				} else {
					new Spawner(ClearCaseConnection.getCCInstallDir()
						+ "/bin/" + "clearmrgman -rebase -stream " + stream ,
						null, dir);
					return updateViewSet;
				}
			}  
		} else {
			// When the view checks fail, the rebase runs without a stream but still writes a
			// changed-file log when a temp path exists.
			uvfr = new UpdateViewFileReader(datetimeStamp);
			String updateViewRoot = uvfr.fileutl_get_tempdir();
			if ((ClearCaseConnection.ccPatch2002GorLater()) && updateViewRoot != null)  {
					new Spawner(ClearCaseConnection.getCCInstallDir()
					+ "/bin/" + "clearmrgman -rebase -cfl " + "\"" + updateViewRoot + "\"",null,true);
			} else {
				new Spawner(ClearCaseConnection.getCCInstallDir()
					+ "/bin/" + "clearmrgman -rebase");
				return updateViewSet;
			}
		}  
		
		// read the names of the changed files
		try {		
			// Reached only after a run that was given a log path, and reads the log the same way
			// deliverStream does.
			uvfr = new UpdateViewFileReader(datetimeStamp);
			updateViewLog = uvfr.fileutl_get_tempdir();
			ssvuCFL = null;

			if (updateViewLog != null)
				ssvuCFL = new File(updateViewLog);
				
			if (updateViewLog != null && ssvuCFL != null && ssvuCFL.exists()) {
				is = new DataInputStream(new FileInputStream(updateViewLog));

				updateViewSet = uvfr.readUpdateViewLog(is);					
				
				if (uvfr.deleteUpdateViewLog(updateViewLog) == false)
					ClearCasePlugin.logError("Rebase Changed File Log Not Deleted from Snapshot View Root",null);
				else
					ClearCasePlugin.logTrace("Rebase Changed File Log Deleted: " + updateViewLog, null);
			} else 
				ClearCasePlugin.logError("Rebase Changed File Log Not Found in Temp Dir: " + updateViewLog,null);
		} catch (IOException exp) {
			ClearCasePlugin.logError("Rebase Changed Log file could not be read:" + exp.getMessage(), exp);
			throw new com.bravoria.resourcemanagement.cmframework.CMException(exp.getMessage());
			
		} catch (SAXException exp) {
			ClearCasePlugin.logError("Rebase Changed Log file has XML formatting errors:" + exp.getMessage(), exp);
			throw new com.bravoria.resourcemanagement.cmframework.CMException(exp.getMessage());
		}
	
	} else {
		new Spawner(ClearCaseConnection.getCCInstallDir() + "/bin/" + "clearmrgman -rebase");
	}					
    return updateViewSet;
}
	
/** runProjectExplorer: Start up ClearCase project explorer **/
public boolean runProjectExplorer() {
	new Spawner(ClearCaseConnection.getCCInstallDir() + "/bin/" + "clearprojexp");
	return false;
}

/** joinProj: Start up ClearCase join project tool **/
public boolean joinProj() {
	new Spawner(ClearCaseConnection.getCCInstallDir() + "/bin/" + "clearjoinproj");
	return true;
}

/**
 * Hands the project path and activity label straight to ClearCaseConnection.
 */
public void setDefaultActivity(String projectPath, String activityLabel){
	ClearCaseConnection.calSetActivity(projectPath, activityLabel);   
}

/**
 * No action; reports success.
 */
public boolean setUpPrivateBranch(String activity)
{
    return true;
}

/**
 * The view and VOB methods let the user pick a view or VOB tag and run the cleartool command on it.
 */
public boolean startView() {
	// Starts the chosen view by tag, and stopView ends one; mountVob and unmountVob run mount and
	// umount on the chosen VOB tag.
	return runOnPickedTag(ClearCaseConnection.calGetViewTags(), "IDS_STARTVIEW_BTN", "startview");
}
public boolean stopView() {
	return runOnPickedTag(ClearCaseConnection.calGetViewTags(), "IDS_STOPVIEW_BTN", "endview");
}
public boolean mountVob() {
	return runOnPickedTag(ClearCaseConnection.calGetVobTags(), "IDS_MOUNTVOB_BTN", "mount");
}
public boolean unmountVob() {
	return runOnPickedTag(ClearCaseConnection.calGetVobTags(), "IDS_UNMOUNTVOB_BTN", "umount");
}

/**
 * Shows the tags (one a line) in a ViewSelectionDialog and runs cleartool's subcommand on the one
 * picked; true when cleartool reported success.
 */
private boolean runOnPickedTag(String tags, String titleKey, String subcommand) {
	// tags is split on newlines, so an empty string yields an empty dialog list.
	StringTokenizer tokens = new StringTokenizer(tags, "\n");
	String[] entries = new String[tokens.countTokens()];
	// An entry is a status character, a space, the tag, a tab and the (unknown) storage path.
	for (int i = 0; i < entries.length; i++)
		entries[i] = "  " + tokens.nextToken().trim() + "\t";
	ViewSelectionDialog dialog = new ViewSelectionDialog(Display.getCurrent().getActiveShell(),
		entries, 0, ResourceClass.GetResourceString(titleKey), false);
	dialog.open();
	// A null selection means the dialog was cancelled; then nothing runs and the result is false.
	if (dialog.getView() == null)
		return false;
	Vector lines = new Vector();
	// The selected tag is passed as its own argument, after trimming the padding added to each
	// entry.
	new Spawner(new String[] { ClearCaseConnection.getCCInstallDir() + "/bin/" + "cleartool",
		subcommand, dialog.getView().trim() }, null, lines);
	// Any line collected from cleartool counts as success; no output at all gives false.
	return !lines.isEmpty();
}


/** updateSnapshotView: Start up ClearCase Snapshot view update **/
public Vector updateSnapshotView(String projectPath) throws com.bravoria.resourcemanagement.cmframework.CMException {

	String  command = null;
	// The log name is built as in deliverStream, with the prefix updateview-.
	String datetimeStamp = new java.util.Date().toString().trim();
	String updateViewLog = null;
	DataInputStream is;
	UpdateViewFileReader uvfr;
	File ssvuCFL;
	Vector updateViewSet = new Vector();

	// unique name for changed file log file
	while (datetimeStamp.indexOf(" ") != -1)
		datetimeStamp = datetimeStamp.substring(0,datetimeStamp.lastIndexOf(" "))
						+ datetimeStamp.substring(datetimeStamp.lastIndexOf(" ")+1);
	while (datetimeStamp.indexOf(":") != -1)
		datetimeStamp = datetimeStamp.substring(0,datetimeStamp.lastIndexOf(":"))
						+ "-" + datetimeStamp.substring(datetimeStamp.lastIndexOf(":")+1); 
	datetimeStamp = "updateview-" + datetimeStamp;

	try {
		uvfr = new UpdateViewFileReader(datetimeStamp);
		String tempRoot = uvfr.fileutl_get_tempdir();
		String[] envp = null;
		// Without a project path, clearviewupdate gets only the -cfl log path; with one, the path
		// is added after -ws.
		if (projectPath == null) {
			// projectPath not specified
			new Spawner(new String[] { ClearCaseConnection.getCCInstallDir()
				+ "/bin/" + "clearviewupdate", "-cfl", tempRoot}, envp, true);
		} else {
			new Spawner(new String[] { ClearCaseConnection.getCCInstallDir()
				+ "/bin/" + "clearviewupdate", "-cfl", tempRoot, "-ws", projectPath}, envp, true);		
		}
	} catch (Exception e) {
		ClearCasePlugin.logError("updateSnapshotView: " + "clearviewupdate exception: " + command, null);
		throw new com.bravoria.resourcemanagement.cmframework.CMException(e.getMessage());
	}

	try {		
		// The log is located, parsed and deleted as in deliverStream. A missing log is only
		// logged, so an update that wrote nothing returns an empty Vector.
		uvfr = new UpdateViewFileReader(datetimeStamp);
		updateViewLog = uvfr.fileutl_get_tempdir();
			ssvuCFL = null;

			if (updateViewLog != null)
				ssvuCFL = new File(updateViewLog);
				
			if (updateViewLog != null && ssvuCFL != null && ssvuCFL.exists()) {
				is = new DataInputStream(new FileInputStream(updateViewLog));

				updateViewSet = uvfr.readUpdateViewLog(is);					
				
					if (uvfr.deleteUpdateViewLog(updateViewLog) == false)
						ClearCasePlugin.logError("Update View Changed File Log Not Deleted: " + updateViewLog, null);
					else
						ClearCasePlugin.logTrace("Update View Changed File Log Deleted: " + updateViewLog, null);
			} else 
				ClearCasePlugin.logError("Update View Changed File Log Not Found in Temp Dir: " + updateViewLog, null);
	
	} catch (IOException exp) {
		ClearCasePlugin.logError("Update View log file could not be read:" + exp.getMessage(), exp);
		throw new com.bravoria.resourcemanagement.cmframework.CMException(exp.getMessage());
		
	} catch (SAXException exp) {
		ClearCasePlugin.logError("Update View Log file has XML formatting errors:" + exp.getMessage(), exp);
		throw new com.bravoria.resourcemanagement.cmframework.CMException(exp.getMessage());
	
	}							

	//this returns the list of filenames updated in the updateSnapshotView series
	return updateViewSet;
   
}
	

/**
 * Start the <B>Version Tree</B> tool.
 *
 * This command comes in response to the <B>Version
 * Tree</B> action selected from
 * the <I>CM</I> locale pulldown.
 */
public boolean versionTree(String filename){
	String command = null;
	String[] envp = null;

	// Without a file name, cleartool lsvtree -g runs with no pathname argument; otherwise the name
	// is passed as a separate argument.
	if (filename == null) {
		new Spawner(new String[] { ClearCaseConnection.getCCInstallDir() + "/bin/" + "cleartool", "lsvtree", "-g"}, envp, false);

	} else {	
		new Spawner(new String[] { ClearCaseConnection.getCCInstallDir() + "/bin/" + "cleartool", "lsvtree", "-g", filename}, envp, false);
	}
	
	return true;
}

/**
 * The fully qualified class name serves as this implementor's id.
 */
public String getId()
{
    return "com.bravoria.resourcemanagement.cmscc.SccClearCaseImplementor";
}

    public void notifyContentChange(Vector unitList) {
        // Do nothing
    }
}
