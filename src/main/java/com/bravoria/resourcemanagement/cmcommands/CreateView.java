/*
 * Exposes "create view" as a command whose label and prompt texts come from localized resources,
 * and whose work is handed to an ICMClearCase receiver; setCommandReceiver must run before execute
 * so the receiver is set.
 */
package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmscc.ICMClearCase;
import com.bravoria.resourcemanagement.cmservices.ICMConstants;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

public class CreateView extends Command {
	// Attributes
	private ICMClearCase m_receiver;

	// Methods

	public CreateView(ICMClearCase aProvider, int aGroup) {
		super(aGroup, aProvider);
		setImageFile("cc_createview");
		m_menuText = new String(ResourceClass.GetResourceString("IDS_CREATEVIEW_MNU"));
		m_buttonText = new String(ResourceClass.GetResourceString("IDS_CREATEVIEW_BTN"));
		m_promptText = new String(ResourceClass.GetResourceString("IDS_CREATEVIEW_PROMPT"));
	}

	public void execute(UnitStatusCache unitst) {
		// Ignores the passed unit status and delegates entirely to the receiver.
		m_receiver.createView();
	}

	public int queryStatus(UnitStatusCache units) {
		// Enabled regardless of which units are selected or their status.
		int status = ICMConstants.RS_ENABLED;
		return status;
	}

	public void setCommandReceiver(ICMCommandReceiver receiver) {
		// Throws ClassCastException if the receiver is not an ICMClearCase.
		m_receiver = (ICMClearCase) receiver;
	}

	public ICMCommandReceiver getCommandReceiver()
	{
		return m_receiver;
	}

	public String getOp() {
		return ICMConstants.RS_OP_CREATEVIEW;
	}
}
