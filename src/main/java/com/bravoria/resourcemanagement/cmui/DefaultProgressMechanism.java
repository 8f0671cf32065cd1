package com.bravoria.resourcemanagement.cmui;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.resourcemanagement.cmcommands.CMOperation;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Runs ClearCase operations through the workspace without showing any
 * progress.
 */
public class DefaultProgressMechanism extends ProgressMechanism implements IWorkspaceRunnable {
	
	/**
	 * The CMOperation we're running.
	 */
	CMOperation operation;
	
	/**
	 * @param text The string to put in the text label progress monitor.
	 * @param totalWork The number of work units in the entire operation.
	 */
	public DefaultProgressMechanism(String text, int totalWork){
		super(text, totalWork);
	}
	
	/**
	 * @see ProgressMechanism#doMessage
	 */
	protected void doMessage(String message){
	}
	
	/**
	 * @see ProgressMechanism#doStart
	 */
	protected void doStart(){
	}
	
	/**
	 * @see ProgressMechanism#doStop
	 */
	protected void doStop(){
	}
	
	/**
	 * @see ProgressMechanism#execute
	 */
	public void execute(CMOperation operation){
		// run(IProgressMonitor) reads this field, so it must be set before workspace.run is
		// called.
		this.operation = operation;
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		try { 
			// Runs the operation as one workspace operation with no progress monitor. This call
			// returns after run() below has finished.
			workspace.run(this, null);
		} catch (CoreException e) {
            // A failure is only logged, and execute still returns normally.
            ClearCasePlugin.logError(e.getMessage(), e);
		}	
	}

    /**
     * @see ProgressMechanism#isCanceled
     */
	public boolean isCanceled(){
		// Nothing here can be cancelled.
		return false;
	}

	/**
	 * @see IWorkspaceRunnable#run
	 */
	public void run(IProgressMonitor monitor){
		operation.run();
	}


}
