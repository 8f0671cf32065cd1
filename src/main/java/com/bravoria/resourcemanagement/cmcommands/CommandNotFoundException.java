/*
 * Checked exception whose message always ends with ": Command id = " and an id; the constructors
 * that take no id chain down to id 0.
 */
package com.bravoria.resourcemanagement.cmcommands;

public class CommandNotFoundException extends Exception {
    public CommandNotFoundException() {
	this("Command id requesting routing was not found");
    }
    public CommandNotFoundException(String sMsg) {
	this(sMsg, 0);
    }
    public CommandNotFoundException(String sMsg, int iCmdId) {
	super(sMsg + ": Command id = " + iCmdId);
    }
}
