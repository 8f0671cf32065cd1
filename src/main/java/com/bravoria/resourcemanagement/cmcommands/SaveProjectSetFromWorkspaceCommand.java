/*
 * Writes an Eclipse project set (.psf) XML file listing the open workspace projects whose
 * ClearCase connection status reaches a threshold. execute asks for a target file through an SWT
 * file dialog, adds a .psf extension if needed, and takes the file's directory as the base for
 * relative paths. It then writes the XML header, one escaped project element per qualifying
 * project, and the closing tag, and closes the stream. queryStatus reports the command as enabled
 * whatever the selection.
 */
package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.resourcemanagement.cmframework.ClearCaseConnection;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmscc.ICMClearCase;
import com.bravoria.resourcemanagement.cmservices.ICMConstants;
import com.bravoria.resourcemanagement.cmutil.ProjectSetFileWriter;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.widgets.FileDialog;

public class SaveProjectSetFromWorkspaceCommand extends Command
{
	/**
	 * This passes commands to the appropriate class that can determine what
	 * actions need to be taken.
	 */
	private ICMClearCase m_receiver;

	/**
	 * The constructor.
	 */
	public SaveProjectSetFromWorkspaceCommand(ICMClearCase receiver, int role)
	{
		super(role, receiver);

		setImageFile("savesetfromworkspace");

		// load resources
		m_menuText = new String(ResourceClass.GetResourceString("IDS_SAVE_PROJECT_SET_FROM_WRKSPC_MNU"));
		m_buttonText = new String(ResourceClass.GetResourceString("IDS_SAVE_PROJECT_SET_FROM_WRKSPC_BTN"));
		m_promptText = new String(ResourceClass.GetResourceString("IDS_SAVE_PROJECT_SET_FROM_WRKSPC_PROMPT"));

	}

	/**
	 * 
	 * @param icmUnits
	 *            cache of the selected units
	 */
	public void execute(UnitStatusCache icmUnits)
	{
		String fName = promptForProjectSetFile();
		// A null name means the dialog was cancelled, so nothing is written.
		if (fName == null || fName.equals(""))
			return;

		// The check ignores case, so "set.PSF" is kept unchanged while "set" becomes "set.psf".
		if (!fName.toLowerCase().endsWith(".psf"))
		{
			fName = fName + ".psf";
		}

		// The directory keeps its trailing separator, e.g. "C:\work\a.psf" gives "C:\work\". A
		// name without a separator gives an empty string, because lastIndexOf returns -1.
		String workingDir = fName.substring(0, fName.lastIndexOf(System.getProperty("file.separator")) + 1);

		ProjectSetFileWriter projSetFile = new ProjectSetFileWriter(fName);
		IProject projects[] = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		if (projSetFile == null || projects == null || projects.length <= 0)
			return;

		projSetFile.nextProjectLine("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		projSetFile.nextProjectLine("<psf version=\"1.0\">");
		for (int i = 0; i < projects.length; i++)
		{
			if (!projects[i].isOpen())
				// skip closed projects
				continue;

			// skip projects below the required connection status
			int calStatus = ClearCaseConnection.getCalStatus(projects[i].getLocation().toOSString());
			// Only projects whose status is 4 or higher are written.
			if (calStatus >= 4)
			{
				String projectPath = projSetFile.makeRelPath(workingDir, projects[i].getLocation().toOSString());
				// A project whose relative path cannot be made is left out of the file.
				if (projectPath != null)
				{
					// "&" is replaced first so the entities added by the later replacements are
					// not escaped again; a&"b becomes a&amp;&quot;b.
					projSetFile.nextProjectLine("<project path=\"" + projectPath.replaceAll("&", "&amp;").replaceAll("\"", "&quot;")
						.replaceAll("<", "&lt;").replaceAll(">", "&gt;") + "\"" + "/>");
				}
			}
		}
		projSetFile.nextProjectLine("</psf>");
		// The stream is closed only on this path, after the closing tag has been written.
		projSetFile.closeStream();
	}

	/**
	 * @see Command#getCommandReceiver()
	 */
	public ICMCommandReceiver getCommandReceiver()
	{
		return m_receiver;
	}

	/**
	 * 
	 * @return java.lang.String
	 */
	private String promptForProjectSetFile()
	{

		// Put up file dialog
		IResource wResource = ResourcesPlugin.getWorkspace().getRoot();

		IPath rootPath = wResource.getLocation();

		FileDialog fDialog = new FileDialog(ClearCasePlugin.getActiveWorkbenchWindow().getShell());
		// The dialog opens in the workspace root's directory on disk.
		fDialog.setFilterPath(rootPath.toOSString());
		String[] exts =
		{ "*.psf", "*.*" };
		fDialog.setFilterExtensions(exts);

		fDialog.setText(ResourceClass.GetResourceString("SaveProjectSetFromWorkspace.Select_ClearCase_Project_Set_File_To_Save"));

		return fDialog.open();
	}

	/**
	 * Checks to see if the command should be disabled or enabled..
	 * 
	 * @param state
	 * @return int
	 */
	public int queryStatus(UnitStatusCache state)
	{
		// always enabled
		int status = ICMConstants.RS_ENABLED;

		return status;
	}

	/**
	 * @see Command#setCommandReceiver(ICMCommandReceiver)
	 */
	public void setCommandReceiver(ICMCommandReceiver receiver)
	{
		m_receiver = (ICMClearCase) receiver;
	}
	public String getOp() {
		return ICMConstants.RS_OP_SAVEPROJSET;
	}
}
