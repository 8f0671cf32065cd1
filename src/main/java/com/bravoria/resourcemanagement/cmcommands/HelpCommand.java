package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmscc.ICMClearCase;
import com.bravoria.resourcemanagement.cmservices.ICMConstants;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

/**
 * Menu command that opens ClearCase help. It ignores the selection entirely.
 */
public class HelpCommand extends Command {

	/**
	 * Stores the ClearCase API in order to run operations.
	 * @see ICMClearCase
	 */
	private ICMClearCase m_receiver;
	
	public HelpCommand(ICMClearCase aProvider, int aGroup) {
		super(aGroup, aProvider);
		// The receiver stays null until setCommandReceiver is called, so that call must come
		// before execute.
		this.m_receiver = null;
    	setImageFile("cc_help");
    	m_menuText = new String(ResourceClass.GetResourceString("IDS_HELP_MNU"));
    	m_buttonText = new String(ResourceClass.GetResourceString("IDS_HELP_BTN"));
    	m_promptText = new String(ResourceClass.GetResourceString("IDS_HELP_PROMPT"));
	}

	/**
	 * Converts the call via UnitStatusCache to an ICMClearCase call.
	 * @see Command#execute(UnitStatusCache)
	 * @see ICMCommandReceiver
	 * @see ICMClearCase
	 */
	public void execute(UnitStatusCache models) {
		m_receiver.help();

	}

	/**
	 * Does a status query on the UnitStatusCache.
	 * @see Command#queryStatus(UnitStatusCache)
	 * @see ICMStatus
	 * @see ICMCommandSender
	 */
	public int queryStatus(UnitStatusCache models) {
		// Always enabled, whatever is selected or even if nothing is.
		return ICMConstants.RS_ENABLED;
	}

	/**
	 * Sets the receiver for a command.
	 * @see Command#setCommandReceiver(Object)
	 */
	public void setCommandReceiver(ICMCommandReceiver receiver) {
		m_receiver = (ICMClearCase) receiver;
	}

	/**
	 * Get the receiver for this command.
	 * @see Command#getCommandReceiver()
	 */	
	public ICMCommandReceiver getCommandReceiver() {
		return m_receiver;
	}

	public String getOp() {
		return ICMConstants.RS_OP_HELP;
	}
}
