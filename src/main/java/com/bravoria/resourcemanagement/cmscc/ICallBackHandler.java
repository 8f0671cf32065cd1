package com.bravoria.resourcemanagement.cmscc;

/**
 * Receives the messages of an SCC operation; the answer may ask for cancellation.
 */
public interface ICallBackHandler
{
	int callBack(String message, int type);
}
