package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.resourcemanagement.cmframework.CMOperations;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmservices.ICMConstants;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

/**
 * Command used to provide access to Rational's tools.
 */
public class RunToolCommand extends Command
{
private CMOperations m_receiver;



/**
 * Constructs and initializes a Run Tool command.
 *
 * @param receiver Element that will receive the operation.
 */
public RunToolCommand( CMOperations receiver, int group ) 
{
super(group,receiver);

		setImageFile("runtool");

		// Store the UI text in object variables.
		m_menuText = new String(ResourceClass.GetResourceString( "IDS_RUNTOOL_MNU" ));
		m_buttonText = new String(ResourceClass.GetResourceString( "IDS_RUNTOOL_BTN" ));
		m_promptText = new String(ResourceClass.GetResourceString( "IDS_RUNTOOL_PROMPT" ));
}

/**
 * Called to invoke this command. Given a collection of selected Units,
 *the command executes the Rational Tool.
 *
 * @param models Collection of selected CMUnit objects that will be operated upon
 * @exception None
 */	
public void execute(UnitStatusCache models)
{
	// The selection is passed on unfiltered, null included; the receiver must be set before this
	// runs.
	m_receiver.runTool( models );
}


/**
 * Return the current state of the Run Tool command.
 *
 * @param models Collection of selected CMUnit objects that will be operated upon
 */
public int queryStatus(UnitStatusCache models)
{
	int status = 0;
	// Enabled for every selection, including null or empty.
	status = ICMConstants.RS_ENABLED;
	return status;
}


/**
 * Set the receiver of the Command.
 *
 * @param receiver Object that represents the receiver of the command
 */	
public void setCommandReceiver( ICMCommandReceiver receiver )
{
	m_receiver = (CMOperations) receiver;
}

/**
 * Return the receiver of the command
 *
 * @param None
 */
public ICMCommandReceiver getCommandReceiver( )
{
	return m_receiver;
}

/**
 * Return the SCC operation the command represents
 *
 * @param None
 */
public String getOp( )
{
	// The op string is "Explorer", not the command's own name; code that matches on getOp must use
	// this value.
	return ICMConstants.RS_OP_EXPLORER;
}

}
