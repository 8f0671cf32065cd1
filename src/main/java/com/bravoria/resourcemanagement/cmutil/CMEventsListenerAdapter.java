/*
 * Default ICMEventsListener that subclasses can extend by overriding only the events they need.
 * Most callbacks only write a trace entry, and onBeforeCMOperation hands the resource list back
 * unchanged. onSaveBeforeCMOperation does nothing, while onResourceContentChanged also tells the
 * user that a file changed on disk.
 */
package com.bravoria.resourcemanagement.cmutil;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmservices.ICMCommand;
import com.bravoria.resourcemanagement.cmservices.ICMEventsListener;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class CMEventsListenerAdapter implements ICMEventsListener
{
	public void onProjectMove(IProject project)
	{
		ClearCasePlugin.logTrace("CMEventsListenerAdapter::onProjectMove:" + project.getName(), null);
	}
	
	public void onBeforeProjectMove(IProject project)
	{
		ClearCasePlugin.logTrace("CMEventsListenerAdapter::onBeforeProjectMove:" + project.getName(), null);
	}
	
	public void onResourceCMStatusChanged(IResource resource)
	{
		// resource.getLocation() is dereferenced directly, so this path assumes the resource has a
		// file system location.
		ClearCasePlugin.logTrace(
    			"CMEventsListenerAdapter::onResourceCMStatusChanged:" + resource.getLocation().toOSString(), null);
	}
	
	/**
	 * Returning the input Vector itself lets the operation go ahead on every resource passed in.
	 */
	public Vector onBeforeCMOperation(ICMCommand command, Vector resources) throws Exception
	{
		return resources;
	}
	
	public void onResourceContentChanged(IFile file)
	{
	    ClearCasePlugin.logTrace("CMEventsListenerAdapter::onResourceContentChanged:"  +
	            file.getLocation().toOSString(), null) ; //$NON-NLS-1$ 
	        
	        // MessageDialog.openInformation blocks until the user dismisses it, and SWT requires
	        // it to run on the UI thread, so this callback must be delivered there.
	        Shell activeShell = ClearCasePlugin.getCurrentDisplay().getActiveShell() ;
            MessageDialog.openInformation( activeShell,
                    ResourceClass.GetResourceString("FileHasChangedOnDiskDialog.title"),
                    ResourceClass.GetResourceString("FileHasChangedOnDiskDialog.message",new String[] { file.getLocation().toOSString() })) ; //$NON-NLS-1$ 
    
	}

	/**
	 * No action before a save; the empty body only satisfies the interface.
	 */
	public void onSaveBeforeCMOperation(IFile file)	{
	}
	
}
