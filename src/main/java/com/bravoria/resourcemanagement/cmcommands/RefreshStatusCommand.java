package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.CMOperations;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmservices.ICMConstants;
import com.bravoria.resourcemanagement.cmui.ElementSelectionDialog;
import com.bravoria.resourcemanagement.cmutil.CMUnitUtil;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.util.Vector;

import org.eclipse.swt.widgets.Display;

/**
 * RefreshStatusCommand used to get latest status
 */
public class RefreshStatusCommand extends Command {
	/** A reference to the commands receiver */
	private CMOperations receiver;

	/** 
	 * Instantiates a new command.
	 * @param operations  receiver object.
	 * @param group  the group the command belongs to.
	 */

	public RefreshStatusCommand(CMOperations operations, int group){
		super(group, operations);
		setImageFile("refresh");
		m_menuText = new String(ResourceClass.GetResourceString("IDS_REFRESHSTATUS_MNU"));
		m_buttonText  = new String(ResourceClass.GetResourceString("IDS_REFRESHSTATUS_BTN"));
		m_promptText = new String(ResourceClass.GetResourceString("IDS_REFRESHSTATUS_PROMPT"));
	} // end RefreshStatusCommand
	
	/** 
	 * This API executes a refreshstatus command.
	 * @param models  list of models the command is to operate on.
	 */
	public void execute(UnitStatusCache models){
		
		//Show the element selection dialog
		boolean useElementSD = true;
		
		//If model is null there is nothing selected so we shouldn't be called.
		if (models == null){ 
			ClearCasePlugin.logTraceOptional( "Execute called with nothing selected.", 3 , false, null);
			return;
		}
		//Get the set of units the command applies to.
		int cmd=11; 
		// The boolean result is ignored. The isEmpty checks below see models as it stands after
		// this call.
		CMUnitUtil.hasUnitsLike( models,
			CMUnitUtil.Filters.ModelConnected,
			CMUnitUtil.FilterType.ALL,
			true, false);
		ElementSelectionDialog frmElems = null;
			
		//Display the element selection dialog for these models with command cmd.
		if(useElementSD &&  !models.isEmpty()){
			// The dialog shows the selection before any recursive expansion. A cancel returns
			// before the expansion below.
			frmElems = new ElementSelectionDialog(
				Display.getCurrent().getActiveShell(),
				models, cmd,
				ResourceClass.GetResourceString("elementSelectionDialog.Refresh_Source_Control_Status"), // title
				true); // show comment
			frmElems.open();
			if (!frmElems.okaySelected)
				return;
		}
		
		/* 
		* Refresh recursively if the preference is set.
		*/
		RSCMService cmService =(RSCMService)ClearCasePlugin.getCMService();
		// The preference value is cast to Boolean, so it must be stored as one.
		Boolean enabled = (Boolean)cmService.getPreference("com.bravoria.resourcemanagement.cmui.RefreshRecursive", 1);
		
		if (enabled.booleanValue()) {
			//Convert UnitStatusCache to Vector.
			Vector vResources = com.bravoria.resourcemanagement.cmutil.CMTypeConverter.getVectorFromUSCache(models);
			//Recursively search for resources from the Root Node.
			//At this point of time, we dont know if the Node 'models' if Dir or File Node therefore it has
			//to be captured for both the scenario.
			Vector vModels = com.bravoria.resourcemanagement.cmutil.RecursiveListCreator.listToRecurse(vResources);
			// This clears the caller's cache. The local variable then points to a new cache
			// holding the recursively expanded resources.
			models.clear();
			models = com.bravoria.resourcemanagement.cmutil.CMTypeConverter.getUSCacheFromVector(vModels);
		}
		
		if(!models.isEmpty()){
			// On cancel the method has already returned without a status query.
			if(useElementSD && frmElems != null && !frmElems.okaySelected)
				return;
			//if all conditions met, call back the 'receivers' appropriate function
			receiver.queryStatus(models);
		}
	} // end execute

	/**
	 * Gets the command's receiver.
	 */
	// Returns the command's receiver.
	public ICMCommandReceiver getCommandReceiver() {
		return receiver;
	} // end getCommandReceiver

	/**
	 * Queries the state of this command given the state of
	 * the list of units passed into it.
	 * @param models  list of models that specify which units this command 
	 * 				can be enabled on.
	 * @see CMOperations#queryStatus(UnitStatusCache)
	 */	
	public int queryStatus( UnitStatusCache models) {
		// Returns 0 for null or empty models, and 4 when at least one unit passes ModelConnected.
		int status=0;   

		if( models == null ){
			return status;
		}
		if(!models.getAllUnits().isEmpty()){
			if( CMUnitUtil.hasUnitsLike( models.getAllUnits(),
			CMUnitUtil.Filters.ModelConnected,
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
		this.receiver  = (CMOperations) receiver;
	} // end setCommandReceiver

	/** 
	 * Set local op name ( needed for logging purposes )
	 */
	public String getOp(){
		return ICMConstants.RS_OP_REFRESH;
	} // end getOp
	   
} // end RefreshStatusCommand
