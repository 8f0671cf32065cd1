package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmscc.ICMClearCase;
import com.bravoria.resourcemanagement.cmservices.ICMConstants;
import com.bravoria.resourcemanagement.cmutil.SetActivityDialog;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

/**
 * SetActivityCommand for the UCM Views
 */
 
public class SetActivityCommand extends Command {

	/** A reference to the commands receiver */
	private ICMClearCase m_receiver;
	
	/**
	 * Instantiates a new command.
	 * 
	 * @param aProvider  The receiver object.
	 * @param group  The group the command belongs to.
	 */
	public SetActivityCommand(ICMClearCase aProvider, int group){

		super(group, aProvider);
		setImageFile("submit");
		m_menuText = new String(ResourceClass.GetResourceString("IDS_SET_ACTIVITY_MNU"));
		m_buttonText = new String(ResourceClass.GetResourceString("IDS_SET_ACTIVITY_BTN"));
		m_promptText = new String(ResourceClass.GetResourceString("IDS_SET_ACTIVITY_PROMPT"));
	} // end SetActivityCommand

	/**
	 * Executes the command.
	 * @param models  list of models the command is to operate on.
	 */
	public void execute(UnitStatusCache models){
		// If model is null there is nothing selected so we shouldn't be called.
		if (models == null) {
			ClearCasePlugin.logTraceOptional( "Execute called with nothing selected.", 3 , false, null);
			return;
		}
		//get the activity id's from the view and refresh the dialog
		Vector modelList = models.getModelsBasedOnViewProperty(RSCMService.VOB_TYPE, "UCM");
		if (modelList.size() > 0) {
			// Only the first UCM model is used. When the selection spans several UCM views, the
			// others are ignored.
			UnitStatusCache.CMModel model = (UnitStatusCache.CMModel) modelList.elementAt(0);
			CMUnit unit = new CMUnit(model.getRootUnit());
			// The view tag and the current activity label are read from that model's root unit.
			String viewTag = (String)unit.getProperty(RSCMService.VIEW_TAG);
			String activityLabel = (String)unit.getProperty(RSCMService.ACTIVITY_ID);
			//get list of activities from the view
			Hashtable table = m_receiver.getListOfActivities(viewTag);
			if (table != null) {
				Enumeration e = table.keys();
				int index = 0;
				String[] list = new String[table.size()];
				// Hashtable key order is unspecified, so the dialog lists activities in no fixed
				// order.
				while (e.hasMoreElements()) {
					list[index] = (String)e.nextElement();
					index++;	
				}
				//invoke dialog
				SetActivityDialog dialog = new SetActivityDialog(Display.getCurrent().getActiveShell(),
				ResourceClass.GetResourceString("SetCurrentActivity.Set_Activity_ID"),
				ResourceClass.GetResourceString("SetCurrentActivity.Set_the_default_activity_for_view",
				new String[] {viewTag}), activityLabel, list );
				int returnCode = dialog.open();
				// On cancel, or when the dialog returns null, neither the view nor the cached
				// property changes.
				if (returnCode == Window.OK) {
					activityLabel = dialog.getValue(); 
					if (activityLabel != null) {
						String activityId = (String)table.get(activityLabel);
						m_receiver.setDefaultActivity(viewTag, activityId);
						// The cached label is updated only after setDefaultActivity has been
						// called for the chosen id.
						unit.setProperty(RSCMService.ACTIVITY_ID,activityLabel);
					}		
				}
			} else {
				//no activities for the view
				MessageDialog.openInformation(Display.getCurrent().getActiveShell(),
					ResourceClass.GetResourceString("SetCurrentActivity.Information"),				
					ResourceClass.GetResourceString("SetCurrentActivity.No_activities_available_for_view", new String[] {viewTag}));						
			}
		} else {
			// Reached when the selection contains no UCM model.
			MessageDialog.openInformation(Display.getCurrent().getActiveShell(),
				ResourceClass.GetResourceString("SetCurrentActivity.Information"),
				ResourceClass.GetResourceString("SetCurrentActivity.Activity_ID_is_associated_with_UCM_Snapshot_and_Dynamic_Views_only"));
		}
	} // end execute

	/**
	 * Gets the command's receiver.
	 * 
	 * @return command's receiver.
	 */
	public ICMCommandReceiver getCommandReceiver() {
		return m_receiver;
	} // end getCommandReceiver

	/**
	 * Queries the state of this command given the state of
	 * the list of units passed into it.
	 * @param models  list of models that specify which units this command
	 * 				can be enabled on.
	 */
	public int queryStatus(UnitStatusCache models) {
		int status = 0;
		
		// if model is null there is nothing selected so we shouldn't be called.
		if (models == null){
			return status;
		}
		
		//if VOB type not ucm then no set activity menu button is 
		//available...
		Vector modelList = models.getModelsBasedOnViewProperty(RSCMService.VOB_TYPE, "UCM");
		// Returns 4 when the selection contains at least one UCM model, and 0 otherwise, including
		// null.
		if (modelList.size() > 0)
			status = ICMConstants.RS_ENABLED;	
		return status;
	} // end queryStatus

	/**
	 * Sets the command's receiver.
	 * @param receiver  command's receiver.
	 */
	public void setCommandReceiver(ICMCommandReceiver receiver) {
		m_receiver = (ICMClearCase)receiver;
	} // end setCommandReceiver

	/**
	 * Set local op name ( needed for logging purposes )
	 */
	public String getOp(){
		return ICMConstants.RS_OP_SETACTIVITY;
	} // end getOp

} // end SetActivityCommand
