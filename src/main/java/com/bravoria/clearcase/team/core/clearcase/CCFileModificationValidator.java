package com.bravoria.clearcase.team.core.clearcase;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmframework.ClearCaseCalReturnStatus;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmservices.ICMConstants;
import com.bravoria.resourcemanagement.cmservices.ICMStatus;
import com.bravoria.resourcemanagement.cmutil.CMDetialDialog;

import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFileModificationValidator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.swt.widgets.Shell;

/**
 * <p>
 * Validates edits and saves of workspace files with Rational ClearCase. Files that are controlled
 * but not checked out are checked out when the user preferences allow it.
 */

public class CCFileModificationValidator implements IFileModificationValidator
{

    private String uid;

    private RSCMService cmService;

    private boolean editOperation;

    /**
     * Called at the start of each validate method because one instance serves both. editOperation
     * steers the log text.
     */
    private void init(boolean edit)
    {
        uid = ClearCasePlugin.getPluginDescriptor().getUniqueIdentifier();
        cmService = (RSCMService) ClearCasePlugin.getCMService();
        editOperation = edit;
    }

    /**
     * Validates that the given files may be edited, checking them out from ClearCase if needed.
     * 
     * <p>
     * Return values for validate edit:
     * <ul>
     * <li> OK status: file checked out or writable.
     * <li> OK status with reload sub status: the file was checked out and its contents changed, so
     * it should be reloaded.
     * <li> Error status: the file is read only and could not be checked out.
     * </ul>
     * When more than one file is given, a MultiStatus holding one status per file is returned.
     * 
     * @param files
     *            is of type IFile[]
     * @param context
     *            is of type Object, the shell to report errors in, or null
     * @return IStatus.
     */
    public IStatus validateEdit(IFile[] files, Object context)
    {
        init(true);

        // An empty array is OK. Logging it is harmless because logStatus reads files[0] only for
        // saves.
        if (files.length == 0)
        {
            ICMStatus status = makeICMStatus(IStatus.OK, ResMsg("OK"));
            logStatus(status, files, false);
            return status; // nothing to do.
        }

        int checkoutAnswer = 1;
        int someFailAnswer = 1;
        int answer;
        CMUnit unit = null;
        // A non-null context is cast to Shell for the error dialog further down.
        boolean live = context != null; // true if shell exists
        // Keep track of the following counts so we won't have to scan arrays twice:
        int readOnlyCount = 0; // number of read-only files
        int notCheckedOutCount = 0; // number of files not checked out
        int reloadCount = 0; // number of checked out files whose content changed
        int checkoutFailCount = 0;

        // units that still have to be checked out
        Vector checkOutList = new Vector();

        // units whose UI status needs to be updated
        Vector updateIconList = new Vector();

        // Maps each resource queued for checkout to its adapter, so checkout results reach the
        // right file. A resource given twice keeps only the later adapter.
        Hashtable checkoutResourceHash = new Hashtable();
        CCFileAdapter[] arrayOfFiles = new CCFileAdapter[files.length];

        for (int i = 0; i < arrayOfFiles.length; i++)
        {
            arrayOfFiles[i] = new CCFileAdapter(files[i]);
        }

        // the (i)th unit is used for the (i)th file
        Vector listOfUnits = cmService.convertToCMUnits(files, true);
        // Units are matched to files by index, so a list of any other length cannot be used and
        // the whole call fails.
        if (listOfUnits.size() != files.length)
        {
            ClearCasePlugin
                    .logError(
                            "CCFileModificationValidator::validateEdit: Some of the ICMResourceData objects do not map to the current workspace resources",
                            null);
            ICMStatus status = makeICMStatus(IStatus.ERROR, ResMsg("NOTOK"));
            logStatus(status, files, false);
            return status;
        }
        for (int i = 0; i < listOfUnits.size(); i++)
        {
            unit = (CMUnit) listOfUnits.elementAt(i);
            // Collected for the single updateUI call near the end.
            if (unit.hasStatusChanged())
                updateIconList.addElement(unit);
            if (unit.isWritable())
            {
                // Writable files need no ClearCase action, whatever their version state.
                arrayOfFiles[i].setValidateStatus(ICMConstants.RS_OkToEdit, ResMsg("File_is_writeable"),
                        false, true);
            }
            else
            {
                // If connected to ClearCase and unit is controlled
                if (cmService.isClearCaseMode() && unit.isControlled(false))
                {
                    // Queued rather than checked out here, so all pending files are handled in one
                    // batch below.
                    if (!unit.isCheckedOut(false))
                    {
                        notCheckedOutCount++;
                        checkOutList .addElement (unit);
                        checkoutResourceHash.put (unit.getResource(), arrayOfFiles[i]);
                    }
                    else if (!unit.isWritable())
                    {
                        // if here, read only but versioned and checked out.
                        readOnlyCount++;
                        // Status 4 fails the final mask test. A report flag of true asks for the
                        // error dialog.
                        arrayOfFiles[i].setValidateStatus(ICMConstants.RS_NotOkToEdit,
                                ResMsg("File_is_checked_out_but_read_only"), true, true);
                    }
                    else
                    {
                        arrayOfFiles[i].setValidateStatus(ICMConstants.RS_OkToEdit, "", false, true);
                    }
                }
                else
                {
                    // The file is read only and either not controlled or not in ClearCase mode, so
                    // nothing here can make it writable.
                    readOnlyCount++;
                    arrayOfFiles[i].setValidateStatus(ICMConstants.RS_NotOkToEdit,
                            ResMsg("File_is_read_only_not_versioned"), true, true);
                }
            }
        }

        // if here, some files are not checked out.
        // Check them out or set error messages if necessary
        if (notCheckedOutCount != 0)
        {
            boolean checkOutEnabled = false;

            if (live)
            {
                // let the check out on demand handle the files according to the preference
                answer = getIntPref("com.bravoria.resourcemanagement.cmui.WhenCheckedInFilesAreEdited");
                // Preference value 2 disables checkout. The answer is passed to onDemand as is.
                checkOutEnabled = !(answer == ICMConstants.RM_DO_NOTHING);

                cmService.onDemand(checkOutList, ICMConstants.RM_WhenCheckedInFilesAreEdited,
                        answer);

            }
            else
            {

                // No user interface prompt. Check out silently if the
                // preference specifies it.
                answer = getIntPref("com.bravoria.resourcemanagement.cmui.WhenCheckedInFilesAreEditedNoPrompt");

                // Without a shell only value 0 allows a checkout. Any other value, including the
                // default 3, leaves the files checked in.
                if (answer == 0)
                {
                    checkOutEnabled = true;
                    for (int i = 0; i < checkOutList.size(); i++)
                    {
                        unit = (CMUnit) checkOutList.elementAt(i);
                       CCFileAdapter resourceData = (CCFileAdapter) checkoutResourceHash
                                .get(unit.getResource());
                       ClearCaseCalReturnStatus result = com.bravoria.resourcemanagement.cmframework
                                .ClearCaseConnection.performSilentCheckOut(unit
                                        .getFullyQualifiedName(), true);

                        // On success the unit status is set to 32. On failure the reason is kept
                        // on the adapter for the message loop below.
                        if (result.getStatus() == IStatus.OK)
                        {
                            // The check out was successful.
                            unit.setStatus(ICMConstants.RS_CheckedOut);
                        }
                        else
                        {
                            // check out was not successful.
                            resourceData.setCheckOutMessage(result.getMessage());
                        }

                        // the check out was attempted, so update the icon
                        if (!updateIconList.contains(unit))
                        {
                            updateIconList.addElement(unit);
                        }

                    }
                }
            }

            // run through all elements of checkout list and create
            // the message representation of checkout status
            for (int i = 0; i < checkOutList.size(); i++)
            {
                unit = (CMUnit) checkOutList.elementAt(i);
               CCFileAdapter resourceData = (CCFileAdapter) checkoutResourceHash.get(unit
                        .getResource());

                // The checked out state is read back from the unit, so this loop covers both the
                // interactive and the silent path.
                if (unit.isCheckedOut(false))
                {
                    // checked out successfully
                    if (!unit.hasContentChanged())
                    {
                        resourceData.setValidateStatus(ICMConstants.RS_OkToEdit, ResMsg("File_is_checked_out"),
                                false, true);
                    }
                    else
                    {
                        // Sub status 8 tells the caller to reload, because checkout changed the
                        // contents.
                        reloadCount++;
                        resourceData.setValidateStatus(ICMConstants.RS_PromptForReloadBeforeEdit, ResMsg("File_is_checked_out"),
                                false, true);
                    }
                }
                else
                {
                    checkoutFailCount++;
                    // checkout failed for some reason
                    String checkOutMsg = resourceData.getCheckOutMessage();
                    boolean showPathMsg = true;
                    boolean reportMsg = resourceData.getReportMessage();
                    // An empty message means no checkout reason was recorded for this file.
                    if (checkOutMsg == "")
                    {
                        // Checkout was allowed yet did not happen, so it was canceled or failed.
                        if (checkOutEnabled)
                        {
                            // user canceled
                            checkOutMsg = ResMsg("File_checkout_canceled_or_failed");

                        }
                        else
                        {
                            checkOutMsg = ResMsg("File_could_not_be_checked_out")
                                    + ResMsg("(not_enabled)");
                            // A disabled checkout is always reported in the dialog.
                            reportMsg = true;
                        }
                    }
                    else
                    { // path message is already there, don't need it
                        // twice
                        showPathMsg = false;
                    }

                    resourceData.setValidateStatus(ICMConstants.RS_NotOkToEdit, checkOutMsg, reportMsg,
                            showPathMsg);
                } // if cancelled
            } // for

        }

        // build a status for each file
        ICMStatus result[] = new ICMStatus[files.length];
        // Bit mask of 2 and 8. For example 2 & 10 = 2 and 8 & 10 = 8 are nonzero and pass, while 4
        // & 10 = 0 becomes an error.
        int checkStatus = 10; // ok to edit (2) or reload (8)
        boolean reportNeeded = false;
        boolean multiStatusNeeded = false;
        boolean errorStatusNeeded = false;

        for (int i = 0; i < files.length; i++)
        {
            int resourceResult = arrayOfFiles[i].getValidateResult();
            unit = (CMUnit) listOfUnits.elementAt(i);

            if ((resourceResult & checkStatus) != 0)
            {
                result[i] = makeICMStatus(IStatus.OK, ResMsg("OK"));
                if (resourceResult == ICMConstants.RS_PromptForReloadBeforeEdit)
                {
                    result[i].setSubStatus(ICMConstants.RS_PromptForReloadBeforeEdit);
                }
            }
            else
            {
                errorStatusNeeded = true;
                String reason = new String(arrayOfFiles[i].getCheckOutMessage());
                // The path is omitted for a single file. For several files it is appended unless
                // the checkout message already names it.
                String pathName = new String((files.length != 1 && arrayOfFiles[i]
                        .getShowPathMessage()) ? (": " + unit.getFullyQualifiedName()) : "");
                result[i] = makeICMStatus(IStatus.ERROR, reason + pathName);
                if (arrayOfFiles[i].getReportMessage())
                    reportNeeded = true;
            }
        }

        // With a shell, errors are shown only if some file asked for a report. Without one they
        // are forced into the error log.
        if (errorStatusNeeded && context != null)
        {
            if (reportNeeded)
            {
                CMDetialDialog.detailDialog((Shell) context, ResMsg("ErrorTitle"), ResMsg("ErrorMessage"),
                        ResMsg("ErrorReason"), result, IStatus.ERROR);
            }
        }
        else if (errorStatusNeeded)
        {
            // errors that cannot be shown in a dialog are logged
            multiStatusNeeded = true;
        }

        // Icons are refreshed once for all units, after every checkout attempt.
        if (updateIconList.size() != 0)
            cmService.updateUI(updateIconList, false);

        // A single file gets its own status rather than a one-child MultiStatus.
        if (files.length == 1)
        {
            logStatus(result[0], files, multiStatusNeeded);
            return result[0];
        }
        else
        {
            // combine the per-file results
            int code = errorStatusNeeded ? IStatus.ERROR : IStatus.OK;
            String msg = errorStatusNeeded ? ResMsg("ErrorMessage") : ResMsg("OK");

            MultiStatus m = new MultiStatus(uid, code, result, msg, null);
            logStatus(m, files, multiStatusNeeded);

            return m;
        }
    } // validateEdit

    /**
     * Validates that the given file may be saved, checking it out silently from ClearCase if the
     * preference allows it.
     * 
     * Return values for validate save:
     * <ul>
     * <li> OK status: file checked out or writable.
     * <li> OK status with reload sub status: the file was checked out and its contents changed.
     * <li> Error status with prompt save as sub status: the file is read only.
     * <li> Error status: the file could not be checked out.
     * </ul>
     * 
     * @return IStatus see above. Return null if the file is null.
     */
    public IStatus validateSave(IFile file)
    {
        init(false);

        boolean updateIcons = false;
        ICMStatus status = null;
        // A null file returns null before any status is built or logged.
        if (file == null)
            return null;
        CMUnit unit = new CMUnit(file);

        if (unit.hasStatusChanged())
            updateIcons = true;
        if (unit.isWritable())
        {
            status = makeICMStatus(IStatus.OK, ResMsg("File_is_writeable"));
        }
        else if (cmService.isClearCaseMode() && unit.isControlled(false))
        {
            if (!unit.isCheckedOut(false))
            {
                // Starts as a failure, so a disabled checkout falls into the error branch below.
                ClearCaseCalReturnStatus result = new ClearCaseCalReturnStatus(-1, "");
                boolean silentCheckOut = false;

                int answer = getIntPref("com.bravoria.resourcemanagement.cmui.WhenCheckedInFilesAreSaved");

                // Saving never prompts. Only value 0 checks out, and a missing preference (3) does
                // not.
                if (answer == 0)
                {
                    silentCheckOut = true;
                    // The modified time is recorded before checkout, ahead of the
                    // hasContentChanged test below.
                    unit.updateModifiedTime ();
                    result = com.bravoria.resourcemanagement.cmframework.ClearCaseConnection
                            .performSilentCheckOut(unit.getFullyQualifiedName(), true);
                    updateIcons = true;
                }

                if (result.getStatus() == IStatus.OK)
                {
                    unit.setStatus(ICMConstants.RS_CheckedOut);
                    status = makeICMStatus(IStatus.OK, ResMsg("File_is_checked_out"));
                    ClearCasePlugin.logTrace("Checked out "
                            + unit.getFullyQualifiedName() + "...", null);
                    updateIcons = true;
                    if (unit.hasContentChanged())
                    {
                        // Sub status 8 asks the caller to reload.
                        status.setSubStatus(ICMConstants.RS_PromptForReloadBeforeSave);
                    }
                }
                else
                {
                    String reason = new String((result.getMessage() != "") ? ("\n" + result
                            .getMessage()) : "");
                    // The suffix tells whether checkout was attempted or disabled. Any checkout
                    // reason follows on a new line.
                    status = makeICMStatus(IStatus.ERROR,
                            ResMsg("File_could_not_be_checked_out")
                            + (silentCheckOut ? ResMsg("_") : ResMsg("(not_enabled)"))
                                    + reason);
                }
            }
            else if (!unit.isWritable())
            {
                // here if file checked out but unit is read only
                status = makeICMStatus(IStatus.ERROR, ResMsg("File_is_checked_out_but_read_only"));
                // Sub status 16 asks the caller to offer Save As.
                status.setSubStatus(ICMConstants.RS_PromptForSaveAs);
            }
            else
            // here if file checked out and writable.
            {
                status = makeICMStatus(IStatus.OK, ResMsg("File_is_already_checked_out"));
            }
        }
        else
        {
            status = makeICMStatus(IStatus.ERROR, ResMsg("File_is_read_only_not_versioned"));
            // prompt the save as dialog
            status.setSubStatus(ICMConstants.RS_PromptForSaveAs);
        }
        if (updateIcons)
        {
            Vector list = new Vector();
            list.addElement(unit);
            cmService.updateUI(list, false);
        }
        IFile[] f = new IFile[1];
        f[0] = file;
        // Every save error is forced into the error log. Successes are traced only when debugging.
        logStatus(status, f, status.getCode() == IStatus.ERROR);
        return status;
    }

    /**
     * Keys are looked up with the class name as prefix.
     */
    private String ResMsg(String message)
    {
        return ResourceClass
                .GetResourceString("CCFileModificationValidator." + message);
    }

    /**
     * The code is used both as severity and as status code. The sub status starts as 2 for OK and
     * 4 otherwise, for edits and saves alike, and callers overwrite it with 8 or 16.
     */
    private ICMStatus makeICMStatus(int code, String message)
    {
        ICMStatus status = new ICMStatus(code, uid, code, message, null);
        if (code == IStatus.OK)
            status.setSubStatus(editOperation ? ICMConstants.RS_OkToEdit : ICMConstants.RS_OkToSave);
        else
            status.setSubStatus(editOperation ? ICMConstants.RS_NotOkToEdit : ICMConstants.RS_NotOkToSave);

        return status;
    }

    /**
     * A missing preference reads as 3. Interactive edits then count checkout as enabled, while
     * silent edits and saves do not check out.
     */
    private int getIntPref(String code)
    {
        Integer result = (Integer) cmService.getPreference(code, 4);

        if (result != null)
        {
            return result.intValue();
        }
        else
        {
            return 3; // default value
        }
    } // getIntPref

    /**
     * Writes only when debugging or when force is set. Forced messages go to the error log, others
     * to the trace.
     */
    private void logStatus(IStatus status, IFile[] files, boolean force)
    {
        ClearCasePlugin ccp = ClearCasePlugin.getPlugin();
        if (ccp.isDebugging() || force)
        {
            int code;
            String message;
            String codeValue;
            String reason = new String("");
            int subStatus = -1;
            String subStatusValue;

            // Each child is listed on its own line and must be an ICMStatus. The header sub status
            // stays -1, so the header omits it.
            if (status.isMultiStatus())
            {
                MultiStatus mstatus = (MultiStatus) status;
                IStatus[] children = mstatus.getChildren();
               ICMStatus child;
                for (int i = 0; i < children.length; i++)
                {
                    child = (ICMStatus) children[i];
                    code = child.getCode();
                    int ssCode = child.getSubStatus();
                    codeValue = (code == IStatus.OK) ? "OK" : "Error";
                    subStatusValue = (ssCode == 8) ? "Reload"
                            : (ssCode == 16) ? "PromptSaveAs"
                                    : (ssCode == 2) ? "OkToEdit/Save"
                                            : (ssCode == 4) ? "NotOkToEdit/Save"
                                                    : "unknown";

                    reason += child.getMessage() + "[" + code + "-" + codeValue + "(" + ssCode
                            + "-" + subStatusValue + ")]\r\n";

                }
            }
            else
            {
                 // A plain status must be an ICMStatus so its sub status can be read.
                 ICMStatus child = (ICMStatus) status;
                subStatus = child.getSubStatus();
            }

            code = status.getCode();
            codeValue = (code == IStatus.OK) ? "OK" : "Error";
            subStatusValue = (subStatus == 8) ? "Reload"
                    : (subStatus == 16) ? "PromptSaveAs"
                            : (subStatus == 2) ? "OkToEdit/Save"
                                    : (subStatus == 4) ? "NotOkToEdit/Save"
                                            : "unknown";

            // Save messages end with the file path. Edit messages omit it, which lets an empty
            // edit array be logged.
            message = new String("CCFileModificationValidator::validate"
                    + ((editOperation) ? "Edit: " : "Save") + status.getMessage() + "[" + code
                    + "-" + codeValue + ((subStatus != -1) ? ("(" + subStatus + "-"
                    + subStatusValue + ")]") : "]")
                    + "\r\n" + reason
                    + ((editOperation) ? "" : files[0].getFullPath().toOSString()));
            if (force)
                ClearCasePlugin.logError(message, null);
            else
                ClearCasePlugin.logTrace(message, null);
        }
    }

}
