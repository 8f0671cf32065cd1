package com.bravoria.resourcemanagement.cmframework;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmservices.ICMConstants;
import com.bravoria.resourcemanagement.cmservices.ICMResourceData;
import com.bravoria.resourcemanagement.cmservices.ICMService;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.io.File;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.QualifiedName;

/**
 * <p>
 * CMUnit</p>
 */

public class CMUnit
{
    
    /**
     * Null only if the constructor was given null. Every accessor goes through getResource() and
     * dereferences it without a check.
     */
    private IResource resource = null;
    /** the CM  Model  */
    private UnitStatusCache.CMModel model=null;
    
 
    // --------------------------------------------------------------------
    /**
     * <p>
     * CMUnit (IResource newResource)</p>
     * <p>
     * 
     * Constructor for CMUnit </p>
     * 
     * @param newResource
     *  The resource 
     **/
    public CMUnit(IResource newResource)
    {
        resource = newResource;
    }

    public boolean doesResourceExist()
    {
        return getResource().exists();
    }
    
    /**
     * A query runs only when forced, the model is connected and the status is Unknown (4).
     * Statuses that are already known are never re-queried here.
     */
    private void doRefresh(boolean force)
    {
		if (force )
        {
            if(model!=null)
            {
                if ( model.isConnected() )
                {  
                    if ( isStatusUnknown() )
                    {
                        CMOperations ops = RSCMService.getInstance().getCmOperations();
                        Vector units = new Vector();
                        units.addElement(this);
                        // queryStatus takes a batch, so this unit is wrapped in a one-element
                        // Vector.
                        ops.queryStatus(units,model.getSettings());
                    }
                }
            }
            else
            { ClearCasePlugin.logTraceOptional("Model in CMUnit::doRefresh is null",3,false,null);
            }
		}
    }
    
    // --------------------------------------------------------------------
    /**
     * <p>
     *   getCMModel</p>
     * <p>
     * 
     * Get the CMModel for this unit</p>
     * 
     * @return CMModel
     **/
    public UnitStatusCache.CMModel getCMModel()
    {
        return model;
    }

    // --------------------------------------------------------------------
    /**
     * <p>
     *   getCMStatus</p>
     * <p>
     * 
     * Gets the status of this CMUnit</p>
     * 
     * @return int
     **/
    public int getCMStatus()
    {
        return RSCMService.getInstance().getCMStatus(getResource());
    }
    
    // --------------------------------------------------------------------
    /**
     * <p>
     *   getCMStatusAsString</p>
     * <p>
     * 
     * Gets the status of this CMUnit as a String.</p>
     * 
     * @return String
     * @see #getCMStatus
     **/
    public String getCMStatusAsString()
    {
        int status = getCMStatus();
        // Codes other than 2, 4, 8, 16, 32 and 64 fall through and return null, so callers must
        // handle null.
        if (status == ICMConstants.RS_Invalid)
            return new String("Invalid");
        else if (status == ICMConstants.RS_Unknown)
            return new String("Unknown");
        else if (status == ICMConstants.RS_Controlled)
            return new String("Controlled");
        else if (status == ICMConstants.RS_NotControlled)
            return new String("Not Controlled");
        else if (status == ICMConstants.RS_CheckedOut)
            return new String("Checked Out");
        else if (status == ICMConstants.RS_Hijacked)
            return new String("Hijacked");
            
        return null;
    }
    
    public String getFullyQualifiedName()
    {
        return getResource().getLocation().toOSString();
    }
    
    public String getFullyQualifiedPreviousName()
    {
        // Falls back to the current path when no CM_PREVIOUS_NAME was recorded, so this never
        // returns null for a resource that has a location.
        String oldName = (String)  getProperty(RSCMService.CM_PREVIOUS_NAME);
        if(oldName==null)
            return getFullyQualifiedName();
        return oldName;
        
    }
    
    // --------------------------------------------------------------------
    /**
     * <p>
     *   getProject</p>
     * <p>
     * 
     * Gets the project associated with this CMUnit.</p>
     * 
     * @return IProject
     **/
    public IProject getProject()
    {
        if ( getResource() instanceof IProject )
            return (IProject) getResource();
        else
            return getResource().getProject();
    }

    // --------------------------------------------------------------------
    /**
     * <p>
     * getProperty(QualifiedName)</p>
     * <p>
     * 
     *  Gets a property of this CMUnit. The on-demand add status is kept as a
     *  persistent property keyed by the full path, all others as session properties.</p>
     * 
     * @param name
     * @return Object
     **/
    public Object getProperty(QualifiedName name)
    {
        Object type = null;
        try
        {
            // The key is the qualifier plus the resource's full OS path. setProperty builds the
            // same key, and both methods must keep that derivation identical or the stored value
            // becomes unreachable.
            if ( name.equals(RSCMService.ON_DEMAND_ADD_STATUS) )
            {
                QualifiedName newName = new QualifiedName(name.getQualifier() ,getFullyQualifiedName());
                type = getResource().getPersistentProperty(newName);
            }
            else
                type = getResource().getSessionProperty(name);

        }
        catch(CoreException e)
        {
            // A read failure is logged and yields null, which callers cannot tell apart from an
            // unset property.
            ClearCasePlugin.logError(e.getMessage(),e);
        }
        return type;
    }

    // --------------------------------------------------------------------
    /**
     * <p>
     *   getResource</p>
     * <p>
     * 
     * Gets this CMUnits IResource</p>
     * 
     * @return IResource
     **/
    public IResource getResource()
    {
        return resource;
    }

    // --------------------------------------------------------------------
    /**
     * <p>
     *   getResourceData</p>
     * <p>
     * 
     * gets the resource data</p>
     * 
     * @return ICMResourceData
     **/
    public ICMResourceData getResourceData()
    {
        ICMResourceData details = null;
        try
        {
            details = (ICMResourceData) getResource().getSessionProperty(ICMService.RESOURCE_DETAILS);
        }
        catch(CoreException e)
        {
            ClearCasePlugin.logError(e.getMessage(),e);
        } 
        return details;
    }

    //returns the file data/time stat, 0 if no status was found.
    public long getTimeStat()
    {
        // 0 means no location, or File.lastModified() found no file or hit an I/O error.
        // hasContentChanged treats 0 as "no value".
        long  lastModified = 0;
        IPath location = resource.getLocation();
        if(location != null)
        {
            File filePath = location.toFile();
            if(filePath != null)
                lastModified = filePath.lastModified();
        }
        return lastModified;
    }
    
    /**
     * Keeps CM_MOD_TIMESTAMP (the Eclipse modification stamp) and CM_MOD_TIMESTAT (the file-system
     * time) as a pair. Example: saved (7, 1000), now (7, 900) keeps 1000 and logs; now (8, 900)
     * stores (8, 900).
     */
    public void  saveTimeStat()
    {
        Long lastStamp = (Long)getProperty(RSCMService.CM_MOD_TIMESTAMP);
        long timeStat = getTimeStat();
        long timeStamp = resource.getModificationStamp();
        //if timestamp different, don't reuse last timeStat
        if(lastStamp == null || timeStamp !=lastStamp)
        {
            setProperty(RSCMService.CM_MOD_TIMESTAMP,new Long(timeStamp));
            setProperty(RSCMService.CM_MOD_TIMESTAT,new Long(timeStat));
        }
        else
        {
            //same modification stamp as last saved: only keep a newer timeStat
            Long lastStat = (Long)getProperty(RSCMService.CM_MOD_TIMESTAT);
            if(lastStat==null || timeStat > lastStat )
            {
                setProperty(RSCMService.CM_MOD_TIMESTAT,new Long(timeStat));
            }
            else
            {
                ClearCasePlugin.logTraceOptional(new StringBuffer("CMUnit.saveTimeStat - same stamp used twice for ")
                .append(getResource().getName())
                .append(" stamp=").append(timeStamp)
                .append(" oldStat=").append((lastStat != null)?lastStat.longValue(): 0)
                .append(" newStat=").append(timeStat).toString(),
                3, false, null);
            }
        }
    }
    // --------------------------------------------------------------------
    /**
     * <p>
     *   isFile</p>
     * <p>
     * 
     * checks to see if the cmunit is a file.</p>
     * 
     * @return boolean
     **/
    public boolean isFile()
    {
        if(getResource().getType() == IResource.FILE)
            return true;
        return false;
    }
    
  
    
    // --------------------------------------------------------------------
    /**
     * <p>
     * hasContentChanged</p>
     * <p>
     * 
     *  Checks to see if the content has been changed since the modification
     * time was last recorded.</p>
     * 
     * @return boolean
     **/
    public boolean hasContentChanged()
    {
    	// True only for a file with a real stamp whose recorded CM_MOD_TIME differs from the
    	// current stamp. With no recorded CM_MOD_TIME the answer is false.
    	boolean returnCode = false;
        if(getResource().getType() == IResource.FILE)
        {
            long time = getResource().getModificationStamp();
            if ( time != IResource.NULL_STAMP )
            {
            	Long oldModTime = (Long)getProperty(RSCMService.CM_MOD_TIME);
                if (oldModTime != null && (time != oldModTime.longValue())) 
                {
                	returnCode = true;
                    //check the file status time last save and current 
                    //to see which is later.
                    //if current file status time is older than the last save
                    //the content is not treated as changed.
                    Long savedStatProp = (Long) getProperty(RSCMService.CM_MOD_TIMESTAT);
                    Long savedStampProp = (Long) getProperty(RSCMService.CM_MOD_TIMESTAMP);
                    if(savedStatProp != null && savedStampProp != null )
                    {
                        long savedStat = savedStatProp.longValue();
                           
                        long savedStamp = savedStampProp.longValue();
                        long newStat = getTimeStat();
                        //note: 0 is error condition, so only test when both values are non zero
                     
                        //      if file status time is saved and is greater than new file stat time
                        if(savedStat != 0 && newStat != 0 && savedStat > newStat )
                            returnCode = false;
                        //test mismatch in timeStamp vs saved timestamp	
                        if(savedStamp != oldModTime.longValue())
                            ClearCasePlugin.logTraceOptional(new StringBuffer("CMUnit.hasContentChanged timeStat stamp different for ")
                              .append(getResource().getName())
                              .append(" savedStamp/Stat(").append(savedStamp).append(",").append(savedStat).append(") ")
                              .append(" newStamp/Stat(").append(time).append(",").append(newStat).append(")").toString(),
                              3, false, null);
                        
                    }		
                } 
            }
        }
        return returnCode;
    }

    public boolean isCheckedIn()
    {
        if ( getCMStatus() == ICMConstants.RS_Controlled )
            return true;
        return false;
    }

    public boolean isCheckedOut(boolean force)
    {
        doRefresh(force);
        if ( getCMStatus() == ICMConstants.RS_CheckedOut )
            return true;
        return false;
    }

    public boolean isHijacked()
    {
        if (getCMStatus() == ICMConstants.RS_Hijacked)
            return true;
        return false;
    }

    public boolean isControlled ( boolean force )
    {
        doRefresh(force);
        // Anything other than 16, 2 or 4 counts as controlled. That includes 8, 32, 64 and any
        // unlisted code.
        return ( getCMStatus()  != ICMConstants.RS_NotControlled &&
                 getCMStatus() != ICMConstants.RS_Invalid &&
                 getCMStatus() != ICMConstants.RS_Unknown );
    }

    // --------------------------------------------------------------------
    /**
     * <p>
     *   isInvalidStatus</p>
     * <p>
     * 
     *  Is the status for this unit invalid.</p>
     * 
     * @return boolean
     **/
    public boolean isInvalidStatus()
    {
        if ( getCMStatus() == ICMConstants.RS_Invalid )
            return true;
        return false;
    }
    
    /**
     * <p>
     *   isModelConnected</p>
     * <p>
     * 
     * Is the model connected.</p>
     * 
     * @return boolean
     **/
    public boolean isModelConnected()
    {
        // setModel must have been called first; a null model throws NullPointerException here.
        return model.isConnected();
    }

    public boolean isNotControlled (boolean force )
    {
        doRefresh(force);
        if (  getCMStatus() == ICMConstants.RS_NotControlled )
            return true;
        return false;
    }
    
    /**
     * <p>
     *   isResourceInRobotJFolder</p>
     * <p>
     * 
     * Checks to see if the resource is in the Robot folder</p>
     * 
     * @return boolean - resource is in the folder.
     **/
    public boolean isResourceInRobotJFolder()
    {
        // The check uses a fixed file under the project location. It therefore gives the same
        // answer for every resource in the project, whatever folder the resource is in.
        IProject project = resource.getProject();
        IPath path = project.getLocation();
        path = path.append("resources/DatastoreDefinition.rftdsd");
        File file = new File(path.toOSString());
        if(file.exists())
            return true;
        else
            return false;
    }

    public boolean isStatusUnknown()
    {
        if ( getCMStatus() == ICMConstants.RS_Unknown )
            return true;
        return false;
    }

    
    
    // --------------------------------------------------------------------
    /**
     * <p>
     *   isWritable</p>
     * <p>
     * 
     * Is the resource not read-only.</p>
     * 
     * @return boolean
     **/
    public boolean isWritable()
    {
        return !getResource().isReadOnly();
    }

    // --------------------------------------------------------------------
    /**
     * <p>
     *   refreshFromLocal</p>
     * <p>
     * 
     * Refreshes the resource itself from the local file system.</p>
     * 
     **/
    public void refreshFromLocal()
    {
        try
        {
            // DEPTH_ZERO refreshes only this resource, not its children. No progress monitor is
            // passed.
            getResource().refreshLocal(IResource.DEPTH_ZERO, null);
        }
        catch(CoreException e)
        {
            ClearCasePlugin.logError(e.getMessage(),e);
        }
    }
	
    //returns true if CM status is different than the model status,updates the model status
    //return value is not meant to indicate error, but is informational to indicate status changed and the model was updated.
	public boolean hasStatusChanged()
	{
		// The value is informational. True means the stored status was replaced by the
		// ClearCase-derived one.
		int oldStatus = getCMStatus();
		int newStatus = ClearCaseConnection.getCalCMStatus(this);
		if(oldStatus != newStatus)
		{
			setStatus(newStatus);
			return true;
		}
		return false;
	}
	
	
	
	
    public void setModel(UnitStatusCache.CMModel newModel)
    {
        model=newModel;
    }

    // --------------------------------------------------------------------
    /**
     * <p>
     *   setProperty(QualifiedName, Object)</p>
     * <p>
     * 
     *  method sets a property in this CMUnit</p>
     * 
     * @param name
     * @param object
     **/
    public void setProperty(QualifiedName name, Object object)
    {
        try
        {
            // For this key the value must be a String; any other type throws ClassCastException.
            // Other keys go to session properties, which do not survive a restart.
            if ( name.equals(RSCMService.ON_DEMAND_ADD_STATUS) )
            {
                QualifiedName newName = new QualifiedName(name.getQualifier() ,getFullyQualifiedName());
                String propertyValue = (getResource().getPersistentProperty(newName));
                if( propertyValue != null)
                {
                    getResource().setPersistentProperty(newName,(String)object);
                }
				else
				{
                    getResource().setPersistentProperty(newName,(String)object);
				}
            } 
            else
            {
                getResource().setSessionProperty(name,object);
            }
        }
        catch(CoreException e)
        {
            ClearCasePlugin.logError(e.getMessage(),e);
        }
    }

    public void setResourceData(ICMResourceData newResourceData)
    {
        try
        {
            getResource().setSessionProperty(ICMService.RESOURCE_DETAILS
                    ,newResourceData);
        }
        catch(CoreException e)
        {
            ClearCasePlugin.logError(e.getMessage(),e);
        }
    }
 
    public void setStatus(int status)
    {
        int oldStatus = getCMStatus();
        // Does nothing when the status is unchanged, so CM_STATUS_CHANGED is raised only on a real
        // change.
        if(oldStatus != status)
        {
            setProperty(RSCMService.CM_STATUS, new Integer(status));
            // Invalid (2) is stored but not flagged as a change.
            if(status != ICMConstants.RS_Invalid )  //no change flag for the invalid status
                setProperty(RSCMService.CM_STATUS_CHANGED, RSCMService.TRUE_AS_STRING);
        }
    }    

    public void updateModifiedTime()
    {
        long time = getResource().getModificationStamp();
        if ( time != IResource.NULL_STAMP )
        {
            // CM_MOD_TIME must be written before saveTimeStat. That call records the same stamp as
            // CM_MOD_TIMESTAMP, so hasContentChanged sees matching values afterwards.
            setProperty(RSCMService.CM_MOD_TIME
                    ,new Long(time));
            saveTimeStat();
        }
    }
}
