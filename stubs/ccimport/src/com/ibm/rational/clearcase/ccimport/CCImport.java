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
	public Object pickView(final Shell shell, final String title, Class providerClass, String[] references,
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
		final String[] views = provider.getViews();
		final Object[] picked = new Object[1];
		// callers may run off the display thread, as Team's import does
		shell.getDisplay().syncExec(new Runnable()
		{
			public void run()
			{
				ElementListSelectionDialog dialog = new ElementListSelectionDialog(shell, new LabelProvider());
				dialog.setTitle(title != null ? title : "ClearCase View");
				dialog.setMessage("Select the view to import the projects from:");
				dialog.setElements(views);
				dialog.setMultipleSelection(false);
				if (dialog.open() == Window.OK)
					picked[0] = dialog.getFirstResult();
			}
		});
		if (picked[0] != null)
			pickedView = provider.createView((String) picked[0]);
		return pickedView;
	}
}
