package com.bravoria.resourcemanagement.cmframework;

/**
 * Holds the joined output of a ClearCase command line call. It stays empty when the call
 * printed nothing.
 */
public class ClearCaseCalSetMessage
{
	public String msg = "";

	public void setMessage(String message)
	{
		msg = message;
	}
}
