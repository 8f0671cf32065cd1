/*
 * Menu command that unmounts a VOB through a ClearCase receiver. The constructor sets its image
 * and loads localized menu, button and prompt texts. setCommandReceiver must run before execute,
 * which calls the receiver. queryStatus enables the command only when the service reports the
 * product version "CC".
 */
package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmscc.ICMClearCase;
import com.bravoria.resourcemanagement.cmservices.ICMConstants;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

/**
 * This class will create the Unmount Vob
 * command object for the Unmount Vob Architecture.
 */
public class UnmountVob extends Command {
	/**
	 * Stays null until setCommandReceiver is called.
	 */
	private ICMClearCase m_receiver;

	/**
	 * Constructor for UnmountVob.
	 *  @param aProvider CMProvider object
	 *  @param aGroup Group of the menu command.
	 */
	public UnmountVob(ICMClearCase aProvider, int aGroup) {
		super(aGroup, aProvider);
		setImageFile("cc_unmountvob");
		m_menuText = new String(ResourceClass.GetResourceString("IDS_UNMOUNTVOB_MNU"));
		m_buttonText = new String(ResourceClass.GetResourceString("IDS_UNMOUNTVOB_BTN"));
		m_promptText = new String(ResourceClass.GetResourceString("IDS_UNMOUNTVOB_PROMPT"));
	}

	/**
	 * @see ICommand#execute(UnitStatusCache)
	 */
	public void execute(UnitStatusCache uscache) {
		// The cache argument is not used; the unmount depends only on the receiver.
		m_receiver.unmountVob();
	}

	public int queryStatus(UnitStatusCache um) {
		// Status stays 0 unless the version is exactly "CC"; for example, null or "cc" both give
		// 0.
		int status = 0;
		String productVersion = RSCMService.getInstance().getProductVersion();
		if (productVersion != null && productVersion.equals("CC")) {
			status = ICMConstants.RS_ENABLED;
		}
		return status;
	}


	public void setCommandReceiver(ICMCommandReceiver receiver) {
		// The cast throws ClassCastException for any receiver that is not an ICMClearCase.
		m_receiver = (ICMClearCase) receiver;
	}

	public ICMCommandReceiver getCommandReceiver() {
		return m_receiver;
	}
	public String getOp() {
		return ICMConstants.RS_OP_UNMOUNTVOB;
	}
}
