package com.bravoria.clearcase.team.core;

/**
 * Holds the id of the ClearCase repository provider type, the id of the
 * org.eclipse.team.core.repository extension in plugin.xml.
 */
public class ProviderBasePlugin
{
	public static final String ID = "com.bravoria.clearcase.team.core";

	public static String getTypeId()
	{
		return ID + ".ClearCaseProvider";
	}
}
