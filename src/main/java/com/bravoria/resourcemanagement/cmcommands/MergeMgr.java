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

/**
 * Launches the merge manager. On newer ClearCase it runs on a background thread and then refreshes
 * the files the merge reports as changed.
 */
public class MergeMgr extends Command
{
	private ICMClearCase m_receiver;
	/**
	 * Written by updateProjectResources and read by notifyContentChange. It holds the units from
	 * the last merge that reported changes.
	 */
	private Vector unitsToRefresh = new Vector();

	public MergeMgr(ICMClearCase aProvider, int aGroup)
	{
		super( aGroup, aProvider );
		setImageFile("cc_mergemgr");

		m_menuText = new String(ResourceClass.GetResourceString("IDS_MERGEMGR_MNU"));
		m_buttonText = new String(ResourceClass.GetResourceString("IDS_MERGEMGR_BTN"));
		m_promptText = new String(ResourceClass.GetResourceString("IDS_MERGEMGR_PROMPT"));
	}
	public void execute(UnitStatusCache models)
	{
		// The first selected unit, if any, is passed to the merge manager
		CMUnit unit = null;
		// With a null cache, no units, or a first element that is not a CMUnit, the merge manager
		// is launched with a null unit.
		if(models != null)
		{
			Vector units = models.getAllUnits();
			if (units.size() > 0 && units.get(0) instanceof CMUnit)
			{
				unit = (CMUnit)units.get(0);
			}
		}
		/*
		 * On newer ClearCase versions the clearmrgman command runs on a separate
		 * thread, so the SWT thread is not blocked.
		 */
		if (ClearCaseConnection.ccPatch2002GorLater()) 
		{
			// A final copy is needed so the anonymous Runnable can capture the unit.
			final CMUnit unitF = unit;
			Runnable mergeRunnable = new Runnable()
			{
				public void run()
				{
					ClearCasePlugin.logTraceOptional("MergeMgr::execute: THREAD-START(MIN)", 
							3, false, null);
					try 
					{
						Vector ssvResources = m_receiver.launchMergeManager(unitF);
						// The vector holds path strings of changed files. A CoreException from the
						// refresh is caught by the generic handler below and only logged.
						updateProjectResources(ssvResources);
					}
					catch (CMException e)
					{
						// The dialog must be opened on the UI thread
						Display.getDefault().asyncExec(new Runnable()
						{
							public void run()
							{
								MessageDialog.openInformation(Display.getCurrent().getActiveShell(), 
										ResourceClass.GetResourceString("UpdateView.Information"),
										ResourceClass.GetResourceString("UpdateView.Update_view_changed_files_log_file_error"));
							}
						});
					}
					catch (Exception e)
					{
						ClearCasePlugin.logError(new StringBuffer(
								"Error occured while updating the Merged workspace:").append(e.getMessage()).toString(), null);
					}
					ClearCasePlugin.logTraceOptional("MergeMgr::execute: THREAD-END", 
							3, false, null);
				}
			};
			Thread thread = new Thread(mergeRunnable, "MergeMgr.execute");
			// Minimum priority keeps the merge and refresh work from competing with the UI thread.
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}
		else
		{
			// Older releases run on the calling thread and block it until the merge manager
			// returns. The changed-file list is ignored and nothing is refreshed.
			try
			{
				// launch merge manager on the selected unit
				m_receiver.launchMergeManager(unit);
			}
			catch(CMException e1)
			{
				ClearCasePlugin.logError(new StringBuffer("CM Error occured during Merge workspace:")
						.append(e1.getMessage()).toString(), null);
			}
		}
		return;
	}
	public int queryStatus(UnitStatusCache models)
	{
		// Always 4, whatever the selection, including null.
		int        status = ICMConstants.RS_ENABLED;        

		return status;
	}
	/*
	 *  Notifies listeners of content changes to the files refreshed after the last merge
	 */
	public void notifyContentChange(Vector units) 
	{
		// The units argument is not read; the list comes from the last merge refresh.
		for ( int y = 0; y < unitsToRefresh.size(); y++ ) 
		{
			CMUnit unit = (CMUnit)unitsToRefresh.elementAt( y );
			
			if( unit.doesResourceExist() )
			{
				if( unit.isFile() )
				{
					if ( unit.hasContentChanged() )
					{
						// Only existing files whose content changed are reported to listeners.
						RSCMService.getInstance().notifyListeners(ICMConstants.RESOURCE_CONTENT_CHANGED, unit.getResource());
					}
				}
			}								
		}
	}
	/*
	 * Refreshes the workspace resources reported as changed by the merge manager
	 * and updates their status.
	 * @param updateResources
	 */
	
	private void updateProjectResources( Vector updateResources ) throws CoreException 
	{
		try
		{
			// Get the cache of all workspace resources
			UnitStatusCache cache = RSCMService.getInstance().getAllWorkSpaceResources();
			// If no model matches VIEW_TYPE, nothing is refreshed, including the changed files.
			Vector list = cache.getModelsBasedOnViewProperty(RSCMService.VIEW_TYPE); 
			
			// Refresh all the Eclipse resource trees on the view by checking for the view type.
			if ( list.size() > 0 )
			{
				String tag = null;
				CMUnit unit = null;						
				UnitStatusCache.CMModel model = null;			
				
				//Refresh the root resource of each model
				for( int i = 0; i < list.size(); i++)
				{
					model =  (UnitStatusCache.CMModel) list.elementAt( i );
					((IResource) model.getRootUnit()).refreshLocal( IResource.DEPTH_INFINITE, null );
				}
			
				if( ! updateResources.isEmpty() )
				{
					final Iterator changeIterator = updateResources.iterator(); 
					
					// Replaced only when the merge reported changes. Otherwise the previous list
					// stays for notifyContentChange.
					unitsToRefresh = new Vector();
										
					while ( changeIterator.hasNext() )
					{
						// This is the file that needs to be refreshed.
						String changedFilePath = (String)changeIterator.next();
						ClearCasePlugin.logTrace( new StringBuffer("clearmrgman -cha -cfl Changed File Element: ").append(changedFilePath).toString(), null );
						
						//construct the file location and get the particular CMUnit from the workspace 
						//and refresh that resource.
						IPath changedFile = new Path(changedFilePath);
						// getFileForLocation returns null for paths outside the workspace. The
						// unit is still built, and its null resource triggers the dynamic-view
						// lookup.
						IFile resource  = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(changedFile);
						
						CMUnit cmu = new CMUnit (resource);
						//For the dynamic view, we have  the Eclipse resource mapped to a different path
						if (cmu.getResource() == null)
						{
							String dynamicViewPath = ClearCaseConnection.getDynPath(changedFilePath);
							if (dynamicViewPath != null)
							{
								IPath dynChangedFile = new Path(dynamicViewPath);
								IFile dynResource = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(dynChangedFile);
								cmu =new CMUnit (dynResource);
							}
							ClearCasePlugin.logTrace( new StringBuffer("clearmrgman -cha -cfl Changed File Element: ").append(changedFilePath).toString(), null );
						}
						
						//If this resource is not null, add it to the vector unitsToRefresh
						if (cmu.getResource() != null)
						{
							unitsToRefresh.add(cmu);
						}
					}
					IResource resource = null;
					CMUnit	unitTemp = null;					
					final Vector resourcesToRefresh = new Vector();
					boolean gotFoldertoRefresh = false;
					//Refresh all the resources in the vector above.
					for( int i = 0; i < unitsToRefresh.size(); i++) 
					{
						unitTemp = (CMUnit)unitsToRefresh.elementAt( i );
						resource =  unitTemp.getResource();

						gotFoldertoRefresh = false;
						try
						{
							// Appending the separator and "." tests whether the unit's path is a
							// directory, for example "/v/src" becomes "/v/src/.".
							String checkDir = new StringBuffer(String.valueOf(((CMUnit)unitsToRefresh.elementAt( i )).getFullyQualifiedName()))
								.append(System.getProperty( "file.separator")).append(".").toString();
							File changedFileDirTest = new File( checkDir );
							//	Check if the directory/subdirectory that has to be refreshed exists
							if ( changedFileDirTest.exists() && changedFileDirTest.isDirectory() )
								gotFoldertoRefresh = true;
						}
						catch( Exception e )
						{
							ClearCasePlugin.logError( "clearmrgman -cha -cfl Refresh Directory Exists Error", null );
						}				
						
						if ( gotFoldertoRefresh )
						{
							// Directories are refreshed recursively as folders of the unit's
							// project. A failure becomes a CMException, which the outer handler
							// logs without rethrowing.
							resource =  ((CMUnit)unitsToRefresh.elementAt( i )).getProject().getFolder( resource.getProjectRelativePath().toString() );
							try
							{
								resource.refreshLocal( IResource.DEPTH_INFINITE, null );
							}
							catch( Throwable e )
							{
								throw new CMException( e.getMessage() );
							}
						}
						// Only existing resources get their status updated
						if(resource.exists())
						    resourcesToRefresh.add( resource );
					}
					
					// One batched status update covers all existing refreshed resources.
					RSCMService.getInstance().updateStatus(CMTypeConverter.getUSCacheFromVector(resourcesToRefresh), RSCMService.UPDATE_ALL);
				}
			}
		}
		catch( Exception e )
		{
			ClearCasePlugin.logError(new StringBuffer("Error occured while updating the workspace:")
					.append(e.getMessage()).toString(), null);
			// Only a CoreException propagates to the caller. Every other exception is logged and
			// swallowed.
			if ( e instanceof CoreException )
			{
				CoreException excep = (CoreException) e;
				throw excep;
			}
		}
	}

	public void setCommandReceiver(ICMCommandReceiver receiver)
	{
		m_receiver = (ICMClearCase) receiver;
	}
	public ICMCommandReceiver getCommandReceiver()
	{
		return m_receiver;
	}
	public String getOp()
	{
		return ICMConstants.RS_OP_MERGE;
	}
}
