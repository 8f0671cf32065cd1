package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmscc.ICMClearCase;
import com.bravoria.resourcemanagement.cmservices.ICMConstants;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.util.Enumeration;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

//                                                                                                 
//Implementation of the ICommand interface for the EditViewProperties command                                                 
//                                                                                                 
public class EditViewProperties extends Command
{
	/**
	 * Evaluated once at class load from os.name, e.g. "Windows 10" gives true.
	 */
	private static final boolean IsWindows = System.getProperty("os.name")
			.toLowerCase().startsWith("win");

	private ICMClearCase m_receiver;

	// Get in the string resources
	public EditViewProperties(ICMClearCase aProvider, int group)
	{
		super(group, aProvider);

		setImageFile("cc_editviewprops");
		m_menuText = new String(
				ResourceClass.GetResourceString("IDS_EDITVIEWPROPS_MNU"));
		m_buttonText = new String(
				ResourceClass.GetResourceString("IDS_EDITVIEWPROPS_BTN"));
		m_promptText = new String(
				ResourceClass.GetResourceString("IDS_EDITVIEWPROPS_PROMPT"));

	}

	// See use comments in ICommand
	public void execute(UnitStatusCache models)
	{
		// On Windows the receiver is called with no path and models is never read, so it may be
		// null.
		if (IsWindows)
		{
			m_receiver.editViewProperties(null);
		}
		else
			
		{
			
			// Off Windows a null models counts as nothing selected. The dialogs use
			// Display.getCurrent, which is null off the UI thread, so execute must run there.
			if (models == null || models.isEmpty())
			{
				MessageDialog.openInformation(Display.getCurrent()
						.getActiveShell(), "Log",
						"Workspace does not have an open project");
			}
			else
			{
				UnitStatusCache.CMModel model = null;
				Enumeration e = models.elements();
				if (e.hasMoreElements())
				{
					// Only the first model's root project is used for the path.
					model = (UnitStatusCache.CMModel) e.nextElement();
				}
				IProject project = model.getRootUnit();
				m_receiver.editViewProperties(((IResource)project).getLocation().toOSString());
				// Shown only after editViewProperties returns.
				MessageDialog.openInformation(Display.getCurrent()
						.getActiveShell(), "Log",
						"Edit Config Specification completed");
			}
		}
	}

	// See use comments in ICommand
	public int queryStatus(UnitStatusCache models)
	{
		
		// Always enabled, whatever the selection.
		int status = ICMConstants.RS_ENABLED;
		return status;
	}

	// See comments in ICommand
	public void setCommandReceiver(ICMCommandReceiver receiver)
	{
		m_receiver = (ICMClearCase) receiver;
	}

	// See comments in ICommand
	public ICMCommandReceiver getCommandReceiver()
	{
		return m_receiver;
	}
	
	
	public String getOp()
	{
		return ICMConstants.RS_OP_EDITVIEW;
	}
}
