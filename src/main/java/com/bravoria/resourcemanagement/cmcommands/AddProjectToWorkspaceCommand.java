/*
 * Adds one existing project directory to the Eclipse workspace. execute asks for a directory
 * through promptForLocation and hands it to the private addProject, which runs the public
 * addProject inside a cancellable workspace-modify operation under a progress dialog. The public
 * addProject checks the directory, takes the project description from its metadata file or,
 * failing that, from the directory name, then either refreshes or reports a project of that name
 * already present, or creates, opens and describes a new one and registers it with the CM service.
 * The public addProject is also called with an outside monitor by AddProjectSetToWorkspaceCommand,
 * which passes refreshExisting as true.
 */
package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.ClearCaseConnection;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmscc.ICMClearCase;
import com.bravoria.resourcemanagement.cmservices.ICMConstants;
import com.bravoria.resourcemanagement.cmutil.ProjectDescriptionReader;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.eclipse.core.internal.resources.ProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

public class AddProjectToWorkspaceCommand extends Command
{

    /**
     * Set only by setCommandReceiver; the constructor hands the receiver to super but not to this
     * field, so getCommandReceiver returns null until setCommandReceiver runs.
     */
    private ICMClearCase m_receiver;

    /**
     * Constructor of AddProjectToWorkspaceCommand object
     *
     * @param receiver
     *               an ICMClearCase object
     * @param type
     *               type of command
     */
    public AddProjectToWorkspaceCommand(ICMClearCase receiver, int type)
    {

	super(type, receiver);
	
	//set the image filename
	setImageFile("addtoworkspace");

	//set the menu button text
	m_menuText = new String(ResourceClass.GetResourceString("IDS_ADD_PROJECT_TO_WRKSPC_MNU"));

	//set the button text
	m_buttonText = new String(ResourceClass.GetResourceString("IDS_ADD_PROJECT_TO_WRKSPC_BTN"));

	//set the prompt text
	m_promptText = new String(ResourceClass.GetResourceString("IDS_ADD_PROJECT_TO_WRKSPC_PROMPT"));
    }

    /**
     * The caller must supply a non-null monitor on which beginTask has already run, since this
     * method calls subTask and worked on it. A bad location, an unversioned directory, a directory
     * outside a view or an already existing project all end in a plain return with a console
     * message, so callers cannot tell them apart from success.
     */
    public void addProject(String clearcaseDir, boolean refreshExisting, IProgressMonitor monitor) throws CoreException, OperationCanceledException, IOException, FileNotFoundException {

	ProjectDescriptionReader pdReader = new ProjectDescriptionReader();
	final String pathName = clearcaseDir;
	// Messages go through asyncExec because this normally runs on a worker thread of the progress
	// dialog.
	if (!pdReader.checkValidLocation(pathName)) {
	    Display display = ClearCasePlugin.getCurrentDisplay();
	    display.asyncExec(
		new Runnable(){
		    public void run(){
			ClearCasePlugin.logToConsole(ResourceClass.GetResourceString("AddProjectToWorkspace.Directory_does_not_exist", new String[] {pathName}));
		    }
		}
	    );
	    return;
	}
	// clearcaseDir exists
	File localFile = pdReader.checkValidMetaFile(pathName);
	// Starts empty; either the metadata file or the directory name supplies the project name.
	IProjectDescription projectDescription = new ProjectDescription();
	if (null != localFile) {
	    // read project description file.
	    ProjectDescriptionReader.readProjectDescription(projectDescription, new DataInputStream(new FileInputStream(localFile)));
	}
	else {
	    // not a valid .project file but is it a valid clearcase directory
	    int calStatus = ClearCaseConnection.getCalStatus(pathName);
	    // Any status other than 2 or -1 is treated as versioned, and the project is still added
	    // under the directory's last path segment, so "/views/v1/proj" gives the name "proj".
	    if (calStatus == 2) {
		// not versioned
		Display display = ClearCasePlugin.getCurrentDisplay();
		display.asyncExec(
		    new Runnable(){
			public void run(){
			    ClearCasePlugin.logToConsole(ResourceClass.GetResourceString("AddProjectToWorkspace.Project_directory_is_not_versioned", new String[] {pathName}));
			}
		    }
		);
		return;
	    }
	    else if (calStatus == -1){
		// not in a view
		Display display = ClearCasePlugin.getCurrentDisplay();
		display.asyncExec(
		    new Runnable(){
			public void run(){
			    ClearCasePlugin.logToConsole(ResourceClass.GetResourceString("AddProjectToWorkspace.Project_directory_is_not_in_a_ClearCase_View", new String[] {pathName}));
			}
		    }
		);
		return;
	    }
	    // versioned, but without a metadata file
	    Display display = ClearCasePlugin.getCurrentDisplay();
	    display.asyncExec(
		new Runnable(){
		    public void run(){
			ClearCasePlugin.logToConsole(ResourceClass.GetResourceString("AddProjectToWorkspace.Project_directory_does_not_have_a_ClearCase_MetaData_file", new String[] {pathName}));
		    }
		}
	    );
	    
	    projectDescription.setName((new Path(pathName)).lastSegment());
	}
	
	// The chosen directory always becomes the location, replacing any location read from the
	// metadata file.
	projectDescription.setLocation(new Path(pathName));
	// The handle is looked up by description name, so a metadata file naming the project
	// differently from its directory decides the workspace name.
	IProject project= ResourcesPlugin.getWorkspace().getRoot().getProject(projectDescription.getName());
	
	monitor.subTask(ResourceClass.GetResourceString("AddProjectToWorkspace.Adding_project", new String[] {project.getName()}));
	// One tick of the caller's task total, taken before the existence check.
	monitor.worked(1);

	// A project of the same name is never recreated; refreshExisting only decides whether an open
	// one is refreshed from disk, and a closed one is left as it is.
	if (project.exists()) {
	    final String projectName = project.getName();
	    if (refreshExisting) {
		if (project.isOpen()) {
		    try {
			monitor.subTask(ResourceClass.GetResourceString("AddProjectToWorkspace.Project_exists_refreshing_local", new String[] {project.getName()}));
			monitor.worked(1);
			// A failed refresh is reported and logged but not rethrown, so a project set goes on
			// to its next project.
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
		    }
		    catch (CoreException e) {
			Display display = ClearCasePlugin.getCurrentDisplay();
			display.asyncExec(
			    new Runnable(){
				public void run(){
				    ClearCasePlugin.logToConsole(ResourceClass.GetResourceString("AddProjectToWorkspace.Problem_with_refresh_local_for_project", new String[] {projectName}));
				}
			    }
			);
			ClearCasePlugin.logError("AddProjectToWorkspaceCommand::addProject: refreshLocal exception", e);
		    }
		}
	    }
	    else {
		Display display = ClearCasePlugin.getCurrentDisplay();
		display.asyncExec(
		    new Runnable(){
			public void run(){
			    ClearCasePlugin.logToConsole(ResourceClass.GetResourceString("AddProjectToWorkspace.Project_already_exists_in_workspace", new String[] {projectName}));
			}
		    }
		);
	    }
	    return;
	}
    
	// Create uses a fresh description carrying only name and location; builders, natures, comment
	// and references are copied after open, because getDescription needs an open project.
	IProjectDescription newProjectDescription = 
	    ResourcesPlugin.getWorkspace().newProjectDescription(project.getName());
	newProjectDescription.setLocation(projectDescription.getLocation());
	newProjectDescription.setName(projectDescription.getName());
	// Create, open and setDescription each take a 1000-tick share of the caller's monitor.
	project.create(newProjectDescription, new SubProgressMonitor(monitor, 1000));
	// A cancel here propagates as OperationCanceledException before the project is opened.
	if (monitor.isCanceled())
	    throw new OperationCanceledException();
	project.open(new SubProgressMonitor(monitor, 1000));
    
	IProjectDescription realProjectDescription = project.getDescription();
	realProjectDescription.setBuildSpec(projectDescription.getBuildSpec());
	realProjectDescription.setComment(projectDescription.getComment());
	realProjectDescription.setNatureIds(projectDescription.getNatureIds());
	realProjectDescription.setReferencedProjects(projectDescription.getReferencedProjects());

	// Only newly created projects reach the registration with the CM service below; existing ones
	// return earlier.
	project.setDescription(realProjectDescription, new SubProgressMonitor(monitor, 1000));

	//add to the core project description
	((RSCMService)ClearCasePlugin.getCMService()).getProjectDescription().addProjectDescription(project);
	
    }

    /**
     * Adds a project chosen by the user to the workspace
     *
     *
     */
    public void execute(UnitStatusCache usc)
    {

	// The dialog returns null when the user cancels, which ends the command.
	String clearcaserootDir = promptForLocation();
	if( clearcaserootDir ==null )
	    return;
	addProject(clearcaserootDir);
    }

    /**
     * The dialog runs forked and cancellable, so this work leaves the UI thread and any UI call
     * inside must go through the display.
     */
    private void addProject(final String pathName)
    {
	try {
	    ProgressMonitorDialog progressDialog =
		new ProgressMonitorDialog(ClearCasePlugin.getActiveShell());
	    progressDialog.run(true, true, new WorkspaceModifyOperation() {
		protected void execute(IProgressMonitor monitor) throws CoreException {
		    try {
			// 4000 ticks: three 1000-tick sub-monitors inside addProject plus the final
			// worked(1000) below fill the bar.
			monitor.beginTask(ResourceClass.GetResourceString("AddProjectToWorkspace.Adding_project_to_workspace"), 4000);
			// refreshExisting is false here, so a project already in the workspace is only
			// reported, not refreshed.
			addProject(pathName, false, monitor);
			monitor.worked(1000);
		    }
		    catch(OperationCanceledException e) {
			// A cancel is no failure; the dialog's run reports it as an InterruptedException.
			throw e;
		    }
		    catch(final Exception e) {
			// The dialog and the log entry are posted to the UI thread; the exception is
			// swallowed, so the dialog's run returns normally after it.
			Display display = ClearCasePlugin.getCurrentDisplay();
			display.asyncExec(
			    new Runnable(){
				public void run(){
				    MessageDialog.openError(Display.getCurrent().getActiveShell(), ResourceClass.GetResourceString("AddProjectToWorkspace.Internal_Error"), ResourceClass.GetResourceString("AddProjectToWorkspace.The_project_could_not_be_added"));
				    ClearCasePlugin.logError("Project could not be added:" + e.getMessage(), e);
				}
			    }
			);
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
	    // This catch runs on the calling UI thread, so Display.getCurrent can be used directly
	    // without asyncExec.
	    MessageDialog.openError(Display.getCurrent().getActiveShell(), ResourceClass.GetResourceString("AddProjectToWorkspace.Internal_Error"), ResourceClass.GetResourceString("AddProjectToWorkspace.The_project_could_not_be_added"));
	    ClearCasePlugin.logError("Project could not be added:" + e.getMessage(), e);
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

    private String promptForLocation()
    {
	// The workspace root location is the dialog's starting folder.
	IPath resRootLoc = ((IResource)ResourcesPlugin.getWorkspace().getRoot()).getLocation();
	DirectoryDialog dlg = new DirectoryDialog(ClearCasePlugin.getActiveWorkbenchWindow().getShell());

	//set the default path to be the workspace root directory
	dlg.setFilterPath(resRootLoc.toOSString());
	dlg.setText(ResourceClass.GetResourceString("AddProjectToWorkspace.ClearCase_Project_Location"));
	dlg.setMessage(ResourceClass.GetResourceString("AddProjectToWorkspace.Select_the_project_directory"));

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
	// The result does not depend on usc; every call returns 4.
	int stat = 0;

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

	m_receiver = (ICMClearCase)val;

    }



	public String getOp() {
		return ICMConstants.RS_OP_ADDPROJECT;
	}
}
