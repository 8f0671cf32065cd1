package com.bravoria.clearcase;

import com.bravoria.resourcemanagement.cmframework.CMUnit;

import java.util.Hashtable;

/**
 * The conflict managers of the units that are locked, keyed by resource.
 */
public class LockInfo
{
	private static LockInfo instance = new LockInfo();

	Hashtable managers = new Hashtable();

	public static LockInfo getInstance()
	{
		return instance;
	}

	public ConflictManager get(CMUnit unit)
	{
		return (ConflictManager) managers.get(unit.getResource());
	}
}
