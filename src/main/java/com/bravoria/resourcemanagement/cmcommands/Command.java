package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmservices.ICMCommand;
import com.bravoria.resourcemanagement.cmservices.ICMConstants;
import com.bravoria.resourcemanagement.cmutil.CMTypeConverter;
import com.bravoria.resourcemanagement.cmutil.SelectionMapToCMUnits;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.util.Vector;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * Base for commands that forward work to an ICMCommandReceiver. Subclasses supply the receiver,
 * the op name and the two abstract hooks, and each hook must accept a null UnitStatusCache.
 */
public abstract class Command implements ICMCommand {
	protected String m_menuText =null;
   	protected boolean isSaveEnabled = false;        // Enable or disable the notification process for Save
   
	
	protected String m_buttonText =null;
	protected String m_promptText =null;
	protected int m_group =-1;
	
	protected String imageFileName=null;
	
	/** Command constructor, assigns
	 *   - SCM Group
	 *   - CommandReceiver
	 */
	Command( int scmgroup, ICMCommandReceiver rec ) {
		// setCommandReceiver is abstract, so it runs in the subclass before that subclass's own
		// field initializers have run.
		setGroup(scmgroup);
		setCommandReceiver(rec);
	}
	
     public abstract void execute(UnitStatusCache stlist); 
    
     /**
      * Does nothing when there is no receiver or no window. A window with no recorded selection
      * runs the command with a null cache.
      */
     public void execute(IWorkbenchWindow iww ){
		if (this.getCommandReceiver() != null) {
		 if( iww != null ){
   			UnitStatusCache stlist = new UnitStatusCache();
			RSCMService rscm = (RSCMService)ClearCasePlugin.getCMService();
			SelectionMapToCMUnits selec = (SelectionMapToCMUnits)rscm.getListOfSelections().get(iww);
			if (selec != null ){
				stlist.addUnits(selec.getCache().getAllUnits());
				Vector vResources = CMTypeConverter.getVectorFromUSCache(stlist);
				// The selected units go to the op listeners, and the cache is rebuilt from the
				// vector they return. What is saved, executed and shown is therefore the
				// listeners' list, not the raw selection.
				Vector vResources2 =  rscm.notifyCMOpListener(ICMConstants.CMOPERATION_INVOKED, this, vResources);
				stlist.clear();
				stlist = CMTypeConverter.getUSCacheFromVector(vResources2);
				
				// Saving comes before execute so the command acts on the saved file contents.
				if(getIsSaveEnabled())
					rscm.notifyPerformSave(stlist.getAllFiles());
				
				execute(stlist);
				
				//update the ui
				rscm.updateUI(new SelectionMapToCMUnits(stlist.getAllUnitsAsStructuredSelection(), stlist.getAllUnitsAsStructuredSelection(), stlist), false);

				// Commands are matched by their localized button text. The button text must be set
				// before this point, because equals is called on it. A command whose text differs
				// from these resource strings never sends a content change.
				if (this.getButtonText().equals(ResourceClass.GetResourceString("IDS_UNDOCHECKOUT_BTN")) || this.getButtonText().equals(ResourceClass.GetResourceString("IDS_UNDO_HIJACK_BTN")) ||
					this.getButtonText().equals(ResourceClass.GetResourceString("IDS_GET_BTN")) || this.getButtonText().equals(ResourceClass.GetResourceString("IDS_DELIVER_BTN")) ||
					this.getButtonText().equals(ResourceClass.GetResourceString("IDS_MERGEMGR_BTN")) || this.getButtonText().equals(ResourceClass.GetResourceString("IDS_REBASE_BTN"))
					|| this.getButtonText().equals(ResourceClass.GetResourceString("IDS_UPDATEVIEW_BTN"))  || this.getButtonText().equals(ResourceClass.GetResourceString("IDS_CHECKOUT_BTN"))
					|| this.getButtonText().equals(ResourceClass.GetResourceString("IDS_CHECKIN_BTN"))) {
					//notify the change to be handled properly
					this.notifyContentChange(stlist.getAllUnits());
				}
			}
			else { 
				/*
			 	 * This is for command that does not need an resources to 
				 * be selected and is selection law is always true.
				 */
				stlist = null;      //UnitStatusCache not needed for this command
				// Subclass execute(UnitStatusCache) must handle null here.
				execute(stlist);
			}
		 }
		}
	}
     
     
   
    public String getButtonText() {
		return m_buttonText;
	}
    public int getGroup() {
		return m_group;
	}
    public String getImageFile() {
		return imageFileName;
	}
	public String getMenuText() {
		return m_menuText;
	}
    public String getPromptText() {
		return m_promptText;
	}
    public abstract int queryStatus(UnitStatusCache stlist);
   

    /**
     * Returns 0 when there is no receiver or no window. Otherwise it returns whatever the subclass
     * computes for the selection, or for null when the window has no selection.
     */
    public int queryStatus(IWorkbenchWindow iww){
	    	int ret = 0;
    		if (this.getCommandReceiver() != null) {
    			if( iww != null ){
				ret = 0;
				RSCMService rscm = (RSCMService)ClearCasePlugin.getCMService();
				SelectionMapToCMUnits selec = (SelectionMapToCMUnits)rscm.getListOfSelections().get(iww);
				if (selec != null ){
					UnitStatusCache stlist = new UnitStatusCache();
					stlist.addUnits(selec.getCache().getAllUnits());
					ret = this.queryStatus(stlist);
				} else { 
					/*
				 	 * This is for command that does not need an resources to 
					 * be selected and as such, always compute its enablement UnitStatusCache 
					 * parameter as null
					 */
					ClearCasePlugin.logTraceOptional("Querying status for a command that doesn't need resources to be selected and passing it null",3,false,null);
					UnitStatusCache stlist = null;
					ret = this.queryStatus(stlist);
					ClearCasePlugin.logTraceOptional("Finished querying status for the command",3,false,null);
				}
    			}
    		}
    		return ret;
	   }
    
	/**
	 * Requires a receiver; with none set, this call fails.
	 */
	public void notifyContentChange(Vector changedVector) {
		this.getCommandReceiver().notifyContentChange(changedVector);
	}
	 
    public void setButtonText(String buttonText) {
    		m_buttonText= buttonText;
	}
    public void setGroup(int group) {
		m_group = group;
	}
    
    protected void setImageFile(String fileName) {
		imageFileName = fileName;
	}
    
    /** 
	 * Sets the text shown for the menu item.
	 * @param menuText text for the menu item
	 */
    public void setMenuText(String menuText) {
    		m_menuText = menuText;
	}  
    public void setPromptText(String promptText) {
		m_promptText = promptText;
	}

	/**
	* A command has a receiver that does actual work.
	* @returns the command receiver that will perform the commands execute() method 
	*/
   public abstract ICMCommandReceiver getCommandReceiver();

   /**
	* Assign a command receiver for this command. This is done once usually early on
	* in the implementation of this specific command.
   * @param receiver	an assigned ICMCommandReceiver
   */
  public abstract void setCommandReceiver(ICMCommandReceiver receiver);
  
	/**
	 * When this flag is true, the files of the selected resources are passed
	 * to RSCMService to be saved before the command is executed.
	 * @return whether saving is enabled for this command
	 */
  
  public boolean getIsSaveEnabled()
	 {
	 	return isSaveEnabled;
	 }
  public void setIsSaveEnabled(boolean val)
	 {
	 	isSaveEnabled = val;
	 }
	 

  public abstract String getOp();
}
