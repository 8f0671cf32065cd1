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

/**
 * Undo checkout command
 */
public class UndoCheckoutCommand extends Command {
	/** is current OS windows? */
	private static final boolean IsWindows = System.getProperty("os.name").toLowerCase().startsWith("win");
	
	/** A reference to the commands receiver */
	private CMOperations receiver;

	/** 
	 * Instantiates a new command.
	 * @param operations  receiver object.
	 * @param group  the group the command belongs to.
	 */

	public UndoCheckoutCommand(CMOperations operations, int group) {
		// Uses the default icon name "undocheckout".
		this(operations, group, "undocheckout");
	}
	
	/** 
	 * Instantiates a new command with different iconFileName
	 */
	public UndoCheckoutCommand(CMOperations operations, int group, String iconFileName) {
		super(group, operations);
		setImageFile(iconFileName);
		m_menuText = new String(ResourceClass.GetResourceString("IDS_UNDOCHECKOUT_MNU"));
		m_buttonText  = new String(ResourceClass.GetResourceString("IDS_UNDOCHECKOUT_BTN"));
		m_promptText = new String(ResourceClass.GetResourceString("IDS_UNDOCHECKOUT_PROMPT"));
		setIsSaveEnabled(true);
	} // end UndoCheckoutCommand

	/** 
	 * This API executes a UndoCheckout command.
	 * @param models  list of models the command is to operate on.
	 */
	public void execute(UnitStatusCache models){

		// Without the dialog, as on every platform other than Windows, undo checkout runs without
		// any confirmation.
		boolean useElementSD = false;
		
		//Multiple selection can be enabled only for Windows.
		if (IsWindows) {
			// IsWindows is computed once, when the class loads, from os.name.
			useElementSD = true;
		}
		
		//If model is null there is nothing selected so we shouldn't be called.
		if (models == null){
			ClearCasePlugin.logTraceOptional( "Execute called with nothing selected.", 3 , false, null );
			return;
		}
		int cmd=3; 

		String comment=new String(ResourceClass.GetResourceString("elementSelectionDialog.Undo_Checkout") );		
		
		//To Filter the Preview check element dialog based on CMUnit status
		CMUnitUtil.hasUnitsLike(models, new IFilter() {
				public boolean filter(Object o) {
					CMUnit unit = (CMUnit) o;
					// The filter matches units that are not checked out. The boolean result of
					// hasUnitsLike is ignored.
					if (!unit.isCheckedOut(true))
					return true;
					return false;
				}
			},CMUnitUtil.FilterType.ALL,true,true);
			
		ElementSelectionDialog frmElems = null; 
		
		//Display the element selection dialog allowing the user to write
		//a comment for these models with command cmd.
		if(useElementSD &&  !models.isEmpty()){
			frmElems = new ElementSelectionDialog(
				Display.getCurrent().getActiveShell(),
				models, cmd,
				ResourceClass.GetResourceString("elementSelectionDialog.Undo_Check_Out_for_elements"), // title
				true); // show comment
				frmElems.open();
				comment = frmElems.getComment();
		}
				
		//if all conditions met, call back the 'receivers' appropriate function
		if(!models.isEmpty()){
			// A cancelled dialog stops the command before any element is touched.
			if(useElementSD && frmElems != null && !frmElems.okaySelected)
				return;
			receiver.uncheckout(models);
			// Status is refreshed for the same models only after uncheckout returns.
			receiver.getAddin().updateStatus(models, RSCMService.UPDATE_UNITS);
		}
	}
	// end execute

	/**
	 * Queries the state of this command given the state of
	 * the list of units passed into it.
	 * @param models  list of models that specify which units this command
	 * 				can be enabled on.
	 */
	public int queryStatus( UnitStatusCache models) {
		// Returns 4 when at least one unit is both ModelConnected and CheckedOut, and 0 otherwise,
		// including null.
		int status=0;	

		if( models == null ){
			return status;
		}
		Vector units = models.getAllUnits();
		if(!units.isEmpty()){
			if( CMUnitUtil.hasUnitsLike( units,
			new IFilter() {
				public boolean filter(Object o) {
					if (CMUnitUtil.Filters.ModelConnected.filter(o)&&
						CMUnitUtil.Filters.CheckedOut.filter(o))
						return true;
					return false;
				}
			},
			CMUnitUtil.FilterType.ATLEASTONE,
			false, false) ) {
				status = ICMConstants.RS_ENABLED;
			}
		}
		return status;
	} // end queryStatus

	/**
	 * Sets the command's receiver.
	 */
	public void setCommandReceiver(ICMCommandReceiver receiver) {
		// The cast throws ClassCastException if the receiver is not a CMOperations.
		this.receiver  = (CMOperations) receiver;
	} // end setCommandReceiver

	/**
	 * Gets the command's receiver.
	 * @return command's receiver.
	 */
	public ICMCommandReceiver getCommandReceiver(){
		return receiver;
	} // end  getCommandReceiver

	/**
	 * Set local op name ( needed for logging purposes )
	 */
	public String getOp(){
		return ICMConstants.RS_OP_UNDOCO;
	} // end getOp

} // end UndoCheckoutCommand
