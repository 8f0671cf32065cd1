package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmscc.ICMClearCase;
import com.bravoria.resourcemanagement.cmservices.ICMConstants;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

/**
 * Command class which encapsulates a StopView Dialog.
 */
public class StopView extends Command
{
	private ICMClearCase  m_receiver = null;
	
	/**
	 * Constructs and initializes a StopView command.
	 *
	 * @param aProvider Provider control for the StopView command.
	 */
	public StopView( ICMClearCase aProvider, int aGroup )
	{
		super(aGroup,aProvider);
		setImageFile("cc_stopview");
			
		// Store the UI text in object variables.
		m_menuText = new String(ResourceClass.GetResourceString("IDS_STOPVIEW_MNU"));
		m_buttonText = new String(ResourceClass.GetResourceString( "IDS_STOPVIEW_BTN" ));
		m_promptText = new String(ResourceClass.GetResourceString("IDS_STOPVIEW_PROMPT"));
	}
		
	/**
	 * Called to invoke this command. A view can be selected to be stopped
	 *
	 * @param models Collection of selected CMUnit objects that will be operated upon
	 * @exception None
	 */	
	public void execute( UnitStatusCache models )
	{
		// The selection is ignored; the receiver decides which view to stop.
		m_receiver.stopView();
	}
		
	/**
	 * Return the current state of the StopView command. It is enabled
	 * only for the "CC" product version.
	 *
	 * @param models Collection of selected CMUnit objects that will be operated upon
	 * @exception None
	 */
	public int queryStatus( UnitStatusCache models )
	{
		int status = 0;
		// Enabled only when the product version is exactly "CC" (case-sensitive); a null version
		// disables the command.
		String productVersion = RSCMService.getInstance().getProductVersion();
		if( productVersion != null && productVersion.equals("CC") )
			status = ICMConstants.RS_ENABLED;
		return status;
	}
	
	/**
	 * Set the receiver of the Command.
	 *
	 * @param receiver Object that represents the receiver of the command
	 * @exception None
	 */
	public void setCommandReceiver( ICMCommandReceiver receiver )
	{
		// The cast fails with ClassCastException for a receiver that is not an ICMClearCase.
		m_receiver = (ICMClearCase) receiver;
	}

	public ICMCommandReceiver getCommandReceiver()
	{
		return m_receiver;
	}
	
	/**
	 * Return the SCC operation the command represents
	 *
	 * @param None
	 * @exception None
	 */
	public String getOp( )
	{
		return ICMConstants.RS_OP_STOPVIEW;
	}

}
