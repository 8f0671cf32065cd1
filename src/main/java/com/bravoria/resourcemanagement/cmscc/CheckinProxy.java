/*
 * Checks in one workspace file through ProxyUtil, and merges it first when the file's predecessor
 * version is no longer the latest version on its branch. The constructor records the file's path,
 * extension, view tag and modification time. isMergeRequired compares the predecessor and latest
 * paths and the file's hyperlinks, and doMerge then fetches base and latest copies into temp files
 * and passes them, with the local file and an empty merge file, to ReflectiveMergeFacadeProxy. The
 * merge tool reports back through operationCompleted, directly or by way of widgetDisposed, which
 * re-checks the version paths, copies the merged result into the IFile, records a merge line and
 * checks the file in. completionStatus is shared by these steps: null means no result yet, and
 * operationCompleted ignores every call after the first.
 */
package com.bravoria.resourcemanagement.cmscc;

import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class CheckinProxy implements DisposeListener
{
	/**
	 * SUCCESS and FAIL are separate Boolean instances, and doVisualMerge compares completionStatus
	 * to FAIL by reference, so it counts only this exact object as a failure.
	 */
	static final Boolean SUCCESS = new Boolean(true);
	static final Boolean FAIL = new Boolean(false);
	static final String QUOTE = "\"";
	static final String TITLE = ResourceClass.GetResourceString("CheckinProxy.Title");
	/**
	 * Shared by all proxies; after a visual merge, finish calls taskCompleted on it so the next
	 * queued item can be presented.
	 */
	static CheckinQueue waitForCheckInQueue = new CheckinQueue();
	
	IFile checkinFile;
    String checkinFilePath;
    String fileExt;
    String fileType;
    String comment;    
    String predecessorCCPath;
    String latestCCPath;
    String mergeCCPath;

	File baseFile = null;
	File latestFile = null;
	File mergeFile = null;
	
	boolean mergeIsRequired;
	boolean visualMode;

	/**
	 * Stays null until a merge outcome is known; operationCompleted sets it, and doVisualMerge's
	 * UI runnable sets it to FAIL.
	 */
	Boolean completionStatus;
	ActionListener statusChangeListener;
	boolean graphicalMergeOnly;
	boolean versionPathChanged;
	/**
	 * Captured at construction. doMerge and operationCompleted compare it with the file's current
	 * time to decide whether the checkout state and version paths must be read again.
	 */
	long lastModifiedTime;
	boolean visualMergeInProgress;
    
    /**
     * The file fields are filled only when the resource is an IFile; any other resource leaves
     * them null.
     */
    public CheckinProxy(IResource file, String viewTag, String checkinComment, ActionListener statusChanged)
    {
        comment = checkinComment;
        statusChangeListener = statusChanged;

        if (file instanceof IFile)
        {
            checkinFile = (IFile) file;
            checkinFilePath = checkinFile.getLocation().toOSString();
            fileType = viewTag;
            fileExt = checkinFile.getFileExtension();
            lastModifiedTime = checkinFile.getLocation().toFile().lastModified();
        }
    }
    
    boolean isVisualMergeInProgress()
    {
        return visualMergeInProgress;
    }
    
    /**
     * When called off the UI thread, syncExec blocks until the runnable ends. A false merge result
     * is stored as FAIL and returned as false. Any other status returns true, including null for a
     * merge that is still open in the tool.
     */
    public boolean doVisualMerge()
    {
        completionStatus = null;
        
        // Already on the UI thread: merge directly
        Display d = Display.getCurrent();
        if(d != null)
        {
            return doMerge(true);
        }

        // Otherwise run the merge on the UI thread and wait for it
        d = Display.getDefault();
        d.syncExec(new Runnable()
		{
			public void run()
			{
				if(!doMerge(true))
					completionStatus = FAIL;
			}
		});
        
        // FAIL is set if the merge failed
        if(completionStatus == FAIL)
        	return false;
        else
        	return true;
    }
    
    /**
     * Temp files are deleted only on success. After a failure the cached base and latest copies
     * are kept, so a following visual merge reuses them instead of fetching them again.
     */
    public boolean doSilentMerge()
    {
        completionStatus = null;

    	if(doMerge(false))
    	{
    		deleteTempFiles();
    		return true;
    	}
    	else
        {
    		return false;
        }
    }

    private boolean doMerge(boolean visual)
    {
    	visualMode = visual;
   	    	
        // A changed modification time or a read-only file means the checkout may have been undone
        // or the version may have moved, so the checkout is verified and the paths are read again.
        File local = getLocalFile().getLocation().toFile();
        
        // refresh paths only if the local file changed or is not writable

        if (lastModifiedTime != local.lastModified() || !local.canWrite())
        {
        	// the checkout state may have changed while we were waiting, must re-check here
        	if (!ProxyUtil.isCheckout(checkinFilePath))
        	{
        		if(visual)
        		{
	                String msg = ResourceClass.GetResourceString("CheckinProxy.NotCheckOut",new String[]{ checkinFilePath });
	                ProxyUtil.showErrorMsg(TITLE, msg);
        		}
                return false;
        	}
        	
            // update the predecessor/latest version paths
            predecessorCCPath = ProxyUtil.getPredecessorPath(checkinFilePath);
            latestCCPath = ProxyUtil.getLatestPath(predecessorCCPath);
        }
          
        // Do we even need to merge?
        mergeIsRequired = isMergeRequired();
        // When no merge is needed the file is checked in directly, and no temp files are created.
        if(!mergeIsRequired)
        {
            return checkin(checkinFile, comment);
        }
        
        // getBaseFile and getLatestFile set this flag when a failed fetch leads them to refresh
        // the paths; the new paths may make the merge unnecessary.
        versionPathChanged = false;
      
        File base = getBaseFile();
		File latest = getLatestFile();
		File merge = getMergeFile();
			
		// Recheck merge required if our version paths have changed
		if(versionPathChanged)
		{
			mergeIsRequired = isMergeRequired();
			if(!mergeIsRequired)
			{
			    return checkin(checkinFile, comment);
			}
		}
			
		// Validate temp files
 		if (!base.exists())
		{
			// A fetch that fails deletes its temp copy, so a missing file here means the base
			// version could not be retrieved.
			if(visual)
			{
                String msg = ResourceClass.GetResourceString("CheckinProxy.GetBaseVersionFailed",new String[]{ base.getAbsolutePath() });
                ProxyUtil.showErrorMsg(TITLE, msg);
			}
	    	return false;
		}
 			
		if (!latest.exists())
		{
			if(visual)
			{
                String msg = ResourceClass.GetResourceString("CheckinProxy.GetLatestVersionFailed",new String[]{ latest.getAbsolutePath() });
                ProxyUtil.showErrorMsg(TITLE, msg);
			}
			return false;
		}
			
		// Labels for each file
		String[] labels = new String[] {  
				predecessorCCPath, latestCCPath,
		   		checkinFilePath, merge.getAbsolutePath(),  };
			
		// The labels follow the order of the file arguments: predecessor path for base, latest
		// path for latest, local path for local, temp path for merge.
		ReflectiveMergeFacadeProxy facade = new ReflectiveMergeFacadeProxy();
		    		
		if(visual)
		{
			visualMergeInProgress = true;
			// A nonzero status ends the attempt here, which clears the in-progress flag and
			// removes the temp files.
			int status = facade.visualMerge(fileType, base, latest, local, merge, labels, this);
			if (status != 0)
			{
				visualMergeInProgress = false;
				deleteTempFiles();
				return false;
			}
			
			// If the tool has already reported through operationCompleted during the call, that
			// result is returned. Otherwise true means the merge is still pending, and finish will
			// clean up later.
			if(completionStatus != null)
				return completionStatus.booleanValue();

			return true;
		}
		else
		{
			// Silent success needs both a zero status and a true operationCompleted call during
			// the call. A missing callback leaves completionStatus null, which counts as failure.
			int status = facade.silentMerge(fileType, base, latest, local, merge, labels, this);
			if (status == 0 && completionStatus != null && completionStatus.booleanValue())
				return true;
			else
				return false;
		}
    }
    
    /**
     * Only visual mode cleans up and releases the queue here. In silent mode, doSilentMerge
     * decides whether the temp files are removed.
     */
    void finish()
    {
		visualMergeInProgress = false;
		// In visual mode, clean up the temp files here
		if(visualMode)
		{
			deleteTempFiles();

			// Release queue so that next item is presented
			waitForCheckInQueue.taskCompleted(this);
		}
    }
    
    /**
     * Each reference is nulled after deletion, so the next getBaseFile, getLatestFile or
     * getMergeFile call creates a fresh copy.
     */
    void deleteTempFiles()
    {
		if(baseFile != null && baseFile.exists())
		    baseFile.delete();
		baseFile = null;
	
	    if(latestFile != null && latestFile.exists())
		    latestFile.delete();
	    latestFile = null;

	    if(mergeFile != null && mergeFile.exists())
		    mergeFile.delete();
		mergeFile = null;
    }
    
    /**
     * Returns true whenever no merge is needed; the outcome of the checkin itself is not reflected
     * in the value. isMergeRequired may remove hyperlinks as a side effect.
     */
    public boolean doCheckinWithoutMerge()
    {    	
        if (!isMergeRequired())
        {
            checkin(checkinFile, comment);
            return true;
        }
        else
        {
        	return false;
        }
    }
    
    /**
     * Fills in missing predecessor and latest paths lazily. A null path or equal paths, compared
     * case-insensitively, mean no merge. A hyperlink whose destinations contain the latest path
     * means the merge was already recorded; any other hyperlinks are removed before true is
     * returned.
     */
    public boolean isMergeRequired()
    {
    	if(predecessorCCPath == null) 
    	{
	        predecessorCCPath = ProxyUtil.getPredecessorPath(checkinFilePath);
    	}

    	if(latestCCPath == null)
    	{
	        latestCCPath = ProxyUtil.getLatestPath(predecessorCCPath);
	    }

        // sanity check
        if (checkinFilePath == null || predecessorCCPath == null || latestCCPath == null)
        {
            return false;
        }

        if (predecessorCCPath.equalsIgnoreCase(latestCCPath))
        {
            return false;
        }
        
        StringBuffer links = new StringBuffer();
        StringBuffer destVersions = new StringBuffer();
        if (ProxyUtil.hasHyperlink(checkinFilePath, links, destVersions))
        {
            String latestCCSubPath = latestCCPath;
            // Drops the part before the first separator. For "a/b/c" with "/" as the separator, i
            // is 1 and the sub path is "/b/c"; a path that starts with the separator is kept
            // whole.
            int i = latestCCSubPath.indexOf(File.separator);
            if (i > 0)
            {
                latestCCSubPath = latestCCSubPath.substring(i);
            }

            if (destVersions.toString().indexOf(latestCCSubPath) >= 0)
            {
                // already merged
                return false;
            }
            // some other hyperlink(s); remove them before merging
            ProxyUtil.removeHyperLinks(links.toString());
        }

        return true;
    	
    }
    
    /**
     * Applies the path test without the hyperlink check: false for any null argument or for a
     * predecessor equal to latest, ignoring case.
     */
    static boolean isMergeRequired(String basePath, String predecessorPath, String latestPath)
    {
    	// sanity check
        if ((basePath == null) || (predecessorPath == null) || (latestPath == null))
        {
            return false;
        }

        if ( predecessorPath.equalsIgnoreCase(latestPath) )
        {
            return false;
        }

        return true;
    }
    
    /**
     * The early returns inside the try still reach finish through the finally block. A null result
     * is treated as failure, and a failure or a missing merge file finishes at once, without
     * checkin.
     */
    public void operationCompleted(Boolean success)
    {    	
    	// Already ran
    	if(completionStatus != null)
    		return;
    	    		
    	if(success == null)
    		success = new Boolean(false);
    	    	    	
    	// Save off the completion status
    	completionStatus = success;
    	
    	if (!(success.booleanValue()))
    	{
    		completionStatus = FAIL;
    		finish();
    		return;
    	}
    	

    	if (mergeFile == null || !(mergeFile.exists()))
    	{
    		completionStatus = FAIL;
     		finish();
    		return;
    	}

    	try 
    	{
    		// user may have changed our file while we were waiting, re-check timestamp here
    		File local = getLocalFile().getLocation().toFile();
    		// Uses the same staleness test as doMerge. Here a changed predecessor aborts instead
    		// of being refreshed, because the merge was built against the old base.
    		if (lastModifiedTime != local.lastModified() || !local.canWrite())
    		{
    			// the checkout state may have changed while we were waiting
    			if (!ProxyUtil.isCheckout(checkinFilePath))
    			{
    				String msg = ResourceClass.GetResourceString("CheckinProxy.NotCheckOut",new String[]{ checkinFilePath });
    				ProxyUtil.showErrorMsg(TITLE, msg);
    				completionStatus = FAIL;
    				return;
    			}

    			String curBaseCCPath = ProxyUtil.getPredecessorPath(checkinFilePath);
    			if (!predecessorCCPath.equalsIgnoreCase(curBaseCCPath))
    			{
    				String msg = ResourceClass.GetResourceString("CheckinProxy.AbortCheckin_BaseChanged",
    						new String[]{ predecessorCCPath, curBaseCCPath });
    				ProxyUtil.showErrorMsg(TITLE, msg);
    				completionStatus = FAIL;
    				return;
    			}
    		}

    		// The latest path is read again even when the local file is unchanged, because new
    		// versions can be checked in while the merge tool is open.
    		String curLatestCCPath = ProxyUtil.getLatestPath(predecessorCCPath);
    		if (!latestCCPath.equalsIgnoreCase(curLatestCCPath))
    		{
    			String msg = ResourceClass.GetResourceString("CheckinProxy.AbortCheckin_LatestChanged",
    					new String[]{ latestCCPath, curLatestCCPath });
    			ProxyUtil.showErrorMsg(TITLE, msg);
    			completionStatus = FAIL;
    			return;
    		}

    		// Overwrites the workspace file with the merged content; setContents is given force
    		// and keepHistory as true.
    		FileInputStream fis = new FileInputStream(mergeFile);
    		checkinFile.setContents(fis, true, true, new NullProgressMonitor());

    		// A failed merge line is reported but does not stop the checkin. An empty error log
    		// falls back to a generic message.
    		if (mergeIsRequired)
    		{
    			StringBuffer errorLog = new StringBuffer();
    			if (!ProxyUtil.createMergeLine(checkinFilePath, latestCCPath, errorLog))
    			{
    				String msg = errorLog.toString();
    				if (msg.length() == 0)
    				{
    					msg = ResourceClass.GetResourceString("CheckinProxy.FailedToCreateMergeLine");
    				}

    				ProxyUtil.showErrorMsg(TITLE, msg);
    			}
    		}

    		boolean checkedIn = checkin(checkinFile, comment);
    		// Hyperlinks found on a file whose checkin failed are removed, so isMergeRequired will
    		// not later read them as a finished merge.
    		if (!checkedIn)
    		{
    			StringBuffer links = new StringBuffer();
    			if (ProxyUtil.hasHyperlink(checkinFilePath, links, null))
    			{
    				ProxyUtil.removeHyperLinks(links.toString());
    			}
    		}
    		
    		completionStatus = checkedIn ? SUCCESS : FAIL;
    	}
    	catch (Exception ex)       	
    	{
    		ex.printStackTrace();
    		String msg = ResourceClass.GetResourceString("CheckinProxy.FailedToCheckin", 
    				new String[] {ex.toString()});
    		ProxyUtil.showErrorMsg(TITLE, msg);
    		completionStatus = FAIL;
    	}
    	finally
    	{
    		finish();
    	}
    }

    /**
     * Notifies the listener with an UPDATE_UNITS action event only after a successful checkin, and
     * only while the workbench is open.
     */
    boolean checkin(IFile checkinFile, String comment)
    {
    	if(ProxyUtil.checkin(checkinFile, comment))
    	{
    		if(!ProxyUtil.isWorkbenchClosed() && statusChangeListener != null)
    		{
	   	        int actionId = ActionEvent.ACTION_PERFORMED;
           	    String command = RSCMService.UPDATE_UNITS;
	        	ActionEvent e= new ActionEvent(this,actionId,command);
	        	statusChangeListener.actionPerformed(e);
    		}
        	
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }

    /**
     * Cached until deleteTempFiles runs. If the fetch fails for a path that was not just read, the
     * predecessor is read once more. When it differs, the file is fetched again, the latest path
     * is refreshed too, and versionPathChanged is set.
     */
    public File getBaseFile()
    {
    	boolean pathIsFresh = false;
    	
    	if (baseFile != null)
    		return baseFile;

    	// in case we don't have one yet
	    if(predecessorCCPath == null)
	    {
    		predecessorCCPath = ProxyUtil.getPredecessorPath(checkinFilePath);
    		pathIsFresh = true;
    	}

        try
        {
            // The suffix is "." plus the extension, so "xml" gives ".xml". A null extension is
            // appended by StringBuffer as the text "null".
            baseFile = File.createTempFile("Base", new StringBuffer().append('.').append(fileExt).toString());

        	baseFile.deleteOnExit();
            String tempPath = baseFile.getAbsolutePath();

            boolean fetched = ProxyUtil.fetchClearCaseFile(predecessorCCPath, tempPath);
            if (!fetched && !pathIsFresh)
            {
                // it's possible the version reference is stale; refresh and try again
            	String curPredecessorPath = ProxyUtil.getPredecessorPath(checkinFilePath);
            	
                if(!curPredecessorPath.equals(predecessorCCPath))
                {
                    predecessorCCPath = curPredecessorPath;
                    fetched = ProxyUtil.fetchClearCaseFile(predecessorCCPath, tempPath);

                    // update the latest path (may be more stale than predecessor) while we're on it...
                    latestCCPath = ProxyUtil.getLatestPath(predecessorCCPath);

                    versionPathChanged = true;
                }
            }
            // A copy that could not be fetched is removed, so the caller's exists check fails.
            if (!fetched)
            	baseFile.delete();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return baseFile;
    }

    /**
     * Works like getBaseFile, but a retry refreshes only the latest path, which is derived from
     * the current predecessor.
     */
    public File getLatestFile()
    {
    	boolean pathIsFresh = false;

    	if (latestFile != null)
    		return latestFile;
    	
    	// in case we don't have one yet
    	if(latestCCPath == null)
    	{
    	    latestCCPath = ProxyUtil.getLatestPath(predecessorCCPath);
    	    pathIsFresh  = true;
    	}

        try
        {
            latestFile = File.createTempFile("Latest", new StringBuffer().append('.').append(fileExt).toString());
        	latestFile.deleteOnExit();

            String tempPath = latestFile.getAbsolutePath();

            boolean fetched = ProxyUtil.fetchClearCaseFile(latestCCPath, tempPath);
            if(!fetched && !pathIsFresh)
            {
                // it's possible the version reference is stale; refresh point to latest and try again
            	String curLatestPath = ProxyUtil.getLatestPath(predecessorCCPath);
            	
            	if(!curLatestPath.equals(latestCCPath))
                {
            		latestCCPath = curLatestPath;
                    fetched = ProxyUtil.fetchClearCaseFile(latestCCPath, tempPath);
                    versionPathChanged = true;
                }
            }
            // A copy that could not be fetched is removed, so the caller's exists check fails.
            if (!fetched)
            	latestFile.delete();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        return latestFile;
    }

    public IFile getLocalFile()
    {
        return checkinFile;
    }

    /**
     * Unlike the base and latest copies, the merge file is recreated whenever it is missing on
     * disk, not only when the field is null. Returns null if the temp file cannot be created.
     */
    public File     getMergeFile()
    {
        try
        {
        	// recreate if missing, e.g. after a cancelled merge
        	if(mergeFile == null || !mergeFile.exists())
        		mergeFile = File.createTempFile("Merged", new StringBuffer().append('.').append(fileExt).toString());
        	
        	return mergeFile;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }
    
	public String getLocalFilePath()
	{
	    return checkinFilePath;
	}

    /**
     * Labels are the raw version or file paths.
     */
    private String createFileLabel(String ccPath)
    {
        return ccPath;
    }

    public String getBaseFileLabel()
    {
        return createFileLabel(predecessorCCPath);
    }

    public String getLatestFileLabel()
    {
        return createFileLabel(latestCCPath);
    }

    public String getLocalFileLabel()
    {
    	return createFileLabel(checkinFilePath);
    }

    public String toString()
    {
        return getLocalFileLabel();
    }
    
    /**
     * Offers Yes, No and Cancel with a checkbox that sets graphicalMergeOnly. A temporary shell
     * stands in for a null or disposed one and is disposed after the dialog. Button indexes 0, 1
     * and 2 map to the SWT constants, and any other result is treated as No.
     */
    public int promptForMergeOption(Shell shell)
    {
        String msg = ResourceClass.GetResourceString("CheckinProxy.MergePrompt",
                new String[]{ getLocalFile().getName() });
        String title = ResourceClass.GetResourceString("CheckinProxy.MergeTitle");
        String[] labels = {IDialogConstants.YES_LABEL,IDialogConstants.NO_LABEL,IDialogConstants.CANCEL_LABEL};
        int buttonIndex = -1;
        Shell tempShell = null;
        
        if(shell == null || shell.isDisposed())
        {
            tempShell = new Shell(Display.getDefault());
            shell = tempShell;
        }
        
        MessageDialog dlg = new MessageDialog(shell, title, null, msg, MessageDialog.NONE, labels, 0) 
        {
            protected Control createCustomArea(Composite parent) 
                {
                    // create the custom UI for the dialog
                    // return the panel that encapsulates the custom UI
            	    final Button checkBox = new Button(parent, SWT.CHECK);
            	    checkBox.setText(ResourceClass.GetResourceString("CheckinProxy.GraphicalOption"));
            	    checkBox.addSelectionListener(new SelectionListener()
            	    {
            	    	public void widgetSelected(SelectionEvent e)
            	    	{
            	    		graphicalMergeOnly = checkBox.getSelection();
            	    	}

            	    	public void widgetDefaultSelected(SelectionEvent e)
            	    	{
            	    		graphicalMergeOnly = checkBox.getSelection();
            	    	}
            	    });
                	return checkBox;
                }
            };

        buttonIndex = dlg.open();
        if(tempShell != null)
            tempShell.dispose();
        
        if(buttonIndex == 0)
            return SWT.YES;
        else if(buttonIndex == 1)
            return SWT.NO;
        else if(buttonIndex == 2)
            return SWT.CANCEL;
        else
            return SWT.NO;
    }
    
	public boolean isGraphicalMergeOnly()
	{
	    return graphicalMergeOnly;
	}
   
    /**
     * Tries the silent merge first unless graphical-only was chosen, and falls back to the visual
     * merge when the silent one fails.
     */
    public boolean processMergeRequest()
    {
 
        if (!graphicalMergeOnly && doSilentMerge())
            return true;
        
        return doVisualMerge();
    }
    
	/**
	 * Treats a dispose as completion: a Boolean in the event's data is the result, and anything
	 * else counts as failure.
	 */
	public void widgetDisposed(DisposeEvent e)
	{
		Object data = e.data;
		Boolean success;
		
		if(data instanceof Boolean)
			success = (Boolean)data;
		else
			success = Boolean.FALSE;
				
		operationCompleted(success);
	}
}
