package com.bravoria.resourcemanagement.cmservices;

import org.eclipse.core.runtime.Status;

/**
 * A status that also carries a sub status: 2 ok to edit/save, 4 not ok, 8 reload, 16 prompt save as.
 */
public class ICMStatus extends Status
{
	private int subStatus = -1;

	public ICMStatus(int severity, String pluginId, int code, String message, Throwable exception)
	{
		super(severity, pluginId, code, message, exception);
	}

	public int getSubStatus()
	{
		return subStatus;
	}

	public void setSubStatus(int subStatus)
	{
		this.subStatus = subStatus;
	}
}
