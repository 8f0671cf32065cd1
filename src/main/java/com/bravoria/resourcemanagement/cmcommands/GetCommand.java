/*
 * Fetches selected controlled elements from source control, then brings the Eclipse workspace back
 * in line with the files that changed. execute prunes the selection and shows an
 * ElementSelectionDialog. Only after the user confirms does it start a low-priority thread that
 * calls receiver.get and refreshes the snapshot roots and the changed files and folders. The
 * changed units found there go into unitsToRefresh, which notifyContentChange reads to fire
 * content-change events. queryStatus enables the command only when every selected resource exists
 * in a snapshot view root and at least one unit is connected, controlled and not checked out.
 */
package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.CMException;
import com.bravoria.resourcemanagement.cmframework.CMOperations;
import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmframework.ClearCaseConnection;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmservices.ICMConstants;
import com.bravoria.resourcemanagement.cmui.ElementSelectionDialog;
import com.bravoria.resourcemanagement.cmutil.CMTypeConverter;
import com.bravoria.resourcemanagement.cmutil.CMUnitUtil;
import com.bravoria.resourcemanagement.cmutil.IFilter;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Display;

//                                                                                                 
//  The Get command                                                
//                                                                                               
public class GetCommand extends Command
{
    /**
     * Assigned through setCommandReceiver and used from the background thread started by execute.
     */
    private CMOperations receiver;
    /**
     * Replaced by the background thread each time a get returns changed paths, and read by
     * notifyContentChange; it starts empty, so nothing is announced before the first such get.
     */
    private Vector unitsToRefresh = new Vector();
	/**
     * sets get menu command
     * @param operations
     * @param group assigns to a group
     * */
    public GetCommand(CMOperations operations, int group)
    {
        super(group, operations);
    
        setImageFile("get");
        m_menuText = new String(ResourceClass.GetResourceString( "IDS_GET_MNU" ));
        m_buttonText = new String(ResourceClass.GetResourceString( "IDS_GET_BTN" ));
        m_promptText = new String(ResourceClass.GetResourceString( "IDS_GET_PROMPT" ));
        setIsSaveEnabled(true);
    }

    /**
     * completes get command request
     * @param models
     */
    
    public void execute(UnitStatusCache models)
    {
    	// Never changed, so the dialog is always shown for a non-empty selection and its
    	// confirmation decides whether the get runs.
    	boolean useElementSD = true;
    	
    	// 	checks for null
        if (models == null)
        {
            ClearCasePlugin.logTraceOptional("Execute called with nothing selected.", 3, false, null);
            return;
        }
        
        // Passed to the dialog unchanged as zero.
        int cmd = 0;
		
		// ignores elements that are not controlled
		CMUnitUtil.hasUnitsLike(models, new IFilter()
		{
	    	public boolean filter(Object o)
			{
	    		CMUnit unit = (CMUnit) o;
				return !unit.isControlled(true);
		    	   
			}
	    },
		CMUnitUtil.FilterType.ALL, true, true);
      		
		// ignores elements that are neither checked-in nor hijacked
		CMUnitUtil.hasUnitsLike(models, new IFilter()
		{
	    	public boolean filter(Object o)
			{
	    		CMUnit unit = (CMUnit) o;
				// A unit stays only if it is checked in or hijacked; a checked-out unit, for
				// example, gives true here and is dropped.
				return ( !unit.isCheckedIn() && !unit.isHijacked() );
		    	   
			}
	    },
		CMUnitUtil.FilterType.ALL, true, true);
		
		
		ElementSelectionDialog frmElems = null;
		
		if ( useElementSD && !models.isEmpty() )
   		{
			// Display.getCurrent is null off the UI thread, so execute has to be called on the UI
			// thread.
			frmElems = new ElementSelectionDialog(Display.getCurrent().getActiveShell(), models, cmd, ResourceClass.GetResourceString("elementSelectionDialog.Get_elements_from_source_control"), true);
			frmElems.open();
		}
		
		if (!models.isEmpty())
		{
			// With the dialog in use, the get starts only if the user pressed OK; a cancelled
			// dialog leaves execute doing nothing.
			if ( !useElementSD || (frmElems != null && frmElems.okaySelected) )
			{
				// Final copy so the anonymous Runnable can read the pruned cache.
				final UnitStatusCache modelsF = models;
				Runnable getRunnable = new Runnable()
				{
					public void run()
					{
						ClearCasePlugin.logTraceOptional("GetCommand::execute: THREAD-START(MIN)",
						                                 3, false, null);
						try
						{
							Vector list = null;
							if (modelsF != null)
							{
								// Only models whose view-type property is SNAPSHOT are refreshed
								// later, but every remaining selected model is still passed to
								// get.
								list = modelsF
										.getModelsBasedOnViewProperty(RSCMService.VIEW_TYPE,
												"SNAPSHOT");
							}
							// The following gets the same view type for
							// all selected items
							UnitStatusCache.CMModel model = (UnitStatusCache.CMModel) list
									.elementAt(0);
							CMUnit testViewM = new CMUnit(model.getRootUnit());
							// get returns the changed file paths as Strings, which are cast below
							// when they are mapped to workspace files.
							Vector ssvResources = receiver.get(modelsF);

							// refresh the service with updated resources					
							UnitStatusCache cache = RSCMService.getInstance()
									.getAllWorkSpaceResources();	

							// With no snapshot models nothing is refreshed, and unitsToRefresh
							// keeps its earlier contents.
							if (list.size() > 0)
							{
								String tag = null;
								model = null;
								// refresh all resources
								for (int i = 0; i < list.size(); i++)
								{
									model = (UnitStatusCache.CMModel) list
											.elementAt(i);
									((IResource) model.getRootUnit())
											.refreshLocal(IResource.DEPTH_INFINITE, null);
								}
						
								// workspace view notification of changed files
								if (!ssvResources.isEmpty())
								{
									Iterator changeIterator = ssvResources.iterator();
									// A fresh Vector, so notifyContentChange sees only the units
									// from this get.
									unitsToRefresh = new Vector();
									while (changeIterator.hasNext())
									{
										String changedFilePath = (String) changeIterator
												.next();
										ClearCasePlugin.logTrace("SnapShot View Update Changed File Log Element: "
										                         + changedFilePath, null);
										IPath changedFile = new Path(changedFilePath);
										// A path outside every workspace project gives null here,
										// and that unit is skipped by the check below.
										IFile resource = ResourcesPlugin
												.getWorkspace().getRoot()
												.getFileForLocation(changedFile);
										CMUnit cmu = new CMUnit(resource);
										if (cmu.getResource() != null)
										{
											unitsToRefresh.add(cmu);
										}
									}

									IResource resource = null;
									CMUnit unitTemp = null;
									Vector resourcesToRefresh = new Vector();
									int i = 0;
									for (i = 0; i < unitsToRefresh.size(); i++)
									{
										unitTemp = (CMUnit) unitsToRefresh
												.elementAt(i);
										resource = unitTemp.getResource();
										// check for directory exists
										boolean gotFoldertoRefresh = false;
										// The separator plus a dot makes the path resolve only for
										// a directory, e.g. /view/proj/src becomes
										// /view/proj/src/. and passes only if src is a directory.
										try
										{
											// trailing "." tests the path as a directory
											String checkDir =
											(((CMUnit) unitsToRefresh
													.elementAt(i))
													.getFullyQualifiedName())
											+ System.getProperty("file.separator") + ".";
											File changedFileDirTest = new File(
													checkDir);
											if (changedFileDirTest.exists()
													&& changedFileDirTest
															.isDirectory())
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
											// The matched handle is an IFile, so a directory is
											// looked up again as a folder at the same
											// project-relative path and refreshed to full depth.
											resource = ((CMUnit) unitsToRefresh
													.elementAt(i)).getProject()
													.getFolder(resource.getProjectRelativePath().toString());
											try
											{
												resource.refreshLocal(
														IResource.DEPTH_INFINITE,
														null);
											}
											catch (Throwable e)
											{
												// The CMException goes to the outer catch, which
												// logs it and skips the remaining units and the
												// status update.
												throw new CMException(
														e.getMessage());
											}
										}
										// Only resources that still exist are kept, so files
										// removed by the get are left out of the status update.
										if (resource.exists())
										{
											resourcesToRefresh.add(resource);
										}

									}
									// Asks the service for a full status update of exactly the
									// collected resources.
									RSCMService.getInstance()
											.updateStatus(CMTypeConverter
															.getUSCacheFromVector(resourcesToRefresh),
															RSCMService.UPDATE_ALL);
								}
							}
						}
						catch (Exception e)
						{
							// Any failure in the thread is logged rather than shown to the user,
							// and the end trace below still runs.
							ClearCasePlugin.logError("Error occured while updating the workspace:" + e.getMessage(), null);
						}
						ClearCasePlugin.logTraceOptional("GetCommand::execute: THREAD-END",
						                                 3, false, null);
					}
				};
				
				Thread thread = new Thread(getRunnable, "GetCommand.execute");
				thread.setPriority(Thread.MIN_PRIORITY);
				thread.start();
			}
		}
	}
  	
  	/**
  	 * The units argument is not read; only existing files from the last get whose content changed
  	 * raise RESOURCE_CONTENT_CHANGED.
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
     * select get menu
     * @param models
     * */
    public int queryStatus(UnitStatusCache models)
    {
    	int status = 0; // Disable
        if (models == null)
        {
            return status;
        }
        
        if (models.sizeUnits() == 0)
        {
        	return 0;
        }
        // Array copy of the units for the existence and snapshot-root checks below.
        Object[] array = models.getAllUnits().toArray();
		IResource resource = null;
		int returnCode = -1;
		
		int ret = ICMConstants.RS_ENABLED;
		
		// disables if some unit does not exist or is not in a snapshot view
		for (int i = 0; i < array.length; i++)
		{
			resource = ((CMUnit) array[i]).getResource();
			
			if (resource.exists())
			{
				// A return value of zero counts as success here; any other value disables the
				// command.
				returnCode = ClearCaseConnection.findSnapRootViewOffline(resource.getLocation().toOSString());
			}
			// returnCode is recomputed only for existing resources, but a missing resource
			// disables the command by itself, so a value left from an earlier unit never decides
			// the result.
			if ( !resource.exists() || returnCode != 0)
	        {
	        	ret = 0;
	        	// Setting i to the length ends the loop at the first failing unit; with three
	        	// units and the second one missing, for example, the third is never checked.
	        	i  = array.length;
	        }		
		}
		
        Vector units = models.getAllUnits();
        int numUnits = units.size();
        
        // disables for un-connected, un-controlled or checked-out
        IFilter ModleConnectedAndControlledF = new IFilter()
        {
            // A unit matches only if its model is connected, it is controlled and it is not
            // checked out.
            public boolean filter(Object obj)
            {
                if ( CMUnitUtil.Filters.ModelConnected.filter(obj) &&
                     CMUnitUtil.Filters.Controlled.filter(obj) &&
                     !CMUnitUtil.Filters.CheckedOut.filter(obj))
                    return true;
                else
                    return false;
            }
        };
        
        // Disables when no unit matches, e.g. when every selected unit is checked out; a single
        // matching unit among several leaves the result from the loop above unchanged.
        if ( !units.isEmpty() &&
             !CMUnitUtil.hasUnitsLike(units,ModleConnectedAndControlledF, CMUnitUtil.FilterType.ATLEASTONE, false, false))
        {
        	ret = 0;
        }
        return ret;
    }

    public void setCommandReceiver(ICMCommandReceiver receiver)
    {
        this.receiver = (CMOperations) receiver;
    }

    public ICMCommandReceiver getCommandReceiver()
    {
        return receiver;
    }

	public String getOp()
	{
		return ICMConstants.RS_OP_GET;
	}  

}
