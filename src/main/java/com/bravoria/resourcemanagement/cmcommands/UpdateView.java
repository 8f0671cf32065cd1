/*
 * Updates a ClearCase snapshot view and then brings the Eclipse workspace in line with it. execute
 * takes a project path from the first snapshot-view model in the selection. When
 * ClearCaseConnection.cc42PatchorLater() is true, it runs the view update on a low-priority
 * background thread and passes the returned changed file paths to updateProjectResources, which
 * refreshes every snapshot project and the changed folders, then recomputes the status of the
 * changed resources. Otherwise the update runs synchronously with no path and no workspace
 * refresh. The units found along the way are kept in unitsToRefresh so notifyContentChange can
 * report files whose content changed.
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

/**
 * Updates the Workspace based on the SnapShot View
 *
 */
public class UpdateView extends Command
{
   private ICMClearCase m_receiver;

   /**
    * Replaced by a new vector each time updateProjectResources receives a non-empty change list.
    * It is filled on the update thread and read by notifyContentChange.
    */
   private Vector unitsToRefresh = new Vector();

   public UpdateView( ICMClearCase        aProvider,
                           int              aGroup )
   {
      super( aGroup, aProvider );
      setImageFile( "cc_updateview" );
      m_menuText = new String( ResourceClass.GetResourceString( "IDS_UPDATEVIEW_MNU" ) );
      m_buttonText = new String( ResourceClass.GetResourceString( "IDS_UPDATEVIEW_BTN" ) );
      m_promptText = new String( ResourceClass.GetResourceString( "IDS_UPDATEVIEW_PROMPT" ) );
      setIsSaveEnabled(true);
   }

   /**
    * Execute based on provided models.
    *
    * @param models The array of resources.
    */
   public void execute( UnitStatusCache models )
   {
      Vector list = null;
      String projectPath = null;
      // With a null selection, or one without snapshot-view models, projectPath stays null and the
      // update call receives null.
      if ( models != null )
      {
         list = models.getModelsBasedOnViewProperty(RSCMService.VIEW_TYPE,"SNAPSHOT");
      }

      if ( list != null && list.size() > 0 )
      {
         // Use the first model to get the project path.
         UnitStatusCache.CMModel model = (UnitStatusCache.CMModel) list.elementAt(0);

         // Only the first snapshot model counts: its root unit is cast to IResource, and that
         // resource's absolute file-system location becomes the path for the whole update.
         projectPath = ((IResource) model.getRootUnit()).getLocation().toString();

      }

      // On this branch the work leaves the calling thread, so execute returns before the view has
      // been updated.
      if(ClearCaseConnection.cc42PatchorLater())
      {
         final String projectPathF = projectPath;
         Runnable updateRunnable = new Runnable()
         {
            public void run()
            {
               ClearCasePlugin.logTraceOptional("UpdateView::execute: THREAD-START(MIN)", 3, false, null);

               // If successful update the workspace and Notify RSCMListeners.
               try
               {
                  // updateSnapshotView returns the changed file paths as strings, which
                  // updateProjectResources turns into workspace resources.
                  Vector ssvResources = m_receiver.updateSnapshotView(projectPathF);
                  updateProjectResources(ssvResources);
               }
               catch ( CMException e )
               {
                  // Dialogs must be opened on the UI thread
                  Display.getDefault().asyncExec(new Runnable()
                  {
                     public void run()
                     {
                        MessageDialog.openInformation(Display.getDefault().getActiveShell(),ResourceClass.GetResourceString("UpdateView.Information"),ResourceClass.GetResourceString("UpdateView.Update_view_changed_files_log_file_error"));
                     }
                  });
               }
               catch (Exception e)
               {
                  // Any other failure, including a CoreException rethrown by
                  // updateProjectResources, is only logged, and the thread then traces its end.
                  ClearCasePlugin.logError(new StringBuffer("Error occured while updating the workspace:").append(e.getMessage()).toString(), null);
               }
               ClearCasePlugin.logTraceOptional("UpdateView::execute: THREAD-END", 3, false, null);
            }
         };

         Thread thread = new Thread(updateRunnable,"UpdateView.produce");
         thread.setPriority(Thread.MIN_PRIORITY);
         thread.start();
      }
      else
      {
         try
         {
            // This branch passes no project path and skips updateProjectResources, so workspace
            // resources are not refreshed or re-statused here.
            m_receiver.updateSnapshotView(null);
         }
         catch ( CMException e )
         {
            // Display.getCurrent() returns null off the UI thread, so this synchronous branch
            // relies on execute being called on the UI thread.
            MessageDialog.openInformation(Display.getCurrent().getActiveShell(),ResourceClass.GetResourceString("UpdateView.Information"),ResourceClass.GetResourceString("UpdateView.Update_view_changed_files_log_file_error"));
         }
      }
   }

   public ICMCommandReceiver getCommandReceiver()
   {
      return m_receiver;
   }

   public int queryStatus( UnitStatusCache models )
   {
      // 0 = hidden, 4 = enabled
      int status = 0;
      if ( models == null )
      {
         return( status );
      }

      // Any non-null selection enables the command, even one with no units or no snapshot-view
      // models.
      status = ICMConstants.RS_ENABLED;
      return( status );
   }

   public void setCommandReceiver( ICMCommandReceiver recv )
   {
      m_receiver = (ICMClearCase) recv;
   }

   /**
    * Notify listeners about the refreshed files whose content has changed
    */

   public void notifyContentChange(Vector aProjects)
   {
      // Only units whose resource still exists and that are files with changed content cause a
      // RESOURCE_CONTENT_CHANGED notification.
      for ( int y = 0; y <unitsToRefresh.size() ; y +=1)
      {
         CMUnit unit = (CMUnit)unitsToRefresh.elementAt(y);
         if (unit.doesResourceExist())
         {
            if (unit.isFile() && unit.hasContentChanged())
            {
               RSCMService.getInstance().notifyListeners(ICMConstants.RESOURCE_CONTENT_CHANGED,unit.getResource());
            }
         }
      }
   }

   /**
    * Update Workspace Resources
    * @throws CoreException
    */

   private void updateProjectResources(Vector updateResources)throws CoreException
   {

      try
      {
         /* ClearCase returns the changed files list and CC will not
          * refresh the content and state of those files
          * So Clear Service has to update those resources
          */

         UnitStatusCache cache = RSCMService.getInstance().getAllWorkSpaceResources();
         // The refresh covers every snapshot-view model in the workspace, not only the selected
         // one. With none, the change list is ignored entirely and no status update happens.
         Vector list = cache.getModelsBasedOnViewProperty(RSCMService.VIEW_TYPE,"SNAPSHOT");

         if ( list.size() > 0 )
         {
            String tag = null;
            CMUnit unit = null;
            UnitStatusCache.CMModel model = null;
            int i =0;
            // Each snapshot root is refreshed to full depth first, so the workspace reflects the
            // file system before the changed files are looked up.
            for ( ; i < list.size(); i++ )
            {
               // Update each model
               model = (UnitStatusCache.CMModel) list.elementAt(i);
               ((IResource) model.getRootUnit()).refreshLocal(IResource.DEPTH_INFINITE, null);
            }

            // An empty change list skips the per-file work and the status update, and leaves
            // unitsToRefresh as it was.
            if(!updateResources.isEmpty())
            {
               Iterator changeIterator = updateResources.iterator();
               unitsToRefresh = new Vector();
               while(changeIterator.hasNext())
               {
                  String changedFilePath = (String)changeIterator.next();
                  ClearCasePlugin.logTrace(new StringBuffer("SnapShot View Update Changed File Element: ").append(changedFilePath).toString(), null);
                  IPath changedFile = new Path(changedFilePath);
                  // getFileForLocation maps an absolute file-system path to a workspace file
                  // handle. Paths whose unit reports no resource are not added.
                  IFile resource = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(changedFile);
                  CMUnit cmu = new CMUnit(resource);
                  if (cmu.getResource() != null)
                  {
                     unitsToRefresh.add(cmu);
                  }
               }
               // resourcesToRefresh collects the handles whose status is recomputed with
               // UPDATE_ALL after the loop.
               int j = 0;
               IResource resource = null;
               CMUnit unitTemp = null;
               Vector resourcesToRefresh = new Vector();
               for ( ; j < unitsToRefresh.size() ; j++)
               {
                  unitTemp = (CMUnit) unitsToRefresh.elementAt(j);
                  resource = unitTemp.getResource();
                  boolean gotFoldertoRefresh = false;
                  try
                  {
                     // An entry counts as a folder when its name plus the separator plus "." is an
                     // existing directory. For example, a name C:\view\proj\src is tested as
                     // C:\view\proj\src\. and, if that is a directory, handled as a folder. A
                     // failing check is logged and the entry is kept as a file.
                     String checkDir = ((CMUnit)unitsToRefresh.elementAt(j)).getFullyQualifiedName() +  System.getProperty("file.separator") + "."; //$NON-NLS-1$
                     File changedFileDirTest = new File(checkDir);
                     if (changedFileDirTest.exists() && changedFileDirTest.isDirectory())
                     {
                        gotFoldertoRefresh = true;
                     }
                  }
                  catch(Exception e)
                  {
                     ClearCasePlugin.logError("clearmrgman -cha -cfl Refresh Directory Exists Error", null); //$NON-NLS-1$
                  }
                  if (gotFoldertoRefresh)
                  {
                     // The folder is looked up in the unit's project by the same project-relative
                     // path, replacing the file handle from getFileForLocation, and then refreshed
                     // to full depth.
                     resource = ((CMUnit)unitsToRefresh.elementAt(j)).getProject().getFolder(resource.getProjectRelativePath().toString());
                     // Refresh the folder
                     try
                     {
                        resource.refreshLocal(IResource.DEPTH_INFINITE, null);
                     }
                     catch(Throwable e)
                     {
                        // Refresh failures are wrapped in CMException and reach the outer catch
                        // below.
                        throw new CMException(e.getMessage());
                     }
                  }
                  // Only resources that exist after the refreshes get their status recomputed, so
                  // deleted files drop out here.
                  if(resource.exists())
                  {
                     resourcesToRefresh.add(resource);
                  }
               }
               // Find out the status of the resources
               RSCMService.getInstance().updateStatus(CMTypeConverter.getUSCacheFromVector(resourcesToRefresh),RSCMService.UPDATE_ALL);

            }

         }
      }
      catch (Exception e)
      {
         ClearCasePlugin.logError(new StringBuffer("Error occured while updating the workspace:").append(e.getMessage()).toString(), null);

         // Only a CoreException propagates to the caller; any other exception ends here after
         // logging.
         if (e instanceof CoreException)
         {
            CoreException excep = (CoreException) e;
            throw excep;
         }
      }
   }

   public String getOp()
   {
      return ICMConstants.RS_OP_UPDATEVIEW;
   }
}
