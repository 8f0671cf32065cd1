package com.bravoria.clearcase.team.core.clearcase;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.CMUnit;

import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * Tracks, per project name, the containers the user has seen, keyed by their full workspace path
 * in OS form. The maps are plain HashMaps, read and written only in the synchronized static
 * methods; writes to the stale flag also go through staleLock.
 */
public class CCVisibleFolder
{
	protected static HashMap visibleProjects = new HashMap();
    protected IContainer dirResource;
    protected boolean stale;
    /**
     * Static, so stale writes are serialised across every folder of every project.
     */
    private static Integer staleLock = new Integer(0);
    protected boolean openFolder;
    protected int refreshCount;
    private static RSCMService cmService = null;

    private static void trace(int level, String methodName, String message)
    {
		String outMsg = new String("CCVisibleFolder." + methodName+":"+message);
		if (level == 0) 
			ClearCasePlugin.logTrace(outMsg, null);
		else
			ClearCasePlugin.logTraceOptional(outMsg,level,false,null);
    }
    // constructor is private; instances are created through registerVisibleFile
    private CCVisibleFolder (String key, IContainer dir, boolean isOpen)
    {
        
        // Fetched on first construction; a project map only ever exists after a folder has been
        // constructed for it, so refreshVisibleProject never sees a null service.
        if (cmService == null )
        {
            cmService = RSCMService.getInstance();
        }
        
        dirResource = dir;
        // New folders start stale; registerVisibleFile produces for them straight away.
        stale = true;
        openFolder = isOpen;
        refreshCount = 0;
    }
  
    private static HashMap lookupProjectHash ( IProject project, boolean createIfNeeded)
    {
        // Keyed by project name, so a renamed project starts with a fresh map.
        HashMap projectHash = (HashMap)visibleProjects.get(project.getName());
        if (projectHash == null && createIfNeeded)
        {
            projectHash = new HashMap();
            visibleProjects.put(project.getName(), projectHash);
            trace(1,"lookupProjectHash", "Adding a new project hash table for "+ project.getName());
        }
        return projectHash;
    }
    // register this resource as a resource visible to the user
    public static synchronized void registerVisibleFile( IProject project, IResource resource, String comment)
    {
        String fName = new String("registerVisibleFolder");
        HashMap projectHash =lookupProjectHash(project, true);
        IContainer visibleDir;
        boolean isOpen;
         // selected resource is the project itself, otherwise
         // get the parent for the map
        if (project.equals(resource))
        {
            // Registering the project itself records it as closed, which asks for PRODUCE_UNITS;
            // any other resource registers its parent folder as open, which asks for PRODUCE_DIR.
            visibleDir = (IContainer)resource;
            isOpen = false;
        }
        else
        {
            visibleDir = resource.getParent();
            isOpen = true;
        }
        // this may warrent worrying about path delimeters.  Key should not
        // assume '\'.
        String key = getKey(visibleDir);
        
        trace(2,fName,"registering resource directory"+ key);
        if (!projectHash.containsKey(key)) // determine if we need to put a new value in the map
        {
            // first occurrence of this source container.
            CCVisibleFolder visibleFolder = new CCVisibleFolder ( key, visibleDir, isOpen);
            projectHash.put(key,visibleFolder);  
            trace(1,fName, "adding new dir: " +key);  
            // kick off the producer now because we are totall stale
            cmService.produceOnDemand(new CMUnit (visibleDir),isOpen?RSCMService.PRODUCE_DIR:RSCMService.PRODUCE_UNITS, comment);
        }
        else
        {
            // already visible: mark it stale
            CCVisibleFolder visibleFolder = ( CCVisibleFolder)projectHash.get(key);
            synchronized (staleLock)
            {
                boolean doProduce = false;
                // A repeat registration always leaves the folder stale, whatever its state was.
                if (!visibleFolder.stale)
                {
                    visibleFolder.stale = true; // make sure the client indicates staleness
                }
                // update the open/close bit.  If it was not open, but it is now, 
                // we need to refresh now as well
                if (!visibleFolder.openFolder && isOpen)
                {
                    // A folder only moves from closed to open, never back; this upgrade is the one
                    // repeat case that produces again.
                    visibleFolder.openFolder = true;
                    visibleFolder.stale = true;
                    doProduce = true;
                }
                if (doProduce)
                {
                    // The produce call runs while staleLock is held.
                    cmService.produceOnDemand(new CMUnit (visibleDir),RSCMService.PRODUCE_DIR, comment);
                }
            }
        }
    }
    // Refresh all members of the visible hash table.
    // This will happen when the user invokes a "refresh" command.
    
    public static synchronized void refreshVisibleProject( IProject project)
    {
        HashMap projectHash = (HashMap)visibleProjects.get(project.getName());
        if (projectHash != null)
        {
            // Copied to an array so the loop works on a snapshot of the map's values.
            Collection dirCollection = projectHash.values();
            Object []objs = dirCollection.toArray();

            // create two collections, one for the open units, one for the closed ones
            Vector openUnits = new Vector();
            Vector closedUnits = new Vector();
            for (int i=0; i < objs.length; i++)
            {
                CCVisibleFolder visibleDir = (CCVisibleFolder)objs[i];                
                CMUnit cmunit = new CMUnit(visibleDir.dirResource);
                if (visibleDir.openFolder)
                    openUnits.add(cmunit);
                else
                    closedUnits.add(cmunit);
            }
            // Closed folders are produced as units before open ones as directories; each call is
            // skipped when its list is empty.
            if (closedUnits.size()> 0)
                cmService.produceOnDemand(closedUnits, RSCMService.PRODUCE_UNITS, "refreshVisibleProject");
            if (openUnits.size()> 0)
                cmService.produceOnDemand(openUnits, RSCMService.PRODUCE_DIR, "refreshVisibleProject");
        }
    }
    // clear the visible hash so the user doesn't see them in a refresh
    public static synchronized void clearVisibleProject(IProject project)
    {
           // The map is emptied but kept, so later registrations reuse it and a refresh finds
           // nothing to produce.
           HashMap projectHash = (HashMap)visibleProjects.get(project.getName());
           if (projectHash != null)
        	   projectHash.clear();
    }
    
    public static synchronized void setStale (IResource  resource, boolean value)
    {
    	IProject project = resource.getProject();
		HashMap projectHash = (HashMap)visibleProjects.get(project.getName());
		// Must match the key used at registration, which is the folder's, so passing a file finds
		// nothing.
		String key = getKey(resource);
		if (projectHash != null && projectHash.containsKey(key))
		{
			CCVisibleFolder visibleFolder = (CCVisibleFolder)projectHash.get(key);
            if (visibleFolder != null)
            {
                synchronized (staleLock)
                {
                    visibleFolder.stale = value;
                }
            }
		}
    }
    public static synchronized boolean isFolderVisible( IProject project, IContainer resource)
    {
        HashMap projectHash = (HashMap)visibleProjects.get( project.getName());
        // False when the project was never registered or its map was cleared.
        return projectHash != null && projectHash.containsKey(getKey(resource));
    }

    public static boolean isFileVisible( IProject project, IResource resource)
    {
        // A file counts as visible when its parent folder was registered.
        return isFolderVisible (project, resource.getParent());
    }
    
    /**
     * Example: /P/src becomes \P\src on Windows. A null resource or null path returns an empty
     * string.
     */
    public static String getKey(IResource resource)
	{

		String imageKey = "";
		if (resource != null)
		{
			IPath iPath = resource.getFullPath();
			if (iPath != null)
			{
				imageKey = iPath.toOSString();
				return imageKey;
			}

		}
		return imageKey;
	}
}
