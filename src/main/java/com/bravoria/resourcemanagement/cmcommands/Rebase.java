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
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Rebase command defined for Snapshot UCM views
 */
 
public class Rebase extends Command {

	/** A reference to the commands receiver */
	private ICMClearCase m_receiver;
	
	//Vector to store CMUnits to refresh
	private Vector unitsToRefresh = new Vector();
	
	/**
	 * Instantiates a new command.
	 * 
	 * @param aProvider  The receiver object.
	 * @param aGroup  The group the command belongs to.
	 */
	public Rebase(ICMClearCase aProvider, int aGroup){

		// The receiver is the command's provider; m_receiver stays null until setCommandReceiver
		// is called, and execute relies on it being set by then.
		super(aGroup, aProvider);
		setImageFile("cc_rebase");
		m_menuText = new String(ResourceClass.GetResourceString("IDS_REBASE_MNU"));
		m_buttonText = new String(ResourceClass.GetResourceString("IDS_REBASE_BTN"));
		m_promptText = new String(ResourceClass.GetResourceString("IDS_REBASE_PROMPT"));
		setIsSaveEnabled(true);
	} // end Rebase

	/**
	 * Executes the command.
	 * @param models  list of models the command is to operate on.
	 */
	public void execute(UnitStatusCache models){
		// Stays null when models is null, when the first unit is not a CMUnit, or when no unit's
		// project has a resource; rebaseStream then receives null.
		CMUnit unit = null;
		if (models != null) {
			Vector units = models.getAllUnits();
			// Only the first element's type is checked; every later element is cast to CMUnit.
			if (units.size() > 0 && units.get(0) instanceof CMUnit) {
				//use the project of the first unit whose project
				//resource is available
				for (int i = 0; i < units.size(); i++) {
					CMUnit unitTemp =	(CMUnit)units.get(i);
					if (unitTemp != null) {
						IProject proj	= unitTemp.getProject();
						// The unit wraps the project, not the selected resource, so any selection
						// inside a project rebases the same target.
						unit = new CMUnit(proj);
						if (unit.getResource() != null)
							break;
						else
							//if resource null, set no unit
							unit = null;
					}
				}
			}
		}
		
		// A final copy is needed so the anonymous Runnable below can capture it.
		final CMUnit unitF = unit;
				
		/* 
		 * If the ClearCase patch level is 2002G or later, rebase in a separate thread
		 * and refresh the resources changed by the rebase.
		 */
		if(ClearCaseConnection.ccPatch2002GorLater()){
			Runnable rebaseRunnable = new Runnable() {
				
				public void run() {
					try {
						ClearCasePlugin.logTraceOptional( "Rebase::execute: THREAD-START(MIN)", 3 , false, null);
						// The returned Vector holds the path strings of the files the rebase
						// changed.
						Vector ssvResources = m_receiver.rebaseStream(unitF);
						updateProjectResources(ssvResources);
					}
					catch(CMException e) {
						// This runs on a background thread, and SWT dialogs must be opened on the
						// display thread, so the message is posted with asyncExec.
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								MessageDialog.openInformation(Display.getDefault().getActiveShell(), ResourceClass.GetResourceString("UpdateView.Information"),
									ResourceClass.GetResourceString("UpdateView.Update_view_changed_files_log_file_error"));
							}
						});
					} catch (Exception e) {
						// Any other failure is only logged. The catches do not rethrow, so the
						// THREAD-END trace is written on every path.
						ClearCasePlugin.logError("Error occured while updating the Rebased workspace:"
							+ e.getMessage(), null);
					}
					ClearCasePlugin.logTraceOptional( "Rebase::execute: THREAD-END", 3 , false, null);
				}
			};
			// The rebase runs off the calling thread at minimum priority, so execute returns
			// before the rebase has finished.
			Thread thread = new Thread(rebaseRunnable, "Rebase.execute");
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		} else {
			try {
				// On older patch levels the rebase is synchronous, and no workspace refresh or
				// status update follows.
				m_receiver.rebaseStream(unit);
			} catch (CMException e) {
				ClearCasePlugin.logError("CM Error occured during Rebase workspace:"
						+ e.getMessage(), null);
			}
		}
		
	} // End execute

	/**
	 * Queries the state of this command given the state of
	 * the list of units passed into it.
	 * @param models  list of models that specify which units this command 
	 * 				can be enabled on.
	 */
	public int queryStatus(UnitStatusCache models) {
		// Always 4, whatever models holds, including null.
		int status = ICMConstants.RS_ENABLED;
		
		return status;
	} // end queryStatus

	/**
	 * This is used to notify the command that activity has occurred 
	 * that changes the contents of a unit the command is for.
	 * @param units  list of units that changed.
	 */
	public void notifyContentChange(Vector units){	
		// The units argument is ignored. The loop walks the units gathered by the last
		// updateProjectResources call, and is empty before any rebase has refreshed.
		for (int y = 0; y < unitsToRefresh.size(); y++)
		{
			CMUnit unit = (CMUnit)unitsToRefresh.elementAt(y);
			if (unit.doesResourceExist() && unit.isFile() && unit.hasContentChanged())
			{
				// Listeners are notified only for existing files whose content has changed;
				// folders are skipped.
				RSCMService.getInstance().notifyListeners(ICMConstants.RESOURCE_CONTENT_CHANGED, unit.getResource());
			} 
		}
	} // end notifyChange

	/**
	 * Update project with all resources that have a 
	 * new version in the repository
	 * @param updateResources list of resources
	 * @exception CoreException. Rethrows any platform CoreExceptions
	 * @see RSCMService, IResource
	 */
	private void updateProjectResources(Vector updateResources) throws CoreException {
		try {
			// Every model root of VIEW_TYPE is refreshed to infinite depth first, so the workspace
			// knows about the changed files before their paths are resolved below.
			UnitStatusCache cache = RSCMService.getInstance().getAllWorkSpaceResources();
			//Vector of UCM models
			Vector list = cache.getModelsBasedOnViewProperty(RSCMService.VIEW_TYPE);
			if (list.size() > 0) {
				String tag = null;
				CMUnit unit = null;
				UnitStatusCache.CMModel model = null;
				for (int i=0; i<list.size(); i++) {
					model = (UnitStatusCache.CMModel) list.elementAt(i);
					IResource resource = (IResource)model.getRootUnit();
					//Refresh the root unit and its children
					resource.refreshLocal(IResource.DEPTH_INFINITE,null);
				}
			
			//if update view changed resources vector is not empty then
			//go through the list of elements and get affected projects
			//from the workspace
			if (!updateResources.isEmpty()) {
				Iterator changeIterator = updateResources.iterator();
				// The list is replaced only when the rebase reported changes. With an empty
				// result, the previous list is kept.
				unitsToRefresh = new Vector();
				while (changeIterator.hasNext()) {
					String changedFilePath = (String)changeIterator.next();
					ClearCasePlugin.logTrace("clearmrgman -cha -cfl Changed File Element: "+changedFilePath, null);
				
				//Get all the changed files and get the corrs. IFile from the workspace
				//For every element that has changed in the Update View
					IPath changedFile = new Path(changedFilePath);
					// getFileForLocation gives null for a location that no workspace file maps to,
					// and the dynamic view fallback below covers that case.
					IFile resource = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(changedFile);			
					CMUnit cmu = new CMUnit(resource);
			
					//Work around for resources belonging to a dynamic view.
					if (cmu.getResource() == null) {
						//Get the dynamic view path
						String dynamicViewPath = ClearCaseConnection.getDynPath(changedFilePath);
						if (dynamicViewPath != null) {
							IPath dynChangedFile = new Path(dynamicViewPath);
							IFile dynResource = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(dynChangedFile);
							cmu = new CMUnit(dynResource);
						}
					ClearCasePlugin.logTrace("clearmrgman -cha -cfl Changed File Element: "+changedFilePath, null);
					
					}
					// Paths that resolve to nothing, even after the fallback, are dropped.
					if (cmu.getResource() != null) 
						unitsToRefresh.add(cmu);
				}
				
				//get the resources to be refreshed
				IResource resource = null;
				CMUnit unitTemp = null;
				Vector resourcesToRefresh = new Vector();
				for (int i = 0; i < unitsToRefresh.size(); i++)
				{
					unitTemp =	(CMUnit)unitsToRefresh.elementAt(i);
					resource = unitTemp.getResource();
					
					boolean gotFoldertoRefresh = false;
			
					try {
						// For example, "/v/src" becomes "/v/src/." when the separator is "/". This
						// path exists only when "/v/src" is a directory, and isDirectory confirms
						// it.
						String checkDir = ((CMUnit)unitsToRefresh.elementAt(i)).getFullyQualifiedName()+System.getProperty("file.separator")+".";
						File changedFileDirTest = new File(checkDir);
						if (changedFileDirTest.exists() && changedFileDirTest.isDirectory()) {
							gotFoldertoRefresh = true;
						}
					}
					catch (Exception e)
					{
						ClearCasePlugin.logError("clearmrgman -cha -cfl Refresh Directory Exists Error", null);
					}
					if (gotFoldertoRefresh) {
						// A changed path that is a directory is refreshed as a folder of the
						// unit's project rather than as a file.
						resource = ((CMUnit)unitsToRefresh.elementAt(i)).getProject().getFolder(resource.getProjectRelativePath().toString());
						try
						{
							// 2 is IResource.DEPTH_INFINITE. A failure here aborts the whole loop,
							// so updateStatus below is not reached for any resource.
							resource.refreshLocal(2, null);
						} catch (Throwable e) {
							throw new CMException(e.getMessage());
						}
					}
						
					//this will refresh the content/status of the resource
					//and update the UnitStatusCache	
					if (resource.exists())
							resourcesToRefresh.add(resource);	
				}
				// Only resources that still exist after the refresh get their status updated.
				RSCMService.getInstance().updateStatus(
					CMTypeConverter.getUSCacheFromVector(resourcesToRefresh), RSCMService.UPDATE_ALL);	
			}
			}
		} catch (Exception e) {
			ClearCasePlugin.logError("Error occured while updating the workspace:"
				+ e.getMessage(), null);
			// Only a CoreException reaches the caller. Every other exception, including the
			// CMException above, ends here after logging.
			if (e instanceof CoreException ) {
				CoreException excep = (CoreException)e;
				throw excep;	
			}
		}
	} // end updateProjectResources
	
	/**
	 * Sets the command's receiver.
	 * @param receiver  command's receiver.
	 */
	public void setCommandReceiver(ICMCommandReceiver receiver) {
		// The cast throws ClassCastException if the receiver is not an ICMClearCase.
		m_receiver = (ICMClearCase)receiver;
	} // end setCommandReceiver

	/**
	 * Gets the command's receiver.
	 * 
	 * @return command's receiver.
	 */
	public ICMCommandReceiver getCommandReceiver() {
		return m_receiver;
	} // end getCommandReceiver

	/**
	 * Set local op name ( needed for logging purposes )
	 */
	public String getOp(){
		return ICMConstants.RS_OP_REBASE;
	} // end getOp

} // end Rebase
