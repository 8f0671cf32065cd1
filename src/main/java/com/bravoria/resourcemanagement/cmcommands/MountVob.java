package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmscc.ICMClearCase;
import com.bravoria.resourcemanagement.cmservices.ICMConstants;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

/**
 * Mounts a VOB through ClearCase. It is enabled only when the product version is exactly "CC".
 */
public class MountVob extends Command {

	/**
	 * Stores the ClearCase API in order to run operations.
	 * @see ICMClearCase
	 */
	private ICMClearCase m_receiver;
	
	public MountVob(ICMClearCase aProvider, int aGroup) {
		super(aGroup, aProvider);
		this.m_receiver = null;
    	setImageFile("cc_mountvob");
    	m_menuText = new String(ResourceClass.GetResourceString("IDS_MOUNTVOB_MNU"));
    	m_buttonText = new String(ResourceClass.GetResourceString("IDS_MOUNTVOB_BTN"));
    	m_promptText = new String(ResourceClass.GetResourceString("IDS_MOUNTVOB_PROMPT"));
	}

	/**
	 * Converts the call via UnitStatusCache to an ICMClearCase call.
	 * @see Command#execute(UnitStatusCache)
	 * @see ICMCommandReceiver
	 * @see ICMClearCase
	 */
	public void execute(UnitStatusCache models) {
		// Needs setCommandReceiver first. models is ignored.
		m_receiver.mountVob();

	}

	/**
	 * Does a status query on the UnitStatusCache.
	 * @see Command#queryStatus(UnitStatusCache)
	 * @see ICMStatus
	 * @see ICMCommandSender
	 */
	public int queryStatus(UnitStatusCache models) {
		int status = 0;
		// retrieve product version
		String productVersion = RSCMService.getInstance().getProductVersion();
		// A null product version leaves the command disabled rather than failing.
		if (productVersion != null) {
			// compare with CC
			// if same then enable
			if (productVersion.equals("CC")) {
				status = ICMConstants.RS_ENABLED;
			}
		}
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
		return ICMConstants.RS_OP_MOUNTVOB;
	}
}
