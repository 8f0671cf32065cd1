/*
 * Moves a workspace project whose unit status is invalid into a directory inside a ClearCase view,
 * then puts it under source control. queryStatus has to run first: it stores the selected project
 * in the shared project field and returns 4 only when exactly one invalid project is selected.
 * execute then asks for a directory, checks that it exists and lies in a view, and builds the
 * target path from that directory plus the project's current folder name. It then runs performMove
 * as a cancellable workspace operation under a progress dialog. performMove moves the project,
 * notifies listeners, connects the project and hands its units to the UI thread for on-demand add.
 */
package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmframework.ClearCaseConnection;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmscc.ICMClearCase;
import com.bravoria.resourcemanagement.cmservices.ICMConstants;
import com.bravoria.resourcemanagement.cmutil.ProjectDescriptionReader;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.io.File;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * This command is used to move a existing project into a ClearCase view and
 * put it under source control.
 * 
 */

public class MoveProjectIntoClearCaseCommand extends Command
{

    /**
     * Stays null until setCommandReceiver is called, because the constructor hands the receiver
     * only to the superclass.
     */
    private ICMClearCase m_receiver;

    /**
     * Written by queryStatus and read by promptForLocation and execute; if it is still null,
     * promptForLocation fails inside its try block, shows an error and returns null, so execute
     * stops.
     */
    IProject project = null;

    public MoveProjectIntoClearCaseCommand(ICMClearCase receiver, int name)
    {
        super(name, receiver);
        setImageFile("addtoworkspace"); //$NON-NLS-1$

        m_menuText = new String(ResourceClass.GetResourceString("IDS_MOVE_PROJECT_INTO_CC_MNU")); //$NON-NLS-1$
        m_buttonText = new String(ResourceClass.GetResourceString("IDS_MOVE_PROJECT_INTO_CC_BTN")); //$NON-NLS-1$
        m_promptText = new String(ResourceClass.GetResourceString("IDS_MOVE_PROJECT_INTO_CC_PROMPT")); //$NON-NLS-1$
    }

    /*
     * Helper method to create new Desciption
     */
    protected IProjectDescription createDescription(IProject project, String name, IPath path)
            throws CoreException
    {
        IProjectDescription desc = project.getDescription();
        desc.setName(name);
        // When the target is the workspace root location, the location is cleared to null so the
        // project uses the default location; any other path, such as /views/v1/src/Proj, is set
        // explicitly.
        if (path.equals(Platform.getLocation()))
        {
            desc.setLocation(null);
        }
        else
        {
            desc.setLocation(path);
        }

        return (desc);
    }

    /*
     * This executes the move command. The user picks a directory in a
     * ClearCase view and the selected project is moved into it.
     */

    public void execute(UnitStatusCache ucache)
    {

        // A null location means the dialog was cancelled or failed, so nothing is moved.
        final String location = promptForLocation();
        
        if (location == null) 
		{
		    return;
		}
        
        ProjectDescriptionReader descReader = new ProjectDescriptionReader();
        // An invalid location here means the chosen directory does not exist, as the dialog below
        // reports.
        if (!descReader.checkValidLocation(location)){
            //open up an error dialog and tell the user
            //that the directory doesn't exist
            MessageDialog
            .openInformation(
                Display.getCurrent().getActiveShell(),
                ResourceClass
                    .GetResourceString("MoveProjectIntoClearCase.Information"), //$NON-NLS-1$
                ResourceClass.GetResourceString("MoveProjectIntoClearCase.Selected_directory_does_not_exist"));
            return;

        }

        
        try
        {

            int returnCode = ClearCaseConnection.getCalStatus(location);

            // A status of -1 means the chosen directory is not inside a ClearCase view.
            if (returnCode == -1)
            {
                //display error message that project dir is not in
                //a ClearCase view

                MessageDialog
                        .openInformation(
                            Display.getCurrent().getActiveShell(),
                            ResourceClass
                                    .GetResourceString("MoveProjectIntoClearCase.Information"), //$NON-NLS-1$
                            ResourceClass.GetResourceString("MoveProjectIntoClearCase.Selected_project_directory_is_not_in_a_ClearCase_View"));
                return;

            }

            IProject pro = null;

            // Fetches a fresh handle for the same project name from the workspace root; the move
            // and the later steps use this handle.
            pro = ResourcesPlugin.getWorkspace().getRoot().getProject(
                project.getName());

            IProjectDescription description = pro.getDescription();

            final String name = pro.getName();

            IPath locationPath = project.getLocation();

            String lastSegmentofSelectedProject = locationPath.lastSegment();
            // With the project at /ws/Proj and /views/v1/src chosen, the target becomes
            // /views/v1/src plus the OS separator plus Proj, so the folder name is kept.
            final IPath path = new Path(new StringBuffer().append(location).append(
                    File.separator).append(lastSegmentofSelectedProject).toString());
            // The operation below reads the project field when it runs, so the field is replaced
            // before the operation starts.
            project = pro;

            WorkspaceModifyOperation operation = new WorkspaceModifyOperation()
            {
                public void execute(IProgressMonitor monitor)
                {

                    performMove(monitor, project, name, path);
                }

            };
            // fork=true runs the move off the UI thread and cancelable=true lets the user stop it;
            // a cancel surfaces as InterruptedException and is ignored, while other failures show
            // an error and are logged.
            new ProgressMonitorDialog(ClearCasePlugin.getActiveShell()).run(true, true, operation);

        }
        catch (InterruptedException exception)
        {
            // Cancelled by the user: nothing to report.
        }
        catch (Exception exception)
        {
            // Display error saying the project could not be moved
            MessageDialog
                    .openError(
                        Display.getCurrent().getActiveShell(),
                        ResourceClass
                                .GetResourceString("MoveProjectIntoClearCase.Internal_Error"), //$NON-NLS-1$
                        ResourceClass
                                .GetResourceString("MoveProjectIntoClearCase.The_project_could_not_be_moved"));
            ClearCasePlugin.logError(
                    new StringBuffer().append("Project could not be moved ").append(
                            exception.getMessage()).toString(), null);

        }

    }

    /*
     * Gets the command receiver
     */

    public ICMCommandReceiver getCommandReceiver()
    {
        return (m_receiver);
    }

    /**
     * Moves the selected Project.
     */
    public void performMove(IProgressMonitor pm, IProject project, String name, IPath path)
    {
        // The 150 work units are split into three steps of 50, and each step is reported before
        // its work begins.
        pm
                .beginTask(
                    ResourceClass.GetResourceString("MoveProjectIntoClearCase.Moving_Project_into_ClearCase"), //$NON-NLS-1$                                                                                                     
                    150);

        try
        {
            if (pm.isCanceled())
            {
                // Cancellation is checked only once, before the move; this exception is not a
                // CoreException, so it leaves this method, but the finally block still calls done.
                throw new OperationCanceledException();
            }
            project.getWorkspace();

            IProjectDescription newDesc = createDescription(project, name, path);

            pm
                    .subTask(ResourceClass
                            .GetResourceString("MoveProjectIntoClearCase.Moving_project_to_new_directory")); //$NON-NLS-1$
            pm.worked(50);
            // force=true lets the move proceed even if the workspace is not in sync with the file
            // system.
            project.move(newDesc, true, pm);

            pm.subTask(ResourceClass.GetResourceString("MoveProjectIntoClearCase.Notifying_Listeners")); //$NON-NLS-1$
            pm.worked(50);

            ((RSCMService) ClearCasePlugin.getCMService()).notifyListeners(
                ICMConstants.PROJECT_MOVED, project);

           
            // Connecting follows the move and the PROJECT_MOVED notification, so source control
            // sees the project at its new location.
            pm.subTask(ResourceClass.GetResourceString("MoveProjectIntoClearCase.Adding_to_source_control")); //$NON-NLS-1$
            pm.worked(50);

            ((RSCMService) ClearCasePlugin.getCMService()).connectProject(project);
            
            
            // Units are converted after connecting, and each one is flagged for on-demand add
            // before the add itself is queued.
            final Vector units = ((RSCMService)ClearCasePlugin.getCMService()).convertToCMUnits(project);


            for (int i = 0; i < units.size(); i++)
            {
                ((CMUnit) units.elementAt(i)).setProperty(RSCMService.ON_DEMAND_ADD_STATUS, RSCMService.TRUE_AS_STRING);
            }
            // asyncExec queues the add on the UI thread and returns at once, so performMove does
            // not wait for the add to finish; units is final so the runnable can capture it.
            ClearCasePlugin.getCurrentDisplay().asyncExec(new Runnable(){

                public void run()
                {
                    ((RSCMService) ClearCasePlugin
                            .getCMService()).handleOnDemandAdd(units);
                    
                }
                });
            

        }
        catch (CoreException exc)
        {
            // Display error saying the project could not be moved, on the UI thread, since the
            // move runs in a forked operation
            ClearCasePlugin.getCurrentDisplay().syncExec(new Runnable() { public void run() {
            // Runs inside syncExec on the UI thread, where Display.getCurrent() returns that
            // display; the forked worker thread would have none.
            MessageDialog
                    .openError(
                        Display.getCurrent().getActiveShell(),
                        ResourceClass
                                .GetResourceString("MoveProjectIntoClearCase.Internal_Error"), //$NON-NLS-1$
                        ResourceClass
                                .GetResourceString("MoveProjectIntoClearCase.The_project_could_not_be_moved"));
            } });
            // syncExec blocks until the dialog closes, so the failure is logged only after the
            // user dismisses it.
            ClearCasePlugin.logError("Project could not be moved " + exc.getMessage(), null); //$NON-NLS-1$
        }
        finally
        {
            // Ends the progress task on success, on failure and on cancellation.
            pm.done();
        }

    }

    /**
     * Prompts the user for a location to move the selected IProject into.
     */
    private String promptForLocation()
    {
        // Stays null if the dialog throws or the user cancels it.
        String location = null;
        try
        {
            String projectName = project.getDescription().getName();

            // Start browsing at the root of the workspace
            IPath root = ResourcesPlugin.getWorkspace().getRoot().getLocation();
            // The dialog opens on the active workbench window and starts browsing at the workspace
            // root.
            DirectoryDialog moveDialog = new DirectoryDialog(ClearCasePlugin
                    .getActiveWorkbenchWindow().getShell());
            moveDialog.setFilterPath(root.toOSString());
            moveDialog.setText(ResourceClass.GetResourceString(
                "MoveProjectIntoClearCase.Select_Location", //$NON-NLS-1$
                new String[]
                { projectName }));
            moveDialog
                    .setMessage(ResourceClass
                            .GetResourceString(
                                "MoveProjectIntoClearCase.Select_the_view_directory_to_move_project_into",
                                new String[]
                                { projectName }));//$NON-NLS-1$
            // Returns the chosen directory path, or null if the user cancels.
            location = moveDialog.open();
        }
        catch (Exception e)
        {
            MessageDialog.openError(Display.getCurrent().getActiveShell(),
                    ResourceClass.GetResourceString("MoveProjectIntoClearCase.Internal_Error"), //$NON-NLS-1$
                    ResourceClass
                            .GetResourceString("MoveProjectIntoClearCase.Directory_Dialog_for_move_failed"));
        }
        return location;

    }

    /*
     * This will return the current status of this command: 4 when a single
     * project with invalid status is selected, 0 otherwise.
     */
    public int queryStatus(UnitStatusCache ucache)
    {

        // Stays 0 when none or several units are selected, when the one unit is not a project, or
        // when its status is valid.
        int result = 0;

        Vector units = ucache.getAllUnits();
        IResource resource = null;

        if (units.size() == 1)
        {
            CMUnit unit = (CMUnit) units.elementAt(0);
            resource = unit.getResource();
            if (resource instanceof IProject)
            {
                if (unit.isInvalidStatus())
                {
                    result = 4;
                    // Querying the status also records the project that execute will move, so the
                    // two calls must run in that order.
                    project = (IProject) resource;
                }
            }
        }
        return result;
    }

    public void setCommandReceiver(ICMCommandReceiver receiver)
    {
        // Throws ClassCastException if the receiver is not an ICMClearCase.
        m_receiver = (ICMClearCase) receiver;
    }
	/**
	 * Identifies this command as the move-project operation.
	 */
	public String getOp() {
		return ICMConstants.RS_OP_MOVEPROJ;
	}
}
