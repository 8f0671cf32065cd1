package com.bravoria.resourcemanagement.cmutil;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.resourcemanagement.cmframework.ClearCaseCalReturnStatus;
import com.bravoria.resourcemanagement.cmframework.ClearCaseConnection;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;

import java.io.File;
import java.util.Vector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CMSilentCommandLogic
{	
	/**
	 * Files are taken from the resources. A null result from the array overload means every file
	 * was handled and becomes an OK status with an empty message.
	 */
	public static IStatus CMSilentlyAddToSource( Vector resV, boolean keepCheckedOut )
	{
		// Convert them to arrays.
		Vector fileV = CMTypeConverter.getFilesFromResources( resV );
		
		File[] dst_files = (File[]) fileV.toArray( new File[ fileV.size() ] );

		IStatus cmd_status = CMSilentlyAddToSource( dst_files, keepCheckedOut );
		if( cmd_status == null )
		{
			return new Status( IStatus.OK, ClearCasePlugin.getPluginBundle().getSymbolicName(), 0, "", null );
		}
		
		return cmd_status;
	}
	
	//
	// This method will add files that are not yet under source control, or new
	// directories, to source control without prompting.
	// It will check to see if the parent is checked out and if not
	// it will check it out, add to source control and check in afterwards.
	
	public static IStatus
		CMSilentlyAddToSource(File[] dst_files, boolean keepCheckedOut)
	{
		
		//
		// loop through each of the files and add them to source control
		//
		for (int i = 0; i < dst_files.length; i++)
		{
			// Files are handled in order, and the first failure returns at once. Files already
			// added stay added.
			File tmp_dir = dst_files[i];		
			// The status codes 2 and 4 below are compared as getCalStatus returns them.
			int cmStatus = ClearCaseConnection.getCalStatus (tmp_dir.getPath());
									
			// Add the element if it is not under source control, or create it
			// as a directory if it does not exist but its parent does
			if( cmStatus == 2 || ( !tmp_dir.exists() && tmp_dir.getParentFile().exists() ) )
			{
				ClearCaseCalReturnStatus cmd_status;
		
				//
				// If we are here, we need to perform the following
				//		- Check out the dir Parent Dir if its not checked out
				//		- Add the current Folder to SC
				//		- Check in the Parent Folder if we did originally check it out
				//
				String dst_parent_str = tmp_dir.getParent();
				// Set only when this loop checked the parent out. A parent in any other state is
				// left as it is.
				boolean check_in_parent = false;
				
				// Check out the parent if it is checked in, and remember that
				// we did so we can check it back in
				int dst_parent_cm_status = ClearCaseConnection.getCalStatus (dst_parent_str);
				if (dst_parent_cm_status == 4 )
				{
					// A checkout failure returns before anything has changed, so there is nothing
					// to undo.
					cmd_status = ClearCaseConnection.calCheckOut (dst_parent_str, true, false);
					if (cmd_status.getStatus () != 0)
					{
						String msg = new String (ResourceClass.GetResourceString("CCMoveDeleteHook.CoFail", new String[]{dst_parent_str}));
						msg = msg + cmd_status.getMessage ();

						// We failed
						return new Status (IStatus.ERROR, ClearCasePlugin.getPluginBundle().getSymbolicName(), cmd_status.getStatus(), msg, null);
					}
					
					// Set the flag that says we are going to have to check 
					// in the parent when we are finished
					check_in_parent = true;
					
				}
				
				//
				// Create the folder under source control if it does not exist,
				// otherwise add the existing element (needs a recent enough ClearCase)
				//
				if (!tmp_dir.exists())
				{
					cmd_status = ClearCaseConnection.calMkDir (tmp_dir.getPath(), false, false);
				}
				else
				{
					// Adding an existing element requires ccMckOrLater. Otherwise an error is
					// returned.
					if (ClearCaseConnection.ccMckOrLater ())
						cmd_status = ClearCaseConnection.calAdd(tmp_dir.getPath(), false, false);
					else
					{
						String msg = ResourceClass.GetResourceString ("CCMoveDeleteHook.MoveFailed");
						return new Status (IStatus.ERROR, ClearCasePlugin.getPluginBundle().getSymbolicName(), IStatus.ERROR, msg, null);				
					}
				}
				
				if (cmd_status.getStatus () != 0)
				{
					// The parent checkout is undone only if it was ours. An undo failure is
					// logged, and the add error is still returned.
					if (check_in_parent)
					{
						// Undo the checkout of the parent since the add failed
						ClearCaseCalReturnStatus unco_status = ClearCaseConnection.calUndoCheckOut ( tmp_dir.getParentFile().toString(), false);
						if (unco_status.getStatus () != 0)
						{
							String elem_name = new String (tmp_dir.getParentFile().toString());
							String msg = new String (ResourceClass.GetResourceString ("UncoFail", new String[]{elem_name}));
							msg = msg + unco_status.getMessage ();
							ClearCasePlugin.logError (msg ,null);
						}
					}
		
					String msg = new String (ResourceClass.GetResourceString("CCMoveDeleteHook.AddFail", new String[]{tmp_dir.getPath()}));
					msg = msg + cmd_status.getMessage ();

					// We failed
					return new Status (IStatus.ERROR, ClearCasePlugin.getPluginBundle().getSymbolicName(), cmd_status.getStatus(), msg, null);
				}
	
				//
				// We are almost done, We need to check the parent in
				// if we were the ones that put it checked out,
				// Keepcheckedout = true say dont check in the parent even if we checked it out
				
				if (check_in_parent && !keepCheckedOut)
				{
					// When keepCheckedOut is true the parent stays checked out. A check-in failure
					// is only logged and the loop continues.
					ClearCaseCalReturnStatus cmd_status1 = ClearCaseConnection.ccCheckIn (dst_parent_str, false);
					if(cmd_status1.getStatus () != 0)
					{
						String msg = new String (ResourceClass.GetResourceString("CCMoveDeleteHook.AutoCheckinFail", new String[]{dst_parent_str}));
						msg = msg + cmd_status1.getMessage ();
						ClearCasePlugin.logError (msg ,null);
					}		
				}
			}
		}
		
		// Null means every file was handled, and callers of this overload must treat it as
		// success.
		return null;
	}	
}
