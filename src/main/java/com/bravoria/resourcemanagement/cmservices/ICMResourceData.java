package com.bravoria.resourcemanagement.cmservices;

/**
 * Per-resource data that a client of the CM service attaches to a resource.
 */
public interface ICMResourceData
{
	int getCmPreferences();

	String getLogicalRoot();
}
