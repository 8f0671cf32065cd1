package com.bravoria.resourcemanagement.cmutil;

import com.bravoria.clearcase.ClearCasePlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

import org.apache.xerces.parsers.AbstractSAXParser;
import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/*
 * This class parses the ClearCase Update View Output Log and returns the list
 * of all files updated in the latest update view activity.
 * <p>
 * The update view log is read from a specified INPUTSTREAM; it is up to the
 * calling object to read the log file into the INPUTSTREAM.
 * This class can also read a Merge Manager Change Log file line by line and
 * collect the paths of the files it lists.
 * It also provides helpers for locating the snapshot view root and the
 * temporary directory in which the log file is kept.
 */
public class UpdateViewFileReader {

	
	private String logFileName = null;

	// flag indicating os is windows or not
	private static boolean IsWindows =  System.getProperty("os.name").toLowerCase().startsWith("win");

	/**
	 * Constructor for UpdateViewFileReader. Requires the base name
	 * of the update log file.
	 * @param logFileName - String representing name of update log file name
	 */
	public UpdateViewFileReader(String logFileName) {
		this.logFileName = logFileName;
	}

	/**
	 * returns Vector of file path names which got updated.
	 * @param stream InputStream of Update View Log File
	 * @return vector of updated file Paths ( from update view log )
	 * @throws <code> java.io.IOException </code>    Problem seen in reading 
	 * @throws <code> org.xml.sax.SAXException</code>    Problem seen in parsing 
	 */
	public Vector readUpdateViewLog(InputStream stream) throws IOException, SAXException 
	{
		Vector v  =  new Vector();
		Reader  r  = null;

		// Uses the platform default charset. The stream is not closed here, so the caller keeps
		// ownership of it.
		r  =  (Reader)new BufferedReader(new InputStreamReader(stream));
		SAXParser parser  = new SAXParser();
		// The handler adds paths to v while parse runs; v is complete once parse returns.
		parser.setContentHandler(new UpdateViewContentHandler(v));
		parser.parse(new InputSource(r));
		return v;
	}


	/**
	   This method is used for reading only files updated during update view activity from Merge Manager Log File
	* @param mergemgrLog Merge Manager Log File
	* @return vector of updated file Paths ( from merge manager log )
	* @throws <code> java.io.IOException </code>    Problem seen in reading 
	 */
	public Vector readMergeMgrLog(String mergemgrLog) throws IOException, SAXException
	{
		Vector v =  new Vector();
		String oneLine = null;
		CCVersionFile file = null;
		try {
			file = new CCVersionFile(mergemgrLog);
			String tagbeg = "<ccfile path=\"";
			String tagend = "\">";
			while((oneLine = file.getLine()) != null) {
				if((oneLine.indexOf(tagbeg) != -1) && (oneLine.indexOf(tagend) != -1) ) { 
					ClearCasePlugin.logTrace(("ClearCase Version/Patch 2002G or later is installed." + oneLine) , null);
					// Takes the text between the first opening tag and the last "\">" on the line,
					// so `<ccfile path="/v/a.c">` gives "/v/a.c". If "\">" comes before the tag,
					// substring throws and the catch below turns it into an IOException.
					v.addElement(oneLine.substring(oneLine.indexOf(tagbeg) + tagbeg.length(), oneLine.lastIndexOf(tagend)));
				}
			}
			file.cleanup();
		} catch(Exception e) {
			ClearCasePlugin.logError("Error occured while reading ClearCase Merge Manager Cheange Log File:" + e.getMessage() , e);
			if (file != null)
				file.cleanup();
			// Every failure, including one from CCVersionFile, reaches the caller as an
			// IOException carrying only the message.
			throw new IOException(e.getMessage());
		}
		return v;
	}

	/**
	 * Deletes update view log file
	 * @param fullyQualifiedLogFilePath The Fully qualified path of Update View Log File
	 * @return boolean True if the file is deleted, false if not
	 */
	public boolean deleteUpdateViewLog(String fullyQualifiedLogFilePath) {
		boolean deletedUVL = false;
		File file = new File(fullyQualifiedLogFilePath);
		// A missing or unreadable file returns false without any attempt to delete it.
		if((file != null) && file.exists() && file.canRead()) {
			if(file.delete()) 
					deletedUVL = true;		}
		return deletedUVL;
	}
	
	/**
	 * Searches for meta data file ".view.dat " for UNIX or  "view.dat" for Windows in the parent 
	 * hierarchy of a given path name. If it finds
	 * it then it returns the path of the log file in that snapshot view
	 * root directory. Otherwise null is returned
	 * @param fileNamePath String path of file (or directory) to be tested for snapshot view
	 * @return The log file path in the snapshot view root, or null if none is found
	 */
	public String findSnapRootViewPath(String fileNamePath) {
		String viewRootMetaData  = (IsWindows ? "view.dat" : ".view.dat");
		String fpath = null;
		String filePathSep = "/";
		
		// Only "/" is treated as a separator, so a path with no "/" returns null at once.
		int index = fileNamePath.lastIndexOf(filePathSep);
		if(index == -1) return null;
		try {
			File file = new File(fileNamePath);
			if((file != null) && (file.isDirectory())) {
				// A directory given without a trailing "/" is searched from itself; with a
				// trailing "/", index points at that slash and the substring drops it.
				if (!fileNamePath.endsWith(filePathSep)) index = fileNamePath.length();
			}
			fpath = fileNamePath.substring(0, index);
			while(index != -1) {
				// The view root is recognised only when this metadata file exists, is read-only
				// and is hidden; a plain writable view.dat does not count.
				file = new File(fpath  + filePathSep + viewRootMetaData);
				if((file != null) && ((file.exists()) && (!file.canWrite()) && (file.isHidden()) ) ) {
					// For example, "/v/src/a.c" with "/v/view.dat" and logFileName "uvlog" gives
					// "/v/uvlog.xml".
					fpath = fpath + filePathSep + logFileName + ".xml";
					return fpath;
				}
				// On the first pass index equals fpath's length, so fpath stays unchanged until
				// index moves to the previous "/".
				fpath =  fpath.substring(0, index);
				index = fpath.lastIndexOf(filePathSep);
			}
		} catch(Exception e) {
			ClearCasePlugin.logError("File Error Occured in UpdateViewFileReader.findSnapRootViewPath: " + e.getMessage() , e);
		}
		return null;
	}

	/**
	 * Finds the User temp directory name
	 * @return The path of the log file in the temporary directory used by jvm
	 */
	public String fileutl_get_tempdir() {
		String rtn_tmpdir = ".";
		String tmpdir = System.getProperty("java.io.tmpdir", System.getProperty("file.separator"));

		// First make sure tmpdir is not null. If it is, fall back
		// to the current directory.
		if(tmpdir != null) {
			String tmp2dir = tmpdir;
			if(tmpdir.endsWith(System.getProperty("file.separator"))) {
				// A trailing "." makes File name the directory itself, e.g. "/tmp/" becomes
				// "/tmp/.".
				tmp2dir += ".";
			}

			// Now determine if the tmpdir is accessible.
			File tmpdirfile = new File(tmp2dir);
			if(tmpdirfile != null && tmpdirfile.exists() && tmpdirfile.isDirectory() && tmpdirfile.canWrite()) {

				// Store "temp directory" in the return string,
				// If it doesn't end with the file separator, append it.
				if(tmpdir.endsWith(System.getProperty("file.separator"))) {
					rtn_tmpdir = tmpdir;
				} else {
					rtn_tmpdir = tmpdir + System.getProperty("file.separator");
				}
			} else { /* If not, then use the homedir */
				// The home directory is used without checking that it is writable.
				rtn_tmpdir = System.getProperty("user.home") + System.getProperty("file.separator");
			}
		} else {
			rtn_tmpdir += System.getProperty("file.separator");
		}
		// For example, "/tmp" with logFileName "uvlog" gives "/tmp/uvlog.xml".
		rtn_tmpdir += logFileName + ".xml";

		return rtn_tmpdir;
	}

	/**
	 * Searches for meta data file ".view.dat" for UNIX or "view.dat" for Windows
	 * in the parent hierarchy of a given path name. If it finds it, then it
	 * returns the snapshot view path directory name. Otherwise null is returned
	 * @param fileNamePath String path of file (or directory) to be tested 
	 * for snapshot view
	 * @return The view path corresponding to the given filename, ending with
	 * the path separator, or null
	 */
	public String getSnapRootViewPath(String fileNamePath) {
		String viewRootMetaData  =  (IsWindows ? "view.dat" : ".view.dat");
		String fpath = null;
		String filePathSep = "/";
		
		int index = fileNamePath.lastIndexOf(filePathSep);
		if(index == -1) 
			return null;
		
		try {
			File file = new File(fileNamePath);
			if((file != null) && (file.isDirectory())) {
				if (!fileNamePath.endsWith(filePathSep)) index = fileNamePath.length();
			}
			fpath = fileNamePath.substring(0, index);

			while(index != -1) {
				file = new File(fpath + filePathSep + viewRootMetaData);
				// The same three tests as in findSnapRootViewPath, so both methods accept the same
				// view roots.
				if((file != null) && ((file.exists()) && (!file.canWrite()) && (file.isHidden()) ) ) {
					// Returns the root with a trailing "/", e.g. "/v/".
					fpath = fpath + filePathSep;
					return fpath;
				}
				fpath =  fpath.substring(0, index);
				index = fpath.lastIndexOf(filePathSep);
			}
		} catch(Exception e) {
			ClearCasePlugin.logError("File Error Occured in UpdateViewFileReader.getSnapRootViewPath: " + e.getMessage(), e);  
		}
		return null;
	}
}
