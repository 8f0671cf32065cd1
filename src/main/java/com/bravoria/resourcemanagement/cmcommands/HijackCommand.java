/*
 * Makes the files of the selected units writable on disk when each lies in a snapshot view, and
 * reports whether that action is available. Both execute and queryStatus walk the units of a
 * UnitStatusCache as CMUnit objects and pass each resource's OS path to
 * ClearCaseConnection.findSnapRootViewOffline, treating a zero return as usable. Both read
 * m_receiver, so setCommandReceiver must have supplied an RSCMService first. After execute, the
 * receiver's mode decides between a status refresh and a summary dialog.
 */
package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmframework.ClearCaseConnection;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmservices.ICMConstants;
import com.bravoria.resourcemanagement.cmutil.CMUnitUtil;
import com.bravoria.resourcemanagement.cmutil.IFilter;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.util.Vector;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class HijackCommand extends Command
{
	/**
	 * Assigned through setCommandReceiver; used for the mode, the ClearCase install check and
	 * status updates.
	 */
	private RSCMService m_receiver;

	public HijackCommand(RSCMService aProvider, int aGroup)
	{
		super(aGroup, aProvider);

		setImageFile("hijack");

		m_menuText = new String(ResourceClass.GetResourceString("IDS_HIJACK_MNU"));
		m_buttonText = new String (ResourceClass.GetResourceString("IDS_HIJACK_BTN"));
		m_promptText = new String (ResourceClass.GetResourceString("IDS_HIJACK_PROMPT"));
	}
	/************************************************************
	 * Executes the Hijack tool on the selected units.
	 * @param models
	 *****************************************************************************************/
	public void execute(UnitStatusCache models)
	{
		if(models == null) 
		{ 
			ClearCasePlugin.logTraceOptional(
				"Execute called with nothing selected.", 
				3, false, null);
			return;
		}
		// An empty but non-null selection is shown to the user in a dialog, not only traced.
		if ( models.sizeUnits() == 0 )
		{
			MessageDialog.openInformation(Display.getCurrent().getActiveShell(), 
				ResourceClass.GetResourceString("Hijack.Information"),
				ResourceClass.GetResourceString("Hijack.No_resources_to_be_hijacked"));
		
			return;
		}
		Object[] array = models.getAllUnits().toArray(); 
		IResource	itemResource = null;
		int returnCode = -1;
		// Becomes true on the first failed setFileWriteable call and picks which message the final
		// dialog shows.
		boolean wereThereErrors = false;
		
		for( int i = 0; i < array.length; i++)
		{
			itemResource = ((CMUnit)array[i]).getResource();
			//Check for the snapshot view and validate only the current resource
			returnCode = ClearCaseConnection.findSnapRootViewOffline(itemResource.getLocation().toOSString());
			// A non-zero lookup skips the unit with only a trace entry, so it does not count as an
			// error.
			if(returnCode == 0)
			{	
				returnCode = ClearCaseConnection.setFileWriteable( 
					itemResource.getLocation().toOSString() );
					
				// Any non-zero result counts as a failure; the loop still goes on with the
				// remaining units.
				if ( returnCode != 0)
				{
					ClearCasePlugin.logError(new StringBuffer("The resource ")
						.append(itemResource.getLocation().toOSString())
						.append(" could not be made read/write").toString(), null);
					if ( ! wereThereErrors )
						wereThereErrors = true;
				}
			}
			else
				ClearCasePlugin.logTrace( new StringBuffer("The resource ")
					.append(itemResource.getLocation().toOSString())
					.append(" is not read only and/or not in a snapshot view").toString(), null  );
			
		}
		
		// When getMode returns 1, the statuses of all selected units are refreshed and no dialog
		// appears, so failures are then only logged.
		if ( m_receiver.getMode() == 1 )
			m_receiver.updateStatus( models, RSCMService.UPDATE_ALL );
		else
		{
			String message = null;
			if ( wereThereErrors )
				message = ResourceClass.GetResourceString("Hijack.Some_of_the_resources_could_not_be_hijacked");
			else
				message = ResourceClass.GetResourceString("Hijack.Hijack_of_files_complete");
				
			MessageDialog.openInformation(Display.getCurrent().getActiveShell(), 
				ResourceClass.GetResourceString("Hijack.Information"), message );
		}
	}
	public ICMCommandReceiver getCommandReceiver()
	{
		return m_receiver;
	}
	/********************************************************************
	 * Determines the status of the hijack tool.
	 * @param  models
	 * @return status
	 *****************************************************************************************/
	public int queryStatus(UnitStatusCache models)
	{
		int status = 0;
		if (models == null) 
		{ 
			return status; 
		}
		if ( models.sizeUnits() == 0 )
			return 0;
			
		if ( ! m_receiver.isClearCaseInstalled() )
			return status;

		Object[] array = models.getAllUnits().toArray();
		IResource	itemResource = null;
		int returnCode = -1;
		// Start enabled and let the first unusable unit switch the command off.
		status = ICMConstants.RS_ENABLED;
		//Check for the non-modifiable resources
		for ( int i = 0; i < array.length; i++ )
		{
			itemResource = ((CMUnit)array[i]).getResource();
			if ( itemResource.exists() )
			{
				returnCode = ClearCaseConnection.findSnapRootViewOffline(itemResource.getLocation().toOSString());
			}
			
			// A missing resource disables the command without a lookup; the short-circuit means a
			// returnCode left over from the previous unit is never read for it.
			if ( ! itemResource.exists() || returnCode != 0 ) 
			{
				status = 0;
				// Setting i past the end stops the loop at the first failing unit: for units A, B,
				// C with B missing, C is never checked.
				i = array.length;
			}
		}
		
		//Disable Hijack unless at least one unit is connected, controlled,
		//not checked out and not hijacked.
		if ( m_receiver.getMode() == 1 )
		{
			// This check runs even when status is already 0 and can only turn an enabled status
			// off.
			Vector units = models.getAllUnits();
			if ( ( units.size() > 0 ) && ( ! units.isEmpty() ) )
			{
				// If no unit passes the anonymous filter under ATLEASTONE, the command is
				// disabled.
				if ( ! CMUnitUtil.hasUnitsLike( units, new IFilter()
				{
					public boolean filter(Object aUnit)
					{
						return CMUnitUtil.Filters.ModelConnected.filter(aUnit) &&
								CMUnitUtil.Filters.Controlled.filter(aUnit) &&
								! CMUnitUtil.Filters.CheckedOut.filter(aUnit) &&
								! CMUnitUtil.Filters.Hijacked.filter(aUnit)
								;
					}
				}, CMUnitUtil.FilterType.ATLEASTONE, false, false ) )
				status = 0;
			}
		}

		return status;
	}
	public void setCommandReceiver(ICMCommandReceiver receiver)
	{
		// The cast throws ClassCastException for a receiver that is not an RSCMService.
		m_receiver = (RSCMService)receiver;
	}
	public String getOp()
	{
		return ICMConstants.RS_OP_HIJACK;
	}
}
