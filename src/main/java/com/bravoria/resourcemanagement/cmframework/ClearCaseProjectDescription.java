/*
 * Keeps a project's description file under ClearCase control and compares or writes its text.
 * ccAddToSrc first reads the status of the file and of its parent through ccGetStatus, and checks
 * out the project folder if needed. It then adds the file and checks the folder back in only if
 * this method checked it out. createContents turns the project description into text, isEqual
 * compares that text with what is on disk, and writeContents writes it as UTF-8. checkUnits walks
 * every model in a UnitStatusCache and asks exists for each root project.
 */
package com.bravoria.resourcemanagement.cmframework;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmutil.ClearCaseProjectDescriptionWriter;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class ClearCaseProjectDescription
            
{

    /**
     * Path of the description file, relative to the project.
     */
    public static final IPath PROJECT_DESCRIPTION_PATH = new Path(".cc_meta");
    
     /**
      * Status codes compared with the value ClearCaseConnection.getCalStatus returns; the three
      * values 2, 4 and 8 are distinct bits.
      */
     static final int NOT_UNDER_SRC_CONTROL =2;  
     static final int CHECKED_IN = 4;  
     static final int CHECKED_OUT = 8; 
     

    
    //currently does nothing.
    public void addProjectDescription(IProject project)
    {
    		
    }
	

    // try and add this file to src control, it should not already be under src control, so will fail if it is.
    private void ccAddToSrc(IResource resource)
    {
		
    	// Holds the project root location, not the file's parent folder; the check-out and
    	// check-in below act on this path.
    	String parent = resource.getProject().getLocation().toOSString();
    	String file = resource.getLocation().toOSString();
        int status = ccGetStatus(resource); 
        
        // Only an element with no source control yet may be added; a checked-in or checked-out
        // file is logged and left alone.
        if ( status != NOT_UNDER_SRC_CONTROL)           
        {
                ClearCasePlugin.logError(
        			new StringBuffer("ClearCaseProjectDescription: ccAddToSrc: ")
                              .append(file)
                              .append(" already under source control").toString(), null);
                
                return;
        }

        boolean checkedOutParent = false;
    	
    	//check status of the parent, it must be checked out.  So, make sure it is and check it
    	//out if it isn't check it out so we can write the file.
    	int parentStatus = ccGetStatus(resource.getParent()); 
    	// The status comes from the resource's direct parent; an uncontrolled parent stops the
    	// add, and an already checked-out parent is used as it stands.
    	if (parentStatus == NOT_UNDER_SRC_CONTROL)
    	{
    		ClearCasePlugin.logError(
        			new StringBuffer("ClearCaseProjectDescription: ccAddToSrc: ")
                              .append(parent)
                              .append(" not under source control").toString(), null);
    		return;
    	}
    	else if (parentStatus == CHECKED_IN)
    	{
    		// checked in status:
    		//  check out parent
    		if (ClearCaseConnection.performSilentCheckOut(parent) != ICMInternalConstants.RM_OK)
    		{
                ClearCasePlugin.logTrace(new StringBuffer(
	    				"ClearCaseProjectDescription::ccAddToSrc: Could not check out ")
                        .append(parent)
                        .toString(), null);
                return;
    		}
    		// Set only after a successful silent check-out, so the check-in below never releases a
    		// folder that was checked out before this call.
    		checkedOutParent = true;
    	}
    	
    	//parent/parent folder is checked out so go ahead and add the project description filess.
        if (ClearCaseConnection.addToSrc(file) == ICMInternalConstants.RM_OK)
        {
			ClearCasePlugin.logTrace(new StringBuffer(
								"ClearCaseProjectDescription: ccAddToSrc: added project description :")
			                     .append(file)
			                     .toString(), null);
        }
        else
        {
	        // A failed add is only traced, and the code still goes on to check in the folder
	        // checked out above.
	        ClearCasePlugin.logTrace(new StringBuffer(
	    				"ClearCaseProjectDescription::ccAddToSrc: Could add ")
	                    .append(file)
	                    .append(" to src control")
	                    .toString(), null);
        }
    	
    	// if checked out parent, then try and check it back in
    	if (checkedOutParent)
    	{
    		// A failed check-in leaves the folder checked out; it is traced and not reported to
    		// the caller.
    		if (ClearCaseConnection.ccCheckIn(parent) != ICMInternalConstants.RM_OK)
    		{
	              ClearCasePlugin.logTrace(new StringBuffer(
	  	    				"ClearCaseProjectDescription::ccAddToSrc: Could not check in ")
	  	                      .append(parent)
	  	                      .toString(), null);
    		}
    	}
	}
    
    private int ccGetStatus(IResource resource)
    {
    
       	String file = resource.getLocation().toOSString();
           
       	
       	// Reads the status by the resource's file-system path.
       	return ClearCaseConnection.getCalStatus(file); 
    }
    
    public void checkUnits(UnitStatusCache cache)
    {

        Enumeration e = cache.elements();
        while (e.hasMoreElements()) 
        {
            UnitStatusCache.CMModel model = (UnitStatusCache.CMModel)e.nextElement();
            // Each model in the cache gives one root project, so each project is checked once per
            // model.
            IProject project = model.getRootUnit();
			if (!exists(project))
			{
				addProjectDescription(project);
			}
		}
	}

    //returns the project Description as a well formed string .
    public String createContents(IProject project) {
        StringWriter stringWriter = new StringWriter();
        try
        {
            IProjectDescription desc = project.getDescription();
            // If writing fails partway, the log records it and the method returns whatever text
            // was written before the failure, possibly an empty string.
            ClearCaseProjectDescriptionWriter.writeProjectDescription(desc
                    ,stringWriter);
        }
        catch(Exception ex)
        {
            ClearCasePlugin.logTrace(new StringBuffer(
                    "ClearCaseProjectDescription::createContents: Could not write project description for ")
                    .append(project.getName())
                    .toString(), ex);
        }
        
        return stringWriter.toString();
    }

    //checks if ccProject desc file exists in clear case
    //for now we will return true
    public boolean exists(IProject project)
    {
		return true;
	}

    private boolean isCcProject(IProject project)
    {
    	//the project is a ClearCase project if its model is connected
    	UnitStatusCache cache = new UnitStatusCache();
    	
   		// Makes a new cache from only this project's units, so the first model it lists is taken
   		// as this project's model.
   		Vector list = ((RSCMService)ClearCasePlugin.getCMService()).convertToCMUnits(project);	
		cache.addUnits(list);
		
    	Enumeration e = cache.elements();
   		// Takes the first model without checking hasMoreElements, so the cache must hold at least
   		// one model.
   		UnitStatusCache.CMModel model = (UnitStatusCache.CMModel)e.nextElement();
    	if (  model.isConnected() )
    		return true;

    	return false;
    }
    
    public boolean isEqual(String newContents, IFile resource)
	{
		FileReader fileReader;
		String oldContents = null;
		String compareBuffer = new String(newContents);

		// The comparison works on the file's local path, through java.io rather than the
		// workspace.
		String file = ((IResource) resource).getLocation().toOSString();

		try
		{
			StringBuffer stringBuffer = new StringBuffer();

			fileReader = new FileReader(file);

			BufferedReader bufferedReader = new BufferedReader(fileReader);

			int numRead;
			char[] buf = new char[512];

			// Reads the whole file in 512-character chunks until read returns -1; FileReader uses
			// the platform default charset.
			numRead = bufferedReader.read(buf);
			while (numRead != -1)
			{
				stringBuffer.append(buf, 0, numRead);
				numRead = bufferedReader.read(buf);
			}

			bufferedReader.close();
			fileReader.close();

			oldContents = stringBuffer.toString();
		} catch (Exception ex)
		{
			// When the file cannot be read, oldContents stays null and the method returns false.
			ClearCasePlugin.logTrace(new StringBuffer("ClearCaseProjectDescription::isProjectDescriptionEqual: ").append("could not open ").append(file).toString(), ex);
		}

		// The comparison is exact, so a difference in line endings or trailing whitespace counts
		// as unequal.
		if (oldContents != null && oldContents.equals(compareBuffer))
		{
			return true;
		}

		return false;
	}

    private void updateProjectDescription(IProject project)
    {
    	
    }

    public void updateProject(IProject project)
    {
        //if exists update the project description
    	if (exists(project))
        	updateProjectDescription(project);

    }

    private void writeContents(String newContents, IFile resource, IProject project)
    {
        File descFile = new File(((IResource) resource).getLocation().toOSString());
    	BufferedWriter writer = null;
        try 
        {
          // Opening the stream creates or truncates the file, so the old contents are lost even if
          // the write fails.
          writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(descFile), "UTF-8"));
          writer.write(newContents);
          writer.close();                                  
        }
        catch (IOException ex)
        {
            ClearCasePlugin.logTrace("ClearCaseProjectDescription::addProjectDescription: could not close ProjectDescription",ex);
        }
        finally
        {
            try
            {
            	// Closing an already closed BufferedWriter again has no effect, so this close only
            	// matters when an exception was thrown before the close inside the try.
            	if ( writer != null)  writer.close();
            }
            catch (IOException ex) {
        		ClearCasePlugin.logTrace("ClearCaseProjectDescription::addProjectDescription: could not close ProjectDescription",ex);
                return;
            }
        }
    }

}
