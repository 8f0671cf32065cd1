/*
 * Checks out controlled, checked-in units of the selected models. execute runs two filter passes
 * over the cache: units that are not controlled, then units that are neither checked in nor
 * hijacked. It then shows an ElementSelectionDialog on Windows for the comment, calls the
 * CMOperations receiver's checkout and refreshes unit status. queryStatus enables the command when
 * at least one unit is in a connected model, controlled and not checked out. The receiver is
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

public class CheckoutCommand extends Command {
		
	    // Determine what operating system we're running on.  If on Windows, we can use the ElementSelectionDialog.
	    private static final boolean IsWindows = System.getProperty("os.name").toLowerCase().startsWith("win");

	    private CMOperations receiver;
	
	    public CheckoutCommand(CMOperations theReceiver, int theAddin)
	    {
	        this(theReceiver, theAddin, "checkout");
	    }
	    
	    public CheckoutCommand(CMOperations theReceiver, int theAddin, String aImage)
	    {
	        super(theAddin, theReceiver);
	        setImageFile(aImage);
	        m_menuText = new String(ResourceClass.GetResourceString("IDS_CHECKOUT_MNU"));
	        m_buttonText = new String(ResourceClass.GetResourceString("IDS_CHECKOUT_BTN"));
	        m_promptText = new String(ResourceClass.GetResourceString("IDS_CHECKOUT_PROMPT"));
	        setIsSaveEnabled(true);
	    }
	
	    public void execute(com.bravoria.resourcemanagement.cmutil.UnitStatusCache theModel)
	    {
	    	boolean useElementSD = false;
	    	if (IsWindows)
	    		useElementSD = true;
	    	
	        // Without a cache the call is traced and nothing happens.
	        if (theModel == null) {
	            ClearCasePlugin.logTraceOptional("Execute called with nothing selected.", 3, false, null);
	            return;
	        }
		    // Command code passed unchanged to ElementSelectionDialog.
		    int cmd = 1;
	        String comment = new String(ResourceClass.GetResourceString("elementSelectionDialog.Checking_out_elements"));

	        // First pass, with a filter that matches units not controlled under
	        // isControlled(true). The result is discarded; the call is made for its effect on
	        // theModel.
	        CMUnitUtil.hasUnitsLike(theModel, new IFilter()
	                {
	                    public boolean filter(Object theChecker) {
	                        CMUnit unit = (CMUnit)theChecker;
	                        return !unit.isControlled(true);
	                    }
	                }, CMUnitUtil.FilterType.ALL, true, true);

	        // Second pass, with a filter that matches units that are neither checked in nor
	        // hijacked. A hijacked unit does not match, even though it is not checked in.
	        CMUnitUtil.hasUnitsLike(theModel, new IFilter()
	                {
	                    public boolean filter(Object theChecker) {
	                        CMUnit unit = (CMUnit)theChecker;
	                        return !unit.isCheckedIn() && !unit.isHijacked();
	                    }
	                }, CMUnitUtil.FilterType.ALL, true, true);
	                
	        ElementSelectionDialog frmElems = null;
	        // The dialog opens only when the filtered cache is not empty.
	        if(useElementSD && !theModel.isEmpty())
	        {
	            frmElems = new ElementSelectionDialog(Display.getCurrent().getActiveShell(), theModel, cmd, ResourceClass.GetResourceString("elementSelectionDialog.Check_Out_Elements"), true);
		        frmElems.open();
		        comment = frmElems.getComment();
	        }
	        
	        if(!theModel.isEmpty())
	        {
	        	// An unconfirmed dialog ends the command before any checkout.
	        	if(useElementSD && (frmElems != null) && (frmElems.okaySelected != true))
	        		return;
		        // Checkout takes only the comment; there is no keep-checked-out choice here. Only
		        // the units' own status is refreshed afterwards.
		        receiver.checkout(theModel, comment);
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
	                                        // A unit counts only if its model is connected, it is
	                                        // controlled and it is not checked out. For example, a
	                                        // controlled unit that is already checked out does not
	                                        // enable the command, but any one checked-in
	                                        // controlled unit does.
	                                        public boolean filter(Object theChecker) {
	                                            if (CMUnitUtil.Filters.ModelConnected.filter(theChecker) &&
	                                            	CMUnitUtil.Filters.Controlled.filter(theChecker) && 
	                                            	!CMUnitUtil.Filters.CheckedOut.filter(theChecker))
	                                                return true;
	                                            
	                                            return false;
	                                        }
	                                    }, CMUnitUtil.FilterType.ATLEASTONE, false, false))
	                status = ICMConstants.RS_ENABLED;
	        
	        return status;
	    }
	
	    public void setCommandReceiver(ICMCommandReceiver theReceiver)
	    {
	        // Any receiver that is not a CMOperations throws ClassCastException.
	        receiver = (CMOperations)theReceiver;
	    }
	    
	    public String getOp()
	    {
	        return ICMConstants.RS_OP_CHECKOUT;
	    }	
	
	
	}
