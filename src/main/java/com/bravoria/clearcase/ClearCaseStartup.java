package com.bravoria.clearcase;

import org.eclipse.ui.IStartup;

/**
 * The early start-up of the plug-in. Without a startup class the workbench would look the plug-in
 * class up through the 3.0 compatibility registry, which the host does not have.
 */
public class ClearCaseStartup implements IStartup
{
	public void earlyStartup()
	{
		ClearCasePlugin.getPlugin().earlyStartup();
	}
}
