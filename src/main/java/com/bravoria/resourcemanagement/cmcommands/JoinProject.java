package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmscc.ICMClearCase;
import com.bravoria.resourcemanagement.cmservices.ICMConstants;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

/**
 * Starts joining a project through ClearCase. The selection is ignored.
 */
public class JoinProject extends Command {

	/**
	 * Stores the ClearCase API in order to run operations.
	 * @see ICMClearCase
	 */
	private ICMClearCase m_receiver;
	
	public JoinProject(ICMClearCase aProvider, int aGroup) {
		super(aGroup, aProvider);
		// Null until setCommandReceiver runs, and execute needs that call first.
		this.m_receiver = null;
    	setImageFile("cc_joinproj");
    	m_menuText = new String(ResourceClass.GetResourceString("IDS_JOINPROJ_MNU"));
    	m_buttonText = new String(ResourceClass.GetResourceString("IDS_JOINPROJ_BTN"));
    	m_promptText = new String(ResourceClass.GetResourceString("IDS_JOINPROJ_PROMPT"));
	}

	/**
	 * Converts the call via UnitStatusCache to an ICMClearCase call.
	 * @see Command#execute(UnitStatusCache)
	 * @see ICMCommandReceiver
	 * @see ICMClearCase
	 */
	public void execute(UnitStatusCache models) {
		// models is not read, so execute may be called with null.
		m_receiver.joinProj();

	}

	/**
	 * Does a status query on the UnitStatusCache.
	 * Always enabled, regardless of the selection.
	 * @see Command#queryStatus(UnitStatusCache)
	 * @see ICMStatus
	 * @see ICMCommandSender
	 */
	public int queryStatus(UnitStatusCache models) {
		int status = ICMConstants.RS_ENABLED;
		return status;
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
		return "JoinProj";
	}
}
