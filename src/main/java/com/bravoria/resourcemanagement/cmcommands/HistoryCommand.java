/*
 * Opens the history of the selected units through a CMOperations receiver, and enables the command
 * only for a single controlled unit. execute hands models to m_receiver.history after a filtering
 * call, and queryStatus inspects the unit only when exactly one is selected.
 */
package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.resourcemanagement.cmframework.CMOperations;
import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmservices.ICMConstants;
import com.bravoria.resourcemanagement.cmutil.CMUnitUtil;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.util.Vector;

public class HistoryCommand extends Command 
{
	private CMOperations m_receiver;
	
	public HistoryCommand(CMOperations receiver, int group)
	{
		super(group, receiver);

		setImageFile("history");

		m_menuText = new String(ResourceClass.GetResourceString("IDS_HISTORY_MNU"));
		m_buttonText = new String(ResourceClass.GetResourceString("IDS_HISTORY_BTN"));
		m_promptText = new String(ResourceClass.GetResourceString("IDS_HISTORY_PROMPT"));
		
	}
	
	public void execute(UnitStatusCache models)
	{
		if(models == null) 
		{ 
			ClearCasePlugin.logTraceOptional(
				"Execute called with nothing selected.", 
				3, false, null);
			return;
		}
		
		// The boolean result is ignored; history runs only if models is still non-empty after this
		// call.
		CMUnitUtil.hasUnitsLike( models, CMUnitUtil.Filters.NotControlledF, CMUnitUtil.FilterType.ALL, true, true );

		if( !models.isEmpty() )
		{
			m_receiver.history(models);
		}
	}

	public int queryStatus(UnitStatusCache models)
	{
		int status = 0;

		if (models == null) 
		{
			return status; 
		}
		Vector units = models.getAllUnits();
		CMUnit unit = null;
		if (units.size() == 1) 
		{
			unit = (CMUnit)units.elementAt(0);
			
			if (unit.isControlled(false) ) 
			{
				status = ICMConstants.RS_ENABLED;
			}
		}
		return status;
	}

	public void setCommandReceiver(ICMCommandReceiver receiver)
	{
		// Throws ClassCastException when the receiver is not a CMOperations.
		m_receiver = (CMOperations)receiver;
	}
	public ICMCommandReceiver getCommandReceiver()
	{
		return m_receiver;
	}
	public String getOp()
	{
		return ICMConstants.RS_OP_HISTORY;
	}
}
