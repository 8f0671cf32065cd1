package com.bravoria.clearcase.tests;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.PluginActionContributionItem;
import org.eclipse.ui.internal.WorkbenchWindow;

/**
 * What the tests share: running code on the UI thread and finding the ClearCase menu's actions.
 */
public abstract class Harness
{
	static Display display()
	{
		return PlatformUI.getWorkbench().getDisplay();
	}

	static void ui(Runnable r)
	{
		display().syncExec(r);
	}

	static IWorkbenchWindow window()
	{
		final IWorkbenchWindow[] w = new IWorkbenchWindow[1];
		ui(new Runnable()
		{
			public void run()
			{
				w[0] = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
			}
		});
		return w[0];
	}

	/** The items of the ClearCase menu of the workbench window, unwrapped. */
	static IContributionItem[] clearCaseMenuItems()
	{
		final IContributionItem[][] items = new IContributionItem[1][];
		ui(new Runnable()
		{
			public void run()
			{
				IContributionItem menu = unwrap(((WorkbenchWindow) window()).getMenuManager()
						.find("com.bravoria.clearcase.menu"));
				IContributionItem[] raw = ((IMenuManager) menu).getItems();
				items[0] = new IContributionItem[raw.length];
				for (int i = 0; i < raw.length; i++)
					items[0][i] = unwrap(raw[i]);
			}
		});
		return items[0];
	}

	static IContributionItem unwrap(IContributionItem item)
	{
		return item instanceof SubContributionItem ? ((SubContributionItem) item).getInnerItem() : item;
	}

	/** The action of the ClearCase menu whose tooltip is the given text. */
	static PluginActionContributionItem menuAction(String tooltip)
	{
		IContributionItem[] items = clearCaseMenuItems();
		for (int i = 0; i < items.length; i++)
			if (items[i] instanceof PluginActionContributionItem
					&& tooltip.equals(((PluginActionContributionItem) items[i]).getAction().getToolTipText()))
				return (PluginActionContributionItem) items[i];
		return null;
	}
}
