package com.bravoria.clearcase.team.ui;

import java.util.Vector;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page with the helpers of the ClearCase wizard pages: an editable combo and a history of
 * its entries.
 */
public abstract class BaseWizardPage extends WizardPage
{
	/** The number of entries a history keeps. */
	protected static final int HISTORY_LENGTH = 5;

	public BaseWizardPage(String pageName, String title, ImageDescriptor titleImage)
	{
		super(pageName, title, titleImage);
	}

	protected Combo createEditableCombo(Composite parent)
	{
		Combo combo = new Combo(parent, SWT.DROP_DOWN);
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return combo;
	}

	/**
	 * Puts the new entry first and drops its older copy and the entries past the history length.
	 */
	protected String[] addToHistory(String[] history, String newEntry)
	{
		Vector entries = new Vector();
		entries.addElement(newEntry);
		for (int i = 0; i < history.length && entries.size() < HISTORY_LENGTH; i++)
		{
			if (!history[i].equals(newEntry))
				entries.addElement(history[i]);
		}
		return (String[]) entries.toArray(new String[entries.size()]);
	}
}
