package com.bravoria.clearcase.team.core.clearcase;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.ClearCaseCalReturnStatus;
import com.bravoria.resourcemanagement.cmframework.ClearCaseConnection;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.team.IMoveDeleteHook;
import org.eclipse.core.resources.team.IResourceTree;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CCMoveDeleteHook implements IMoveDeleteHook {
  /**
   * Packs a yes/no answer into the code of an OK status (1 for true, 0 for false). This lets one
   * IStatus return either an error or a boolean.
   */
  private IStatus makeBooleanStatus (boolean bool) {
    int 	bool_val;

    if (bool) bool_val = 1;
    else bool_val = 0;

    return (new Status (IStatus.OK,
	ClearCasePlugin.getPluginDescriptor().getUniqueIdentifier(),
	bool_val, "", null));
  }

  /**
   * Any status that is not OK reads as false here, so callers must check isOK() first or an error
   * will look like "no".
   */
  private boolean getBooleanStatus (IStatus st) {
    if (st.isOK() == true) {
	if (st.getCode() == 1) return true;
	else return false;
    }
    else return false;
  }

  /**
   * Returns null when connected and an error status otherwise. Callers test for null rather than
   * calling isOK().
   */
  private IStatus isPluginConnected() {
    String		msg;
    RSCMService		cmService;

    cmService = RSCMService.getInstance();
  
    /*
     *  Mode 1 means connected to ClearCase.
     */
    if (cmService.getMode() != 1) {
      msg = new String (ResourceClass.GetResourceString ("CCMoveDeleteHook.MustConnectCC"));
      return (new Status (IStatus.ERROR,
        ClearCasePlugin.getPluginDescriptor().getUniqueIdentifier(),
        IStatus.ERROR, msg, null));
    }

    return null;
  }

  /**
   * Derived resources and paths the plugin ignores are the only ones let through while
   * disconnected.
   */
  private boolean canBeIgnored (IResource obj) {
    if (obj.isDerived() == true) return true;
    if (ClearCasePlugin.isIgnoredFile (obj.getLocation().toFile().toString()) == true) return true;

    return false;
  }


  /**
   *  Return value for Preference "keepCheckout"
   */
  private boolean keepCheckoutPref () {
    RSCMService		cmService;

    cmService = RSCMService.getInstance();

    // Only a stored value of 1 keeps parents checked out after an operation. Any other value
    // checks them in.
    if (((Integer) cmService.getPreference (
	"com.bravoria.resourcemanagement.cmui.MoveRenameDelete", 4)).intValue() ==
	1) {
      return true;
    }

    return false;
  }


  private IStatus isUCMComponentRoot (String path) {
    String				crde_str, dbid_str;
    ClearCaseCalReturnStatus		get_crde_status, get_dbid_status;
    String				msg;

    get_crde_status = ClearCaseConnection.calGetCrde (path, false);
    crde_str = get_crde_status.getMessage();

    // A non-zero CAL status is turned into an error status that carries that code and has the CAL
    // message appended.
    if (get_crde_status.getStatus() != 0) {
      msg = new String (ResourceClass.GetResourceString("CCMoveDeleteHook.FetchInfoFail", new String[] {path}));

      return (new Status (IStatus.ERROR,
        ClearCasePlugin.getPluginDescriptor().getUniqueIdentifier(),
	get_crde_status.getStatus(), msg + crde_str, null));
    }

    // An empty component string means the element belongs to no component, so it cannot be a
    // component root and the second query is skipped.
    if (crde_str.length() > 0) {
	get_dbid_status = ClearCaseConnection.calGetDbid (path, false);
	dbid_str = get_dbid_status.getMessage();

	if (get_dbid_status.getStatus() != 0) {
	    msg = new String (ResourceClass.GetResourceString("CCMoveDeleteHook.FetchInfoFail", new String[] {path}));
	    return (new Status (IStatus.ERROR,
		ClearCasePlugin.getPluginDescriptor().getUniqueIdentifier(),
		get_dbid_status.getStatus(), msg + dbid_str, null));
	}

	// The element is reported as a component root only when its component string equals its dbid
	// string exactly.
	return makeBooleanStatus (crde_str.equals(dbid_str));
    }
    else {
	return makeBooleanStatus (false);
    }
  }


  private IStatus inSameComponent (File src_file_obj, File dest_file_obj) {
    String						src_path, src_crde_str;
    File						current_file;
    String						dest_path, dest_crde_str;
    ClearCaseCalReturnStatus				get_src_crde_status;
    ClearCaseCalReturnStatus				get_dest_crde_status;
    String						msg;

    src_path = src_file_obj.toString();
    get_src_crde_status = ClearCaseConnection.calGetCrde (src_path, false);
    src_crde_str = get_src_crde_status.getMessage();

    if (get_src_crde_status.getStatus() != 0) {
      msg = new String (ResourceClass.GetResourceString("CCMoveDeleteHook.FetchInfoFail", new String[] {src_path}));
      return (new Status (IStatus.ERROR,
        ClearCasePlugin.getPluginDescriptor().getUniqueIdentifier(),
	get_src_crde_status.getStatus(), msg + src_crde_str, null));
    }

    // An empty source component string means the source is in no component, and the result is "not
    // the same component" without querying the destination.
    if (src_crde_str.length() > 0) {
	// The destination usually does not exist yet, so the walk climbs to the nearest existing
	// ancestor and asks for its component there. For example, for a destination /v/a/b/new where
	// only /v/a/b exists, the query is made on /v/a/b.
	current_file = dest_file_obj;
	while (current_file != null) {
	    if (current_file.exists() == true) {
		break;
	    }
	    current_file = current_file.getParentFile();
	}

	// No part of the destination path exists on disk, so there is nothing to compare against and
	// the answer is "not the same component".
	if (current_file == null) {
	    return makeBooleanStatus (false);
	}

	dest_path = current_file.toString();
	get_dest_crde_status = ClearCaseConnection.calGetCrde (dest_path, false);
	dest_crde_str = get_dest_crde_status.getMessage();

	if (get_dest_crde_status.getStatus() != 0) {
	    msg = new String (ResourceClass.GetResourceString("CCMoveDeleteHook.FetchInfoFail", new String[] {dest_path}));
	    return (new Status (IStatus.ERROR,
		ClearCasePlugin.getPluginDescriptor().getUniqueIdentifier(),
		get_dest_crde_status.getStatus(), msg + dest_crde_str, null));
	}

	return makeBooleanStatus (src_crde_str.equals(dest_crde_str));
    }
    else {
	return makeBooleanStatus (false);
    }
  }

  private boolean inSameVOB (File src_file_obj, File dest_file_obj) {
    String 		src_vob_oid, dest_vob_oid;
    String 		dest_parent;

    // The destination element does not exist before the move, so its parent directory stands in
    // for it when finding its VOB.
    dest_parent = dest_file_obj.getParent();
    if (dest_parent == null) return false;
      
    // A destination parent whose status is below 3 is treated as outside any VOB, so the move
    // takes the copy-then-remove path.
    if (ClearCaseConnection.getCalStatus (dest_parent) < 3)
      return false;

    src_vob_oid = ClearCaseConnection.calGetOID ("vob:" + src_file_obj.toString());
    dest_vob_oid = ClearCaseConnection.calGetOID ("vob:" + dest_parent);

    return src_vob_oid.equals(dest_vob_oid);
  }

  /**
   *  Collects all IFile objects under the specified folder into file_list.
   */
  private void getAllChildrenFiles (IFolder folder, ArrayList file_list) {
    IResource folder_res;
    IResource []children;
    int i;
    String folder_path;
    String msg;

    folder_res = (IResource) folder;

    try {
      children = ((IContainer) folder_res).members();

      // Folders are recursed into and only files are collected, so the list holds every file at
      // any depth.
      for (i = 0; i < children.length; i++) {
	if (children[i] instanceof IFolder) {
	  getAllChildrenFiles ((IFolder) children[i], file_list);
	}
	else if (children[i] instanceof IFile) {
	  file_list.add ((IFile) children[i]);
	}
      }
    }
    catch (CoreException exp) {
      folder_path = new String (folder_res.getLocation().toString());
      msg = new String (ResourceClass.GetResourceString("CCMoveDeleteHook.GetChildrenFail",
	new String[] {folder_path}));
      ClearCasePlugin.logError (msg, exp);
    }

    return;
  }

  /**
   * Children are handled before the element itself. Each child is passed -1 so its own status is
   * queried, because the status given by the caller applies only to file_obj.
   */
  private void uncoFile (File file_obj, int cm_status, boolean recursive, boolean log_error) {
    ClearCaseCalReturnStatus cmd_status;
    String elem_name, msg;
    File children[];
    int i;

    if (file_obj.isDirectory() == true && recursive == true) {
	children = file_obj.listFiles();
	for (i = 0; i < children.length; i++) {
	    uncoFile (children[i], -1, recursive, log_error);
	}
    }

    // -1 means the caller has no status for this element, so it is fetched here. Otherwise the
    // value passed in is trusted and no second query is made.
    if (cm_status == -1) {
      cm_status = ClearCaseConnection.getCalStatus (file_obj.toString());
    }

    /*
     *  Status 8 means checked out.
     */
    if (cm_status == 8) {
      cmd_status = ClearCaseConnection.calUndoCheckOut (file_obj.toString(), false);
      // Failures are only logged, and only when log_error is set. The delete and rollback paths
      // pass false, so a failed undo there stays silent and never stops the caller.
      if (cmd_status.getStatus() != 0 && log_error == true) {
	elem_name = new String (file_obj.toString());
	msg = new String (ResourceClass.GetResourceString("UncoFail", new String [] {elem_name}) + cmd_status.getMessage());
	ClearCasePlugin.logError (msg, null);
      }
    }

    return;
  }


    /*
     *  Processes a delete file request.
     */
    private IStatus deleteControlledFile (File file_obj, int cm_status) {
	ClearCaseCalReturnStatus cmd_status;
	String elem_name, parent_str, msg;
	boolean check_in_parent = false;
	File parent_path;
	int parent_cm_status;

	// Every checkout on the element, and on everything beneath it when it is a directory, is
	// undone before its name is removed, so no checkouts are left on the removed element.
	uncoFile (file_obj, cm_status, true, false);

	/*
	 *  Check out parent directory if it's checked in.
	 */
	parent_path = file_obj.getParentFile();
	parent_str = new String (parent_path.toString());
	if (parent_path == null) {
	  msg = new String (ResourceClass.GetResourceString("CCMoveDeleteHook.getparentFail", new String[] {parent_str}));
	  return (new Status (IStatus.ERROR,
	    ClearCasePlugin.getPluginDescriptor().getUniqueIdentifier(),
	    4, msg, null));
	}

	parent_cm_status = ClearCaseConnection.getCalStatus (parent_path.toString());
	// check_in_parent records that this method itself checked out the parent. Rollback and the
	// later checkin then touch only a directory this method changed, and never one the user
	// already had checked out.
	if (parent_cm_status == 4) {
	    cmd_status = ClearCaseConnection.calCheckOut (parent_path.toString(), true, false);

	    if (cmd_status.getStatus() != 0) {
		msg = new String (ResourceClass.GetResourceString("CCMoveDeleteHook.CoFail", new String[] {parent_str})
		      + cmd_status.getMessage());
		return (new Status (IStatus.ERROR,
		    ClearCasePlugin.getPluginDescriptor().getUniqueIdentifier(),
		    cmd_status.getStatus(), msg, null));
	    }
	    check_in_parent = true;
	}

	/*
	 *  Rmname the controlled file
	 */
	cmd_status = ClearCaseConnection.calRmname (file_obj.toString(), false);
	if (cmd_status.getStatus() != 0) {
	    // The parent is returned to its checked-in state so that a failed rmname leaves the
	    // directory as it was found.
	    if (check_in_parent == true) {
		/*
		 *  Uncheckout the directory if FAIL.
		 */
		uncoFile (parent_path, -1, false, false);
	    }
	    elem_name = new String (file_obj.toString());
	    msg = new String (ResourceClass.GetResourceString("CCMoveDeleteHook.RmnameFail", new String[] {elem_name}) + cmd_status.getMessage());
	    return (new Status (IStatus.ERROR,
		ClearCasePlugin.getPluginDescriptor().getUniqueIdentifier(),
		cmd_status.getStatus(), msg, null));
	}

	/*
	 *  Check in parent unless the keep-checkout preference is set, otherwise leave it checked out.
	 */
	if (check_in_parent == true) {
	    if (keepCheckoutPref() == false) {
		cmd_status = ClearCaseConnection.ccCheckIn (parent_path.toString(), false);
		// A failed checkin is logged but not returned, because the element is already removed. The
		// delete still counts as successful.
		if (cmd_status.getStatus() != 0) {
		    msg = new String (ResourceClass.GetResourceString("CCMoveDeleteHook.AutoCheckinFail", new String[] {parent_str})
			  + cmd_status.getMessage());
		    ClearCasePlugin.logError (msg, null);
		}
	    }
	}

	// null signals success to every caller.
	return null;
    }

    /*
     *  Processes a move file request.
     */
    private IStatus moveControlledFile (File source_file_obj, File dest_file_obj, int cm_status) {
	ClearCaseCalReturnStatus cmd_status;
	String src_parent_str, dest_parent_str, msg, from_str, to_str;
	boolean check_in_src_parent = false;
	boolean check_in_dest_parent = false;
	File src_parent_path, dest_parent_path;
	int src_parent_cm_status, dest_parent_cm_status;

	/*
	 *  Check out source directory if it's checked in.
	 */
	src_parent_path = source_file_obj.getParentFile();
	dest_parent_path = dest_file_obj.getParentFile();
	src_parent_str = new String (src_parent_path.toString());
	dest_parent_str = new String (dest_parent_path.toString());
	if (src_parent_path == null) {
	  msg = new String (ResourceClass.GetResourceString("CCMoveDeleteHook.getparentFail", new String[] {src_parent_str}));
	  return (new Status (IStatus.ERROR,
	    ClearCasePlugin.getPluginDescriptor().getUniqueIdentifier(),
	    4, msg, null));
	}
	if (dest_parent_path == null) {
	  msg = new String (ResourceClass.GetResourceString("CCMoveDeleteHook.getparentFail", new String[] {dest_parent_str}));
	  return (new Status (IStatus.ERROR,
	    ClearCasePlugin.getPluginDescriptor().getUniqueIdentifier(),
	    4, msg, null));
	}

	src_parent_cm_status = ClearCaseConnection.getCalStatus (src_parent_str);
	// Each parent is checked out only when it is checked in, and a flag records it, so rollback
	// and checkin affect only directories this method checked out.
	if (src_parent_cm_status == 4) {
	    cmd_status = ClearCaseConnection.calCheckOut (src_parent_str, true, false);

	    if (cmd_status.getStatus() != 0) {
		msg = new String (ResourceClass.GetResourceString("CCMoveDeleteHook.CoFail", new String[] {src_parent_str})
		      + cmd_status.getMessage());
		return (new Status (IStatus.ERROR,
		    ClearCasePlugin.getPluginDescriptor().getUniqueIdentifier(),
		    cmd_status.getStatus(), msg, null));
	    }
	    check_in_src_parent = true;
	}
	/*
	 *  Check out destination directory if it's checked in.
	 */
	dest_parent_cm_status = ClearCaseConnection.getCalStatus (dest_parent_str);
	if (dest_parent_cm_status == 4) {
	    cmd_status = ClearCaseConnection.calCheckOut (dest_parent_str, true, false);

	    if (cmd_status.getStatus() != 0) {
		msg = new String (ResourceClass.GetResourceString("CCMoveDeleteHook.CoFail", new String[] {dest_parent_str})
		      + cmd_status.getMessage());
		if (check_in_src_parent == true)
		    uncoFile (src_parent_path, -1, false, false);
		return (new Status (IStatus.ERROR,
		    ClearCasePlugin.getPluginDescriptor().getUniqueIdentifier(),
		    cmd_status.getStatus(), msg, null));
	    }
	    check_in_dest_parent = true;
	}

	/*
	 *  Move the controlled file
	 */
	cmd_status = ClearCaseConnection.calMove (source_file_obj.toString(),
	    dest_file_obj.toString(), false);

	// Both parents that this method checked out are returned to checked in, so a failed move
	// leaves the directories as they were.
	if (cmd_status.getStatus() != 0) {
	    if (check_in_src_parent == true) {
		/*
		 *  Uncheckout the source directory if FAIL.
		 */
		uncoFile (src_parent_path, -1, false, false);
	    }
	    if (check_in_dest_parent == true) {
		/*
		 *  Uncheckout the destination directory if FAIL.
		 */
		uncoFile (dest_parent_path, -1, false, false);
	    }
	    from_str = source_file_obj.toString();
	    to_str = dest_file_obj.toString();
	    msg = new String (ResourceClass.GetResourceString("CCMoveDeleteHook.MoveFail", new String[] {from_str, to_str})
		  + cmd_status.getMessage());
	    return (new Status (IStatus.ERROR,
		ClearCasePlugin.getPluginDescriptor().getUniqueIdentifier(),
		cmd_status.getStatus(), msg, null));
	}

	/*
	 *  Check in source directory if flag is set and the keep-checkout preference is off
	 */
	if (check_in_src_parent == true) {
	    if (keepCheckoutPref() == false) {
		cmd_status = ClearCaseConnection.ccCheckIn (src_parent_str, false);
		// As in the delete path, checkin failures after a successful move are only logged, and the
		// move is still reported as done.
		if (cmd_status.getStatus() != 0) {
		    msg = new String (ResourceClass.GetResourceString("CCMoveDeleteHook.AutoCheckinFail", new String[] {src_parent_str})
			  + cmd_status.getMessage());
		    ClearCasePlugin.logError (msg, null);
		}
	    }
	}
	/*
	 *  Check in destination directory if flag is set and the keep-checkout preference is off
	 */
	if (check_in_dest_parent == true) {
	    if (keepCheckoutPref() == false) {
		cmd_status = ClearCaseConnection.ccCheckIn (dest_parent_str, false);
		if (cmd_status.getStatus() != 0) {
		    msg = new String (ResourceClass.GetResourceString("CCMoveDeleteHook.AutoCheckinFail", new String[] {dest_parent_str})
			  + cmd_status.getMessage());
		    ClearCasePlugin.logError (msg, null);
		}
	    }
	}
	
	return null;
    }

    /**
     * Delete the given file from the workspace and/or repository.  The callee is
     * responsible for ensuring that hidden files are removed and that local history
     * is kept or discarded as per <code>update_flags</code>.
     * <p>
     * Implementers can delegate any part of this operation to a lower precedence team or core.
     * Delegation involves calling one of the <code>deleteXXX</code> methods on the tree using the same
     * <code>update_flags</code> that were passed in to this method. These lower precedence
     * teams or core are responsible for deleting the resource from the workspace and/or 
     * repository as they see fit, and for setting the markers and keeping local history for the
     * resources in question.
     * <p>
     * Implementers should call the appropriate <code>failedXXX</code>
     * method on the tree given an unrecoverable error condition.
     * <p>
     * If the provided file was determined to be undeletable, no modification to the
     * resource tree should be made.
     * 
     * @param tree the tree in which the file should be deleted, and an object to call if a
     *   modification occurs. A move can be completed by calling one of the <code>deleteXXX</code>
     *   or <code>movedXXX</code> methods on this tree.This tree delta
     *   may be inspected to learn about changes that have happened during the running of the
     *   current operation or cycle.
     * @param file the file to be deleted from the workspace.
     * @param update_flags bit-wise or of update flag constants. Must include one of
     *  <code>KEEP_HISTORY</code> and <code>DELETE_LOCAL_HISTORY</code>.
     * @param monitor a progress monitor, or <code>null</code> if progress
     *    reporting is not desired. Implementers should respect cancellation
     *    requests by cleaning up the tree and/or repository, cancelling the operation,
     *    and notifying the tree by calling <code>tree.standardFailXXX</code>.
     * @return <code>true</code> if the file was deleted, and <code>false</code> if the given file was not deleted.
     * 
     * @see IResourceTree
     */
    public boolean deleteFile(IResourceTree tree, IFile file, int update_flags, IProgressMonitor monitor) {
	/*
	 *  Returns false if the file is ignorable while disconnected or is not under control.
	 */
	IStatus status;
	File file_obj;
	int cm_status = -1;
	String msg;

	// When disconnected, an ignorable file returns false so the platform deletes it normally. Any
	// other file is refused, because returning true after tree.failed tells the platform the hook
	// has handled the request.
	status = isPluginConnected();
	if (status != null) {
	  /*
	   *  If the file can be ignored, returns false.
	   */
	  if (canBeIgnored ((IResource) file) == true) return false;
	  else {
	    tree.failed (status);
	    return true;
	  }
	}

	file_obj = ((IResource) file).getLocation().toFile();

	/*
	 *  Gets CAL status.
	 */
	cm_status = ClearCaseConnection.getCalStatus (file_obj.toString(), true);
	// Below 3 the hook returns false and leaves the delete to the platform's default handling.
	if (cm_status < 3) {
	    return false;
	}

	// Without FORCE, a file whose disk state differs from the workspace is refused rather than
	// removed.
	if ((update_flags & IResource.FORCE) == 0 && (tree.isSynchronized (file,
	    IResource.DEPTH_ZERO) == false)) {
	  msg = new String (ResourceClass.GetResourceString("CCMoveDeleteHook.FileOffSync"));
	  tree.failed (new Status (IStatus.ERROR, ClearCasePlugin.getPluginDescriptor().getUniqueIdentifier(),
	    IStatus.ERROR, msg, null));
	  return true;
	}

	/*
	 *  Keeps local history if required, while the file is still on disk.
	 */
	if ((update_flags & IResource.KEEP_HISTORY) > 0) {
	    tree.addToLocalHistory (file);
	}

	/*
	 *  Deletes the controlled file.
	 */
	status = deleteControlledFile (file_obj, cm_status);
	if (status != null) {
	  tree.failed (status);
	  return true;
	}

	// The workspace tree is updated only after rmname has succeeded, so a failed rmname leaves the
	// tree untouched.
	tree.deletedFile(file);

	return true;
    }

    /**
     * Delete the given folder from the workspace and/or repository.  The callee is
     * responsible for ensuring that hidden resources are removed and that local history
     * is kept or discarded as per <code>update_flags</code>.
     * <p>
     * Implementers can delegate any part of this operation to a lower precedence team.
     * Delegation involves calling one of the <code>deleteXXX</code> methods on the tree using the same
     * <code>update_flags</code> that were passed in to this method. These lower precedence
     * teams or core are responsible for deleting the resources from the workspace and/or 
     * repository as they see fit, and for setting the markers and keeping local history for the
     * resources in question.
     * <p>
     * Implementers should call the appropriate <code>failedXXX</code>
     * method on the tree given an unrecoverable error condition.
     * <p>
     * If the provided file was determined to be undeletable, no modification to the
     * resource tree should be made.
     * 
     * @param tree the tree in which the folder should be deleted, and an object to call if a
     *   modification occurs. The move can be completed by calling one of the <code>deleteXXX</code>
     *   or <code>movedXXX</code> methods on this tree.This tree delta
     *   may be inspected to learn about changes that have happened during the running of the
     *   current operation or cycle.
     * @param folder the folder to be deleted from the workspace.
     * @param update_flags bit-wise or of update flag constants. Must include one of
     *   <code>KEEP_HISTORY</code> and <code>DELETE_LOCAL_HISTORY</code>.
     * @param monitor a progress monitor, or <code>null</code> if progress
     *    reporting is not desired. Implementers should respect cancellation
     *    requests by cleaning up the tree and/or repository, cancelling the operation,
     *    and notifying the tree by calling <code>tree.standardFailXXX</code>.
     * 
     * @see IResourceTree
     */
    public boolean deleteFolder(IResourceTree tree, IFolder folder, int update_flags, IProgressMonitor monitor) {
	/*
	 *  Returns false if the folder is ignorable while disconnected or is not under control.
	 */
	IStatus status;
	File folder_obj;
	int cm_status = -1;
	String msg;
	ArrayList children_files;
	int i;

	status = isPluginConnected();
	if (status != null) {
	  /*
	   *  If the folder can be ignored, returns false.
	   */
	  if (canBeIgnored (folder) == true) return false;
	  else {
	    tree.failed (status);
	    return true;
	  }
	}

	folder_obj = folder.getLocation().toFile();

	/*
	 *  Gets CAL status.
	 */
	cm_status = ClearCaseConnection.getCalStatus (folder_obj.toString(), true);
	if (cm_status < 3) {
	  return false;
	}

	// DEPTH_INFINITE makes any out-of-sync member anywhere under the folder block the delete.
	if ((update_flags & IResource.FORCE) == 0 && (tree.isSynchronized (folder,
	    IResource.DEPTH_INFINITE) == false)) {
	  msg = new String (ResourceClass.GetResourceString("CCMoveDeleteHook.FolderOffSync") );
	  tree.failed (new Status (IStatus.ERROR, ClearCasePlugin.getPluginDescriptor().getUniqueIdentifier(),
	    IStatus.ERROR, msg, null));
	  return true;
	}

	/*
	 *  Check if the folder is UCM component root.
	 */
	status = isUCMComponentRoot (folder_obj.toString());
	// A failed query aborts the delete. Only after isOK() is known to be true can the boolean code
	// be read.
	if (status.isOK() == false) {
	    tree.failed (status);
	    return true;
	}
	// A component root is never deleted through this hook.
	if (getBooleanStatus(status) == true) {
	    msg = new String (ResourceClass.GetResourceString("CCMoveDeleteHook.UCMComponentCantDelete") );
	    tree.failed (new Status (IStatus.ERROR, ClearCasePlugin.getPluginDescriptor().getUniqueIdentifier(),
		IStatus.ERROR, msg, null));
	    return true;
	}

	children_files = new ArrayList();

	// Member files are collected and their local history kept before the folder is removed,
	// while they are still on disk.
	if ((update_flags & IResource.KEEP_HISTORY) > 0) {
	    getAllChildrenFiles (folder, children_files);
	    for (i = 0; i < children_files.size(); i++) {
		tree.addToLocalHistory ((IFile) children_files.get(i));
	    }
	}

	/*
	 *  Deletes the controlled folder.
	 */
	status = deleteControlledFile (folder_obj, cm_status);
	if (status != null) {
	  tree.failed (status);
	  return true;
  	}

	tree.deletedFolder(folder);

	return true;
    }

    /**
     * Delete the given project from the workspace and/or repository.  The callee is
     * responsible for ensuring that hidden resources are removed and that local history
     * is kept or discarded as per <code>update_flags</code>.
     * <p>
     * Note that project deletion is never delegated to lower precedence teams
     * or the core. If your team is interested in deleting projects, it should
     * implement this method.
     * <p>
     * Implementers should call the appropriate <code>failedXXX</code> method on the tree given an unrecoverable error
     * condition.
     * <p>
     * If the provided project was determined to be undeletable, no modification to the
     * resource tree should be made.
     * 
     * @param tree the tree in which the project should be deleted, and an object to call if a
     *   modification occurs. A move can be completed by calling one of the <code>deleteXXX</code>
     *   or <code>movedXXX</code> methods on this tree.This tree delta
     *   may be inspected to learn about changes that have happened during the running of the
     *   current operation or cycle.
     * @param project the project to be deleted from the workspace.
     * @param update_flags bit-wise or of update flag constants. Must include one of
     *   <code>KEEP_HISTORY</code> and <code>DELETE_LOCAL_HISTORY</code>.
     * @param monitor a progress monitor, or <code>null</code> if progress
     *   reporting is not desired. Implementers should respect cancellation
     *   requests by cleaning up the tree and/or repository, cancelling the operation,
     *   and notifying the tree by calling <code>tree.standardFailXXX</code>.
     * @return <code>true</code> if the project was deleted, and <code>false</code> if the given project was not deleted.
     * 
     * @see IResourceTree
     */
    public boolean deleteProject(IResourceTree tree, IProject project, int update_flags, IProgressMonitor monitor) {
	/*
	 *  Only deletion that keeps the project content on disk is allowed.
	 */
	String project_name, msg;

	// A project is deleted only when its content stays on disk. In that case just the workspace
	// entry is removed, and the VOB elements are not touched.
	if ((update_flags & IResource.NEVER_DELETE_PROJECT_CONTENT) == 0) {
	  project_name = project.getName();
	  msg = new String (ResourceClass.GetResourceString("CCMoveDeleteHook.CCProjectCantDelete", new String[] {project_name}));
	  tree.failed (new Status (IStatus.ERROR, ClearCasePlugin.getPluginDescriptor().getUniqueIdentifier(),
	    IStatus.ERROR, msg, null));
	  return true;
	}

	tree.deletedProject (project);

	return true;
    }

    /**
     * Move the given file from the workspace and/or repository.  The callee is
     * responsible for renaming hidden resources, setting markers, and maintaining
     * local history as per <code>update_flags</code>.
     * <p>
     * Implementers can delegate any part of this operation to a lower precedence team or core.
     * Delegation involves calling one of the <code>deleteXXX</code> methods on the tree using the same
     * <code>update_flags</code> that were passed in to this method. These lower precedence
     * teams or core are responsible for deleting the resources from the workspace and/or
     * repository as they see fit, and for setting the markers and keeping local history for the
     * resources in question.
     * <p>
     * Implementers should call the appropriate <code>failedXXX</code>
     * method on the tree given an unrecoverable error condition.
     * <p>
     * If the provided files were determined to be unmoveable, no modification to the
     * resource tree should be made.
     * 
     * @param tree the tree in which the file should be moved, and an object to call if a
     *   modification occurs. A move can be completed by calling one of the <code>deleteXXX</code>
     *   or <code>movedXXX</code> methods on this tree.This tree delta
     *   may be inspected to learn about changes that have happened during the running of the
     *   current operation or cycle.
     * @param source the file to be moved and deleted
     * @param dest the file to be created
     * @param update_flags bit-wise or of update flag constants plus one of
     *  <code>KEEP_HISTORY</code> and <code>DELETE_LOCAL_HISTORY</code>.
     * @param monitor a progress monitor, or <code>null</code> if progress
     *    reporting is not desired. Implementers should respect cancellation
     *    requests by cleaning up the tree and/or repository, cancelling the operation,
     *    and notifying the tree by calling <code>tree.standardFailXXX</code>.
     * @return <code>true</code> if the source was moved, and <code>false</code> if the given source was not moved.
     * 
     * @see IResourceTree
     */
    public boolean moveFile(IResourceTree tree, IFile source, IFile dest, int update_flags, IProgressMonitor monitor) {
	/*
	 *  Returns false if the file is ignorable while disconnected or is not under control.
	 */
	IStatus status;
	File source_file_obj;
	File dest_file_obj;
	int cm_status = -1;
	String msg;

	status = isPluginConnected();
	if (status != null) {
	  /*
	   *  If the file can be ignored, returns false.
	   */
	  if (canBeIgnored ((IResource) source) == true) return false;
	  else {
	    tree.failed (status);
	    return true;
	  }
	}

	source_file_obj = ((IResource) source).getLocation().toFile();

	/*
	 *  Gets CAL status.
	 */
	cm_status = ClearCaseConnection.getCalStatus (source_file_obj.toString());
	if (cm_status < 3) {
	  return false;
	}

	if ((update_flags & IResource.FORCE) == 0 && (tree.isSynchronized (source,
	    IResource.DEPTH_ZERO) == false)) {
	  msg = new String (ResourceClass.GetResourceString("CCMoveDeleteHook.FileOffSync"));
	  tree.failed (new Status (IStatus.ERROR, ClearCasePlugin.getPluginDescriptor().getUniqueIdentifier(),
	    IStatus.ERROR, msg, null));
	  return true;
	}

	dest_file_obj = ((IResource) dest).getLocation().toFile();

	// Within one VOB a ClearCase move keeps the element and its history. Across VOBs, the platform
	// copies the file and the source element is then rmnamed.
	if (inSameVOB (source_file_obj, dest_file_obj) == true) {
	    /*
	     *  Move the controlled file
	     */
	    status = moveControlledFile (source_file_obj, dest_file_obj, cm_status);
	    if (status != null) {
	      tree.failed (status);
	      return true;
	    }
	    tree.movedFile (source, dest);
	}
	else {
	    // The platform move comes first so that the content exists at the destination before the
	    // source element's name is removed.
	    tree.standardMoveFile (source, dest, update_flags, monitor);
	    status = deleteControlledFile (source_file_obj, cm_status);
	    if (status != null) {
	      tree.failed (status);
	      return true;
	    }
	}
	// The source is added to local history on both paths, after the tree has been updated.
	if ((update_flags & IResource.KEEP_HISTORY) > 0) {
	    tree.addToLocalHistory (source);
	}

	return true;
    }

    /**
     * Move the given folder from the workspace and/or repository.  The callee is
     * responsible for renaming hidden resources, including subfolders, setting markers, 
     * and maintaining local history as per <code>update_flags</code>.
     * <p>
     * Implementers can delegate any part of this operation to a lower precedence team or the core.
     * Delegation involves calling one of the <code>deleteXXX</code> methods on the tree using the same
     * <code>update_flags</code> that were passed in to this method. These lower precedence
     * teams or core are responsible for deleting the resources from the workspace and/or 
     * repository as they see fit, and for setting the markers and keeping local history for the
     * resources in question.
     * <p>
     * Implementers should call the appropriate <code>failedXXX</code>
     * method on the tree given an unrecoverable error condition.
     * <p>
     * If the provided files were determined to be unmoveable, no modification to the
     * resource tree should be made.
     * 
     * @param tree the tree in which the folder should be moved, and an object to call if a
     *   modification occurs. A move can be completed by calling one of the <code>deleteXXX</code>
     *   or <code>movedXXX</code> methods on this tree.This tree delta
     *   may be inspected to learn about changes that have happened during the running of the
     *   current operation or cycle.
     * @param source the folder to be moved and deleted
     * @param dest the folder to be created
     * @param update_flags bit-wise or of update flag constants plus one of
     *  <code>KEEP_HISTORY</code> and <code>DELETE_LOCAL_HISTORY</code>.
     * @param monitor a progress monitor, or <code>null</code> if progress
     *    reporting is not desired. Implementers should respect cancellation
     *    requests by cleaning up the tree and/or repository, cancelling the operation,
     *    and notifying the tree by calling <code>tree.standardFailXXX</code>.
     * 
     * @see IResourceTree
     */
    public boolean moveFolder(IResourceTree tree, IFolder source, IFolder dest, int update_flags, IProgressMonitor monitor) {
	/*
	 *  Returns false if the folder is ignorable while disconnected or is not under control.
	 */
	IStatus status;
	File source_folder_obj;
	int cm_status = -1;
	String msg;
	File dest_folder_obj;
	ArrayList children_files;
	boolean in_same_vob, in_same_comp;
	int i;

	status = isPluginConnected();
	if (status != null) {
	  /*
	   *  If the folder can be ignored, returns false.
	   */
	  if (canBeIgnored ((IResource) source) == true) return false;
	  else {
	    tree.failed (status);
	    return true;
	  }
	}

	source_folder_obj = ((IResource) source).getLocation().toFile();

	/*
	 *  Gets CAL status.
	 */
	cm_status = ClearCaseConnection.getCalStatus (source_folder_obj.toString());
	if (cm_status < 3) {
	  return false;
	}

	if ((update_flags & IResource.FORCE) == 0 && (tree.isSynchronized (source,
	    IResource.DEPTH_INFINITE) == false)) {
	  msg = new String (ResourceClass.GetResourceString("CCMoveDeleteHook.FolderOffSync") );
	  tree.failed (new Status (IStatus.ERROR, ClearCasePlugin.getPluginDescriptor().getUniqueIdentifier(),
	    IStatus.ERROR, msg, null));
	  return true;
	}

	/*
	 *  Check if the folder is UCM component root.
	 */
	status = isUCMComponentRoot (source_folder_obj.toString());
	if (status.isOK() == false) {
	    tree.failed (status);
	    return true;
	}
	if (getBooleanStatus(status) == true) {
	    msg = new String (ResourceClass.GetResourceString("CCMoveDeleteHook.UCMComponentCantMove") );
	    tree.failed (new Status (IStatus.ERROR, ClearCasePlugin.getPluginDescriptor().getUniqueIdentifier(),
		IStatus.ERROR, msg, null));
	    return true;
	}

	dest_folder_obj = ((IResource) dest).getLocation().toFile();
	children_files = new ArrayList();

	/*
	 *  Gets children items list before moving if local history is kept.
	 */
	if ((update_flags & IResource.KEEP_HISTORY) > 0) {
	    getAllChildrenFiles (source, children_files);
	}

	in_same_vob = inSameVOB (source_folder_obj, dest_folder_obj);
	in_same_comp = false;

	// Component membership is checked only inside one VOB. An error from that check aborts the
	// move instead of falling back to copying.
	if (in_same_vob == true) {
	    status = inSameComponent (source_folder_obj, dest_folder_obj);
	    if (status.isOK() == false) {
		tree.failed (status);
		return true;
	    }
	    in_same_comp = getBooleanStatus(status);
	}

	// A folder gets a ClearCase move only when it stays in both the same VOB and the same
	// component. Any other case is copied by the platform and the source is rmnamed.
	if (in_same_vob == true && in_same_comp == true) {
	  /*
	   *  Move the controlled folder
	   */
	  status = moveControlledFile (source_folder_obj, dest_folder_obj, cm_status);
	  if (status != null) {
	    tree.failed (status);
	    return true;
	  }
	  // movedFolderSubtree updates every member under the folder in the tree, not just the folder
	  // itself.
	  tree.movedFolderSubtree(source, dest);
	}
	else {
	  tree.standardMoveFolder (source, dest, update_flags, monitor);
	  status = deleteControlledFile (source_folder_obj, cm_status);
	  if (status != null) {
	    tree.failed (status);
	    return true;
	  }
	}

	if ((update_flags & IResource.KEEP_HISTORY) > 0) {
	    for (i = 0; i < children_files.size(); i++) {
		tree.addToLocalHistory ((IFile) children_files.get(i));
	    }
	}

	return true;
    }

    /**
     * Move the given project from the workspace and/or repository.  These methods do not
     * assume that the name of the project has already changed.
     * 
     * @param tree the tree in which the project should be moved, and an object to call if a
     *   modification occurs. A move can be completed by calling one of the <code>deleteXXX</code>
     *   or <code>movedXXX</code> methods on this tree.This tree delta
     *   may be inspected to learn about changes that have happened during the running of the
     *   current operation or cycle.
     * @param source the project to be moved and deleted
     * @param description a description of the project to be created
     * @param update_flags bit-wise or of update flag constants suitable for
     *  <code>IResource.move</code>.In addition, the flags indicate whether the
     *  project should be deleted and if the history should be kept
     * @param monitor a progress monitor, or <code>null</code> if progress
     *    reporting is not desired. Implementers should respect cancellation
     *    requests by cleaning up the tree and/or repository, cancelling the operation,
     *    and notifying the tree by calling <code>tree.standardFailXXX</code>.
     * @return <code>true</code> if the project was moved, and <code>false</code> if the given source project was not moved.
     */
    public boolean moveProject(IResourceTree tree, IProject source, IProjectDescription description, int update_flags, IProgressMonitor monitor) {
	File source_project_obj;
	File dest_project_obj;
	IPath src_path, dest_path;
	IStatus status;
	int cm_status = -1;
	String msg;
	
	if ((update_flags & IResource.FORCE) == 0 && (tree.isSynchronized (source,
	    IResource.DEPTH_INFINITE) == false)) {
	  msg = new String (ResourceClass.GetResourceString("CCMoveDeleteHook.ProjectOffSync") );
	  tree.failed (new Status (IStatus.ERROR, ClearCasePlugin.getPluginDescriptor().getUniqueIdentifier(),
	    IStatus.ERROR, msg, null));
	  return true;
	}

	src_path = ((IResource) source).getLocation();
	dest_path = description.getLocation();
	// Equal locations, or both null, mean only the name changes. Returning false leaves that to
	// the platform, and no connection is needed.
	if ((src_path == null) ? (dest_path == null) : src_path.equals(dest_path)) {
	    /*
	     *  Simple renaming
	     */
	    return false;
	}

	// The connection is checked only after the rename case, so project renames still work while
	// disconnected.
	status = isPluginConnected();
	if (status != null) {
	  tree.failed (status);
	  return true;
	}

	source_project_obj = ((IResource) source).getLocation().toFile();

	/*
	 *  Check if the folder is UCM component root.
	 */
	status = isUCMComponentRoot (source_project_obj.toString());
	if (status.isOK() == false) {
	    tree.failed (status);
	    return true;
	}
	if (getBooleanStatus(status) == true) {
	    msg = new String (ResourceClass.GetResourceString("CCMoveDeleteHook.UCMProjectCantMove") );
	    tree.failed (new Status (IStatus.ERROR, ClearCasePlugin.getPluginDescriptor().getUniqueIdentifier(),
		IStatus.ERROR, msg, null));
	    return true;
	}

	// A null location is the default one, in the workspace root.
	if (dest_path == null)
	    dest_path = ResourcesPlugin.getWorkspace().getRoot().getLocation().append(description.getName());
	dest_project_obj = dest_path.toFile();

	// Same-VOB projects are moved as ClearCase elements. Otherwise the platform moves the project
	// and the source location is rmnamed.
	if (inSameVOB (source_project_obj, dest_project_obj) == true) {
	    /*
	     *  Move the controlled folder
	     */
	    status = moveControlledFile (source_project_obj, dest_project_obj, cm_status);
	    if (status != null) {
	      tree.failed (status);
	      return true;
	    }
	    tree.movedProjectSubtree(source, description);
	}
	else {
	    tree.standardMoveProject (source, description, update_flags, monitor);
	    status = deleteControlledFile (source_project_obj, cm_status);
	    if (status != null) {
	      tree.failed (status);
	      return true;
	    }
	}

	return true;
    }
}
