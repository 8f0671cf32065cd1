package com.bravoria.clearcase.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmcommands.Command;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;

import java.util.Vector;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.internal.PluginActionContributionItem;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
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

	/** With ClearCase installed and AutoConnectClearCase set, the workbench connects at start-up. */
	@Test
	public void aConnectAtStartUpIsRefusedWithoutALicence() throws Exception
	{
		answer(ResourceClass.GetResourceString("NoClearCaseLicenseDialog.title"), "OK");
		waitFor("the connect to end", () -> service().isStartCommandDisabled());
		assertFalse(service().isClearCaseMode());
		assertFalse(isEnabled("IDS_CONNECT_TO_SRC_BTN"));
	}

	@Test
	public void connectFromTheMenuIsRefusedWithoutALicence() throws Exception
	{
		// the start-up connect has disabled the command for the session: enable it again
		service().setIsStartCommandDisabled(false);
		runMenuAction("IDS_CONNECT_TO_SRC_BTN");
		answer(ResourceClass.GetResourceString("NoClearCaseLicenseDialog.title"), "OK");
		waitFor("the connect to end", () -> service().isStartCommandDisabled());
		assertFalse(service().isClearCaseMode());
	}
}
