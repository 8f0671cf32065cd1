/*
 * Writes a project set file inside a ClearCase view, one trimmed line at a time, and brings it
 * under source control. The constructor checks the path, queries ClearCase status, checks out
 * either the existing file or the parent directory of a new one, and opens a UTF-8 writer; every
 * failure shows an error dialog, logs it and leaves writer null. Callers then call nextProjectLine
 * for each line and closeStream once, which closes the file and adds or checks it in. A null
 * writer turns both later calls into no-ops, and makeRelPath also clears it when it fails.
 */
package com.bravoria.resourcemanagement.cmutil;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.resourcemanagement.cmframework.ClearCaseConnection;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.StringTokenizer;

import org.eclipse.swt.widgets.Display;

public class ProjectSetFileWriter {

	String pathName = null;
	/**
	 * Set only when the target did not exist; closeStream uses it to check the parent back in.
	 */
	String parentName = null;
	/**
	 * True only after the constructor checked out the parent directory.
	 */
	boolean checkedOutParent = false;
	 File file = null;
	/**
	 * Null whenever opening or writing failed; nextProjectLine and closeStream test it first.
	 */
	BufferedWriter writer = null;
	/**
	 * Last ClearCase status read; -1 until queried.
	 */
	int cmStatus = -1;
	
	
	
	public ProjectSetFileWriter(String projectSetFileName) {
		pathName = projectSetFileName;
		parentName = null;
		checkedOutParent = false;
		writer = null;

		// Check for a valid path
				File file = new File(this.pathName);
				if (file == null) {
					String fileErrorMsg = new String(ResourceClass.GetResourceString("ProjectSetFileWriter.Unable_to_Create"))+ this.pathName;
					CMDetialDialog.detailErrorDialog(Display.getCurrent().getActiveShell(),ResourceClass.GetResourceString("ProjectSetFileWriter.File_Error"), fileErrorMsg );

					ClearCasePlugin.logError(fileErrorMsg, null);
					return;
				}
				
			
				
		// Queried for the target path first; for a missing file it is replaced below by the
		// parent's status.
		this.cmStatus = ClearCaseConnection.getCalStatus(pathName);

		// Check for an existing file
		
		// If the file does not exist, create it if its parent is in 
		// a clearcase view, checkedout and openable for writing.
		if(file.exists()){
			// An existing path must be a readable regular file, not a directory.
			if(!file.isFile() || !file.canRead()){
				String fileErrorMsg = new String(ResourceClass.GetResourceString("ProjectSetFileWriter.Directory_or_Access_Issue"))+ this.pathName;

				CMDetialDialog.detailErrorDialog(Display.getCurrent().getActiveShell(),ResourceClass.GetResourceString("ProjectSetFileWriter.File_Error"), fileErrorMsg );

				ClearCasePlugin.logError(fileErrorMsg, null);
				return;
			}
			
			
			// Check for a valid clearcase query
			if(this.cmStatus < 1) {
				String fileErrorMsg = new String(ResourceClass.GetResourceString("ProjectSetFileWriter.Must_Reside_in_a_ClearCase_View"))+ this.pathName;

				CMDetialDialog.detailErrorDialog(Display.getCurrent().getActiveShell(),ResourceClass.GetResourceString("ProjectSetFileWriter.File_Error"), fileErrorMsg );

				ClearCasePlugin.logError(fileErrorMsg, null);
				
				return;
			}
					
			// check if the query tells us that the file is checked in
			if(this.cmStatus != 4 || file.canWrite()){
				// Only a file with status exactly 4 that is not yet writable goes on to checkout;
				// for example, status 4 with a writable file, or status 5, stops here.
				String fileErrorMsg = new String(ResourceClass.GetResourceString("ProjectSetFileWriter.View_Private_or_Checked_Out_or_Hijacked"))+ this.pathName;

				CMDetialDialog.detailErrorDialog(Display.getCurrent().getActiveShell(),ResourceClass.GetResourceString("ProjectSetFileWriter.File_Error"), fileErrorMsg );

				ClearCasePlugin.logError(fileErrorMsg, null);
				
				return;
			}
			
		
			// Any nonzero return from the silent checkout aborts before the file is opened.
			if(ClearCaseConnection.performSilentCheckOut(pathName) != 0 ) {
				String fileErrorMsg = new String(ResourceClass.GetResourceString("ProjectSetFileWriter.Checkout_of_Project_Set_File_Failed"))+ this.pathName;
				CMDetialDialog.detailErrorDialog(Display.getCurrent().getActiveShell(),ResourceClass.GetResourceString("ProjectSetFileWriter.File_Error"), fileErrorMsg );

				ClearCasePlugin.logError(fileErrorMsg, null);
				
				return;
			}
		} else {
			
			// File does not exist
			this.parentName = file.getParent();
			// getParent is null for a name with no directory part, such as "plan.psf".
			if (this.parentName== null) {
				String fileErrorMsg = new String(ResourceClass.GetResourceString("ProjectSetFileWriter.Get_Parent_Directory_Access_Issue"))+ this.pathName;
				CMDetialDialog.detailErrorDialog(Display.getCurrent().getActiveShell(),ResourceClass.GetResourceString("ProjectSetFileWriter.File_Error"), fileErrorMsg );
				ClearCasePlugin.logError(fileErrorMsg, null);
				
				return;
			}
			
			// Check for a valid open parent
			File fparentName = new File(this.parentName);
			if(fparentName==null) {
				String fileErrorMsg = new String(ResourceClass.GetResourceString("ProjectSetFileWriter.Parent_Directory_Access_Issue"))+ this.pathName;

				CMDetialDialog.detailErrorDialog(Display.getCurrent().getActiveShell(),ResourceClass.GetResourceString("ProjectSetFileWriter.File_Error"), fileErrorMsg );

				ClearCasePlugin.logError(fileErrorMsg, null);
				
				return;
			}
			
			// Check for a valid ClearCase query
			this.cmStatus = ClearCaseConnection.getCalStatus(this.parentName);
			// A new file needs a parent with status at least 3. The parent is checked out only at
			// status 4, so status 3 or anything above 4 leaves checkedOutParent false.
			if (this.cmStatus < 3) {
				String fileErrorMsg = new String(ResourceClass.GetResourceString("ProjectSetFileWriter.Must_Reside_in_a_ClearCase_View"))+ this.pathName;

				CMDetialDialog.detailErrorDialog(Display.getCurrent().getActiveShell(),ResourceClass.GetResourceString("ProjectSetFileWriter.File_Error"), fileErrorMsg );

				ClearCasePlugin.logError(fileErrorMsg, null);
				
				return;
			}
			
			if (this.cmStatus == 4) {
				if(ClearCaseConnection.performSilentCheckOut(parentName) != 0) {
					String fileErrorMsg = new String(ResourceClass.GetResourceString("ProjectSetFileWriter.ClearCase_Project_Set_File_Save_Add_To_Source_Control_Failed"))+ this.pathName;
					CMDetialDialog.detailErrorDialog(Display.getCurrent().getActiveShell(),ResourceClass.GetResourceString("ProjectSetFileWriter.File_Error"), fileErrorMsg );

					ClearCasePlugin.logError(fileErrorMsg, null);
									
					return;
				}
				// Recorded so that closeStream checks the parent in after adding the file.
				this.checkedOutParent = true;
			}
		}

		// Open the file for output
		try {	
		 
			// Reached only after every check passed; FileOutputStream creates the file or
			// truncates an existing one.
			this.writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));//$NON-NLS-1$
		} 
		catch(IOException e) {
		 
			String fileErrorMsg = new String(ResourceClass.GetResourceString("ProjectSetFileWriter.Error_Creating_or_Opening_ClearCase_Project_Set_File"))+ this.pathName +" IOException="+e.getMessage();
			CMDetialDialog.detailErrorDialog(Display.getCurrent().getActiveShell(),ResourceClass.GetResourceString("ProjectSetFileWriter.File_Error"), fileErrorMsg );

			ClearCasePlugin.logError(fileErrorMsg, e);
			
			this.writer = null;
		}
		
				
		if(this.writer == null) {
			String fileErrorMsg = new String(ResourceClass.GetResourceString("ProjectSetFileWriter.Error_Creating_or_Opening_ClearCase_Project_Set_File"))+ this.pathName;

			CMDetialDialog.detailErrorDialog(Display.getCurrent().getActiveShell(),ResourceClass.GetResourceString("ProjectSetFileWriter.File_Error"), fileErrorMsg );

			ClearCasePlugin.logError(fileErrorMsg, null);
			
			this.writer = null;
		}
			return;
			
	}
	
	

	
	/**
	 * Writes the trimmed line followed by the platform line separator. On an IOException the
	 * writer is closed and cleared, so later lines are dropped and closeStream does nothing.
	 */
	public void nextProjectLine(String s)
	{
		// If the writer is null, writing may not proceed
		if(this.writer == null)
			return;

		// Write the trimmed line
		try {
			if(s != null)
			s = s.trim();
			this.writer.write(s);
			this.writer.newLine();
			
		} catch(IOException e) {
			String fileErrorMsg = new String(ResourceClass.GetResourceString("ProjectSetFileWriter.Error_Writing_Project_Set_File_Save_Line"))+ this.pathName + " IOException="+e.getMessage();
			CMDetialDialog.detailErrorDialog(Display.getCurrent().getActiveShell(),ResourceClass.GetResourceString("ProjectSetFileWriter.File_Error"), fileErrorMsg );

			ClearCasePlugin.logError(fileErrorMsg, e);
			
			
			if(this.writer != null) {
				try {
					this.writer.close();
				} catch(IOException ee) {/* We are going to exit anyway */}
				// Cleared, so closeStream neither adds nor checks in the partial file.
				this.writer = null;
				return;
			}			  
		 }
		return;
	}
	
	/**
	 * Closes the file, then reads the target's ClearCase status afresh. At status 2 it adds the
	 * file to source control and checks in any parent the constructor checked out; at status 8 it
	 * checks the file itself in. The status is read again after the add, so the add's outcome
	 * decides whether the second check-in runs.
	 */
	public void closeStream()
	{
		if(this.writer == null)
		return;
		
		// Writing is done, close the stream
		try {
			// Closing flushes the buffered lines; if that fails, no ClearCase step runs.
			this.writer.close();
		} 
		catch(IOException e) {
			String fileErrorMsg = new String(ResourceClass.GetResourceString("ProjectSetFileWriter.Error_Closing_Project_Set_File_Save"))+ this.pathName+" IOException="+e.getMessage();
			CMDetialDialog.detailErrorDialog(Display.getCurrent().getActiveShell(),ResourceClass.GetResourceString("ProjectSetFileWriter.File_Error"), fileErrorMsg );

			ClearCasePlugin.logError(fileErrorMsg, e);
			
			
			return;
		} 
		  
		if (ClearCaseConnection.getCalStatus(pathName) == 2)  {

			// Add to ClearCase Source Control
			if(ClearCaseConnection.addToSrc(pathName) != 0) {
				String fileErrorMsg = new String(ResourceClass.GetResourceString("ProjectSetFileWriter.ClearCase_Project_Set_File_Save_Add_To_Source_Control_Failed"))+ this.pathName;
				CMDetialDialog.detailErrorDialog(Display.getCurrent().getActiveShell(),ResourceClass.GetResourceString("ProjectSetFileWriter.File_Error"), fileErrorMsg );

				ClearCasePlugin.logError(fileErrorMsg, null);
												
				return;
			}
						
			// If the parent needed a check out, now that the file is complete, try to checkin
			if ((this.parentName != null) && this.checkedOutParent){
				
				// A failed parent check-in is only reported; the status-8 check still follows.
				int reply = ClearCaseConnection.ccCheckIn(parentName);
				if((reply != 0)) {
					String fileErrorMsg = new String(ResourceClass.GetResourceString("ProjectSetFileWriter.ClearCase_Project_Set_File_Save_Parent_Folder_Check_In_Failed"))+ this.pathName;
					CMDetialDialog.detailErrorDialog(Display.getCurrent().getActiveShell(),ResourceClass.GetResourceString("ProjectSetFileWriter.File_Error"), fileErrorMsg );

					ClearCasePlugin.logError(fileErrorMsg, null);
					
				}
			}
		}
			 
		if((ClearCaseConnection.getCalStatus(pathName) == 8))  {
			 
			// If the project set was checked out, now that the file is complete, try to checkin
			int reply = ClearCaseConnection.ccCheckIn(pathName);
			if((reply != 0)) {
				String fileErrorMsg = new String(ResourceClass.GetResourceString("ProjectSetFileWriter.ClearCase_Project_Set_File_Save_Check_In_Failed"))+ this.pathName;
				CMDetialDialog.detailErrorDialog(Display.getCurrent().getActiveShell(),ResourceClass.GetResourceString("ProjectSetFileWriter.File_Error"), fileErrorMsg );

				ClearCasePlugin.logError(fileErrorMsg, null);
							return;
			}
					
		}
		return;
	}
	
	

	
	/**
	 * Splits both paths on the platform file separator and counts the j leading components they
	 * share. It then emits "." for identical paths, or else "./" or one "../" per extra csFilePath
	 * component, followed by the remaining ccProjectPath components joined with "/". For example,
	 * "/a/b/c" and "/a/d/e" share one component, giving "../../d/e", while "/a" and "/a/b" give
	 * "./b".
	 */
	public String makeRelPath(String csFilePath, String ccProjectPath) {
		String result="";
		String fSep = System.getProperty("file.separator");
		
		try {
			StringTokenizer csFP = new StringTokenizer(csFilePath, fSep);
			StringTokenizer ccPP = new StringTokenizer(ccProjectPath, fSep);
			// i walks the component pairs and j counts the matches; m and n are the component
			// counts of the two paths.
			int i = 0, j = 0, m, n;
			String x = null, y = null;
			m = csFP.countTokens();
			n = ccPP.countTokens();
			
			for (i = 0; i < n && i < m;) {
					x = csFP.nextToken();
					y = ccPP.nextToken();
					if (x.equals(y)) {
						j++; i++;
					} else {
						// A mismatch in the first component means there is no common root, so null
						// is returned, as for "/a/x" against "/b/x". A later mismatch stops the
						// scan with x and y holding the differing pair.
						if (j == 0) return null; else break;
					} 
			}
			
			if (m == j && n == j) result ="."; else
			if (m == j && n > j) {
				result += "."; result += "/"; 
			}
			else if (m > j && n == j) {
				for (i = 0; i < m - j; i++) {
					result += ".."; result += "/";
				}
				} else if (m > j && n > j) {
					for (i = 0; i < m - j; i++) {
						result += ".."; result += "/";
					}
				}
			
			if (n > j) {
				// After a mismatch, y is the first unmatched project component and must be added;
				// after a full match, y equals x and is already covered by the shared prefix.
				if (!x.equals(y)) result += y;
				while (ccPP.hasMoreElements()) {
					// Output always uses "/" between components, whatever the platform separator.
					if (!result.endsWith("/")) result +="/";
					result += ccPP.nextToken();
				}
			}
					
		} catch (Exception e) {
		
			// Every exception from the tokenizing or comparison lands here and is shown in a
			// dialog and logged.
			String fileErrorMsg = new String(ResourceClass.GetResourceString("ProjectSetFileWriter.ClearCase_Project_Set_File_Save_Relative_Path_Calculation_Error"))+ this.pathName;

			CMDetialDialog.detailErrorDialog(Display.getCurrent().getActiveShell(),ResourceClass.GetResourceString("ProjectSetFileWriter.File_Error"), fileErrorMsg );

			ClearCasePlugin.logError(fileErrorMsg, null);
			
			
			// Closing and clearing writer makes later nextProjectLine and closeStream calls do
			// nothing. The partial result is still returned.
			if (this.writer != null)
				try { this.writer.close(); } catch(IOException ee) { }
			this.writer = null;
		}

	return result;
	}

	
}
