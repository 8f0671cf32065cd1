package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmscc.ICMClearCase;
import com.bravoria.resourcemanagement.cmservices.ICMConstants;
import com.bravoria.resourcemanagement.cmutil.ProjectSetFileReader;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.xml.sax.SAXException;

/**
 * Reads a project set file and adds each listed project to the workspace through the
 * AddProjectToWorkspaceCommand registered with the service.
 */
public class AddProjectSetToWorkspaceCommand extends Command
{

    private ICMClearCase m_receiver;

    /**
     * Constructor of AddProjectSetToWorkspaceCommand object
     *
     * @param receiver
     *               an ICMClearCase object
     * @param type
     *               type of command
     */
    public AddProjectSetToWorkspaceCommand(ICMClearCase receiver, int type)
    {

	super(type, receiver);
	
	//set the image filename
	setImageFile("addsettoworkspace");

	//set the menu button text
	m_menuText = new String(ResourceClass.GetResourceString("IDS_ADD_PROJECT_SET_TO_WRKSPC_MNU"));

	//set the button text
	m_buttonText = new String(ResourceClass.GetResourceString("IDS_ADD_PROJECT_SET_TO_WRKSPC_BTN"));

	//set the prompt text
	m_promptText = new String(ResourceClass.GetResourceString("IDS_ADD_PROJECT_SET_TO_WRKSPC_PROMPT"));
    }

    /**
     * Adds every entry of projectSet, resolved against basePath, in one cancellable workspace
     * operation. The first exception stops the remaining projects and shows a single error dialog.
     */
    public void addProjectSet(Vector projectSet, String basePath, AddProjectToWorkspaceCommand apt)
    {
	final AddProjectToWorkspaceCommand command = apt;
	Path basePathDir = new Path(basePath);

	final Path finalBasePathDir = basePathDir;
	final Vector finalProjectSet = projectSet;

	try {
	    ProgressMonitorDialog progressDialog =
		new ProgressMonitorDialog(ClearCasePlugin.getActiveShell());
	    progressDialog.run(true, true, new WorkspaceModifyOperation() {
		protected void execute(IProgressMonitor monitor) throws CoreException {
		    try {
			int numProjects = finalProjectSet.size();
			final int totalAmount = 4000;
			// Each project advances the bar by an equal integer share of 4000 ticks; for example,
			// 3 projects give 1333 each, 3999 in all. A set with no project has nothing to add.
			int incrementAmount = numProjects == 0 ? 0 : totalAmount/numProjects;
			Iterator iter = finalProjectSet.iterator();
			monitor.beginTask(ResourceClass.GetResourceString("AddProjectToWorkspace.Adding_project_to_workspace"), totalAmount);
			while(iter.hasNext()) {

			    IPath path = finalBasePathDir.append((String)iter.next());
			    // true refreshes a project that already exists instead of only reporting it.
			    command.addProject(path.toString(), true, monitor);
			    monitor.worked(incrementAmount);
			}
		    }
		    catch(OperationCanceledException e) {
			// A cancel is no failure; the dialog's run reports it as an InterruptedException.
			throw e;
		    }
		    catch(Exception e) {
			// Errors inside the operation are reported here, on the UI thread, and not rethrown,
			// so the outer catch only sees failures from running the dialog itself.
			ClearCasePlugin.getCurrentDisplay().syncExec(new Runnable() { public void run() {
			MessageDialog.openError(Display.getCurrent().getActiveShell(), ResourceClass.GetResourceString("AddProjectToWorkspace.Internal_Error"), ResourceClass.GetResourceString("AddProjectToWorkspace.The_project_could_not_be_added"));
			} });
			ClearCasePlugin.logError("Project could not be added:" + e.getMessage(), null);
		    }
		    finally {
			monitor.done();
		    }
		}
	    });
	}
	catch(InterruptedException e) {
	    // Cancelled by the user: nothing to report.
	}
	catch(Exception e) {
	    MessageDialog.openError(Display.getCurrent().getActiveShell(), ResourceClass.GetResourceString("AddProjectToWorkspace.Internal_Error"), ResourceClass.GetResourceString("AddProjectToWorkspace.The_project_could_not_be_added"));
	    ClearCasePlugin.logError("Project could not be added:" + e.getMessage(), null);
	}
    }

    /**
     * Adds the projects of a selected project set file to the workspace
     *
     *
     */
    public void execute(UnitStatusCache usc)
    {


	// get the AddProjectToWorkspaceCommand
	String sToLookFor = new String(ResourceClass.GetResourceString("IDS_ADD_PROJECT_TO_WRKSPC_BTN"));
	// The command is found by its button text, so this lookup depends on the resource string
	// matching the one AddProjectToWorkspaceCommand sets.
	AddProjectToWorkspaceCommand apt = (AddProjectToWorkspaceCommand)((RSCMService)ClearCasePlugin.getCMService())
	    .getCommand(sToLookFor);
	if (null ==apt) {
	    ClearCasePlugin.logError(sToLookFor + " command not found", null);
	    return;
	}

	String clearcaserootDir;

	// prompt user for clearcase project_set_file
	String psfFile = promptForProjectSetFile();
	// null means the file dialog was cancelled.
	if (null == psfFile || psfFile.equals("")) {
	    return;
	}

	// Keeps the trailing separator so entries can be appended; for example, "/views/v1/set.psf"
	// gives "/views/v1/".
	int lastDirIndex = psfFile.lastIndexOf(System.getProperty("file.separator"));
	clearcaserootDir = psfFile.substring(0, lastDirIndex+1);

	FileInputStream fis = null;
	DataInputStream dis;

	try {

	    fis = new FileInputStream(psfFile);
	    dis = new DataInputStream(fis);
	    ProjectSetFileReader psfReader = new ProjectSetFileReader();
	    Vector projectSet = psfReader.readProjectSet(dis);
	    
	    // for each project in the project set file, add it to the workspace
	    addProjectSet(projectSet, clearcaserootDir, apt);
	}
	catch (IOException ioe) {
	    // A read error and an XML error each get their own message naming the file.
	    MessageDialog.openError(Display.getCurrent().getActiveShell(),
				    ResourceClass.GetResourceString("AddProjectSetToWorkspace.Information"),
				    ResourceClass.GetResourceString("AddProjectSetToWorkspace.The_project_set_file_could_not_be_read", new String[] {psfFile}));
	    ClearCasePlugin.logError("The project set file could not be read:" + ioe.getMessage(), ioe);
	}
	catch (SAXException saxe) {
	    MessageDialog.openError(Display.getCurrent().getActiveShell(),
				    ResourceClass.GetResourceString("AddProjectSetToWorkspace.Information"),
				    ResourceClass.GetResourceString("AddProjectSetToWorkspace.The_project_set_file_has_XML_formatting_errors", new String[] {psfFile}));
	    ClearCasePlugin.logError("Project set file has XML formatting errors:" + saxe.getMessage(), saxe);
	}
	finally {
	    try { if (fis != null) fis.close(); } catch (IOException e) { }
	}
    }

    /**
     * returns a ICMCommandReceiver object
     *
     * @return  ICMCommandReceiver receiver
     */
    public ICMCommandReceiver getCommandReceiver()
    {

       return m_receiver;
    }

    /**
     * Returns the chosen file or null if cancelled. *.psf is offered first, with all files as a
     * fallback.
     */
    private String promptForProjectSetFile()
    {
	IPath resRootLoc = ((IResource)ResourcesPlugin.getWorkspace().getRoot()).getLocation();
	FileDialog dlg = new FileDialog(ClearCasePlugin.getActiveWorkbenchWindow().getShell());

	//set the default path to be the workspace root directory
	dlg.setFilterPath(resRootLoc.toOSString());
	dlg.setFilterExtensions(new String[] {"*.psf","*.*"});
	dlg.setText(ResourceClass.GetResourceString("AddProjectSetToWorkspace.Select_ClearCase_Project_Set_File"));

	// open the dialog and wait for user to do selection
	return dlg.open();
    }


    /**
     * Method is called to check if
     * the command should be enabled or
     * disabled given the selection
     */
    public int queryStatus(UnitStatusCache usc)
    {
	int stat = 0;
	// Always returns 4, regardless of the selection.
	if (true) {
	    stat = 4;
	}

	return stat;

    }

    /**
     * Method is used to set the command receiver
     *
     */
    public void  setCommandReceiver(ICMCommandReceiver val)
    {

	// Throws ClassCastException if val is not an ICMClearCase.
	m_receiver = (ICMClearCase)val;

    }



	public String getOp() {
		return ICMConstants.RS_OP_ADDPROJECTSET;
	}
}
