package com.bravoria.clearcase.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmcommands.Command;

import java.util.Vector;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.internal.PluginActionContributionItem;
import org.junit.Test;

public class StartTest extends Harness
{
	@Test
	public void pluginStartsWithAMenuActionForEachCommand()
	{
		assertNotNull("ClearCasePlugin.startup ran", ClearCasePlugin.getCMService());
		Vector commands = RSCMService.getInstance().getListOfCommands();
		assertEquals(29, commands.size());

		IContributionItem[] items = clearCaseMenuItems();
		int actions = 0;
		for (int i = 0; i < items.length; i++)
		{
			if (items[i] instanceof PluginActionContributionItem)
			{
				String tooltip = ((PluginActionContributionItem) items[i]).getAction().getToolTipText();
				Command command = RSCMService.getInstance().getCommand(tooltip);
				assertNotNull("a command for " + tooltip, command);
				assertSame(command, commands.elementAt(actions));
				actions++;
			}
		}
		assertEquals(29, actions);
	}
}
