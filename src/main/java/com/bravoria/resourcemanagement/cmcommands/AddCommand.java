/*
 * Adds the selected resources to source control. execute first tries to connect each model that is
 * not connected and drops any model that is still not connected afterwards. It then runs
 * CMUnitUtil filters over the cache, shows an ElementSelectionDialog on Windows to collect a
 * comment and a keep-checked-out choice, and hands what is left to the CMOperations receiver
 * before refreshing project descriptions and status. queryStatus enables the command when at least
 * one unit passes the NotControlled filter. The receiver field is assigned only in
 * setCommandReceiver, so that call must come before execute or getCommandReceiver is used.
 */
package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.CMConnectException;
import com.bravoria.resourcemanagement.cmframework.CMOperations;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmservices.ICMConstants;
import com.bravoria.resourcemanagement.cmui.ElementSelectionDialog;
import com.bravoria.resourcemanagement.cmutil.CMDetialDialog;
import com.bravoria.resourcemanagement.cmutil.CMUnitUtil;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.widgets.Display;

public class AddCommand extends Command {
	
	    // Determine what operating system we're running on.  If on Windows, we can use the ElementSelectionDialog.
	    private static final boolean IsWindows = System.getProperty("os.name").toLowerCase().startsWith("win");
	    
	    /**
	     * Set only through setCommandReceiver; the constructors pass theReceiver to the superclass
	     * without storing it here.
	     */
	    private CMOperations receiver;
	       
	    public AddCommand(CMOperations theReceiver, int theAddin)
	    {
	       this(theReceiver, theAddin, "add");
	    }
	    
	    /**
	     * aImage names the toolbar image. The menu, button and prompt text all come from localized
	     * resources, and save is enabled before the command runs.
	     */
	    public AddCommand(CMOperations theReceiver, int theAddin, String aImage)
	    {
	        super(theAddin, theReceiver);
	        setImageFile(aImage);
	        setMenuText(new String(ResourceClass.GetResourceString("IDS_ADD_TO_SRC_MNU")));
	        setButtonText(new String(ResourceClass.GetResourceString("IDS_ADD_TO_SRC_BTN")));
	        setPromptText(new String(ResourceClass.GetResourceString("IDS_ADD_TO_SRC_PROMPT")));
	        setIsSaveEnabled(true);
	    }
	    
	    public void execute(UnitStatusCache models)
	    {
	    	// Only Windows shows the selection dialog. Elsewhere every remaining unit is added
	    	// with the default comment and keepOut left false.
	    	boolean useElementSD = false;
	    	if (IsWindows)
	    		useElementSD = true;
	    	
	        // A null cache means nothing was selected, so the call is traced and nothing is added.
	        if (models == null) {
	            ClearCasePlugin.logTraceOptional("Execute called with nothing selected.", 3, false, null);
	            return;
	        }
		    // Command code passed unchanged to ElementSelectionDialog.
		    int cmd = 4;
	        boolean connWarning = false;
	        // Default comment, used as is when no dialog is shown.
	        String comment = new String(ResourceClass.GetResourceString("AddToSourceComment.message"));
	        ElementSelectionDialog frmElems = null;
	        boolean keepOut = false;

	        Enumeration e = models.elements();
	        while (e.hasMoreElements()) {
	            UnitStatusCache.CMModel model = (UnitStatusCache.CMModel)e.nextElement();
	            if (!model.isConnected()) {
	                if (!connWarning) {
	                    connWarning = true;
	                }
	                // A failed connect shows an error dialog and logs the message, but the loop
	                // carries on with the next model.
	                try{
	                	receiver.connect(model, false);
	                }catch(CMConnectException excep){
						// Display a message dialog w/ error message
						// and log error msg in log file
						StringBuffer errorText = null;
						errorText = new StringBuffer("Unable to add ");
						errorText.append(((IResource)model.getRootUnit()).getName());
						errorText.append(" to source control:");
						errorText.append(excep.getMessage());
						errorText.append(". Project must be in a view");
						ClearCasePlugin.logTrace((errorText.toString()), null);
						CMDetialDialog.detailErrorDialog(Display.getCurrent().getActiveShell(),
							ResourceClass.GetResourceString("ProjectMustBeInAViewDialog.title"),
							ResourceClass.GetResourceString("ProjectMustBeInAViewDialog.message"));
	                }
		            // Checked again after the attempt, so a model that is still unconnected, with
		            // or without an exception, is removed and never reaches receiver.add.
		            if(!model.isConnected())
		            {
		            	models.removeModel(model);
		            }        
	            }
	        }
	        

			// The returned boolean is discarded; the call is made only for what it does to models
			// under the two trailing flags.
			CMUnitUtil.hasUnitsLike(models, CMUnitUtil.Filters.Controlled,
	                                        CMUnitUtil.FilterType.ALL, true, true);

	        // The dialog opens only when some model survived the connection step.
	        if(useElementSD && !models.isEmpty())
	        {
	            frmElems = new ElementSelectionDialog(Display.getCurrent().getActiveShell(), 
	            									  models, 
	            									  cmd, 
	            									  ResourceClass.GetResourceString("elementSelectionDialog.Add_Elements_to_Source_Control"), 
	            									  true);
		        frmElems.open();
		        // The dialog's comment and keep-checked-out choice replace the defaults.
		        comment = frmElems.getComment();
		        keepOut = frmElems.getKeepCheckedOut();
	        }
	        
	        // Second filter pass, skipped when no model is left.
	        if(!models.isEmpty())
	        CMUnitUtil.hasUnitsLike(models, CMUnitUtil.Filters.ControlledF,
	                                CMUnitUtil.FilterType.ALL, true, true);
	                                
	        if(!models.isEmpty())
	        {
	        	// If the user did not confirm the dialog, the command returns before anything is
	        	// added or refreshed.
	        	if(useElementSD && (frmElems != null) && (frmElems.okaySelected != true))
	        		return;
		        // Order matters: the add runs first, then the project description checks the same
		        // models, then status is refreshed with UPDATE_PARENTS so parent folders show the
		        // change.
		        receiver.add(models, comment, keepOut);
				((RSCMService)ClearCasePlugin.getCMService()).getProjectDescription().checkUnits(models);
				receiver.getAddin().updateStatus(models, RSCMService.UPDATE_PARENTS);
	        }
	    }
	
	    public ICMCommandReceiver getCommandReceiver()
	    {
	        return receiver;
	    }
	    
	    public int queryStatus(UnitStatusCache models)
	    {
	        // 0 means disabled; only RS_ENABLED turns the command on.
	        int status = 0;
	        if(models == null)
	            return status;
	            
			// Runs the UnknownStatus filter over the cache before its units are read below.
			CMUnitUtil.hasUnitsLike(models, CMUnitUtil.Filters.UnknownStatus,
	        							CMUnitUtil.FilterType.ALL, true, true);

	        
	        // ATLEASTONE means a single match is enough: with three selected units of which one is
	        // not controlled, the command is enabled.
	        Vector units = models.getAllUnits();
	        if(!units.isEmpty())
	            if(CMUnitUtil.hasUnitsLike(units, CMUnitUtil.Filters.NotControlled,
	                                       CMUnitUtil.FilterType.ATLEASTONE, false, false))
	                status = ICMConstants.RS_ENABLED;
	        
	        return status;
	    }
	
	    public void setCommandReceiver(ICMCommandReceiver theReceiver)
	    {
	        // Any receiver that is not a CMOperations throws ClassCastException here.
	        receiver = (CMOperations)theReceiver;
	    }
	    
	    public String getOp()
	    {
	        return ICMConstants.RS_OP_ADD;
	    }	
	    
	
	
}
