/*
 * Shows the properties of the selected units through a CMOperations receiver, following the
 * history command but with a stricter enabling rule. execute forwards models to
 * m_receiver.properties after a filtering call, and queryStatus enables the command only for
 * exactly one unit that is controlled and not hijacked.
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

public class PropertiesCommand extends Command 
{
	private CMOperations m_receiver;
	
	public PropertiesCommand(CMOperations receiver, int group)
	{
		super(group, receiver);

		setImageFile("properties");
		
		m_menuText = new String(ResourceClass.GetResourceString("IDS_PROPERTIES_MNU"));
		m_buttonText = new String(ResourceClass.GetResourceString("IDS_PROPERTIES_BTN"));
		m_promptText = new String(ResourceClass.GetResourceString("IDS_PROPERTIES_PROMPT"));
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
		
		// The result is discarded; properties are shown only if models remains non-empty
		// afterwards.
		CMUnitUtil.hasUnitsLike( models, CMUnitUtil.Filters.NotControlledF, CMUnitUtil.FilterType.ALL, true, true );

		if( !models.isEmpty() )
		{
			m_receiver.properties(models);
		}
	}

	public int queryStatus(UnitStatusCache models)
	{
		int status = 0;

		if (models == null) { return status; }
		
		Vector units = models.getAllUnits();
		CMUnit unit = null;
		
		// With zero or several selected units, status stays 0.
		if (units.size() == 1) 
		{
			unit = (CMUnit)units.elementAt(0);
			
			// The hijacked check comes first, so a hijacked unit stays disabled even when it is
			// controlled.
			if (unit.isHijacked())
			{
				return status;
			}
			
			if (unit.isControlled(false)) status = ICMConstants.RS_ENABLED;			

		}

		return status;
	}

	public void setCommandReceiver(ICMCommandReceiver receiver)
	{
		// A receiver of any other type makes this cast throw ClassCastException.
		m_receiver = (CMOperations)receiver;
	}
	public ICMCommandReceiver getCommandReceiver()
	{
		return m_receiver;
	}
	public String getOp()
	{
		return ICMConstants.RS_OP_PROPERTIES;
	}
}
