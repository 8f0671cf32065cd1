package com.bravoria.resourcemanagement.cmui;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.views.navigator.ResourceNavigator;

/**
 * Initiates to show the source code management status for files in the
 * navigator view.
 * 
 */

public class ToggleCMStatus implements IViewActionDelegate {

	private IViewPart part;
	
	public void init(IViewPart view) {
		this.part = view;
	}
	
	public void run(IAction action) {
		// Only the resource navigator is handled. Any other view part makes this a no-op.
		if (part instanceof ResourceNavigator){
			final ResourceNavigator rn = (ResourceNavigator) part;
			// The action's checked state decides the toggle. When checked, the CM decorator is
			// installed under a busy cursor. Otherwise the decorator is removed by passing null.
			if(action.isChecked()){
				Shell activeShell = part.getSite().getShell();
				BusyIndicator.showWhile(activeShell.getDisplay(), 
						new Runnable() {
							public void run() {
								rn.setLabelDecorator(
									new CMImageProvider());
							}
						});
			} else {
				rn.setLabelDecorator(null);
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}
