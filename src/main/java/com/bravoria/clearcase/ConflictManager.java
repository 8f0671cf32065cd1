package com.bravoria.clearcase;

import com.bravoria.resourcemanagement.cmframework.CMUnit;

/**
 * Holds the lock that a user has on units; clearing a unit's conflict releases its lock.
 */
public class ConflictManager
{
	private String lockedByUser;

	public ConflictManager(String lockedByUser)
	{
		this.lockedByUser = lockedByUser;
	}

	public String getLockedByUser()
	{
		return lockedByUser;
	}

	public boolean isLockedByUser(CMUnit unit)
	{
		return LockInfo.getInstance().get(unit) == this && lockedByUser != null;
	}

	public void unconflictUnit(CMUnit unit)
	{
		LockInfo.getInstance().managers.remove(unit.getResource());
	}
}
