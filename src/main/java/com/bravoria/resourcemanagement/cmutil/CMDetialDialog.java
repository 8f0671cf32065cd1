/*
 * Builds an Eclipse error dialog whose details section lists the plugin's provider, name, ID and
 * version, followed by any statuses the caller passes in, all wrapped in one MultiStatus under the
 * message. The shorter overloads fill in defaults and all funnel into the seven-argument
 * detailDialog. The defaults are: title reused as error text, no extra statuses, ERROR severity,
 * and not run through syncExec. With aSYNC set, the dialog is opened through the shell's display
 * and its result comes back through the shared static syncReturn. Without a parent shell, the
 * message is only logged.
 */
package com.bravoria.resourcemanagement.cmutil;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmservices.ICMStatus;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;

public class CMDetialDialog 
{
    /**
     * Shared by every call; it starts at -1 and afterwards holds the result of the last dialog
     * opened through syncExec. It is also what gets returned when no parent shell is given.
     */
    private static int syncReturn = -1;
    static public int detailDialog(Shell parentShell, String dialogTitle, String message, int severityCode)
    {
        // The title is passed twice, so it serves both as the dialog title and as the error text
        // shown above the message.
        return detailDialog(parentShell, dialogTitle, dialogTitle, message, null, severityCode, false);
    }
 
    static public int detailErrorDialog(Shell parentShell, String dialogTitle, String message)
    {
    	return detailDialog(parentShell, dialogTitle, dialogTitle, message, null, IStatus.ERROR, false);
    }
    
    static public int detailErrorDialog(Shell parentShell, String dialogTitle, String message, boolean aSYNC)
    {
    	return detailDialog(parentShell, dialogTitle, dialogTitle, message, null, IStatus.ERROR, aSYNC);
    }
    
    static public int detailDialog(Shell parentShell, String dialogTitle, String error, String message, IStatus [] status, int severityCode)
    {
    	return detailDialog(parentShell, dialogTitle, error, message, status, severityCode, false);
    }
    
    static public int detailDialog(final Shell parentShell, final String dialogTitle, 
    		final String error, String message, IStatus [] status, int severityCode, boolean aSYNC)
    {

        final String uid = ClearCasePlugin.getPluginDescriptor().getUniqueIdentifier();
        IStatus [] multiStatus;
        if (status != null)
        {
            int j = 0;
            // Slots 0 to 3 are reserved for the plugin information entries, so caller statuses are
            // copied in from index 4. For example, two statuses give an array of 6, with them at
            // indexes 4 and 5.
            multiStatus = new IStatus [4 + status.length];
            for (int i = 4; i < 4 + status.length; i++)
                multiStatus[i] = status[j++];
        } else
            multiStatus = new IStatus [4];

        String deails = ResourceClass.GetResourceString("CMDetialDialog.Provider_name") + 
                         ClearCasePlugin.getPluginDescriptor().getProviderName();
        multiStatus[0] = new ICMStatus(severityCode, uid, severityCode, deails, null);
        
        deails = ResourceClass.GetResourceString("CMDetialDialog.Plugin_name") + 
                 ClearCasePlugin.getPluginDescriptor().getLabel();
        multiStatus[1] = new ICMStatus(severityCode, uid, severityCode, deails, null);
       
        deails = ResourceClass.GetResourceString("CMDetialDialog.Plugin_ID") + "com.bravoria.clearcase";
        multiStatus[2] = new ICMStatus(severityCode, uid, severityCode, deails, null);
        
        deails = ResourceClass.GetResourceString("CMDetialDialog.Version") + 
                 ClearCasePlugin.getPluginDescriptor().getVersionIdentifier().toString();                         
        multiStatus[3] = new ICMStatus(severityCode, uid, severityCode, deails, null);
        
        
        final MultiStatus mStatus = new MultiStatus(uid, severityCode, multiStatus,
                message + "\n " + ResourceClass.GetResourceString("CMDetialDialog.Details"), null);
        // A null title or message skips the dialog entirely and yields -1.
        if (dialogTitle != null && message != null)
        {
        	if (parentShell == null)
        	{
        		ClearCasePlugin.logError(message, null);
        		return syncReturn;
        	}        	
        	if (aSYNC)
        	{
        		
        		// Anonymous classes can only capture final locals, so the values the Runnable
        		// needs are copied into final variables first.
        		final String title = dialogTitle;
        		final MultiStatus mfStatus = mStatus;
        		final String er = error;
        		final int sCode = severityCode;
        		final Shell shell = parentShell;
        		// syncExec blocks until run() has finished on the UI thread, so syncReturn is
        		// already set when it is returned just below.
        		parentShell.getDisplay().syncExec(new Runnable(){ 
        				public void run()
        				{
        					syncReturn = ErrorDialog.openError(shell, title, er, mfStatus, sCode);
        				}
        			});
        		return syncReturn;
        	}
        	// Opens the dialog directly on the calling thread, which must therefore be the UI
        	// thread; the return value is the dialog's result code.
        	return ErrorDialog.openError(parentShell, dialogTitle, error, mStatus, severityCode);
        }
        else return -1;
    }
    
}
