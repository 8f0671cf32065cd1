/*
 * Checks in checked-out units of the selected models. execute filters the cache with a
 * not-checked-out test, shows an ElementSelectionDialog on Windows for the comment, then passes
 * the cache to the CMOperations receiver and refreshes unit status. queryStatus enables the
 * command when at least one unit belongs to a connected model and is checked out. The receiver is
 * stored only by setCommandReceiver, which must run before execute.
 */
package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.CMOperations;
import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmservices.ICMConstants;
import com.bravoria.resourcemanagement.cmui.ElementSelectionDialog;
import com.bravoria.resourcemanagement.cmutil.CMUnitUtil;
import com.bravoria.resourcemanagement.cmutil.IFilter;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.util.Vector;

import org.eclipse.swt.widgets.Display;

public class CheckinCommand extends Command {
		
	    // Determine what operating system we're running on.  If on Windows, we can use the ElementSelectionDialog.
	    private static final boolean IsWindows = System.getProperty("os.name").toLowerCase().startsWith("win");
	
	    private CMOperations receiver;
	
	    public CheckinCommand(CMOperations theReceiver, int theAddin)
	    {
	        this(theReceiver, theAddin, "checkin");
	    }

	    public CheckinCommand(CMOperations theReceiver, int theAddin, String aImage)
	    {
	        super(theAddin, theReceiver);
	        setImageFile(aImage);
	        m_menuText = new String(ResourceClass.GetResourceString("IDS_CHECKIN_MNU"));
	        m_buttonText = new String(ResourceClass.GetResourceString("IDS_CHECKIN_BTN"));
	        m_promptText = new String(ResourceClass.GetResourceString("IDS_CHECKIN_PROMPT"));
	        setIsSaveEnabled(true);
	    }
	
	    /**
	     * Without a cache the call is traced and nothing happens.
	     */
	    public void execute(UnitStatusCache theModel)
	    {
	    	boolean useElementSD = false;
	    	if (IsWindows)
	    		useElementSD = true;
	    	    
	        if (theModel == null) {
	            ClearCasePlugin.logTraceOptional("Execute called with nothing selected.", 3, false, null);
	            return;
	        }
		    // Command code passed unchanged to ElementSelectionDialog.
		    int cmd = 2;
	        String comment = new String(ResourceClass.GetResourceString("elementSelectionDialog.Checking_in_elements"));
	        // Stays false: unlike AddCommand, the dialog's keep-checked-out choice is not read, so
	        // checkin always gets false.
	        boolean keepOut = false;
	        
	        // The filter matches units that are not checked out, with isCheckedOut(true). The
	        // boolean result is discarded; the call is made for its effect on theModel under the
	        // two trailing flags.
	        CMUnitUtil.hasUnitsLike(theModel, new IFilter()
	                {
	                    public boolean filter(Object theChecker) {
	                        CMUnit unit = (CMUnit)theChecker;
	                        return !unit.isCheckedOut(true);
	                    }
	                }, CMUnitUtil.FilterType.ALL, true, true);
	                
	        
	        ElementSelectionDialog frmElems = null;
	        // The dialog opens only when the cache still holds something after filtering.
	        if(useElementSD && !theModel.isEmpty())
	        {
	            frmElems = new ElementSelectionDialog(Display.getCurrent().getActiveShell(), theModel, cmd, ResourceClass.GetResourceString("elementSelectionDialog.Check_In_Elements"), true);
		        frmElems.open();
		        comment = frmElems.getComment();
	        }
	        
	        if(!theModel.isEmpty())
	        {
	        	// An unconfirmed dialog ends the command before any checkin.
	        	if(useElementSD && (frmElems != null) && (frmElems.okaySelected != true))
	        		return;
		        // Checkin runs first, then only the units' own status is refreshed, using
		        // UPDATE_UNITS rather than parents.
		        receiver.checkin(theModel, comment, keepOut);
				receiver.getAddin().updateStatus(theModel, RSCMService.UPDATE_UNITS);
	        }
	    }

	    public ICMCommandReceiver getCommandReceiver()
	    {
	        return receiver;
	    }
	    
	    public int queryStatus(UnitStatusCache theModel)
	    {
	        int status = 0;
	        if(theModel == null)
	            return status;
	            
	        Vector units = theModel.getAllUnits();
	        int size = units.size();
	        if(!units.isEmpty())
	            if(CMUnitUtil.hasUnitsLike(units, new IFilter()
	                                    {
	                                        public boolean filter(Object theChecker) {
	                                            
	                                            if(CMUnitUtil.Filters.ModelConnected.filter(theChecker) &&
	                                            	CMUnitUtil.Filters.CheckedOut.filter(theChecker)) {	
	                                                return true;
	                                            }
	                                            else
	                                                return false;
	                                        }
	                                    }, CMUnitUtil.FilterType.ATLEASTONE, false, false))
	                status = ICMConstants.RS_ENABLED;
	        
	        return status;
	    }
	
	    public void setCommandReceiver(ICMCommandReceiver theReceiver)
	    {
	        // Any receiver that is not a CMOperations throws ClassCastException.
	        this.receiver = (CMOperations)theReceiver;
	    }
	    
	    public String getOp()
	    {
	        return ICMConstants.RS_OP_CHECKIN;
	    }
	}
