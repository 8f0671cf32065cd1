/*
 * Diff command that hands the controlled part of a selection to the CMOperations receiver for
 * comparison. queryStatus enables it only for a single controlled, non-hijacked unit. execute
 * prunes uncontrolled units and calls the receiver only if something remains.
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

/**                                                                                                 
 Implementation of the Diff command.
*/
public class DiffCommand extends Command
{
    /**
     * Assigned through setCommandReceiver; execute calls it, so a command without a receiver fails
     * when it runs.
     */
    private CMOperations m_receiver;

    public DiffCommand(CMOperations receiver, int group)
    {
        super(group, receiver);

        setImageFile("diff");
        m_menuText = new String(ResourceClass.GetResourceString("IDS_DIFF_MNU"));
        m_buttonText = new String(ResourceClass.GetResourceString("IDS_DIFF_BTN"));
        m_promptText = new String(ResourceClass.GetResourceString("IDS_DIFF_PROMPT"));
        setIsSaveEnabled(true);
    }
    
    /**
     * completes diff request
     * @param models
     */
    public void execute(UnitStatusCache models)
    {
    	// checks for null
        if (models == null)
        {
            ClearCasePlugin.logTraceOptional("Execute called with nothing selected.", 3,
                                             false, null);
            return;
        }
        
        // ignores non-controlled elements	
        CMUnitUtil.hasUnitsLike(models, CMUnitUtil.Filters.NotControlledF,
                    			  CMUnitUtil.FilterType.ALL, true, true);
		
		// as long as there's something to diff	
		if (!models.isEmpty())
		{
		    m_receiver.diff(models, false);
	    } 						  
    }

    /**
     * enables diff for a single controlled, non-hijacked element
     * @param models list
     */
    public int queryStatus(UnitStatusCache models)
    {
        // Zero means disabled, and any selection other than exactly one unit, for example two
        // files, leaves it at zero.
        int status = 0;
        if (models == null)
            return status;
        
        // Only units are counted, so a cache whose models hold no units counts as size zero and
        // stays disabled.
        Vector units = models.getAllUnits();
        
        // checks for one unit
        if (units.size() == 1)
        {
            // The hijacked test runs first, so a unit that is both hijacked and controlled stays
            // disabled.
            CMUnit unit = (CMUnit) units.elementAt(0);
            
            // ignores hijacked elements
            if (unit.isHijacked())
                return status;            
            
            // diff must be only enabled for controlled
            // elements. ( for workspace view only)
            if (unit.isControlled(false))
            {
                status = ICMConstants.RS_ENABLED;
            }
        }
        return status;
    }

    public void setCommandReceiver(ICMCommandReceiver receiver)
    {
        // The cast throws ClassCastException if the receiver is not a CMOperations.
        m_receiver = (CMOperations) receiver;
    }

    public ICMCommandReceiver getCommandReceiver()
    {
        return m_receiver;
    }

    public String getOp()
    {
        return ICMConstants.RS_OP_DIFF;
    }
}
