/*
 * Delivers the current stream through the ClearCase receiver, then brings the Eclipse workspace
 * back in line with the files the delivery changed. execute takes the first selected unit, if
 * there is one. On one branch it runs deliverStream on a low-priority background thread and passes
 * the returned file paths to updateProjectResources. On the other branch it calls deliverStream on
 * the caller's thread and does no refresh. updateProjectResources refreshes every view-typed
 * project root, maps each changed path to a workspace resource, stores the matches in
 * unitsToRefresh and pushes a status update, and notifyContentChange later reads that same field.
 */
package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.CMException;
import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmframework.ClearCaseConnection;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmscc.ICMClearCase;
import com.bravoria.resourcemanagement.cmservices.ICMConstants;
import com.bravoria.resourcemanagement.cmutil.CMTypeConverter;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

//                                                                                                 
//  Implementation of the ICommand interface for the Deliver Stream command                                               
//                                                                                                 
public class Deliver extends Command
{
	/**
	 * Set through setCommandReceiver; execute calls it, so it has to be set before the command
	 * runs.
	 */
	private ICMClearCase m_receiver;
	/**
	 * Units matched by the last updateProjectResources run that had changed paths to map; it
	 * starts empty, so notifyContentChange does nothing before such a run.
	 */
	private Vector unitsToRefresh = new Vector();
	public Deliver(ICMClearCase aProvider, int aGroup)
	{
		super(aGroup, aProvider);

		setImageFile("cc_deliver");
		m_menuText   = new String(ResourceClass.GetResourceString( "IDS_DELIVER_MNU"   ));
		m_buttonText = new String(ResourceClass.GetResourceString( "IDS_DELIVER_BTN"   ));
		m_promptText = new String(ResourceClass.GetResourceString( "IDS_DELIVER_PROMPT"));

	}

	// See use comments in ICommand
	public void execute(UnitStatusCache models)
	{
		// Stays null when the cache is null or empty, or when its first entry is not a CMUnit, and
		// deliverStream is then called with null.
		CMUnit unit = null;
		if (models != null)
		{
			
			Vector units = models.getAllUnits();

			if (units.size() > 0 && units.get(0) instanceof CMUnit)
			{
				unit = (CMUnit) units.get(0);
			}
		}
		
		// On this branch the delivery and the refresh run off the calling thread; the other branch
		// blocks the caller and skips the workspace refresh.
		if (ClearCaseConnection.ccPatch2002GorLater())
		{
			final CMUnit unitF = unit;
			Runnable deliverRunnable = new Runnable()
			{
				public void run()
				{
					ClearCasePlugin.logTraceOptional("Deliver::execute: THREAD-START(MIN)",
					                                 3, false, null);
					try
					{						
						// deliverStream returns the changed file paths as Strings, which
						// updateProjectResources casts and maps back to workspace files.
						Vector ssvResources = m_receiver.deliverStream(unitF);
						updateProjectResources(ssvResources);
						
					}
					catch (CMException e)
					{
						// dialogs must be opened on the UI thread
						Display.getDefault().asyncExec(new Runnable()
						{
							public void run()
							{
								MessageDialog.openInformation(Display.getDefault().getActiveShell(),
								                              ResourceClass.GetResourceString("UpdateView.Information"),
								                              ResourceClass.GetResourceString("UpdateView.Update_view_changed_files_log_file_error"));
							}
						});
					}
					catch (Exception e)
					{
						// Other failures, including a CoreException rethrown by
						// updateProjectResources, are only logged, so the thread still reaches its
						// end trace.
						ClearCasePlugin.logError("Error occured while updating the Delivered workspace:" +
						                         e.getMessage(), null);
					}
					ClearCasePlugin.logTraceOptional("Deliver::execute: THREAD-END",
					                                 3, false, null);
				}
			};
			
			Thread thread = new Thread(deliverRunnable, "Deliver.execute");
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}
		else 
		{
			try
			{
				// Here the returned change list is discarded, and a CMException is logged without
				// any dialog.
				m_receiver.deliverStream(unit);
			}
			catch (CMException e)
			{
				ClearCasePlugin.logError("CM Error occured during Delivered workspace:" + e.getMessage(), null);
			}
		}		
	}

	// See use comments in ICommand
	public int queryStatus(UnitStatusCache models)
	{
		
		int status = ICMConstants.RS_ENABLED;
		return status;
	}
	
	/**
	 * The units argument is not read; only units stored by the last refresh are checked, and an
	 * event fires just for existing files whose content changed.
	 */
	public void notifyContentChange(Vector units)
    {
        for (int y = 0; y < unitsToRefresh.size(); y++)
        {
            CMUnit unit = (CMUnit) unitsToRefresh.elementAt(y);
            if (unit.doesResourceExist() && unit.isFile() && unit.hasContentChanged())
                RSCMService.getInstance().notifyListeners(ICMConstants.RESOURCE_CONTENT_CHANGED, unit.getResource());
        }
    }
	
	/**
	 * Only CoreException leaves this method; any other failure, including the CMException that
	 * wraps a folder refresh error, is logged by the outer handler and ends processing of the
	 * remaining changes.
	 */
	private void updateProjectResources(Vector updateResources) throws CoreException
	{
		try
		{
			UnitStatusCache cache = RSCMService.getInstance().getAllWorkSpaceResources();
			Vector list = cache.getModelsBasedOnViewProperty(
					RSCMService.VIEW_TYPE);
			// With no view-typed models nothing is refreshed, not even the changed paths, and
			// unitsToRefresh keeps its earlier contents.
			if (list.size() > 0)
			{
				String tag = null;
				CMUnit unit = null;
				UnitStatusCache.CMModel model = null;
				// refresh all resources
				for (int i = 0; i < list.size(); i++)
				{
					// Each root is refreshed to full depth before the changed paths are handled,
					// so the exists checks below reflect what the delivery wrote to disk.
					model = (UnitStatusCache.CMModel) list.elementAt(i);
					((IResource) model.getRootUnit()).refreshLocal(
							IResource.DEPTH_INFINITE, null);
				}
				if (!updateResources.isEmpty())
				{
					Iterator changeIterator = updateResources.iterator();
					unitsToRefresh = new Vector();
					while (changeIterator.hasNext())
					{
						String changedFilePath = (String) changeIterator.next();
						ClearCasePlugin.logTrace(
								"clearmrgman -cha -cfl Changed File Element: "
										+ changedFilePath, null);
						IPath changedFile = new Path(changedFilePath);
						// getFileForLocation gives null for a path outside every workspace
						// project, and a CMUnit with a null resource is treated as no match.
						IFile resource = ResourcesPlugin.getWorkspace()
								.getRoot().getFileForLocation(changedFile);
						CMUnit cmu = new CMUnit(resource);
						if (cmu.getResource() == null)
						{
							// For an unmatched path, getDynPath supplies another path to try; a
							// null answer leaves the unit unmatched, and the check below drops it.
							String dynamicViewPath = ClearCaseConnection.getDynPath(changedFilePath);
							if (dynamicViewPath != null)
							{
								IPath dynChangedFile = new Path(dynamicViewPath);
								IFile dynResource = ResourcesPlugin.getWorkspace()
										.getRoot().getFileForLocation(dynChangedFile);
								cmu = new CMUnit(dynResource);
							}
							ClearCasePlugin.logTrace(
									"clearmrgman -cha -cfl Changed File Element: "
											+ changedFilePath, null);
						}

						if (cmu.getResource() != null)
						{
							unitsToRefresh.add(cmu);
						}
					}
					IResource resource = null;
					CMUnit unitTemp = null;
					Vector resourcesToRefresh = new Vector();
					for (int i = 0; i < unitsToRefresh.size(); i++)
					{
						unitTemp = (CMUnit) unitsToRefresh.elementAt(i);
						resource = unitTemp.getResource();
						boolean gotFoldertoRefresh = false;
						try
						{
							// The separator plus a dot makes the path resolve only for a
							// directory, e.g. /view/proj/src becomes /view/proj/src/. and passes
							// only if src is a directory.
							String checkDir = (((CMUnit) unitsToRefresh.elementAt(i)).getFullyQualifiedName())
							+ System.getProperty("file.separator")
							+ "." ;
							File changedFileDirTest = new File(checkDir);
							if (changedFileDirTest.exists() && changedFileDirTest.isDirectory())
							{
								gotFoldertoRefresh = true;
							}
						}
						catch (Exception e)
						{ /* Not a directory element */
							ClearCasePlugin.logError("clearmrgman -cha -cfl Refresh Directory Exists Error", null);
						}
						if (gotFoldertoRefresh)
						{
							// The matched handle is an IFile, so a directory is looked up again as
							// a folder at the same project-relative path and refreshed to full
							// depth.
							resource = ((CMUnit) unitsToRefresh.elementAt(i))
									.getProject().getFolder(resource.getProjectRelativePath().toString());
							try
							{
								resource.refreshLocal(IResource.DEPTH_INFINITE,	null); 
							}
							catch (Throwable e)
							{
								throw new CMException(e.getMessage());
							}
						}
						// Only resources that exist after the refresh go into the status update,
						// so files the delivery removed are left out.
						if (resource.exists())
						{
							resourcesToRefresh.add(resource);
						}

					}
					// Wraps the collected resources in a UnitStatusCache and asks the service for
					// a full status update of just these.
					RSCMService.getInstance().updateStatus(
							CMTypeConverter.getUSCacheFromVector(resourcesToRefresh),
							RSCMService.UPDATE_ALL);
				}
			}

		}
		catch (Exception e)
		{
			ClearCasePlugin.logError("Error occured while updating the workspace:" + e.getMessage(), null);
			if (e instanceof CoreException)
			{
				CoreException excep = (CoreException) e;
				throw excep;
			}
		}
		
	}
	
	// See comments in ICommand
		public void setCommandReceiver(ICMCommandReceiver receiver)
		{
			m_receiver = (ICMClearCase)receiver;
		}

		// See comments in ICommand
		public ICMCommandReceiver getCommandReceiver()
		{
			return m_receiver;
		}

		public String getOp()
		{
			return ICMConstants.RS_OP_DELIVER;
		}
}
