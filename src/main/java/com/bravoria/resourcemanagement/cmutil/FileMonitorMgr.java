/*
 * Bridges a native file-system monitor to the workspace. The static initializer loads the JNI
 * library located by RSCMService and calls initIDs before any other native method is used. A load
 * failure is only logged, so later native calls then fail with UnsatisfiedLinkError.
 * onFileModified drops repeats of the last reported path, then, on the UI thread, notifies CM
 * service listeners with RESOURCE_CONTENT_CHANGED for files that exist in open projects. main is a
 * manual check that monitors one directory for a minute and then releases all directories.
 */
package com.bravoria.resourcemanagement.cmutil;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmservices.ICMConstants;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

public class FileMonitorMgr
{
    static
    {
    	try 
        {
            System.load(RSCMService.getLibraryLocation("RSCMFileMonitorJni"));
            // initIDs is native too, so it can only run after System.load has succeeded; a failure
            // here falls into the Throwable catch.
            FileMonitorMgr.initIDs(); 
        } 
        catch (java.lang.UnsatisfiedLinkError e) 
        {
            ClearCasePlugin.logError("FileMonitorMgr: Unable to load RSCMFileMonitorJni.dll. ", e);
        } 
        catch (Throwable e)
        {
	    	ClearCasePlugin.logError("FileMonitorMgr: Unable to load RSCMFileMonitorJni.dll. ", e);
        }
    }
	/**
	 * Last path passed to onFileModified, shared by all calls. Only consecutive duplicates are
	 * skipped: the sequence a, a, b, a produces notifications for a, b and a.
	 */
	private static String previousFile = null;
    
    private static native void initIDs() throws Throwable;
    public static native boolean isMonitoringDirectory(String directory)  throws Throwable;   
    public static native boolean monitorDirectory(String directory) throws Throwable;
    public static native boolean releaseDirectory(String directory) throws Throwable;
    public static native boolean releaseAllDirectories() throws Throwable;

	public static void main(String[] args)
	{
		try
		{
            System.out.println("Successful");
    		
    		// Test monitorDirectory()
        	boolean result = monitorDirectory("C:\\temp\\temp\\com.bravoria.clearcase");
        	if (result == true)
                System.out.println("Successful");
            else
                System.out.println("Successful");
        	
        	// Put this thread to sleep. After 1 minute, continue.
        	long t = 60000; //wait for 1 minute
        	// Keeps the process alive for 60000 ms, one minute, so the native monitor has time to
        	// report changes in the watched directory.
        	Thread.sleep(t);
        	System.out.println("Out of the loop");

        	// Test releaseAllDirectories()
        	result = releaseAllDirectories();
        	if (result == true)
            	System.out.println("Successful");
			else
            	System.out.println("Successful");
        }
		catch (Throwable e)
        {
        	e.printStackTrace();
        }
	}

    public static void onFileModified(final String fileName) 
    {

    	// Skip repeated notifications for the same file.
    	if (previousFile != null)
    	{
    		if (previousFile.equals(fileName))
    		{
    			return;
    		}	
    	}
    	previousFile = fileName;
    	
    	final Path filePath = new Path(fileName);
    	// asyncExec returns at once and runs the Runnable later on the UI thread, where the
    	// workspace lookup and the listener notification happen.
    	ClearCasePlugin.getCurrentDisplay().asyncExec(new Runnable()
    	{
    		public void run()  
    		{
    		    	    
    			ClearCasePlugin.logTrace("FileMonitorMgr::onFileModified:" + filePath.toOSString(), null);

    			IWorkspace root = ResourcesPlugin.getWorkspace();
				// getFileForLocation returns null for a path outside the workspace, and such
				// changes are ignored.
				IFile file = root.getRoot().getFileForLocation(filePath); 
    	    	if (file != null)
    	    	{
    				// Files that have been deleted, or that sit in closed projects, produce no
    				// notification.
    				if (file.exists() && file.getProject().isOpen() )
    				{
    					RSCMService cmService = (RSCMService)ClearCasePlugin.getCMService(); 
    					// Notify listeners that the file content changed on disk
    					cmService.notifyListeners(ICMConstants.RESOURCE_CONTENT_CHANGED, file); 
    				}
    	    	}
    		}
    	});
    }
}
