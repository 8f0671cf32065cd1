/*
 * Decides whether a workspace file may be saved by asking a ClearCase-backed unit whether the file
 * is controlled, checked out and writable, and can check the file out silently when needed.
 * validateSave always routes to validateSaveWithoutPreferences; the other public path asks the CM
 * service and tests a bitmask result instead. Each outcome comes back as an OK or ERROR Status
 * tagged with the plugin's unique identifier. After a successful check-out, the unit's status is
 * updated and the CM service is asked to refresh its UI for that unit.
 */
package com.bravoria.clearcase;

import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmframework.ClearCaseConnection;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmutil.CMResourceDataAdapter;

import java.util.Vector;

import org.eclipse.core.internal.resources.IValidator;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * ClearCaseValidator implements the core IValidator interface. The class contains logic
 * to validate the read-only status of a given file, inform the user, and, if necessary,
 * check out the file.
 */
public class ClearCaseValidator implements IValidator
{
	/**
	 * Validates a save by delegating to validateSaveWithoutPreferences.
	 */
	public IStatus validateSave(IFile file)
	{
		// The CM-service variant is not reached from here, so each save request goes through the
		// unit-based checks.
		return validateSaveWithoutPreferences(file);
	}
	
	/**
	 * Validates a save through the CM service and reports OK if the file can be saved.
	 */
	public IStatus validateSaveUsingPreferences(IFile file)
	{
		IStatus status = null;
		
		// A null file yields null rather than a Status, so callers must handle a null return.
		if ( file == null )
			return null;
		
		RSCMService cmService = (RSCMService) ClearCasePlugin.getCMService();
		
		// The adapter is wrapped in a one-element array for the service call, and the result is
		// read back from that same adapter afterwards.
		CMResourceDataAdapter [] adapterList = new CMResourceDataAdapter[1];
		adapterList[0] = new CMResourceDataAdapter(file, null, null, -1, -1);
		
		cmService.validateSave(adapterList, 3);
		CMResourceDataAdapter adapter = adapterList[0];

		// The file counts as savable when the result shares any bit with the mask 0x1a; for
		// example, 0x02 gives OK, while 0x01 or 0 gives the error.
		if ((adapter.getValidateSaveResult() & 0x1a) != 0)
			status = new Status(IStatus.OK, ClearCasePlugin.getPluginDescriptor().getUniqueIdentifier(), IStatus.OK, "OK", null);
		else
			status = new Status(IStatus.ERROR, ClearCasePlugin.getPluginDescriptor().getUniqueIdentifier(), IStatus.ERROR, "NOTOK", null);
		
		return status;
	}

	/**
	 * Checks out a given file based on a user's checked-out preference and returns
	 * a read-only status if necessary to the core.
	 * @return org.eclipse.core.runtime.IStatus
	 * @param file org.eclipse.core.resources.IFile
	 */
	public IStatus validateSaveWithoutPreferences(IFile file)
	{
		IStatus status = null;
		
		if ( file == null )
			return null;
		
		CMUnit cmUnit = new CMUnit(file);
		
		// For uncontrolled files the writable flag alone decides the result, and no check-out is
		// tried.
		if (cmUnit.isControlled(false) == false)
		{
			if (cmUnit.isWritable() == true)
			{
				status = new Status(IStatus.OK, ClearCasePlugin.getPluginDescriptor().getUniqueIdentifier(), IStatus.OK, ResourceClass.GetResourceString("ClearCaseValidator.File_is_writable"), null); //$NON-NLS-1$
			}
			else
			{
				status = new Status(IStatus.ERROR, ClearCasePlugin.getPluginDescriptor().getUniqueIdentifier(), IStatus.ERROR, ResourceClass.GetResourceString("ClearCaseValidator.File_is_read_only"), null); //$NON-NLS-1$
			}
			
		}
		else if (cmUnit.isCheckedOut(false) == false)
		{
			// The cast assumes the plugin instance is an AbstractUIPlugin.
			IPreferenceStore preferenceStore = ((AbstractUIPlugin)ClearCasePlugin.getPlugin()).getPreferenceStore();
			// A missing store, or any value other than 1, falls through to the silent check-out;
			// the value 1 refuses the save at once.
			if (preferenceStore != null && 
				preferenceStore.getInt("com.bravoria.resourcemanagement.cmui.WhenCheckedInFilesAreSaved") == 1)
			{
				return new Status(
					IStatus.ERROR, 
					ClearCasePlugin.getPluginDescriptor().getUniqueIdentifier(), 
					IStatus.ERROR, 
					ResourceClass.GetResourceString("IDS_FILE_WAS_NOT_CHECKED_OUT"), 
					null); //$NON-NLS-1$
			}
			
			cmUnit.updateModifiedTime();
	        int nResult = ClearCaseConnection.performSilentCheckOut(cmUnit.getFullyQualifiedName());
			// Zero from the connection counts as success; any other code leads to the error at the
			// else branch.
			if (nResult == 0)
			{
				cmUnit.setStatus(32);
				status = new Status(IStatus.OK, ClearCasePlugin.getPluginDescriptor().getUniqueIdentifier(), IStatus.OK, ResourceClass.GetResourceString("ClearCaseValidator.File_is_checked_out"), null); //$NON-NLS-1$
				ClearCasePlugin.logTrace("Checked out " + cmUnit.getFullyQualifiedName() + "...", null); //$NON-NLS-1$ //$NON-NLS-2$
				
				// The UI refresh runs only after a successful check-out, using a Vector that holds
				// just this unit.
				RSCMService cmService = (RSCMService) ClearCasePlugin.getCMService();
				Vector filesList = new Vector();
				filesList.addElement(cmUnit);
				cmService.updateUI(filesList);
			}
			else
			{
				status = new Status(IStatus.ERROR, ClearCasePlugin.getPluginDescriptor().getUniqueIdentifier(), IStatus.ERROR, ResourceClass.GetResourceString("ClearCaseValidator.File_could_not_be_checked_out"), null); //$NON-NLS-1$
			}		
			
		}
		else
		{
			// A file that is already checked out but still read-only is reported as an error; no
			// second check-out is tried.
			if (cmUnit.isWritable() == false)
			{
				status = new Status(IStatus.ERROR, ClearCasePlugin.getPluginDescriptor().getUniqueIdentifier(), IStatus.ERROR, ResourceClass.GetResourceString("ClearCaseValidator.File_is_checked_out_but_read_only"), null); //$NON-NLS-1$
			}
			else
			{
				status = new Status(IStatus.OK, ClearCasePlugin.getPluginDescriptor().getUniqueIdentifier(), IStatus.OK, ResourceClass.GetResourceString("ClearCaseValidator.File_is_already_checked_out"), null); //$NON-NLS-1$
			}
		}
		
		// Every branch above assigns a Status, so a non-null file never returns null here.
		return status;
	}
}
