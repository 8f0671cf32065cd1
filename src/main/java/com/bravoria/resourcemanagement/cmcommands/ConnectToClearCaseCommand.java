package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.ClearCaseConnection;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmservices.ICMConstants;
import com.bravoria.resourcemanagement.cmui.ClearCaseActionDelegate;
import com.bravoria.resourcemanagement.cmui.VersionMessageDialog;
import com.bravoria.resourcemanagement.cmutil.CMDetialDialog;
import com.bravoria.resourcemanagement.cmutil.IUpdateUIListener;
import com.bravoria.resourcemanagement.cmutil.SelectionMapToCMUnits;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Starts ClearCase mode after a license and version check. Whatever the outcome, the start command
 * is disabled afterwards.
 */
public class ConnectToClearCaseCommand extends Command{
	RSCMService   cmService=null;
	/**
	 * In this class the flag starts true and is only ever set false. One failed check therefore
	 * blocks startup and onShellOpening for the life of this object.
	 */
	boolean initializeClearCase = true;
	String clearCaseVersion = null;		// ClearCase Version obtained from initial license check
	private boolean isConnectionSilent = false;
	
	public ConnectToClearCaseCommand(RSCMService rec, int groupNumber) {
		super(groupNumber, rec);
		setImageFile("modelconnect");
		
		//Set the Menu, Button and Prompt Texts.
		m_menuText = new String(ResourceClass.GetResourceString("IDS_CONNECT_TO_SRC_MNU"));
		m_buttonText = new String(ResourceClass.GetResourceString("IDS_CONNECT_TO_SRC_BTN"));
		m_promptText = new String(ResourceClass.GetResourceString("IDS_CONNECT_TO_SRC_PROMPT"));
		}
	public void setCommandReceiver(ICMCommandReceiver rec){
		  cmService = (RSCMService)rec;
	    	}
	  public ICMCommandReceiver getCommandReceiver(){
	    	return cmService;
		}
	  public int queryStatus(UnitStatusCache stlist) {
		  // Returns 4 whatever the selection, null included.
		  return ICMConstants.RS_ENABLED;
	  }

	  	/**
	  	 * The Connect To Clear Case Command starts a thread that tries to start Clear Case.
	  	 */
    public void execute(UnitStatusCache stlist){
    	// When ClearCase is already started, or the start command is disabled in filesystem mode,
    	// only a message is shown. The code still goes on to disable the command and notify the
    	// action delegates.
    	if (cmService.isStartCommandDisabled() && cmService.isClearCaseMode()){
    		if (!isConnectionSilent)
    			MessageDialog.openInformation(Display.getCurrent().getActiveShell(), ResourceClass.GetResourceString("ClearCaseAlreadyStartedDialog.title"), 
				ResourceClass.GetResourceString("ClearCaseAlreadyStartedDialog.message"));
    	}
    	else if( cmService.isStartCommandDisabled() && cmService.isFilesystemMode() ) {
		if (!isConnectionSilent)
			MessageDialog.openInformation(Display.getCurrent().getActiveShell(), ResourceClass.GetResourceString("CannotRetryConnectDialog.title"), 
				ResourceClass.GetResourceString("CannotRetryConnectDialog.message"));
    		}
    	else { 
    		// The silent path runs on the calling thread with no progress dialog. Any dialogs from
    		// the check are still queued onto the UI thread.
    		if (isConnectionSilent){	// This will be called if the connection is silent
    			licenseAndVersionCheck(null);
    			if(initializeClearCase)
    				cmService.startClearCaseMode(clearCaseVersion, null);
    		} else{						// This will be called from the menu item 
    			// Initialize the operation
    			WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
    				protected void execute(IProgressMonitor monitor) throws CoreException {
    					//Initialize the progress monitor
    					monitor.beginTask(ResourceClass.GetResourceString("StartRationalClearCaseProgress.Connecting"), 3000);
    					monitor.worked(1000);
    					licenseAndVersionCheck(monitor);
    					if(initializeClearCase){
    						monitor.subTask(ResourceClass.GetResourceString("StartRationalClearCaseProgress.Initializing"));
    						monitor.worked(1000);
    						cmService.startClearCaseMode(clearCaseVersion, monitor);
    					}            
    					//mark as done
    					monitor.done();
    				}
    			};
    		    		
    			try {
    				// fork=true runs the operation off the UI thread, which is why the check posts
    				// its dialogs with asyncExec. cancelable=false means the user cannot cancel.
    				new ProgressMonitorDialog(Display.getCurrent().getActiveShell()).run(true, false, op);

    			} catch (Exception e) {
    					// Any failure from running the operation shows the error dialog, and
    					// onShellOpening is then skipped.
    					CMDetialDialog.detailErrorDialog(Display.getCurrent().getActiveShell(),ResourceClass.GetResourceString("ConnectToClearCaseFailedDialog.title"),
    													 ResourceClass.GetResourceString("ConnectToClearCaseFailedDialog.message"));
    				ClearCasePlugin.logError("Connect to Rational ClearCase failed", e);
    				//if it failed already, don't continue, set the Boolean so that the
    				//initialize process doesn't run.
    				initializeClearCase = false;
    			}    		

    			
    		}

    		// Reached only when the license and version checks passed and no exception occurred.
    		if (initializeClearCase)
    			//Add all of the resources from all of the cached workspaces
    			onShellOpening();    		
    		}
		
	
		/**
		* - Whatever the outcome, this button/menu option is disabled
		*/
    		
    		cmService.setIsStartCommandDisabled(true);
    		
    		// Runs on every path, including failures and the "already started" cases, so delegates
    		// are told even when no connection was made.
    		for(int i=0;i<cmService.getListOfUpdateUIListeners().size();i++){
	    		IUpdateUIListener updateObj = (IUpdateUIListener)cmService.getListOfUpdateUIListeners().elementAt(i); 
				if(updateObj instanceof ClearCaseActionDelegate){
					ClearCaseActionDelegate act = (ClearCaseActionDelegate)updateObj;
					act.onConnectToCC();
				}
    		}
    }

	/**
	 * The dialog box that tells the user that they do not have a Clear Case license on their machine
	 */
   private void displayNoClearCaseLicenseMessage() {		// This method is called by licenseAndVersionCheck()
  		// This can run on the forked worker thread, so the dialog is queued onto the UI thread.
  		// Display.getCurrent() inside run is evaluated there.
  		ClearCasePlugin.getCurrentDisplay().asyncExec(new Runnable() {
  			public void run() {
  				MessageDialog.openInformation
		  			(Display.getCurrent().getActiveShell(), ResourceClass.GetResourceString("NoClearCaseLicenseDialog.title"), 
					ResourceClass.GetResourceString("NoClearCaseLicenseDialog.message"));
  			}
		});
	} 
   
   /**
    *	The dialog box that tells the user that Rational ClearCase cannot be started at this time. 
    */
   private void displayCannotStartClearCaseMessage(){	// This method is called by licenseAndVersionCheck()
	   ClearCasePlugin.getCurrentDisplay().asyncExec(new Runnable() {
  			public void run() {
  				MessageDialog.openInformation
		  			(Display.getCurrent().getActiveShell(), ResourceClass.GetResourceString("CannotStartClearCaseDialog.title"), 
					ResourceClass.GetResourceString("CannotStartClearCaseDialog.message"));
  			}
		});
   }
   
	/**
	 * The dialog box that gives users an option of whether or not to view the message
	 * presented when they are running ClearCase 4.0
	 */
	private void displayClearCaseVersionMessage(){	// This method is called by licenseAndVersionCheck()
   		ClearCasePlugin.getCurrentDisplay().asyncExec(new Runnable() {
   			public void run(){
   				VersionMessageDialog noticeDialog = new VersionMessageDialog(Display.getCurrent().getActiveShell(),
   	                    ResourceClass.GetResourceString("ClearCaseVersionDialog.title"),null,
   	                    ResourceClass.GetResourceString("ClearCaseVersionDialog.message"),
   	                    MessageDialog.INFORMATION,
   	                    new String[] { IDialogConstants.OK_LABEL }, 0
   	                    );
   				noticeDialog.open();   				
   			}
   		});
	}	
	
	
   /**
    * Here we perform most of the checks for the Connect To Clear Case Command. 
    */
   public void licenseAndVersionCheck(IProgressMonitor monitor){
		// The monitor is null on the silent path.
		if (monitor != null) {
			monitor.subTask(ResourceClass.GetResourceString("StartRationalClearCaseProgress.Validating_ClearCase_preferences"));
			monitor.worked(500);
		}
		// A thrown exception resets this to 0 with a null version, which lands in the success
		// branch. The 4.0 test then fails on null, and initializeClearCase was already cleared.
		int licenseCheck = 0;
		IPreferenceStore cleartoolPrefs = ((AbstractUIPlugin)ClearCasePlugin.getPlugin()).getPreferenceStore();
		// if the value is true, do not display the message
	    boolean doNotDisplayMsgBox = cleartoolPrefs.getBoolean("com.bravoria.resourcemanagement.cmui.DoNotShowVersionMsg");
	    try{
	    	if(monitor != null){
	    		monitor.subTask(ResourceClass.GetResourceString("StartRationalClearCaseProgress.Validating_ClearCase_license"));
	    		monitor.worked(500);
	    	}
	    	licenseCheck = ClearCaseConnection.calLicenseCheck();
	    	if(monitor != null){
				monitor.subTask(ResourceClass.GetResourceString("StartRationalClearCaseProgress.Validating_ClearCase_version"));
				monitor.worked(500);
	    	}
	    	clearCaseVersion = ClearCaseConnection.getCCVersion();
	    	//if it is 4.2+ , we will take it as 4.2 version
	    	if(clearCaseVersion.compareTo("4.2+") == 0)
	    		clearCaseVersion = "4.2";
	    }catch(Throwable e){
	    	//we are in a catch all, since we expect this not to throw, so if it does,
	    	//we should tell the user to update the ClearCase installation
	    	displayClearCaseVersionMessage();
	    	initializeClearCase = false;
	    	licenseCheck = 0;
	    	clearCaseVersion = null;
	    }
				
		if (licenseCheck == 1) {	// that is, if there is no license
			displayNoClearCaseLicenseMessage();
			//didn't pass the license check, thus we should not starting ClearCase.
			initializeClearCase = false;		
		}	
		else if (licenseCheck != 0) {	// there is a license, but other problems occurred, that is, the server is down.
				displayCannotStartClearCaseMessage();
				//didn't pass the license check, thus we should not starting ClearCase.
				initializeClearCase = false;				
			}
			else{	// The license check has returned 0, indicating that everything checked out.
				// Version 4.0 always blocks startup. The preference only hides the notice.
				if (clearCaseVersion != null && clearCaseVersion.compareTo("4.0") == 0){	// only display if clearCase is of version 4.0
					if(doNotDisplayMsgBox == false){
						displayClearCaseVersionMessage();						
					}
					if(clearCaseVersion != null && clearCaseVersion.compareTo("4.0") == 0){
						initializeClearCase = false;
					}
				}
			}		

		
   }
   
   public void onShellOpening() {
		// Collects every unit from the cached workspaces, then refreshes the UI, re-posts the
		// current selection and queues a background status update.
		final UnitStatusCache stlist = cmService.getAllWorkSpaceResources();

		// The same selection is passed for both selection arguments.
		final SelectionMapToCMUnits selec = new SelectionMapToCMUnits(stlist.getAllUnitsAsStructuredSelection(),stlist.getAllUnitsAsStructuredSelection(), stlist);

		// Listener updates are queued onto the UI thread. RSCMService listeners are skipped here.
		ClearCasePlugin.getCurrentDisplay().asyncExec(new Runnable() {
			public void run() {
				for(int i=0;i<cmService.getListOfUpdateUIListeners().size();i++){
					IUpdateUIListener updateObj = (IUpdateUIListener)cmService.getListOfUpdateUIListeners().elementAt(i);
					if(updateObj instanceof RSCMService )
						continue;
					updateObj.update(selec, true);
				}
		     }
		});

		//UCM Support: When page is activated via the Windows 'menu', the handler for the postSelectionProvider
		//applies itself to the activated perspective and invalidates the valid selection stored in the selectionMap.
		//Workaround: as a sideEffect to Connecting to ClearCase, getSelection of the activePage and mimic a postSelection to force a
		//proper re-population
		IWorkbenchPage activePage = ClearCasePlugin.getActiveWorkbenchWindow().getActivePage();
		// Each step may be missing, for example when no page or part is active. In that case the
		// selection is simply not re-posted.
		if (activePage != null) {
			IWorkbenchPart activePart = ((IPartService) activePage).getActivePart();
			if (activePart != null) {
				IWorkbenchPartSite site = activePart.getSite();
				if (site != null) {
					ISelectionProvider provider = ((IWorkbenchSite) site).getSelectionProvider();
					if (provider != null) {
						ISelection currentSelection = provider.getSelection();
						// Only structured selections are re-posted.
						if (currentSelection instanceof IStructuredSelection)
							provider.setSelection(currentSelection);
					}
				}
			}
		}
		
		//Finally update the cache background with more information.
		cmService.produce(stlist.getAllUnits(), true, "onShellOpening");
	}
   
   /**
	 * @return the isConnectionSilent
	 */
	public boolean getIsConnectionSilent() {
		return isConnectionSilent;
	}

	/**
	 * @param isConnectionSilent the isConnectionSilent to set
	 */
	public void setIsConnectionSilent(boolean isConnectionSilent) {
		this.isConnectionSilent = isConnectionSilent;
	}
	
	public String getOp() {
		// Operation name reported by getOp.
		return ICMConstants.RS_OP_CONNECT;
	}
   

}
