/*
 * Drives the 'Start ClearCase' workbench action: running it connects to ClearCase and then
 * disables the action. The first selectionChanged call records the action and publishes this
 * instance in a static field. From then on, updateDelegateAction can disable the action from
 * anywhere. Before that first call, getDelegate returns null and updateDelegateAction does
 * nothing.
 */
package com.bravoria.resourcemanagement.cmui;

import com.bravoria.clearcase.ClearCasePlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Handles request on the 'Start ClearCase' action.
 * 
 */

public class StartCommandDelegate implements IWorkbenchWindowActionDelegate {
	private IWorkbenchWindow window = null;
	/**
	 * Shared by all instances, so a later instance's first selectionChanged replaces an earlier
	 * one.
	 */
	private static StartCommandDelegate delegate = null;
	protected IAction cmAction = null;
	protected boolean isInitialized = false;

	/**
	 * Constructor for StartCommandDelegate.
	 */
	public StartCommandDelegate() {
		super();
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	public static StartCommandDelegate getDelegate() {
		return delegate;
	}
	
	public void enableAction(boolean enable) {
		if (cmAction != null) {
			cmAction.setEnabled(enable);
		}
	}
	
	public static void updateDelegateAction() {		
		if (delegate != null) {
			delegate.enableAction(false);
		}
	}

	public void selectionChanged(IAction action, ISelection newSelection) {
		if (!isInitialized) {
			cmAction = action;
			delegate = this;
			isInitialized = true;
		}
	}

	public void run(IAction action) {
        ClearCasePlugin.logTrace("=======ACTION started: " + action.getToolTipText(),null);
		ClearCasePlugin.getCMService().connectToClearCase(false);
		// The action stays disabled once connectToClearCase returns.
		action.setEnabled(false);
        ClearCasePlugin.logTrace("=======ACTION ended: " + action.getToolTipText() +  "\n\n",null); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
