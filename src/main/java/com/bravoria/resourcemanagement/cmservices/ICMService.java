package com.bravoria.resourcemanagement.cmservices;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;

/************************************************************************
ICMService => Interface to the CM services.
*************************************************************************/



public interface ICMService {
 
public void connectToClearCase(boolean val);

public String getClearCaseUtilsPath();  //returns the path of the ClearCase utilities

public ICMCommand[] getCmCommands();	  

public boolean isClearCaseInstalled();   //returns if Rational Clearcase is installed on the machine or not

/**
 * eventsCode is an OR of ICMConstants event bits such as CM_STATUS_CHANGED | PROJECT_MOVED.
 */
public	void registerCMEventsListener(ICMEventsListener Listener, int eventsCode) throws Exception; //put a listener for various cm events

public	void unregisterCMEventsListener(ICMEventsListener ListenerToRemove); //remove a listener for various cm events

//CM APIs
		
int getCMStatus(IResource Res); //gets the CM status for the specified resource 
int[] getAllCMStatus( );

public void setCurrentSelection(IWorkbenchWindow Window, IStructuredSelection Selection);

int numberOfCMStatus();




int getIconForCMStatus(int CmStatus);


/**
 * Key for resource properties. The qualifier "CM" and local name "RESOURCEDETAILS" together form
 * the key, so changing either stops finding values stored under the old key.
 */
public static final QualifiedName RESOURCE_DETAILS = new QualifiedName("CM", "RESOURCEDETAILS");

	
}
