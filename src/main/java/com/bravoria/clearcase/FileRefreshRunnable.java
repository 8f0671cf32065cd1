/*
 * Refreshes, in index order, each CMUnit held in a Vector from the local file system, inside a
 * workspace runnable, with trace messages before and after the loop.
 */
package com.bravoria.clearcase;

import com.bravoria.resourcemanagement.cmframework.CMUnit;

import java.util.Vector;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Refreshes each CM unit of the list from the local file system.
 */

final class FileRefreshRunnable implements IWorkspaceRunnable {
	/**
	 * Held by reference from the constructor; each element must be a CMUnit, or the cast in run
	 * fails.
	 */
	private final Vector refreshList;

	FileRefreshRunnable(Vector vector

	) {
		refreshList = vector;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.resources.IWorkspaceRunnable#run(IProgressMonitor)
	 */
	public void run(IProgressMonitor monitor) throws CoreException {

		// Logs the element count first, for example [3] for three units.
		ClearCasePlugin.logTrace("RSCMService.update THREAD-END  file-loop [" + refreshList.size() + "]", null);
		for (int i = 0; i < refreshList.size(); i++) {
			CMUnit unit = (CMUnit) refreshList.elementAt(i);
			unit.refreshFromLocal();
		}

		ClearCasePlugin.logTrace("RSCMService.update THREAD-END  file-loop ", null);
	}
}
