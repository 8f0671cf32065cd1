package com.bravoria.resourcemanagement.cmui;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmcommands.Command;
import com.bravoria.resourcemanagement.cmservices.ICMConstants;
import com.bravoria.resourcemanagement.cmutil.IUpdateUIListener;
import com.bravoria.resourcemanagement.cmutil.SelectionMapToCMUnits;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * This is the delegate to handle the IWorkbenchWindowActionDelegate interface.  This delegate
 * looks for changes in the selection and calls the <code>selectionChanged</code> method.
 *
 */
public class ClearCaseActionDelegate implements IWorkbenchWindowActionDelegate, IUpdateUIListener {

	/**
	 * Set by init, or lazily by getWindow. It is also the key under which this window's selection
	 * map is kept in the service.
	 */
	protected IWorkbenchWindow window = null;
	protected ISelection selection = null;
	protected IAction cmAction = null;
	protected RSCMService cmService = null;
	/**
	 * Becomes true on the first call to run or selectionChanged, which fetches the service and
	 * registers this listener once.
	 */
	protected boolean isInitialized = false;

/**
 * This method allows you to convert any ISelection into an IStructuredSelection.
 *
 * @param iSelection ISelection - any selection 
 *
 */
public IStructuredSelection convertToStructuredSelection(ISelection iSelection)
{
	// The argument must be an IStructuredSelection, or the cast fails. Resources are kept and
	// adaptables are replaced by their IResource adapter. Everything else is dropped, including
	// nulls and adapters that yield no IResource. Example: [file, adaptable for a folder, string]
	// gives [file, folder], and an empty input gives an empty selection.
	Vector tempVect = new Vector(); 
	Object[] objArray = ((IStructuredSelection)iSelection).toArray();
	IResource tempResource = null;

	if (objArray != null && objArray.length > 0) {
		for (int i = 0; i < objArray.length; ++i) {
			if (objArray[i] != null) {
				if (objArray[i] instanceof IResource) {
					tempResource = (IResource)objArray[i];
					tempVect.addElement(tempResource);
				}
				else if(objArray[i] instanceof IAdaptable){
					IAdaptable adaptable = (IAdaptable)objArray[i];
					Object object = adaptable.getAdapter(IResource.class);
					if (object instanceof IResource) {
						tempResource = (IResource)object;
						tempVect.addElement(tempResource);
					}
				}
			}
		}
	}

	return new StructuredSelection(tempVect.toArray());
}

/**
 * This method removes this class as an update UI listener when the plugin is unloaded and
 * <code>dispose()</code> is called.
 *
 */
public void dispose(){
	// cmService is set only during lazy initialization, so nothing was registered if that never
	// ran.
	if (isInitialized()){
		cmService.unregisterUpdateUIListener(this);
	}
}

/**
 * This method checks to see if the supplied <code>inputSelection</code> has any items within
 * it which live any where inside of the selection that was saved in the <code>SelectionMapToCMUnits</code>
 * class.
 *
 * @param SelectionMapToCMUnits inputSelection - the system should check this selection to see if the
 *											     current selection is affected by it.
 *
 * @return boolean - returns <code>true</code> if the current selection is affected by the supplied 
 *					 selection.
 *  
 */
public boolean doesSelectionIntersect(SelectionMapToCMUnits inputSelection) 
	{
	// Selections are kept per window. With no map or no window, the two selections are treated as
	// unrelated.
	if ((	cmService.getListOfSelections() != null)
		&& (getWindow() != null)){ 
		SelectionMapToCMUnits currentSelection =
			(SelectionMapToCMUnits) cmService.getListOfSelections().get(
				getWindow());
		if (currentSelection == null)
			return false;	
		if (currentSelection.getStructuredSelection()
				.isEmpty() ||(inputSelection.getStructuredSelection().isEmpty()))
			// We can't tell if it intersects with our selection,
		// so say yes to be on the safe side
		{
			return true;
		}
		else
		// are there any resources in common between them?
		{
			List inputSelectionUnits;
			Object[] currentSelectionObjects;
			// Objects are compared with equals through List.contains, so the check costs the
			// product of the two sizes.
			inputSelectionUnits = inputSelection.getStructuredSelection().toList();
			currentSelectionObjects = currentSelection.getStructuredSelection().toArray();
			for (int i = 0; i < currentSelectionObjects.length; i++) {
				if (inputSelectionUnits.contains(currentSelectionObjects[i])){
					return true;
				}
			}
			return false;
		}
	} else {
		return false;
	}
}

/**
 * This method returns the current action that this class is linked too.
 *
 */
public IAction getCMAction() {
	return cmAction;
}

/**
 * This method returns the RSCMService instance that this class is linked too.
 *
 */
public RSCMService getCMService() {
	return cmService;
}

/**
 * This method returns the current selection in the UI that is soon to become
 * a CM selection.
 *
 */
public ISelection getSelection() {
	return selection;
}

/**
 * This method returns the current window.
 *
 */
public IWorkbenchWindow getWindow() {
	// Falls back to the active workbench window when init was not called, and keeps that window
	// for later calls.
	if (window == null) {
		window = com.bravoria.clearcase.ClearCasePlugin.getActiveWorkbenchWindow();
	}
	return window;
}

/**
 * @see IWorkbenchWindowActionDelegate#init(IWorkbenchWindow)
 */
public void init(IWorkbenchWindow aWindow) {
	window = aWindow;
}

/**
 * This method is called to evaluate how the UI should cope with a new selection in the UI.
 *
 */
protected void internalSelectionChanged() {
	//get the appropriate command and query the status
	Command command = cmService.getCommand(cmAction.getToolTipText());
	// The command is looked up by the action's tooltip text, so that text must match the key the
	// command is registered under. With no command, the enabled state stays as it was.
	if (command == null)
		return;
	int state = command.queryStatus(getWindow());
	// the RS_ENABLED bit of the status marks the command as enabled
	if ((state & ICMConstants.RS_ENABLED) != 0) {
		cmAction.setEnabled(true);
	} else {
		cmAction.setEnabled(false);
	}
}

/**
 * This method queries what state this action is in.
 *
 */
public boolean isInitialized() {
	return isInitialized;
}

/**
 * This method is part of the IWorkbenchWindowActionDelegate interface.  This call delegates
 * from the Eclipse code into the ClearCase plugin.  This method is called from the action bar and 
 * menu items which are provided by Eclipse when menu actions and toolbar buttons are selected.
 *
 * @param action IAction - the action which kicks off the menu item or button.
 */
public void run(IAction action) {
	
	// Set the cmAction to this action since now we actually have a valid 
	// action
	if (!isInitialized()){
		// The same lazy setup as in selectionChanged; whichever runs first registers this listener
		// with the service.
		cmAction = action;
		cmService = (RSCMService) ClearCasePlugin.getCMService();
		cmService.registerUpdateUIListener(this);
		setIsInitialized(true);
	}
			
	// Only execute if we have successfully made a connection into the ClearCase libraries
	if (!(cmService.isClearCaseMode())) {
		// Outside ClearCase mode, run does nothing even if the action is enabled.
		return;
	}

	Command cmCommand = cmService.getCommand(cmAction.getToolTipText());
	if (cmCommand == null) {
		return;
	}
	
	ClearCasePlugin.logTrace("=======ACTION started: " + cmAction.getToolTipText(), null);
	// run the command, taking into account what selection has been made here
	cmCommand.execute(getWindow());
	ClearCasePlugin.logTrace("=======ACTION ended: " + cmAction.getToolTipText()+ "\n\n", null);
}

/**
 * This method is part of the IActionDelegate interface.  It is called whenever something in the UI
 * changes and the action needs to evaluate what is trying to be done / supported at the current time.  
 *
 * @param action IAction - the action which is looking to be enabled or disabled
 * @param newSelection ISelection - Either a structured or StructuredWordSelection depending on which
 *                                  part of the UI initiated it.
 */
public void selectionChanged(IAction action, ISelection newSelection) {
	// Set the cmAction to this action since now we actually have a valid 
	// action.  We need to do this here because <code>init</code> is not
	// always called when initializing the menus / window.
	if (!isInitialized()){
		cmAction = action;
		cmService = (RSCMService) ClearCasePlugin.getCMService();
		cmService.registerUpdateUIListener(this);
		setIsInitialized(true);
	}
	
	// mode 1 is the ClearCase mode
	if ( cmService.getMode() != 1 )
		{
		// Outside this mode, the action is disabled and the selection cache is left untouched.
		cmAction.setEnabled(false);
		return;
		}

	if (!(newSelection == null) && (newSelection instanceof IStructuredSelection)) {
		
		// if the new selection isn't the same as the old selection, update the map
		
		// does the cache already have this mapping?

		// first try the primary selection from the workbench
		
		//grab the map from the CM service and look up the list of selections with this window as the key
		SelectionMapToCMUnits oldmap =
			(SelectionMapToCMUnits) cmService.getListOfSelections().get(getWindow());
			
		// Stored before the comparison so that convertToStructuredSelection works on the new
		// selection.
		this.selection = newSelection;
		// Two checks guard convertSelectionToCMUnits. An equal raw selection skips all conversion,
		// and an equal resource list skips only the CM lookup.
		if (oldmap == null || (!oldmap.getSelection().equals(newSelection))) {
			// No then try the structured selection
			IStructuredSelection structuredSelection =
				convertToStructuredSelection(this.selection);

			// first check the structured selection
			if (oldmap == null || (!oldmap.getStructuredSelection().equals(structuredSelection))) {
				// No then call the CM service to resolve this into CM units
				UnitStatusCache cache = cmService.convertSelectionToCMUnits(structuredSelection);
				
				// store this new selection --> UnitStatusCache mapping for later use
				cmService.getListOfSelections().put(
					getWindow(),
					new SelectionMapToCMUnits(this.selection, structuredSelection, cache));
			}
		}	
		// The status is queried again even when the cached mapping was reused.
		internalSelectionChanged();	
	}else{ 		//enable the action and let the command status decide for other kinds of selection
		cmAction.setEnabled(true);
		internalSelectionChanged();
	}
}

/**
 * This method allows you to set the cmAction.
 *
 * @param IAction newCmAction - the new action for the delegate.
 *
 */
public void setCMAction(IAction newCmAction) {
	cmAction = newCmAction;
}

/**
 * This method allows you to set the cmService.
 *
 * @param RSCMService newCmService - the new service.
 *
 */
public void setCMService(RSCMService newCmService) {
	cmService = newCmService;
}

/**
 * This method allows you to update the state of the isInitialized boolean to
 * <code>true</code> or <code>false</code>.
 *
 * @param boolean hasBeenInitialized - has this piece been initialized yes / no
 *
 */
public void setIsInitialized(boolean hasBeenInitialized) {
	// Setting this to false makes the next run or selectionChanged fetch the service and register
	// this listener again.
	isInitialized = hasBeenInitialized;
}

/**
 * This method sets the initial selection that this delegate is based on.
 *
 */
public void setSelection(ISelection newSelection) {
	selection = newSelection;
}

/**
 * This method allows you to set the window that init is called with.
 *
 */
public void setWindow(IWorkbenchWindow newWindow) {
	window = newWindow;
}

/**
 * This method is called every time any class from the UI or otherwise fires a change in the
 * selection.  If the new selection intersects with the selection that this delegate is currently
 * referencing then it notifies it needs to update itself as well.
 *
 * @param SelectionMapToCMUnits selectedUnits - The selection to evaluate.
 *
 * @param boolean justProjects - only update the projects.  No need for this parameter within
 *							     this method because this evaluation is only relevant for this 
 *								 action.  None-the-less it is an interface requirement.
 *
 */
public void update(SelectionMapToCMUnits selectedUnits, boolean justProjects){
	// is the intersection this nodes selection empty?
	if (this.doesSelectionIntersect(selectedUnits)){
		// justProjects is ignored; any overlapping selection triggers a new status query.
		internalSelectionChanged();
	}
}

/**
 * This method is called when a connection is established to ClearCase.
 *
 */
public void onConnectToCC(){
	// Enables the action first, then lets the command status disable it again if needed.
	cmAction.setEnabled(true);
	internalSelectionChanged();
}
}
