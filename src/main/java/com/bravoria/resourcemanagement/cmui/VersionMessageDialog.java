/*
 * A MessageDialog whose custom area holds one check box, and which writes the box's state to the
 * plugin preference store whenever it is toggled. MessageDialog calls createCustomArea while
 * building its contents, and that call creates the box. The dialog registers itself as the box's
 * selection listener, so handleEvent stores the value at once rather than when the dialog closes.
 */
package com.bravoria.resourcemanagement.cmui;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Message dialog about the ClearCase version with a 'do not show again' check box.
 * 
 */

public class VersionMessageDialog extends MessageDialog implements Listener {

	/**
	 * Null until createCustomArea runs; handleEvent compares event senders to it by identity.
	 */
	private Button doNotShowAgain = null;

	public VersionMessageDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
	}

	/*
	 * Adds the 'do not show again' check box.
	 */
	protected Composite createCheckBox(Composite group, String label) {
		Composite groupComposite = new Composite(group, SWT.NONE);
		groupComposite.setLayout(new GridLayout());
		groupComposite.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.HORIZONTAL_ALIGN_BEGINNING));

		doNotShowAgain = new Button(groupComposite, SWT.CHECK | SWT.RIGHT );
		doNotShowAgain.setText(label);
		// SWT.Selection fires on each check and uncheck, so the stored value follows the box's
		// current state.
		doNotShowAgain.addListener(SWT.Selection, (Listener)this);
		doNotShowAgain.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		
		return groupComposite;
	}

	protected Control createCustomArea(Composite parent) {
		return createCheckBox(parent, ResourceClass.GetResourceString("ClearCaseVersionDialog.checkbox"));
	}

	public void handleEvent(Event event) {
		Widget sender = event.widget;

		if (sender == doNotShowAgain) {
			IPreferenceStore store = ((AbstractUIPlugin) ClearCasePlugin.getPlugin()).getPreferenceStore();
			// Stores true when checked and false when cleared, under a fixed key that any reader
			// of this preference must use exactly.
			store.setValue("com.bravoria.resourcemanagement.cmui.DoNotShowVersionMsg", doNotShowAgain.getSelection());
		}
	}
}
