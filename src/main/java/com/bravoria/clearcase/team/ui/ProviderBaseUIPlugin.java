/*
 * Eclipse UI plugin class that stores the instance the platform constructs in a static field, so
 * getPlugin returns it afterwards; startup only looks up one localized resource string.
 */
package com.bravoria.clearcase.team.ui;

import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ProviderBaseUIPlugin extends AbstractUIPlugin
{

	public static final String ID = "com.bravoria.clearcase.team.ui";

	private static ProviderBaseUIPlugin plugin;

	public ProviderBaseUIPlugin(IPluginDescriptor descriptor)
	{
		super(descriptor);
		plugin = this;
	}

	public void startup() throws CoreException
	{
		ResourceClass.GetResourceString("ProviderBaseUIPlugin.CoreException");
	}

	public static ProviderBaseUIPlugin getPlugin()
	{
		return plugin;
	}

}
