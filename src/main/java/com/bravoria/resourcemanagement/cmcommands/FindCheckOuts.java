/*
 * Asks the ClearCase receiver to find checkouts. The search is scoped to the project of the first
 * selected unit when that project is controlled, and otherwise runs with a null path. queryStatus
 * enables the command for any non-null cache, even an empty one.
 */
package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmscc.ICMClearCase;
import com.bravoria.resourcemanagement.cmservices.ICMConstants;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.util.Vector;

import org.eclipse.core.resources.IProject;

//                                                                                                 
//Implementation of the ICommand interface for the FindCheckOuts command                                                 
//                                                                                                  
public class FindCheckOuts extends Command
{
	private ICMClearCase m_receiver;
	
	public FindCheckOuts(ICMClearCase aProvider, int aGroup)
	{
		super(aGroup, aProvider);

		setImageFile("cc_findcheckouts");
		m_menuText   = new String(ResourceClass.GetResourceString( "IDS_FINDCO_MNU"   ));
		m_buttonText = new String(ResourceClass.GetResourceString( "IDS_FINDCO_BTN"   ));
		m_promptText = new String(ResourceClass.GetResourceString( "IDS_FINDCO_PROMPT"));
	}

	public void execute(UnitStatusCache models)
	{
		
		//  	checks for null
        if (models == null)
        {
            ClearCasePlugin.logTraceOptional("Execute called with nothing selected.", 3, false, null);
            return;
        }
        
        Vector units = models.getAllUnits();
        if (units.size() > 0)
        {
	        // Only the first unit matters; the rest of the selection does not change the scope.
	        CMUnit unit = (CMUnit) units.elementAt(0);	        
	        IProject iProj = unit.getProject();
	        
	        // Wrapping the project itself makes the control check and the OS location apply to the
	        // whole project rather than to the selected file.
	        CMUnit projUnit = new CMUnit(iProj);
	        
	        // 	checks for controlled elements
	        if(projUnit.isControlled(false))
	        {
	            m_receiver.findCheckOuts(projUnit.getResource().getLocation().toOSString());
	            // The return keeps the null-path call below from running as well.
	            return;
	        }
        }
		// Reached when the selection has no units or the project is not controlled; a file in an
		// uncontrolled project, for example, searches with null.
		m_receiver.findCheckOuts(null);
	}
	
	// See use comments in ICommand
	public int queryStatus(UnitStatusCache units)
	{
		int status = 0;
		if (units == null)
			return status;

		status = ICMConstants.RS_ENABLED;
		return status;
	}

	// See comments in ICommand
	public void setCommandReceiver(ICMCommandReceiver receiver)
	{
		m_receiver = (ICMClearCase)receiver;
	}

	// See comments in ICommand
	public ICMCommandReceiver getCommandReceiver()
	{
		return m_receiver;
	}

	public String getOp()
	{
		return ICMConstants.RS_OP_FINDCO;
	}
}
