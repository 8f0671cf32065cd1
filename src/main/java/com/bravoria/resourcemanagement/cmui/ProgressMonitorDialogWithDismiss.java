package com.bravoria.resourcemanagement.cmui;

import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * A progress monitor dialog that adds a "Dismiss" button to the button bar.
 */
public class ProgressMonitorDialogWithDismiss extends ProgressMonitorDialog{
	
	ProgressMonitorDialog pmDialog = null;
	/**
	 * Static, so all instances share it. Each new dialog resets it to false, so it only reflects
	 * the most recent dialog.
	 */
	protected static boolean dismissed;
	protected Button dismiss;
	protected boolean operationDismissableState = false;
	protected boolean enableDismissButton = true;
	
    private Cursor dismissArrowCursor;

    public ProgressMonitorDialogWithDismiss(Shell parent) {
	    super(parent);
		dismissed = false;
    }
    /**
     * Did the user dismiss the last modal operation.
     */
    public static boolean isDismissed() {
    	return ProgressMonitorDialogWithDismiss.dismissed;
    }

    /**
     * @see org.eclipse.jface.window.Window#close()
     */
    public boolean close() {
        
        // The cursor is detached from the button before disposal, so the button never holds a
        // disposed cursor.
        if (dismiss != null && !dismiss.isDisposed())
            dismiss.setCursor(null);
            
        // dispose of the arrow cursor
        if (dismissArrowCursor != null)
        	dismissArrowCursor.dispose();
        	
        dismissArrowCursor = null;
        
        return super.close();
    }


	/**
	 * Overrides the method provided by the super class in order to create 
	 * a button for the operation.
     *
     * @see org.eclipse.jface.window.Window#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
     */
    protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		String name = ResourceClass.GetResourceString(
			"ProgressMonitorDialogWithDismiss.DISMISS_LABEL");
		// Added after the inherited buttons. It uses OK_ID and is the default button, so Enter
		// triggers it.
		dismiss = 
			createButton(
			parent, 
			IDialogConstants.OK_ID, 
			name, 
			true);

        // create an arrow cursor for the DISMISS button
        if (dismissArrowCursor == null)
            dismissArrowCursor = new Cursor(dismiss.getDisplay(), SWT.CURSOR_ARROW);

        dismiss.setCursor(dismissArrowCursor);

        dismiss.addListener(SWT.Selection, new Listener() {
        	public void handleEvent(org.eclipse.swt.widgets.Event e) {
        		// The button is disabled after one click, and the flag stays set until the next
        		// dialog is constructed.
        		ProgressMonitorDialogWithDismiss.this.dismiss.setEnabled(false);
        		/* true means that the user clicked on "Dismiss" */
				dismissed = true;
        	}
        });

		setOperationDismissButtonEnabled(true);
    }

    private void setOperationDismissButtonEnabled(boolean enabled) {
   		operationDismissableState = enabled;
   		dismiss.setEnabled(enabled);
    }


}
