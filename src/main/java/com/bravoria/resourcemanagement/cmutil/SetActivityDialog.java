/*
 * Shows a dialog with an optional wrapped message and a read-only combo filled from a string
 * array, and returns the chosen string through getValue(). JFace builds the dialog area before the
 * button bar, so the combo made in createDialogArea already exists when createButtonsForButtonBar
 * fills it and preselects the initial value. buttonPressed and handleShellCloseEvent turn the way
 * the user leaves into the stored value: the selected array entry on OK, null otherwise.
 */
package com.bravoria.resourcemanagement.cmutil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A class to control what to show when a set activity operation is being done
 *
 */
public class SetActivityDialog extends Dialog {
	
	private String title = null;
	private String message = null;
	/**
	 * Holds the initial value until the buttons are built, then the result: the chosen entry after
	 * OK, or null after cancel, close, or OK with nothing selected.
	 */
	private String value = null;
	private Button okButton = null;
	private Combo combo = null;
	/**
	 * Must not be null, because it supplies the combo items and is indexed by the combo's
	 * selection, so both keep the same positions.
	 */
	private String[] listOfStrings = null;
	
	public SetActivityDialog(Shell parentShell, String dialogTitle, String dialogMessage, String initialValue, String[] values) {
		super(parentShell);
		setTitle(dialogTitle);
		setMessage(dialogMessage);
		setListOfStrings(values);
		setValue(initialValue);
	}
	
	protected void buttonPressed(int buttonId) {
	    if (buttonId == IDialogConstants.OK_ID) {

			// The combo is read-only and its items come from listOfStrings, so a selection index
			// maps straight into the array, and -1 means nothing was picked.
			int index = getCombo().getSelectionIndex();
			if(index != -1) {
				setValue(getListOfStrings()[index]);
			}
			else {
				setValue(null);
			}
	    }
	    else {
			setValue(null);
	    }
	    // Called last so the value is settled before the dialog closes.
	    super.buttonPressed(buttonId);
	}

	/**
	 * Escape or the window's close box cancels, so getValue() returns null.
	 */
	protected void handleShellCloseEvent() {
		setValue(null);
		super.handleShellCloseEvent();
	}
	
    protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (getTitle() != null)
			shell.setText(getTitle());
	}
    
	protected void createButtonsForButtonBar(Composite parent) {
		// create OK and Cancel buttons by default
		setOkButton(createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true));
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		// fill the combo and preselect the initial value, if it is in the list
		getCombo().setItems(getListOfStrings());
		// Example: items {"A","B","C"} with initial value "B" give index 1. An initial value not
		// in the list leaves -1, which Combo.select ignores, so nothing is shown selected.
		int selectedIndex = -1;
		for(int i = 0; i < getListOfStrings().length; i++) {
			String itemValue = getListOfStrings()[i];
			if(getValue() != null && getValue().equals(itemValue)) {
				selectedIndex = i;
				break;
			}
		}
		// With no initial value, select is never called and the combo starts empty.
		if(getValue() != null)
		    getCombo().select(selectedIndex);
	}
    
    protected Control createDialogArea(Composite parent) {
		// create composite
		Composite composite = (Composite)super.createDialogArea(parent);
		// create message
	    if(getMessage() != null) {
			Label label = new Label(composite, SWT.WRAP);
			label.setText(getMessage());
			GridData data = new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER);
			// The 300-DLU width hint makes the message wrap at that width instead of widening the
			// dialog to one long line.
			data.widthHint = convertHorizontalDLUsToPixels(300);
			label.setLayoutData(data);
			label.setFont(parent.getFont());
	    }
		// create combo
		setCombo(new Combo(composite, SWT.BORDER | SWT.READ_ONLY));
		GridData layoutdata = new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL);
		getCombo().setLayoutData(layoutdata);
		return composite;
	}
	
	public Combo getCombo() {
		return combo;
	}

	public String[] getListOfStrings() {
		return listOfStrings;
	}

	public String getMessage() {
	    return message;
	}
	
	public Button getOkButton() {
		return okButton;
	}
	
	public String getTitle() {
		return title;
	}

	public String getValue() {
	    return value;
	}
	
	private void setCombo(Combo newCombo) {
		combo = newCombo;
	}

	private void setListOfStrings(String[] newListOfStrings) {
		listOfStrings = newListOfStrings;
	}

	private void setMessage(String newMessage) {
	    message = newMessage;
	}
	
	private void setOkButton(Button newOkButton) {
	    okButton = newOkButton;
	}
	
	private void setTitle(String newTitle) {
	    title = newTitle;
	}
	
	private void setValue(String newValue) {
	    value = newValue;
	}
}
