package com.bravoria.clearcase.team.ui.clearcase;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * First page of the share wizard while ClearCase is not connected: it says so and leads on to the
 * main page.
 */
public class ClearCaseWizardStartUpPage extends WizardPage
{
	private ClearCaseWizardMainPage mainPage;

	public ClearCaseWizardStartUpPage(String pageName, String title, String description,
			ImageDescriptor titleImage, ClearCaseWizardMainPage mainPage)
	{
		super(pageName, title, titleImage);
		setDescription(description);
		this.mainPage = mainPage;
	}

	public void createControl(Composite parent)
	{
		Label label = new Label(parent, SWT.WRAP);
		label.setText(getDescription());
		setControl(label);
	}

	public IWizardPage getNextPage()
	{
		return mainPage;
	}
}
