package com.bravoria.resourcemanagement.cmscc;

import com.bravoria.clearcase.ClearCasePlugin;

/**
 * Callback implementation as defined by the SCC API.  
 */
public class SccTextOutCallback implements ICallBackHandler
{
	/**
	 * Traces the known callback messages; always returns 0.
	 */   
	public int callBack(String str, int cmd)
	{
		// Codes 1 to 7 are traced with the code appended, and other codes are ignored. Unlike
		// SccCallbackHandler, this never returns -1.
		switch (cmd)
		{
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				ClearCasePlugin.logTrace( "SccTextOutCallback::callback:" + str + "::"+cmd, null);
				break;
				
			default:
				break;
		}
		return 0;
	}

}
