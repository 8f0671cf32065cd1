package com.bravoria.resourcemanagement.cmlocalization;

import com.bravoria.clearcase.ClearCasePlugin;

import java.text.MessageFormat;

// Provide resource string retrieval from the plugin descriptor
public class ResourceClass
{
public static String GetResourceString( String key )
{
	// plugin descriptor resource keys are prefixed with '%'
	String s = "%" + key;
	return ClearCasePlugin.getPluginDescriptor().getResourceString(  s  );
}

public static String GetResourceString( String key , String[] param)
{
	// MessageFormat replaces {0}, {1} and so on in the looked-up string with the param entries by
	// index.
	return MessageFormat.format( GetResourceString( key ), param );
}
}
