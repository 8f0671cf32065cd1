/*
 * Decides whether a path lies inside a snapshot view by walking up its ancestor folders and
 * checking each for a view data file. Missing paths, exhausted ancestors and exceptions all yield
 * false.
 */
package com.bravoria.resourcemanagement.cmframework;

import com.bravoria.clearcase.ClearCasePlugin;

import java.io.File;

/**
 * Detects snapshot view roots by looking for the view.dat file in parent folders.
 */
public class CMSnapshotView {

	/**
	 * Computed once at class load; on non-Windows systems it selects the dot-prefixed file name.
	 */
	private static boolean IsWindows = System.getProperty ("os.name").toLowerCase().startsWith ("win");

	public static boolean findSnapRootViewOffline(String fname)
	{
		File file, parentFolder;
		
		try {

			file = new File(fname);
			if(file.exists())
			{
				if(file.isDirectory())
				{
				}
				else
				{
					file = file.getParentFile();
					if(!file.exists())
						return false;
				}

				// The search begins one level above the starting folder, so that folder is never
				// checked; for /a/b/c.txt it checks /a, then /.
				parentFolder = file.getParentFile();
				while((parentFolder != null) && (parentFolder.exists()))
				{
					if(checkForViewDotDat(parentFolder) == true)
					{
						return true;
					}
					else
					{						
						// Stops with false at the filesystem root or at a missing ancestor.
						if(parentFolder.getParentFile() != null)
						{
							if(parentFolder.getParentFile().exists())
							{
								parentFolder = parentFolder.getParentFile();
								continue;
							}
						}
						return false;
					}
				}
				return false;
			}
		}
		catch(Exception e) {
			ClearCasePlugin.logError("Error Occured:" + e.getMessage(), e);
		}
	
		return false;
	}

	private static boolean checkForViewDotDat(File dir)
	{
		String viewDat = null;
		String sep = null;
		
		if(dir == null)
			return false;
			
		if(dir.exists())
		{
			if(IsWindows)
				viewDat = "view.dat";
			else
				viewDat = ".view.dat";
				
			sep = System.getProperty("file.separator");
			File vFile = new File(dir.getAbsolutePath() + sep + viewDat);
			if(vFile.exists())
				return true;
			else
				return false;
		}
		else
			return false;
	}
}
