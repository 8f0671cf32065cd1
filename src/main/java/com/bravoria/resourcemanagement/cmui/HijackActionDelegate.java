/*
 * Runs a ClearCase command chosen by the action's tool tip text, and keeps a per-window cache of
 * the current selection converted to CM units. Both run and selectionChanged bind the action,
 * fetch the CM service, register this delegate for UI updates and mark it initialized, so either
 * may be the first call. selectionChanged stores its result in the service's selection map, keyed
 * by window, before handing off to internalSelectionChanged.
 */
package com.bravoria.resourcemanagement.cmui;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmcommands.Command;
import com.bravoria.resourcemanagement.cmutil.SelectionMapToCMUnits;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Runs the ClearCase command named by the action's tool tip on the current selection.
 * 
 */

public class HijackActionDelegate extends ClearCaseActionDelegate {
	public void run(IAction action) {
		cmAction = action;
		cmService = (RSCMService) ClearCasePlugin.getCMService();
		cmService.registerUpdateUIListener(this);
		setIsInitialized(true);
		
		// The tool tip text is the command key; an unknown key makes run return silently, without
		// logging either trace line.
		Command theCommand = cmService.getCommand(cmAction.getToolTipText());
		if (theCommand == null) return;
        ClearCasePlugin.logTrace("=======ACTION started: " + cmAction.getToolTipText(),null);
		theCommand.execute(getWindow());
        ClearCasePlugin.logTrace("=======ACTION ended: " + cmAction.getToolTipText() +  "\n\n",null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void selectionChanged(IAction action, ISelection newSelection) {
		cmAction = action;
		cmService = (RSCMService) ClearCasePlugin.getCMService();
		cmService.registerUpdateUIListener(this);
		setIsInitialized(true);
		// A null or non-structured selection disables the action and leaves the cached entry
		// untouched.
		if (newSelection == null || !(newSelection instanceof IStructuredSelection)) {
			cmAction.setEnabled(false);
			return;
		}
		SelectionMapToCMUnits elementsInfo = (SelectionMapToCMUnits) cmService.getListOfSelections().get(getWindow());		
		selection = newSelection;

		// The entry is rebuilt only when both the raw selection and its structured form differ
		// from the cached ones; if only the raw selection changed, the old entry stays.
		if (elementsInfo == null || !elementsInfo.getSelection().equals(selection)) {
			IStructuredSelection structSelection = convertToStructuredSelection(selection);
			
			if (elementsInfo == null || !elementsInfo.getStructuredSelection().equals(structSelection)) {
				UnitStatusCache unitsInfo = cmService.convertSelectionToCMUnits(structSelection);
				cmService.getListOfSelections().put(getWindow(),
				                                    new SelectionMapToCMUnits(selection, structSelection, unitsInfo));
			}
		}
		internalSelectionChanged();
	}
}
