package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmscc.ICMClearCase;
import com.bravoria.resourcemanagement.cmservices.ICMConstants;
import com.bravoria.resourcemanagement.cmutil.CMUnitUtil;
import com.bravoria.resourcemanagement.cmutil.IFilter;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.util.Vector;

/**
 * Scan command.
 */
public class ScanCommand extends Command {
	
	/** A reference to the commands receiver */
	private ICMClearCase  m_receiver;

	/** 
	 * Instantiates a new command.
	 * @param aProvider  receiver object.
	 * @param aGroup  the group the command belongs to.
	 */
	public ScanCommand(ICMClearCase aProvider, int aGroup){
		super( aGroup, aProvider);
		setImageFile("scan");
		m_menuText = new String(ResourceClass.GetResourceString("IDS_SCAN_MNU"));
		m_buttonText  = new String(ResourceClass.GetResourceString("IDS_SCAN_BTN"));
		m_promptText  = new String(ResourceClass.GetResourceString("IDS_SCAN_PROMPT"));
	} // end ScanCommand

	/** 
	 * This API executes a Scan command.
	 * @param models  list of models the command is to operate on.
	 */
	public void execute(UnitStatusCache models){
		//Get all workspace resources
		//The root unit list sent by Eclipse might just contain the uncontrolled projects.
		RSCMService cmService = (RSCMService)ClearCasePlugin.getCMService();

		// The models argument is ignored; the scan always covers every workspace resource.
		UnitStatusCache cache = cmService.getAllWorkSpaceResources();
	
		//Get the set of units the command applies to.
		CMUnitUtil.hasUnitsLike( cache, 
			new IFilter(){
				public boolean filter(Object o) {
					// A unit matches only when all four filters accept it.
					if (CMUnitUtil.Filters.Controlled.filter(o)&&
						CMUnitUtil.Filters.IsDerived.filter(o)&&
						CMUnitUtil.Filters.ResourceDoesNotExist.filter(o)&&
						CMUnitUtil.Filters.ResourceInRobotJFolder.filter(o))
					return true;
					return false;						
				}
			},
			CMUnitUtil.FilterType.ALL,
			true, true);	
		// Every unit left in the cache after the filter call is marked and passed on.
		Vector units = cache.getAllUnits();

		//set on demand property for all units
		//for scan all derived objects are set with on demand add status
		CMUnit unit=null;
		for(int i=0;i < units.size();i++){
			unit = (CMUnit)units.elementAt(i);
			// The on-demand-add property has to be set before handleOnDemandAdd is called, because
			// that call receives these same units.
			unit.setProperty(RSCMService.ON_DEMAND_ADD_STATUS, RSCMService.TRUE_AS_STRING);
		}
		//call onDemand API
		cmService.handleOnDemandAdd(units);
		
	} // end execute

	
	/**
	 * Queries the state of this command given the state of
	 * the list of units passed into it.
	 * @param models  list of models that specify which units this command 
	 * 				can be enabled on.
	 * @see CMOperations#queryStatus(UnitStatusCache)
	 */
	public int queryStatus( UnitStatusCache models) {
		int status=0;
		
		// Always 4, whatever models holds.
		status=ICMConstants.RS_ENABLED;

		return status;
	} // end queryStatus
   
	/**
	 * Returns the command's receiver.
	 */
	public ICMCommandReceiver getCommandReceiver() {
		return m_receiver;
	} // end getCommandReceiver
	
	/**
	 * Sets the command's receiver.
	 * @param receiver  the new receiver of the command.
	 */
	public void setCommandReceiver( ICMCommandReceiver receiver ) {
		m_receiver=(ICMClearCase) receiver;
	} // end setCommandReceiver()

	/**
	 * Set local op name ( needed for logging purposes )
	 */
	public String getOp(){
		return ICMConstants.RS_OP_SCAN;
	} // end getOp
	
} // end Scan
