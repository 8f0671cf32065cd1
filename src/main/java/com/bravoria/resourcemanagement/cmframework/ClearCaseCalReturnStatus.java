package com.bravoria.resourcemanagement.cmframework;

/**
 * Result of a ClearCase command line call: 0 on success, non-zero on error, and the call's output.
 */
public class ClearCaseCalReturnStatus
{
	private int status;
	private String message;

	public ClearCaseCalReturnStatus(int status, String message)
	{
		this.status = status;
		this.message = message;
	}

	public int getStatus()
	{
		return status;
	}

	public String getMessage()
	{
		return message;
	}
}
