/*
 * Walks an Enumeration of UnitStatusCache.CMModel objects inside a workspace runnable and
 * refreshes each model's root project from disk to full depth, with trace lines around the loop
 * and for each project. A failed refresh is logged as an error and the loop moves on to the next
 * model.
 */
package com.bravoria.clearcase;

import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.util.Enumeration;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Refreshes the root project of each CM model.
 */

final class ProjectRefreshRunnable implements IWorkspaceRunnable {
	/**
	 * Consumed by run, so a second run finds it exhausted and refreshes nothing.
	 */
	private final Enumeration models;

	ProjectRefreshRunnable(Enumeration enumeration

	) {
		models = enumeration;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.resources.IWorkspaceRunnable#run(IProgressMonitor)
	 */
	public void run(IProgressMonitor monitor) throws CoreException {

		ClearCasePlugin.logTrace("RSCMService.update THREAD-START project-loop", null);
		while (models.hasMoreElements()) {
			UnitStatusCache.CMModel cmModel = (UnitStatusCache.CMModel) models.nextElement();
			IProject project = cmModel.getRootUnit();
			try {
				ClearCasePlugin.logTrace("RSCMService.update project: " + project.getName(), null);
				// DEPTH_INFINITE re-reads the whole project tree; the null monitor means no
				// progress is reported.
				project.refreshLocal(IResource.DEPTH_INFINITE, null);
			} catch (CoreException e) {
				ClearCasePlugin.logError(e.getMessage(), e);
			}
		}
		ClearCasePlugin.logTrace("RSCMService.update THREAD-END project-loop ", null);
	}
}
