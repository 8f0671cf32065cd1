package com.bravoria.resourcemanagement.cmframework;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmservices.ICMConstants;
import com.bravoria.resourcemanagement.cmutil.CCVersionFile;
import com.bravoria.resourcemanagement.cmutil.Spawner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Wrapper around console Cli
 * This class has all the direct access
 * to ClearCase console Command Line tool
 */
public class ClearCaseConnection
{
/**
 * Snapshot view roots found by findSnapRootViewOffline. The list is static and shared by all
 * callers, and entries are only ever added.
 */
static private Vector listOfViewRootPaths = new Vector();

/**
 * Add an existing non-version-controlled object to version control <br>
 */
public static int addToSrc( String file )
{
String envp [] = null; // Environment
Vector lines = new Vector();
String opcode = "mkelem";
String cmd []={ getCCInstallDir() + "/bin/" + "cleartool",
							  opcode,"-nc","-ci","-ptime",
							  file };
// Like every cleartool call in this class, success is judged only by whether any output line was
// collected, never by the exit code.
Spawner r = new Spawner( cmd, envp, lines );
if (lines.isEmpty()) return 1;
String result = " ";
for (Enumeration e =lines.elements(); e.hasMoreElements();)
	{  
	result += ((String)e.nextElement())+"\n";
	}
return 0;

}

/**
 * Report differences between file versions <br>
 * Default compares file to predecesssor. <br>
 */
public static String calDiffPredecessor( String file )
{
String envp [] = null; // Environment
Vector lines = new Vector();
String opcode = "diff";
String comm = "-pred";
String cmd []={ getCCInstallDir() + "/bin/" + "cleartool",
							  opcode,comm,
							  file };

Spawner r = new Spawner( cmd, envp, lines );
if (lines.isEmpty()) return "";
// Joined output always starts with one space and every line ends with "\n". Callers that compare
// the text must allow for both.
String result = " ";
for (Enumeration e =lines.elements(); e.hasMoreElements();)
	{  
	result += ((String)e.nextElement())+"\n";
	}
return result;

}

/**
 * Returns activities for this normalized view tag. <br>
 */
public static String calGetActivities( String viewTag )
{
String envp [] = null; // Environment
Vector lines = new Vector();
String opcode = "lsact";
String comm = "-fmt";
// Asks for the name and the title property, separated by a comma, one per line.
String comm2 = "%n,%[title]p\n";
String comm3 = "-view";
String cmd []={ getCCInstallDir() + "/bin/" + "cleartool",
							  opcode, comm, comm2, comm3, viewTag };

Spawner r = new Spawner( cmd, envp, lines );
// No output yields the placeholder "none,none:". Otherwise each line is one activity as
// name,title, and the text has no leading space, unlike the other queries.
if (lines.isEmpty()) return "none,none:";
String result = "";
for (Enumeration e =lines.elements(); e.hasMoreElements();)
	result += ((String)e.nextElement())+"\n";
return result;
}

/**
 * Checks out a version of an element to the current view.
 * return 0 on sucess, non-zero on error
 */
public static int calCheckOut( String file , boolean exclusive, ClearCaseCalSetMessage csMess )
{
String envp [] = null; // Environment
Vector lines = new Vector();
String opcode = "co";
String opcomm =exclusive?"-reserved":"-unreserved";
String comm = "-nc";
String comm2 = "-ptime";
String cmd []={ getCCInstallDir() + "/bin/" + "cleartool",
							  opcode, opcomm, comm, comm2, file };

Spawner r = new Spawner( cmd, envp, lines );
if (lines.isEmpty()) return 1;
String result = " ";
for (Enumeration e =lines.elements(); e.hasMoreElements();)
	{  
	result += ((String)e.nextElement())+"\n";
	}
csMess.setMessage(result);
return 0;

}

/**
 * Return the stream associated with the view tag. <br>
 */
public static String calGetStream( String viewTag )
{
String envp [] = null; // Environment
Vector lines = new Vector();
String opcode = "lsstream";
String comm = "-fmt";
String comm2 = "%Xn";
String comm3 = "-view";
String cmd []={ getCCInstallDir() + "/bin/" + "cleartool",
							  opcode, comm, comm2,comm3,viewTag};

Spawner r = new Spawner( cmd, envp, lines );
if (lines.isEmpty()) return "";
String result = " ";
for (Enumeration e =lines.elements(); e.hasMoreElements();)
	{  
	result += ((String)e.nextElement())+"\n";
	}
return result;
}

/**
 * Convenient method to check out and trace the result <br>
 * the return status is available in <br>
 * ClearCaseCalReturnStatus.getStatus(); <br>
 * and the message response is returned alongside it. <br>
 * exclusive = use reserved check out if true<br>
 * returns status of execution <br>
 */
public static ClearCaseCalReturnStatus calCheckOut( String file , boolean exclusive, boolean trace )
{
// The message holds the joined output only when the check out produced output, because setMessage
// is called only then.
ClearCaseCalSetMessage csMess = new ClearCaseCalSetMessage();
int k = calCheckOut(file,exclusive,csMess) ;
if (trace)
	{
	ClearCasePlugin.logTrace("ClearCaseConnection: CheckOut CLI Return Status Text: "+csMess.msg,null );
	}
return new ClearCaseCalReturnStatus(k,csMess.msg);
}

/**
 * Returns the object ID of the given object path.
 */
public static String calGetOID( String objTypePath )
{
String envp [] = null; // Environment
Vector lines = new Vector();
String opcode = "describe";
String opcomm = "-fmt";
String comm = "%On";
String cmd []={ getCCInstallDir() + "/bin/" + "cleartool",
							  opcode,opcomm,comm,objTypePath };

Spawner r = new Spawner( cmd, envp, lines );
if (lines.isEmpty()) return "";
String result = " ";
for (Enumeration e =lines.elements(); e.hasMoreElements();)
	{  
	result += ((String)e.nextElement())+"\n";
	}
return result;
}

/**
 * Returns the family of the vob with the given object ID.
 */
public static String calGetVobFamily( String vobOID )
{
String envp [] = null; // Environment
Vector lines = new Vector();
String opcode = "lsvob";
String opcomm = "-short";
String comm = "-family";
String cmd []={ getCCInstallDir() + "/bin/" + "cleartool",
							  opcode,opcomm,comm,vobOID };

Spawner r = new Spawner( cmd, envp, lines );
if (lines.isEmpty()) return "";
String result = " ";
for (Enumeration e =lines.elements(); e.hasMoreElements();)
	{  
	result += ((String)e.nextElement())+"\n";
	}
return result;
}

/**
 * Returns VobTags of all vobs
 */
public static String calGetVobTags( )
{
String envp [] = null; // Environment
Vector lines = new Vector();
String opcode = "lsvob";
String opcomm = "-short";
String cmd []={ getCCInstallDir() + "/bin/" + "cleartool",
							  opcode,opcomm };

Spawner r = new Spawner( cmd, envp, lines );
if (lines.isEmpty()) return "";
String result = " ";
for (Enumeration e =lines.elements(); e.hasMoreElements();)
	{  
	result += ((String)e.nextElement())+"\n";
	}
return result;
}

/**
 * Returns ViewTags of all views
 */
public static String calGetViewTags( )
{
String envp [] = null; // Environment
Vector lines = new Vector();
String opcode = "lsview";
String opcomm = "-short";
String cmd []={ getCCInstallDir() + "/bin/" + "cleartool",
							  opcode,opcomm};

Spawner r = new Spawner( cmd, envp, lines );
if (lines.isEmpty()) return "";
String result = " ";
for (Enumeration e =lines.elements(); e.hasMoreElements();)
	{  
	result += ((String)e.nextElement())+"\n";
	}
return result;
}

/**
 * Describes the directory element with the given object ID <br>
 * in the vob of the given view path. <br>
 */
public static String calGetCCProjRoot( String dirElementOID, String viewPathVobTag )
{
String envp [] = null; // Environment
Vector lines = new Vector();
String opcode = "describe";
String opcomm2 = "-short";
// Builds an object selector of the form "oid:<id>@<vob tag>".
String comm = "oid:"+dirElementOID+"@"+viewPathVobTag;
String cmd []={ getCCInstallDir() + "/bin/" + "cleartool",
							  opcode,opcomm2,comm};
Spawner r = new Spawner( cmd, envp, lines );
if (lines.isEmpty()) return "";
String result = " ";
for (Enumeration e =lines.elements(); e.hasMoreElements();)
	{  
	result += ((String)e.nextElement())+"\n";
	}
return result;
}


/**
 * Runs the checkview.pl script on the given view directory. <br>
 * Returns "NONE" if the script gives no output. <br>
 */
public static String calGetViewInfo( String viewDir )
{
String path = 
ClearCasePlugin.getInstallLocation()
.toOSString();
String plScript =
path+"/checkview.pl";
String ccPerl = "Perl";
String envp [] = null; // Environment
Vector lines = new Vector();
String cmd []={ plScript, viewDir};
Spawner r = new Spawner( cmd, envp, lines );
// The script's output is returned joined, with a leading space.
if (lines.isEmpty()) return "NONE";
String result = " ";
for (Enumeration e =lines.elements(); e.hasMoreElements();)
	{  
	result += ((String)e.nextElement())+"\n";
	}
return result;
}

/**
 * checks in a version of an element<br>
 * returns 0 on success, non-zero on error
 */
public static int ccCheckIn( String file )
{
String envp [] = null; // Environment
Vector lines = new Vector();
String opcode = "ci";
String comm = "-nc";
String comm2 = "-ptime";
String comm3 = "-identical";
String cmd []={ getCCInstallDir() + "/bin/" + "cleartool",
							  opcode,comm,comm2,comm3,file };
Spawner r = new Spawner( cmd, envp, lines );
if (lines.isEmpty()) return 1;
String result = " ";
for (Enumeration e =lines.elements(); e.hasMoreElements();)
	{  
	result += ((String)e.nextElement())+"\n";
	}
ClearCasePlugin.logError("ClearCaseConnection: CheckIn Return Status Text: "+result,null );
return 0;
}

/**
 * This method uses basic return status information and traces 
 * this characteristic
 * <br> and returns tracing etc. <br>
 * returns ClearCaseReturnStatus object
 */
public static ClearCaseCalReturnStatus ccCheckIn(String name,
	boolean trace)
{
ClearCaseCalSetMessage csMess = new ClearCaseCalSetMessage();
int k = ccCheckIn(name,csMess);
if (trace)
	{
	ClearCasePlugin.logTrace("ClearCaseConnection: CheckIn CLI Return Status Text: "
	+csMess.msg,null );
	}
return new ClearCaseCalReturnStatus(k,csMess.msg);
}

/** 0 = success, 1 = error */
private static int ccCheckIn(String file,ClearCaseCalSetMessage csMess )
{
String envp [] = null; // Environment
Vector lines = new Vector();
String opcode = "ci";
String comm = "-nc";
String comm2 = "-ptime";
String comm3 = "-identical";
String cmd []={ getCCInstallDir() + "/bin/" + "cleartool",
							  opcode,comm,comm2,comm3,file };
Spawner r = new Spawner( cmd, envp, lines );
if (lines.isEmpty()) return 1;
String result = " ";
for (Enumeration e =lines.elements();
e.hasMoreElements();) result += ((String)e.nextElement())+"\n";
csMess.setMessage(result);
return 0;
}

/**
 * Walks up from the given path looking for a snapshot view root (.view.dat). <br>
 * Returns 0 if a view root was found, 1 if none was found, 2 if a writable <br>
 * and 3 if a non-hidden view data file was found, -1 if the path has no "/", <br>
 * -2 if the file does not exist, -3 if it is not a file, -4 on exceptions. <br>
 */
public static int findSnapRootViewOffline(String fname)
{
	// Cached roots are checked first, so a path under a cached root returns 0 without looking at
	// its .view.dat again.
	if(isFileInSnapshotView(fname)==true)
	{
		return(0);
	}
	int ret = 1; // read access assumed until a view root is found
	String filePathSep= "/";
	// Only "/" separates directories here, so a path written with backslashes alone returns -1.
	int sepIndex = fname.lastIndexOf(filePathSep);
	if (sepIndex == -1) 
	{
		ret = -1;
		return ret;
	}
	try
	{
		// Check for valid file and path file name
		File file = new File(fname);
		// Check for existence of input file/path
		// allow for folder path
		if (file.isDirectory() && !fname.endsWith(filePathSep))
			sepIndex = fname.length();
		else if (!file.exists())
			ret = -2;
		else if(!file.isFile())
			ret = -3;
		String fpath = fname.substring(0,sepIndex);
		// A writable .view.dat sets 2 and a visible read-only one sets 3, but the walk goes on
		// upward. Only a hidden, read-only .view.dat counts as a view root and stops the walk. The
		// -2 and -3 set above are also overwritten by any later find.
		while (sepIndex != -1)
		{
			File reverse = 
			new File(fpath+filePathSep+".view.dat");
			if (reverse.exists())
			{
				if(reverse.canWrite())
				{
					ret = 2;
				}
				else if (reverse.isHidden())
				{
					// Each root is cached once, so later calls for paths under it return 0 from
					// isFileInSnapshotView without touching the file system.
					if (!listOfViewRootPaths.contains(fpath))
					{
						listOfViewRootPaths.addElement(fpath);
					}
					ret = 0;
					return ret;
				}
				else
				{
					ret = 3;
				}
			}
			// take file path away one directory level
			fpath = fpath.substring(0,sepIndex);
			sepIndex = fpath.lastIndexOf(filePathSep);
		}
		return ret;
	} catch (Exception e)
	{
	ClearCasePlugin.logError("Error Occured:"+e.getMessage(), e);
	ret = -4;
	}
	return ret;
}

/**
 * Use dir listing to pickup checked out status.
 * Returns 2 if the file is not a ClearCase version file, <br>
 * 16 if hijacked, 4 if checked in, 8 if checked out, <br>
 * -1 if the listing gave no output and -2 if it had no entry. <br>
 */
public static int getCalStatus( String file )
{
int status = -9; // not yet determined

String envp [] = null; // Environment
Vector lines = new Vector();
String opcode = "ls";
String comm = "-dir";
String cmd []={ getCCInstallDir() + "/bin/" + "cleartool",opcode,comm,file };
Spawner r = new Spawner( cmd, envp, lines );
if (lines.isEmpty())
	{
	status = -1; // could not get status
	}
else
	{
	Enumeration e = lines.elements();
	if (e.hasMoreElements())
		{
		String extFileName = e.nextElement().toString();
		// Only the first output line is inspected, and the order of the tests matters. A name
		// without "@@" is not a version file, and "hijacked" is tested before "/CHECKEDOUT".
		if (extFileName.indexOf(ClearCaseConnection.getCCExtendedPathSeparator()) == -1)
			{
			status = 2; // not a version file
			}
		else if (extFileName.indexOf("hijacked") != -1)
			{
			status = 16; // hijacked
			}
		else if (extFileName.indexOf(
					"/CHECKEDOUT") == -1)
			{
			status = 4; // checked in
			}
		else
			{
			status = 8; // checked out
			}
		}
	else
		{
		status = -2; // file not found
		}
	}
return status;

}

/*
getCalstatus local function.
if input is local path and flag checks true for file exists then
return calstatus
*/
public static int getCalStatus(String file, boolean checkExists)
{
	if (checkExists)
	{
		try
		{
			File f = new File(file);
			// A missing file gives -1, the same value getCalStatus returns when the listing gives
			// no output.
			if(!f.exists())
				return(-1);
		}
		catch (Exception e)
		{
			return(-1);
		}
	}
	return(getCalStatus(file));
	
}

/*
This method is used to get the status of the file in reference to the Change Management tool.
*/
public static int getCalCMStatus(CMUnit unit)
{
	String s = unit.getResource().getLocation().toString();
	int newStatus = getCalStatus(s);

	
	// The result uses a different code set from getCalStatus. Checked out becomes 32, and checked
	// in becomes 64 when the unit is writable and 8 otherwise. Every other status, errors
	// included, becomes 16. An 8 here therefore does not mean checked out.
	if(newStatus == ClearCaseProjectDescription.CHECKED_OUT)
	{
		newStatus = ICMConstants.RS_CheckedOut;
	}
	else if(newStatus == ClearCaseProjectDescription.CHECKED_IN)
	{	
		if (unit.isWritable())
		{	
			newStatus = ICMConstants.RS_Hijacked;
		}	
		else
		{
			newStatus = ICMConstants.RS_Controlled;
		}	
	}
	else
	{
		newStatus = ICMConstants.RS_NotControlled;
	}
	return newStatus;
}

/**
 * Returns the ClearCase install directory, taken from the
 * ATRIAHOME property or defaulting to /usr/atria.
 */
public static String getCCInstallDir()
{
String clearcaseHome = "/usr/atria";
// This reads a Java system property, not an environment variable, so ATRIAHOME takes effect only
// when passed as a -D option.
return System.getProperty("ATRIAHOME",clearcaseHome);
}

/**
 * Return cm type of clearcase in this case
 */
public static String getCCProduct()
{
return "CC";
}

/**
 * @return "@@" extended path delimitor for CC version files
 */
public static String getCCExtendedPathSeparator()
{
return "@@";
}

/**
 * @return default version getCCVersion of ClearCase product
 * return "4.2" for the time being
 */
public static String getCCVersion()
{
return "4.2";
}

/**
 * @return the patch stamp of the rational suites
 * return "2000.00.00" if no stamp is found
 */
public static String getRCCSuitesVersionPatch()
{
String ccDefaultHome = getCCInstallDir();
String filePathSep_windows= "\\";
String filePathSep= "/";
String line = null;
String patch = "2000.00.00";
try
	{
   // Check for valid file and path file name
	CCVersionFile versionFile =
	 new CCVersionFile(ccDefaultHome+filePathSep+"install"+filePathSep+"version");
	int i = 1;
	int idx = 0;
	while ((line = versionFile.getLine())!= null)
		{
		// Each absent marker adds -1. The +6 cancels the six misses only when exactly one marker
		// is present, so idx is then that marker's position. For example, ".06." found at 14 with
		// the other six absent gives 14 - 6 + 6 = 14.
		idx =
			line.indexOf(".04.")+
			line.indexOf(".05.")+
			line.indexOf(".06.")+
			line.indexOf(".07.")+
			line.indexOf(".08.")+
			line.indexOf(".09.")+
			line.indexOf(".10.")+
			6;
		// This guard keeps both slices below in range. idx >= 9 allows idx-7, and at least 9
		// characters from idx allow idx+9. Lines that fail it are skipped, and a later matching
		// line overwrites an earlier patch.
		if (idx < 9 || line.substring(idx).length() < 9 )
			continue;
		// catch 2000.99.99  case
		patch = line.substring(idx-5,idx+6 );
		if (patch.indexOf("-")!=-1)
			{
			// When the short slice holds a dash, this widens it to 16 characters, from 7 before
			// the marker to 8 after its start.
			patch = line.substring(idx-7,idx+8+1 );
			}
		i++;
		}
	versionFile.cleanup();
	} catch (Exception e)
		{
		ClearCasePlugin.logError("Error occured while getting ClearCase patch version:"+e.getMessage(), e);
		}
// If no line matches, the default stays in place and is returned trimmed.
return patch.trim();
}

public static boolean ccPatch2002GorLater()
{
return false;
}

/**
 * Checks for the 4.2 patch or later <br>
 * searched for in file: <br>
 * %ATRIAHOME%"/install/version <br>
 */

public static boolean cc42PatchorLater()
{
String ccDefaultHome = getCCInstallDir();
// The file separator comes from the platform here, while getRCCSuitesVersionPatch always uses "/".
String filePathSep = System.getProperty("file.separator");
String line = null;
try
	{

	   // Check for valid file and path file name
		CCVersionFile versionFile =
		 new CCVersionFile(
				ccDefaultHome+filePathSep+"install"+filePathSep+"version");
		while ((line = versionFile.getLine())!= null)
			{
			// Any line naming one of these years counts as new enough. The version file is
			// released before returning true.
			if (line.indexOf("2002")!= -1  ||
					line.indexOf("2003")!= -1  ||
					line.indexOf("2004")!= -1  ||
					line.indexOf("2005")!= -1  ||
					line.indexOf("2006")!= -1)
				{
				versionFile.cleanup();
				ClearCasePlugin.logTrace(
					"ClearCase Version/Patch 2002G or later is installed.",null);
				return true;
				}
			}
		versionFile.cleanup();
	} catch (Exception e)
		{
		ClearCasePlugin.logError("Error occured while reading ClearCase 4.2 Patch or later install version:"+e.getMessage(), e);
		}
return false; // does not support extended path functions
}

// returns true if the file lies under a view root already found
private static boolean isFileInSnapshotView(String fileName)
{
	String viewRootPath = null;
	String filePathSubset = null;
	int lengthOfViewRootPath = -1;
	for (int index = 0; index<listOfViewRootPaths.size();index++)
	{
		viewRootPath = (String)listOfViewRootPaths.elementAt(index);
		lengthOfViewRootPath = viewRootPath.length();
		if(fileName.length() < lengthOfViewRootPath)
		{
			continue;
		}
		else
		{
			// A name matches when its leading characters equal a cached root, compared
			// case-sensitively, and end there or at a "/": "/v/src" is under "/v", "/v2" is not.
			filePathSubset = fileName.substring(0,lengthOfViewRootPath);
			
			if (filePathSubset.equals(viewRootPath) && (fileName.length() == lengthOfViewRootPath
				|| fileName.charAt(lengthOfViewRootPath) == '/'))
			{
				return true;
			}
		}
	}
	return false;
}

public static void main(String args[])
{
System.out.println("ClearCaseConnection Test DLL Test Program");
System.out.println("ClearCase License Check = "+calLicenseCheck());

System.out.println(getCCInstallDir().toString());
System.out.println(getCCProduct().toString());
System.out.println(getCCVersion().toString());
System.out.println(getRCCSuitesVersionPatch().toString());
System.out.println(calGetViewInfo( "C:\\views\\sample_view\\test_vob\\J1"));
String ccFileUnderTest = "C:\\views\\sample_view\\test_vob\\J1\\test6.java";
String ccFileUnderTest1 = "C:\\views\\sample_view\\test_vob\\J1\\test1.java";
String ccFileUnderTest2 = "C:\\views\\sample_view\\test_vob\\J1\\test2.java";
String ccFileUnderTest3 = "C:\\views\\sample_view\\test_vob\\J1\\test3.java";
String ccFileUnderTest4 = "C:\\TestClass.java.java";
String ccFileUnderTest5 = "C:\\temp";
String ccFileUnderTest7 = "C:\\TeMp";
System.out.println(calDiffPredecessor(ccFileUnderTest));
int k =0;
k = ClearCaseConnection.getCalStatus(ccFileUnderTest);
System.out.println("getCalStatus=  "+k+" of "+ccFileUnderTest);
k = ClearCaseConnection.getCalStatus(ccFileUnderTest1);
System.out.println("getCalStatus=  "+k+" of "+ccFileUnderTest1);
k = ClearCaseConnection.getCalStatus(ccFileUnderTest2);
System.out.println("getCalStatus=  "+k+" of "+ccFileUnderTest2);
k = ClearCaseConnection.getCalStatus(ccFileUnderTest3);
System.out.println("getCalStatus=  "+k+" of "+ccFileUnderTest3);
k = ClearCaseConnection.getCalStatus(ccFileUnderTest4);
System.out.println("getCalStatus=  "+k+" of "+ccFileUnderTest4);
k = ClearCaseConnection.getCalStatus(ccFileUnderTest5);
System.out.println("getCalStatus=  "+k+" of "+ccFileUnderTest5);
k = ClearCaseConnection.getCalStatus(ccFileUnderTest7);
System.out.println("getCalStatus=  "+k+" of "+ccFileUnderTest7);

// The status picks the action: 2 adds the file, 8 checks it in, and 4 checks it out silently.
k = ClearCaseConnection.getCalStatus(ccFileUnderTest);
int m = -99;
switch ( k )
	{
	case 2 :
		System.out.println(ccFileUnderTest+" is not under CC version control");
		m = ClearCaseConnection.addToSrc( ccFileUnderTest);
		if (m==1)
			{
			System.out.println("add Failed");
			}
		else if (m==0)
			{
			System.out.println("silent add Succeeded for "+ccFileUnderTest);
			}
		else
			{
			System.out.println("Error Status... k="+m);
			}

		break;
	case 8 :
		System.out.println(ccFileUnderTest+" is checked out");
		m = ClearCaseConnection.ccCheckIn(ccFileUnderTest);
		if (m==1)
			{
			System.out.println("Checkin Failed");
			}
		else if (m==0)
			{
			System.out.println("silent checkin Succeeded for "+ccFileUnderTest);
			}
		else
			{
			System.out.println("Error Status... k="+m);
			}
		break;
	case 4 :
		System.out.println(ccFileUnderTest+" is under CC version control");
		m = ClearCaseConnection.performSilentCheckOut( ccFileUnderTest );
		if (m==1)
			{
			System.out.println("CheckOut Failed");
			}
		else if (m==0)
			{
			System.out.println("silent Checkout Succeeded for "+ccFileUnderTest);
			}
		else
			{
			System.out.println("Error Status... k="+m);
			}
		break;
	default :
		System.out.println("Bad Status from ClearCase Operation on file "+ccFileUnderTest);
	}
}

/**
 * Runs hijack.pl with "unhijack" on the file. <br>
 * Returns 0 if the script gave no output, otherwise shows the output and returns 1.
 */
public static int setFileReadOnly(String file)
{
    String path = ClearCasePlugin.getInstallLocation().toOSString();
	String plScript = path+"/hijack.pl";
			
    String envp [] = null; // Environment

    Vector lines = new Vector();
    String cmd []={ plScript , file , "unhijack"};


	Spawner r = new Spawner( cmd, envp, lines );
	
    // Any output from the script counts as failure.
    if (lines.isEmpty()) {
        return 0;
    }

    String result = " ";

    for (Enumeration e =lines.elements(); e.hasMoreElements();) {
        result += ((String)e.nextElement())+"\n";
    }

    final String resultF = result;
    
    Shell shell = ClearCasePlugin.getActiveShell();

    // Without an active shell, the output goes only to the error log. Otherwise syncExec blocks
    // this caller until the dialog is closed.
    if (shell == null)
    {
        ClearCasePlugin.logError("SccClearCaseImplementor: "+result, null);
    }
    else
    {
        shell.getDisplay().syncExec(new Runnable() {
            public void run() {
                MessageDialog.openError(shell,  
                                ResourceClass.GetResourceString("SccClearCaseImplementor.Error"), 
                                resultF);
            }
        });
    }
    return 1;
    
}	


/**
 * Runs hijack.pl on the file. <br>
 * Returns 0 if the script gave no output, otherwise shows the output and returns 1.
 */
public static int setFileWriteable(String file)
{
	int result = 1;
    String path = ClearCasePlugin.getInstallLocation().toOSString();
	String plScript = path+"/hijack.pl";
    String envp [] = null; // Environment
    Vector lines = new Vector();
    String cmd []={ plScript , file };

	Spawner r = new Spawner( cmd, envp, lines );
    // As in setFileReadOnly, no output means 0 and any output means 1.
    if (lines.isEmpty()) return 0;

    result = 1;

    String resultS = " ";

    for (Enumeration e =lines.elements(); e.hasMoreElements();)
	{  
        resultS += ((String)e.nextElement())+"\n";
    }

    final String resultF = resultS;
    
    Shell shell = ClearCasePlugin.getActiveShell();

    if (shell == null)
    {
        ClearCasePlugin.logError("SccClearCaseImplementor: "+resultS, null);
    }
    else
    {
        shell.getDisplay().syncExec(new Runnable() {
            public void run() {
                MessageDialog.openError(shell,  
                    ResourceClass.GetResourceString("SccClearCaseImplementor.Error"), 
                    resultF);
            }
        });
    }
    return result;

}

/**
 * Verifies difference of local file to latest 
 * version of said file in version control
 */
public static boolean verifyDiff( IFile file)
{
String statString = "";
if (file != null)
	{
	statString = calDiffPredecessor( file.getLocation().toString());
	// Any output without "identical" counts as changed. This includes the empty string returned
	// when diff printed nothing.
	if (statString.indexOf("identical") == -1)
		{
		ClearCasePlugin.logTrace("ClearCaseConnection::verifyDiff:"+
			file.getLocation().toOSString()+" content has changed", null );
		return true;		
		}
	else
		{
		ClearCasePlugin.logTrace("ClearCaseConnection::verifyDiff:"+
			file.getLocation().toOSString()+" content has not changed", null );
		}
	}
	return false;
}

/**
 * Returns 1 if cleartool reports an error, 0 otherwise.
 */
public static int calLicenseCheck(){
	try
	{
		 Process proc = Runtime.getRuntime().exec("cleartool cd . ");
		 BufferedReader err = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
		 String line ;

		
		// Only the first line of the error stream is read, and any line there gives 1. Exceptions
		// are printed and give 0.
		if ((line = err.readLine()) != null) 
		{
			return 1;
			
		}
		
		proc.destroy();
	
		err.close();
	}
        catch (Exception ex)
	{
	     ex.printStackTrace();
        }		
		return 0; 


}

public static int calRmname( String name)
{
ClearCaseCalSetMessage csMess = new ClearCaseCalSetMessage();

int k = calRmname(name,csMess);
ClearCasePlugin.logTrace("ClearCaseConnection: Rmname CLI Return Status Text: "+
csMess.msg,null );
return k;
}

/** 0 = success, 1 = error */
public static ClearCaseCalReturnStatus calRmname( String name, boolean trace)
{
ClearCaseCalSetMessage csMess = new ClearCaseCalSetMessage();

int k = calRmname(name,csMess);
if (trace)
{
ClearCasePlugin.logTrace("ClearCaseConnection: Rmname CLI Return Status Text: "+
csMess.msg,null );
}
return new ClearCaseCalReturnStatus(k,csMess.msg);
}

/** 0 = success, 1 = error */
private static int calRmname( String name, ClearCaseCalSetMessage csMess )
{
String envp [] = null; // Environment
Vector lines = new Vector();
String cmd []={ getCCInstallDir() + "/bin/" + "cleartool", "rmname" , name};

Spawner r = new Spawner( cmd, envp, lines );
if (lines.isEmpty()) return 1;
String result = " ";

for (Enumeration e =lines.elements(); e.hasMoreElements();) result += ((String)e.nextElement())+"\n";

csMess.setMessage(result);
return 0;

}

public static int calMove( String from, String to)
{
ClearCaseCalSetMessage csMess = new ClearCaseCalSetMessage();

int k = calMove(from,to,csMess);
ClearCasePlugin.logTrace("ClearCaseConnection: Move CLI Return Status Text: "+
csMess.msg,null );
return k;
}

/** 0 = success, 1 = error */
public static ClearCaseCalReturnStatus calMove( String from, String to , boolean trace)
{
ClearCaseCalSetMessage csMess = new ClearCaseCalSetMessage();

int k = calMove(from,to,csMess);
if (trace)
{
ClearCasePlugin.logTrace("ClearCaseConnection: Move CLI Return Status Text: "+
csMess.msg,null );
}
return new ClearCaseCalReturnStatus(k,csMess.msg);
}

/** 0 = success, 1 = error */
private static int calMove( String from, String to, ClearCaseCalSetMessage csMess )
{
String envp [] = null; // Environment
Vector lines = new Vector();
String cmd []={ getCCInstallDir() + "/bin/" + "cleartool", "mv" , from, to };

Spawner r = new Spawner( cmd, envp, lines );
if (lines.isEmpty()) return 1;
String result = " ";

for (Enumeration e =lines.elements(); e.hasMoreElements();) result += ((String)e.nextElement())+"\n";

csMess.setMessage(result);
return 0;

}

public static int calSetActivity( String viewTag, String activityLabel )
{
// Null arguments return 1 without running cleartool.
if (viewTag == null || activityLabel == null) return 1;
String envp [] = null; // Environment
Vector lines = new Vector();
String cmd []={ getCCInstallDir() + "/bin/" + "cleartool", "setactivity","-view", viewTag, activityLabel };

Spawner r = new Spawner( cmd, envp, lines );
if (lines.isEmpty()) return 1;
return 0;

}

/**
 * convenient use of return status...
 */
public static ClearCaseCalReturnStatus calSetActivity( String viewTag, 
			String activityLabel, boolean trace )
{
ClearCaseCalSetMessage csMess = new ClearCaseCalSetMessage();

int k = calSetActivity(viewTag,activityLabel,csMess);
if (trace)
{
ClearCasePlugin.logTrace("ClearCaseConnection: SetActivity CLI Return Status Text: "+
csMess.msg,null );
}

return new ClearCaseCalReturnStatus(k,csMess.msg);
}

/** 0 = success, 1 = error */
private static int calSetActivity( String viewTag, String activityLabel, Object csMess )
{

String envp [] = null; // Environment
Vector lines = new Vector();
String cmd []={ getCCInstallDir() + "/bin/" + "cleartool", "setactivity","-view", viewTag, activityLabel };

Spawner r = new Spawner( cmd, envp, lines );
if (lines.isEmpty()) return 1;

String result = "";
for (Enumeration e =lines.elements(); e.hasMoreElements();)
	{  
	result += ((String)e.nextElement())+"\n";
	}
((ClearCaseCalSetMessage)csMess).setMessage(result);

return 0; 
}

public static int calUndoCheckOut( String name)
{
ClearCaseCalSetMessage csMess = new ClearCaseCalSetMessage();

int k = calUndoCheckOut(name,csMess);
ClearCasePlugin.logTrace("ClearCaseConnection: UndoCheckOut CLI Return Status Text: "+
csMess.msg,null );
return k;
}

/** 0 = success, 1 = error */
public static ClearCaseCalReturnStatus calUndoCheckOut( String name, boolean trace)
{
ClearCaseCalSetMessage csMess = new ClearCaseCalSetMessage();

int k = calUndoCheckOut(name,csMess);
if (trace)
{
ClearCasePlugin.logTrace("ClearCaseConnection: UndoCheckOut CLI Return Status Text: "+
csMess.msg,null );
}
return new ClearCaseCalReturnStatus(k,csMess.msg);
}

/** 0 = success, 1 = error */
private static int calUndoCheckOut( String file, ClearCaseCalSetMessage csMess )
{
String envp [] = null; // Environment
Vector lines = new Vector();
String cmd []={ getCCInstallDir() + "/bin/" + "cleartool",
	"unco","-nc","-ptime",file };

Spawner r = new Spawner( cmd, envp, lines );
if (lines.isEmpty()) return 1;
String result = " ";

for (Enumeration e =lines.elements(); e.hasMoreElements();) result += ((String)e.nextElement())+"\n";

csMess.setMessage(result);
return 0;
}

/** traces the status (0 = success, 1 = error) and returns the final message */
public static String calListRecursive( String pathName )
{
ClearCaseCalSetMessage csMess = new ClearCaseCalSetMessage();
int k ;

String envp [] = null; // Environment
Vector lines = new Vector();
String cmd []={ getCCInstallDir() + "/bin/" + "cleartool",
	"ls",
	"-recurse" , pathName};

Spawner r = new Spawner( cmd, envp, lines );
if (!lines.isEmpty())
{
String result = " ";
for (Enumeration e =lines.elements(); e.hasMoreElements();)
	{  
	result += ((String)e.nextElement())+"\n";
	}
csMess.setMessage(result);
k = 0;
}
else
{
k = 1;
}

// k reaches only the trace log; the caller gets the message alone.
ClearCasePlugin.logTrace("ClearCaseConnection: List Recursive CLI Return Status Return Value: "+ k,null );
ClearCasePlugin.logTrace("ClearCaseConnection: List Recursive CLI Return Status Text: "
+ csMess.msg,null );
return csMess.msg;
}

/** returns 0 = sucess, 1 = error and final character list */
public static ClearCaseCalReturnStatus calListRecursive( String name, boolean trace)
{
ClearCaseCalSetMessage csMess = new ClearCaseCalSetMessage();
int k ;

String envp [] = null; // Environment
Vector lines = new Vector();
String cmd []={ getCCInstallDir() + "/bin/" + "cleartool", "ls", "-recurse" , name};

Spawner r = new Spawner( cmd, envp, lines );
if (!lines.isEmpty())
{
String result = " ";

for (Enumeration e =lines.elements(); e.hasMoreElements();) result += ((String)e.nextElement())+"\n";

csMess.setMessage(result);

k = 0;
}
else
{
k = 1;
}
if (trace)
{
ClearCasePlugin.logTrace("ClearCaseConnection: List Recursive CLI Return Status Text: "+
csMess.msg,null );
}
return new ClearCaseCalReturnStatus(k,csMess.msg);
}

/** always returns 0 */
private static int calListRecursive( String file, Object csMess )
{
// Always returns 0 without running anything.
return 0;

}

public static ClearCaseCalReturnStatus calGetDbid( String name, boolean trace)
{
ClearCaseCalSetMessage csMess = new ClearCaseCalSetMessage();

int k = 0;
File resource = new File(name);
if (resource != null)
{
// Only statuses 4, 8 and 16 pass, so non-version files and failed listings skip the dump. In that
// case k stays 0 and the value is empty, so a status of 0 alone does not mean a dbid was found.
if (resource.exists() && getCalStatus(name) > 3)
{
	// Look up dbid value
	// if the name ends in ".", we are OK. Cleartool dump will accept it. 
	// else if the name ends in the file separator,
        // lets append "." and do the dump.
	// else append the file separator and "." ...
String nameOS = new String(name);
// Turns a directory "/v/src" into "/v/src/.", which calDump then sends as "/v/src/.@@".
if (resource.isDirectory() && !name.endsWith(".") )
{
      if (name.endsWith(System.getProperty("file.separator")))
	  {
          nameOS = nameOS + ".";
      }
      else if (!name.endsWith(System.getProperty("file.separator")+"."))
	  {
          nameOS = nameOS + System.getProperty("file.separator") + ".";
      }
}
k = calDump(nameOS,csMess);
if (trace)
{
ClearCasePlugin.logTrace("ClearCaseConnection: Dump DBID Return Status Text: "+
csMess.msg,null );
}
// returns dbid value
if (k == 0)
{
if (csMess.msg.toLowerCase().indexOf("dbid=") != -1 )
	{
	// The value is read from the lowercased text after the first "dbid=". It ends at the next
	// space if one comes before the first line end, otherwise at the line end. For example,
	// "dbid=57 flags\n" gives "57".
	String snip = new String(csMess.msg.toLowerCase().substring(csMess.msg.toLowerCase().indexOf("dbid=") + 5));
	String sep = new String ((snip.indexOf(" ") != -1 && snip.indexOf(" ") <= snip.indexOf("\n"))?" ":"\n");
	return new ClearCaseCalReturnStatus(k,
		(snip.indexOf(sep) == -1)? snip.trim() : snip.substring(0,snip.indexOf(sep)).trim());
	}
}
return new ClearCaseCalReturnStatus(k,"");
}
}
return new ClearCaseCalReturnStatus(k,"");
}


public static ClearCaseCalReturnStatus calGetCrde( String name, boolean trace)
{
ClearCaseCalSetMessage csMess = new ClearCaseCalSetMessage();

int k = 0;
File resource = new File(name);
if (resource != null)
{
// Same rules as calGetDbid: only statuses 4, 8 and 16 reach the dump, and otherwise k stays 0 with
// an empty value.
if (resource.exists() && getCalStatus(name) > 3)
{
	// Look up crde value
	// if the name ends in ".", we are OK. Cleartool dump will accept it. 
	// else if the name ends in the file separator,
        // lets append "." and do the dump.
	// else append the file separator and "." ...
String nameOS = new String(name);
if (resource.isDirectory() && !name.endsWith(".") )
{
      if (name.endsWith(System.getProperty("file.separator")))
	  {
          nameOS = nameOS + ".";
      }
      else if (!name.endsWith(System.getProperty("file.separator")+"."))
	  {
          nameOS = nameOS + System.getProperty("file.separator") + ".";
      }
}
k = calDump(nameOS,csMess);
if (trace)
{
ClearCasePlugin.logTrace("ClearCaseConnection: Dump CRDE Return Status Text: "+
csMess.msg,null );
}
// returns crde value
if (k == 0)
{
if (csMess.msg.toLowerCase().indexOf("crde=") != -1 )
	{
	// Parsed like the dbid value. For example, "crde=12\n" gives "12", lowercased.
	String snip = new String(csMess.msg.toLowerCase().substring(csMess.msg.toLowerCase().indexOf("crde=") + 5));
	String sep = new String ((snip.indexOf(" ") != -1 && snip.indexOf(" ") <= snip.indexOf("\n"))?" ":"\n");
	return new ClearCaseCalReturnStatus(k,
		(snip.indexOf(sep) == -1)? snip.trim() : snip.substring(0,snip.indexOf(sep)).trim());
	}
}
return new ClearCaseCalReturnStatus(k,"");
}
}
return new ClearCaseCalReturnStatus(k,"");
}

/** 0 = success, 1 = error */
private static int calDump( String name , ClearCaseCalSetMessage csMess)
{
String envp [] = null; // Environment
Vector lines = new Vector();
// The "@@" suffix passes the name to dump in extended path form.
String cmd []={ getCCInstallDir() + "/bin/" + "cleartool",
	"dump",
	name+ClearCaseConnection.getCCExtendedPathSeparator() };

Spawner r = new Spawner( cmd, envp, lines );
if (lines.isEmpty()) return 1;
String result = " ";
for (Enumeration e =lines.elements(); e.hasMoreElements();) result += ((String)e.nextElement())+"\n";

csMess.setMessage(result);
return 0;

}

/** Describes the given object and returns, lowercased,
 * the text before the extended path separator upon success.
 */
public static ClearCaseCalReturnStatus calDescribe( String crdeNumber, boolean trace )
{
ClearCaseCalSetMessage csMess = new ClearCaseCalSetMessage();
int k ;

k = calDescribe(crdeNumber,csMess);
if (trace)
{
ClearCasePlugin.logTrace("ClearCaseConnection: ComponentRootPath CLI Return Status Text: "+
csMess.msg,null );
}
// returns the path before "@@"
if (k == 0)
{
// The cut index is taken from the original text and applied to the lowercased copy. trim removes
// the leading space of the joined output.
if (csMess.msg.indexOf("@@") != -1 )
	{
	return new ClearCaseCalReturnStatus(k,
		new String(csMess.msg.toLowerCase().substring( 0, 
			csMess.msg.indexOf("@@")).trim()));
	}
}
return new ClearCaseCalReturnStatus(k,"");
}

/** 0 = success, 1 = error */
private static int calDescribe( String crdeNumber, ClearCaseCalSetMessage csMess )
{
String envp [] = null; // Environment
Vector lines = new Vector();
String cmd []={ getCCInstallDir() + "/bin/" + "cleartool",
	"describe",
	"-short",
	crdeNumber };

Spawner r = new Spawner( cmd, envp, lines );
if (lines.isEmpty()) return 1;
String result = " ";
for (Enumeration e =lines.elements(); e.hasMoreElements();) result += ((String)e.nextElement())+"\n";

csMess.setMessage(result);
return 0;

}

public static int performSilentCheckOut( String name )
{
	// Always traces, and returns only the status code.
	ClearCaseCalReturnStatus ccCalRet = 
	performSilentCheckOut(name, true);
	return ccCalRet.getStatus();
}

/** tries a reserved check out first, then an unreserved one */
public static ClearCaseCalReturnStatus performSilentCheckOut( String name, boolean trace )
{
	ClearCaseCalReturnStatus result = 
		calCheckOut(name, true, trace);
	// The unreserved attempt runs only when the reserved one produced no output. With trace on,
	// both attempts are logged.
	if (result.getStatus() != 0)
	{
		result =
		calCheckOut(name, false, trace);
	}
	   return result;
}

public static String getDynPath( String mPath ) {

		return "/view/";
}

public static String getDynamicViewsRoot()
{
	String mvfsDrive = null;
	try
	{
	String ROOT_KEY = "HKEY_LOCAL_MACHINE";
	
	String HIVE = "SYSTEM\\CurrentControlSet\\Services\\Mvfs\\Parameters";
	
	// Catching Throwable means any failure of the registry lookup leaves the drive null.
	mvfsDrive = RSRegistryLookUp.getValue(ROOT_KEY,HIVE,"drive");
	}
	catch (Throwable e)
        {
		ClearCasePlugin.logError("ClearCaseConnection Error: getting mvfsdrive from registry",null );
    	}
	
	// With a backslash separator and drive "M", this checks "M:\." and returns "M:" only if that
	// is an existing directory; otherwise it returns null.
	if(mvfsDrive != null)
	{
	        String mvfsRoot = mvfsDrive+":" + System.getProperty("file.separator") + ".";

		try
	        {
			File folder = new File(mvfsRoot);

			// Check for non-existent path
			if (folder.exists() && folder.isDirectory())
			{
   		        	mvfsDrive = mvfsDrive+":";
			}
			else
			{
				mvfsDrive = null;
			}
		}
		catch (Exception e)
        	{
                	ClearCasePlugin.logError("ClearCaseConnection Error: mvfsDrive Check Directory Exists Error",null );
	        }

	}
	return mvfsDrive;

}

public static String calGetEnvp( String envParameter, String defPath )
{
String envp [] = null; // Environment
Vector lines = new Vector();
String cmd []={ "/bin/sh", "-c", "echo $"+envParameter };
Spawner r = new Spawner( cmd, envp, lines );
if (lines.isEmpty()) return defPath;
String result = " ";
Enumeration e = lines.elements();
if (e.hasMoreElements())
{
// Only the first output line is used, and an empty line falls back to defPath.
String temp = e.nextElement().toString();

if (temp != null && !temp.equals(""))
	return temp;
else
	return defPath;
}
else 
{
	return defPath;
}
}
}
