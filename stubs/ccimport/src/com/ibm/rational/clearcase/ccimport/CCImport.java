/*
 * STAND-IN: a small replacement for the ClearCase import component's view picker, which is not
 * available here. It is written from its callers alone: it lists the views its provider names,
 * lets the user pick one and keeps the pick until it is reset.
 */
package com.ibm.rational.clearcase.ccimport;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.core.ProjectSetSerializationContext;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class CCImport
{
	/** What a provider class hands the picker: the views, and the object for a picked one. */
	public interface Provider
	{
		String[] getViews();

		Object createView(String viewString);
	}

	private static CCImport instance = new CCImport();

	private Object pickedView;

	public static CCImport getInstance()
	{
		return instance;
	}

	public Object getPickedView()
	{
		return pickedView;
	}

	public void resetPickedView()
	{
		pickedView = null;
	}

	/**
	 * Shows the provider's views and returns the picked one, or null when the user cancels.
	 */
	public Object pickView(Shell shell, String title, Class providerClass, String[] references,
			ProjectSetSerializationContext context, IProgressMonitor monitor)
	{
		Provider provider;
		try
		{
			provider = (Provider) providerClass.newInstance();
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException(e.toString());
		}
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(shell, new LabelProvider());
		dialog.setTitle(title != null ? title : "ClearCase View");
		dialog.setMessage("Select the view to import the projects from:");
		dialog.setElements(provider.getViews());
		dialog.setMultipleSelection(false);
		if (dialog.open() == Window.OK && dialog.getFirstResult() != null)
			pickedView = provider.createView((String) dialog.getFirstResult());
		return pickedView;
	}
}
