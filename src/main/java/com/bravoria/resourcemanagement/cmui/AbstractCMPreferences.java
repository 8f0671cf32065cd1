/*
 * Base class for ClearCase preference pages. Its helpers build SWT check boxes, combos, labels and
 * push buttons on a grid layout, and most of them register the page itself as the Selection
 * listener, so a single handleEvent receives their events. Values are kept in the ClearCasePlugin
 * preference store. Subclasses supply init, handleEvent, initializeDefaults, storeValues and
 * updatePreferencePage. Restore Defaults runs the base reset and then initializeDefaults; OK runs
 * storeValues and always returns true.
 */
package com.bravoria.resourcemanagement.cmui;

import com.bravoria.clearcase.ClearCasePlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.help.WorkbenchHelp;

public abstract class AbstractCMPreferences extends PreferencePage implements Listener, IWorkbenchPreferencePage {

	/**
	 * Constructor for AbstractCMPreferences
	 */
	protected AbstractCMPreferences() {
		super();
	}

	protected Button createCheckBox(Composite parent, String title) {
		Button button = new Button(parent, SWT.CHECK | SWT.LEFT);
		button.setText(title);
		// The page is the listener, so toggling this box reaches the subclass's handleEvent.
		button.addListener(SWT.Selection, this);
		GridData data = new GridData();
		button.setLayoutData(data);
		return button;
	}

	protected Combo createCombo(Composite parent) {
		Combo combo = new Combo(parent, SWT.BORDER | SWT.READ_ONLY);
		GridData data = new GridData();
		data.horizontalSpan = 1;
		data.horizontalAlignment = GridData.FILL;
		combo.setLayoutData(data);
		combo.addListener(SWT.Selection, this);
		return combo;
	}

	protected Combo createEditableCombo(Composite parent) {
		// Unlike createCombo, this editable combo gets no Selection listener, so its changes reach
		// handleEvent only if the caller adds one.
		Combo combo = new Combo(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 200;
		combo.setLayoutData(gridData);
		return combo;
	}

	protected Control createContents(Composite parent) {
		// Attaches the help context to the whole shell and returns the parent unchanged, so
		// subclasses add their controls to that same composite.
		WorkbenchHelp.setHelp(parent.getShell(), new Object[] {"com.bravoria.clearcase.help.preference_page_context"});
		return parent;
	}

	protected Label createLabel(Composite parent, String title) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(title);
		GridData data = new GridData();
		data.horizontalSpan = 1;
		data.horizontalAlignment = GridData.FILL;
		label.setLayoutData(data);
		return label;
	}

	protected Button createPushButton(
		Composite parent,
		String title,
		String toolTip) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(title);
		button.addListener(SWT.Selection, this);
		GridData data = new GridData();
		data.horizontalSpan = 1;
		data.horizontalAlignment = GridData.CENTER;
		button.setLayoutData(data);
		// Push buttons start disabled; the subclass has to enable them itself.
		button.setEnabled(false);
		button.setToolTipText(toolTip);
		return button;
	}

	protected IPreferenceStore doGetPreferenceStore() {
		// Storing values and restoring defaults both go through the ClearCasePlugin store, not a
		// store belonging to the page.
		return ClearCasePlugin.getPlugin().getPreferenceStore();
	}

	public abstract void handleEvent(Event event);

	public abstract void init(IWorkbench workbench);

	protected abstract void initializeDefaults();

	protected void performDefaults() {
		// The base reset runs first, so initializeDefaults sets the final control values.
		super.performDefaults();
		initializeDefaults();
	}

	public boolean performOk() {
		storeValues();
		// Returning true lets the page close whatever storeValues does; storeValues has no way to
		// stop it.
		return true;
	}

	public void setDefaultLayout(Composite composite, int numberOfColumns) {
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		// The layout data makes the composite fill horizontally in its own parent. numColumns is
		// set after setLayout, but on the same layout object, so it still takes effect.
		GridData data = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
		layout.numColumns = numberOfColumns;
		composite.setLayoutData(data);
	}

	protected abstract void storeValues();

	protected abstract void updatePreferencePage();

}
