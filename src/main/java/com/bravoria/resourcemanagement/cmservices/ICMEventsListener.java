/*
 * Callback interface for CM events: resource status changes, saves before an operation, project
 * moves (before and after) and content changes. onBeforeCMOperation returns a Vector and may throw
 * to its caller.
 */
package com.bravoria.resourcemanagement.cmservices;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public interface ICMEventsListener{




void onResourceCMStatusChanged (IResource resName);

void onSaveBeforeCMOperation(IFile resource);

void onBeforeProjectMove(IProject project);

void onProjectMove(IProject project);


Vector onBeforeCMOperation(ICMCommand command, Vector theObjects)  throws Exception;


void onResourceContentChanged(IFile resource);

}
