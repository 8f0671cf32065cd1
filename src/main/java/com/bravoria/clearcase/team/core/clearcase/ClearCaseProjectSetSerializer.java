/*
 * Exports Eclipse projects into ClearCase project references for a Team project set file, and
 * imports such references back into the workspace. asReference builds one entity-escaped
 * ClearCaseProject XML reference per exportable project from its VOB OID, directory element OID,
 * VOB tag and VOB-relative path. addToWorkspace checks whether the project set file lies in a
 * snapshot view root or a dynamic view; if it does neither, it offers a view picker fed by
 * getStandardClearCaseViews and pickView. doAllImportWork then turns each reference into an
 * absolute folder, loads its .project file and hands new projects to addProjectSet to create and
 * open. The fields selectedCCView and viewStrings are shared across these calls, and the static
 * instance is set by the constructor.
 */
package com.bravoria.clearcase.team.core.clearcase;

import com.ibm.rational.clearcase.ccimport.CCImport;
import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.ClearCaseConnection;
import com.bravoria.resourcemanagement.cmframework.RSRegistryLookUp;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmutil.CCVerOneProjectPaths;
import com.bravoria.resourcemanagement.cmutil.CCVersionFile;
import com.bravoria.resourcemanagement.cmutil.CMDetialDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.core.ProjectSetCapability;
import org.eclipse.team.core.ProjectSetSerializationContext;
import org.eclipse.team.core.TeamException;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.xml.sax.SAXException;

/**
 * Provides generic ClearCase support to add Projects to the Workspace from a
 * ClearCase Team project set file or to generate a ClearCase Team project set
 * file for the selected Projects. Add from a project set launches a view picker
 * dialog in order to provide a means for resolving relative paths in case the
 * project set files recorded project reference paths cannot be used to add the
 * Projects to the workspace.
 */

public class ClearCaseProjectSetSerializer extends ProjectSetCapability
{
   /**
    * Holds the picker's choice as "*\t<view path>\t<Dynamic View|Snapshot View>". addToWorkspace
    * drops the two leading characters and the tab suffix to get the view path. It is null after a
    * cancel.
    */
   String selectedCCView = null;
   /**
    * Filled by addToWorkspace with the views offered to the picker. pickView takes a parameter of
    * the same name.
    */
   String viewStrings[] = null;

   /**
    * Last constructed serializer, or null until the constructor has run. getStandardClearCaseViews
    * reaches readCCaseSVReg through it on non-Windows systems.
    */
   private static ClearCaseProjectSetSerializer instance = null;
   /**
    * Keys resolved through ResourceClass.GetResourceString; the second one is formatted with the
    * project set file path.
    */
   private static String CCPSS_INFO = "ClearCaseProjectSetSerializer.Information";
   private static String CCPSS_CC_TEAM_PSF_MUST_RESIDE_IN_VALID_VIEW = "ClearCaseProjectSetSerializer.ClearCase_Team_Project_Set_File_Must_Reside_In_A_Valid_ClearCase_View";


/**
 * Returns singelton instance of ClearCase ProjectSetSerializer object.
 *
 * @return ClearCaseProjectSetSerializer singleton
 */

public static ClearCaseProjectSetSerializer getInstance()
{
   return instance;
}

/**
 * ClearCaseProjectSetSerializer constructor
 * <p>
 */
public ClearCaseProjectSetSerializer()
{
	super();
	// Each construction replaces the shared instance, so getInstance returns the most recent
	// object.
	instance = this;
}

/**
 * Sets the SAX driver System Property to the Crimson parser on Sun JAVA VMs
 * below specification version 1.5 when no parser is configured.
 *
 */
private void setXMLSystemProperty()
{

	String xmlProp = "org.xml.sax.driver";
	String vndProp = "java.vendor";
	String sVendor = "Sun Microsystem";
	String specVer = "java.specification.version";
	String vendor = System.getProperty(vndProp); 
	String parser = System.getProperty(xmlProp);
	String sspecv = System.getProperty(specVer);
	// A vendor string without the marker text gives -1, and the property is then left alone.
	int vendindex = vendor.indexOf(sVendor);
	// The specification version is parsed as a double, so "1.4" gives 1.4 and qualifies, while
	// "1.8" gives 1.8 and does not.
	Double sp = new Double(sspecv);
	double specvr = sp.doubleValue();
	// An explicitly configured parser is never overridden; only a missing or empty property is
	// filled in.
	if ((vendindex > -1)&&(specvr < 1.50)&&((parser == null)||(parser.length() == 0)))
	{	
		System.setProperty(xmlProp, "org.apache.crimson.parser.XMLReaderImpl");
	}

}   // setXMLSystemProperty


    /* (non-Javadoc)
     * @see org.eclipse.team.core.ProjectSetSerializer#asReference(org.eclipse.core.resources.IProject[], org.eclipse.team.core.ProjectSetSerializationContext, org.eclipse.core.runtime.IProgressMonitor)
     */
    public String[] asReference(IProject[] providerProjects, ProjectSetSerializationContext serializationContext, IProgressMonitor monitor) throws TeamException
    {
		Shell shell = null;

		// The shell may be absent, and the error dialogs below are then called with a null shell.
		Object context = serializationContext.getShell();
		if (context != null)
			 shell = (Shell) context;

		RSCMService cmService = (RSCMService) ClearCasePlugin.getCMService();
		// Export needs a ClearCase connection; without it no reference is returned and nothing is written.
		if (!cmService.isClearCaseMode())
		{
			 CMDetialDialog.detailErrorDialog
				 (shell, ResourceClass.GetResourceString (CCPSS_INFO),
				  ResourceClass.GetResourceString ("ClearCaseProjectSetSerializer.Not_Connected_to_Rational_ClearCase"), true);
			 ClearCasePlugin.logTrace (ResourceClass.GetResourceString ("ClearCaseProjectSetSerializer.Not_Connected_to_Rational_ClearCase"), null);
			 return new String [0];
		}

		// Newline-separated VOB tag list, fetched at most once per export and only when the path
		// search is needed.
		String ccltVobs = null;
		// Sized for every project, but j only advances for exported projects; the references made
		// are returned without the slots of skipped projects.
		String [] ccOpaqueProjects = new String [providerProjects.length];
		// Separator supplied by the CM service. It is appended to the directory path passed to
		// calGetOID below.
		String atat = cmService.getPathSeparator();
		// One-way switch: when a VOB family lookup yields no usable tag, family lookups stop for
		// the rest of this export. The path search is then used for that project and every later
		// one.
		boolean lsvobFamily = true;
		boolean inPathVobTag = false;                
		try
		{
			int i = 0;
			int j = 0;
			for (i=0; i<providerProjects.length; i++)
			{
				String projectPath = providerProjects[i].getLocation().toString();
				String platformPath = providerProjects[i].getLocation().toOSString();
				File projFolder = new File (projectPath);
				// A missing folder, a non-directory or a CAL status of 3 or lower skips the
				// project after a dialog. Skipped projects do not advance j, so they leave no
				// reference.
				if ((projectPath == null)||
					(projFolder == null)||
					(!projFolder.exists())||
					(!projFolder.isDirectory())||
					(ClearCaseConnection.getCalStatus(projectPath) <= 3))
				{
					CMDetialDialog.detailErrorDialog
						(shell, ResourceClass.GetResourceString (CCPSS_INFO),
						 ResourceClass.GetResourceString ("ClearCaseProjectSetSerializer.ClearCase_Project_Reference_Folder_Not_Found", new String [] {projectPath}),
						  true);
					ClearCasePlugin.logTrace (ResourceClass.GetResourceString ("ClearCaseProjectSetSerializer.ClearCase_Project_Reference_Folder_Not_Found", new String [] {projectPath}), null);
					continue;
				}
				// The "vob:" prefix asks for the VOB's OID; the trailing "/." plus separator asks
				// for the OID of the project directory element.
				String vobOID = ClearCaseConnection.calGetOID ("vob:"+projectPath).trim();
				String dirElementOID = ClearCaseConnection.calGetOID( projectPath+"/."+atat).trim(); 
				String vobTag = null;
				if (lsvobFamily == true)
				{
					vobTag = getVobTag(projectPath, vobOID);
					// The tag must be at least two characters and start with the file separator,
					// because substring(1) below strips that separator.
					if ((vobTag == null)||(vobTag.length() < 2)||(!vobTag.startsWith(System.getProperty("file.separator"))))
					{
						lsvobFamily = false;
						inPathVobTag = true;
					}
				}
				
				if (inPathVobTag == true)
				{
					/* 
					 * No usable VOB tag from the VOB family, so search the list
					 * of VOB tags for one contained in the project's platform path
					 */
					boolean inPlatformPath = false;
					if (ccltVobs == null)
						ccltVobs = ClearCaseConnection.calGetVobTags();
					// The first listed tag found at a position greater than 0 in the OS-form path
					// is taken; a tag at index 0 is not accepted.
					StringTokenizer tokenizer = new StringTokenizer (ccltVobs,"\n");
					while ((tokenizer.hasMoreTokens())&&(!inPlatformPath))
					{
						String tag = tokenizer.nextToken().trim();
						if (platformPath.indexOf(tag) > 0)
						{
							inPlatformPath = true;
							vobTag = tag;
						}
					}
					if (!inPlatformPath)
					{
						 CMDetialDialog.detailErrorDialog
							( shell, ResourceClass.GetResourceString (CCPSS_INFO),
							  ResourceClass.GetResourceString ("ClearCaseProjectSetSerializer.Internal_Error"), true);
						ClearCasePlugin.logTrace ("ClearCase Error Project Vob Tag Not Found" , null);
						// Returning null here abandons the whole export, including references
						// already built for earlier projects.
						return null;
					}
				}
								
				// On Unix a tag "/vobs/proj" gives vobPath "vobs/proj/".
				String vobPath = vobTag.substring(1) + "/";
				String vobRelativeProjectPathHint = null; 
				// With projectPath "/view/v1/vobs/proj/app" the last match of "vobs/proj/" is at
				// 9, so the hint is "./vobs/proj/app". A project at the VOB root,
				// "/view/v1/vobs/proj", has no trailing slash to match, so the hint becomes
				// "./vobs/proj".
				if (projectPath.lastIndexOf(vobPath) == -1)
				{
					vobRelativeProjectPathHint = "./"+vobTag.substring(1);
				}
				else
				{
					vobRelativeProjectPathHint = "./"+projectPath.substring(projectPath.lastIndexOf(vobPath));
				}
				
				/*
				 * CC Opaque Project Reference: escaped, newline delimited
				 * ClearCaseProject element (version "3.0") holding the
				 * family_oid, dir_elem_oid, VOB_tag and pathname elements.
				 */

				String amp = "&amp;";
				String semi = "&#59;";
				String lt = "&lt;";
				String gt = "&gt;";
				String quot = "&quot;";
				String term = "/";
				String nl = "\n";
				String eqls = "=";
				String space = " ";
				String ccp = "ClearCaseProject";
				String foid = "family_oid";
				String diroid = "dir_elem_oid";
				String vtag = "VOB_tag";
				String pname = "pathname";
				String versionAttr = "version";
				String ver = "3.0";
			 	
				// The reference ends up as text inside the project set XML and is decoded twice,
				// so each "&" is written as "&amp;amp&#59;". One XML decoding gives "&amp;" and
				// the second gives "&". Only the pathname hint is escaped this way.
				if (vobRelativeProjectPathHint.indexOf("&") > -1)
				{
					String ampersand =  amp+"amp"+semi;
					Pattern pattern = Pattern.compile("&");
					Matcher match = pattern.matcher(vobRelativeProjectPathHint);
					// Matcher.replaceAll treats only "$" and "\" as special in the replacement, so
					// "./a&b" becomes "./a&amp;amp&#59;b".
					vobRelativeProjectPathHint = match.replaceAll(ampersand);
				}

				// The markup itself is written with entities (&lt;, &gt;, &quot;) so it survives
				// as text in the enclosing file; decoded once it reads <ClearCaseProject
				// version="3.0">. doAllImportWork takes the values back as version, family_oid,
				// dir_elem_oid, VOB_tag, pathname, so keep the elements in this order.
				ccOpaqueProjects[j] = lt+ccp+space+versionAttr+eqls+quot+ver+quot+gt+nl;
				// The OIDs and the VOB tag are inserted as they stand; only the pathname value was
				// escaped above.
				ccOpaqueProjects[j] += lt+foid+gt+vobOID+lt+term+foid+gt+nl;
				ccOpaqueProjects[j] += lt+diroid+gt+dirElementOID+lt+term+diroid+gt+nl;
				ccOpaqueProjects[j] += lt+vtag+gt+vobTag+lt+term+vtag+gt+nl;
				ccOpaqueProjects[j] += lt+pname+gt+vobRelativeProjectPathHint+lt+term+pname+gt+nl; 
				ccOpaqueProjects[j] += lt+term+ccp+gt;

				// j counts only completed references, so it is also the length of the returned
				// array.
				j++;
			}
			String[] made = new String[j];
			System.arraycopy(ccOpaqueProjects, 0, made, 0, j);
			return made;
		}
		catch (Exception e)
		{
			String export_excp_msg = e.getMessage();
			 CMDetialDialog.detailErrorDialog
			  ( shell, ResourceClass.GetResourceString (CCPSS_INFO),
				ResourceClass.GetResourceString ("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Set_Export_Processing_Error", new String [] {export_excp_msg}),
				true);
			 ClearCasePlugin.logTrace (ResourceClass.GetResourceString ("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Set_Export_Processing_Error", new String [] {export_excp_msg}), null);
		}
		// Reached only after an exception. The full-length array is returned, and its slots for
		// skipped or unreached projects are null.
		return ccOpaqueProjects; 
	} // asReference

	/**
	 * Imports references from a project set file. It checks the file's view context and may ask
	 * the user for a view, then passes the resolved choices to doAllImportWork. A null return
	 * means nothing was imported.
	 */
	public IProject[] addToWorkspace(String[] referenceStrings, ProjectSetSerializationContext serializationContext, IProgressMonitor monitor) throws TeamException 
    {
		String filename = serializationContext.getFilename();
		Object context = serializationContext.getShell(); 
			
		// "Null" stands for a missing file name; doAllImportWork maps it back to null.
		String psFile = (filename != null) ? filename : "Null";
		Shell shell = null;
		if (context != null)
			shell = (Shell) context;
		String selectedView = null;
		RSCMService cmService = (RSCMService) ClearCasePlugin.getCMService();
		// Zero references means a version-one project set, whose relative paths are read from the
		// file further down.
		int refCount = referenceStrings.length;
		Vector versionOneProjectSet = new Vector();
		String viewRootPath = null;
	 	boolean fileInMyDynamicView = false;
	 	boolean psfInViewRoot = false;
		
		/*
		 * EXPLORE AND MANAGE ClearCase Snapshot and Dynamic View(s). Setup to Check Version One Project
		 * Set Importing from within a ClearCase Snapshot or Dynamic View using Version 1 Relative Project 
		 * Set Paths. Verify if the PSF could be located within our current Snapshot or Dynamic View Context.
		 */
		File file = null;
		if (filename != null)
		{  
			file = new File(filename);
			if (file != null)
				viewRootPath = file.getParent(); 		
		}
		if ((viewRootPath == null)||(filename == null)||(file == null))
		{
			 CMDetialDialog.detailErrorDialog
				 (shell,
				  ResourceClass.GetResourceString (CCPSS_INFO),
				  ResourceClass.GetResourceString ("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Set_File_Path_Not_Provided"),
				  true);
			 ClearCasePlugin.logTrace (ResourceClass.GetResourceString ("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Set_File_Path_Not_Provided"), null);
			 return null;
		}
		/*
		 * Context Determination Snapshot or Dynamic
		 */
		File vRP = new File(viewRootPath + System.getProperty("file.separator") + "view.dat");
		psfInViewRoot = fileInSnapshotView(vRP);
		// When psfInViewRoot is true this reduces to a readable-file check, as long as ClearCase
		// mode is on.
		fileInMyDynamicView = fileInDynamicView(file, psfInViewRoot);
		if ((!cmService.isClearCaseMode())&&(fileInMyDynamicView))
		{
			CMDetialDialog.detailErrorDialog
				(shell,
				 ResourceClass.GetResourceString (CCPSS_INFO),
				 ResourceClass.GetResourceString ("ClearCaseProjectSetSerializer.Not_Connected_to_Rational_ClearCase"),
				 true);
			ClearCasePlugin.logTrace (ResourceClass.GetResourceString ("ClearCaseProjectSetSerializer.Not_Connected_to_Rational_ClearCase"), null);
			return null;
		}

		// The picker branch runs only when the file is not in a dynamic view and either is not at
		// a snapshot root or there is no ClearCase connection.
		if (((!psfInViewRoot)||(!cmService.isClearCaseMode()))&&(!fileInMyDynamicView))
		{
			boolean inClearCase = cmService.isClearCaseMode(); 
			// When connected, a non-negative CAL status for the file, or no references at all,
			// ends the import with the "must reside in a valid view" message.
			if ((inClearCase)&&
				((ClearCaseConnection.getCalStatus(filename) >= 0)||
				 (refCount <= 0)))
			{
				 noClearCaseViewPopupAndTrace (shell, psFile);
				 return null;
			}
					
			/*
			 * Launch View Picker Dialog and Process Picked View
			 * Location of Connected or Non-Connected Snapshot 
			 * View Home Directory Case
			 */ 
			if (shell != null)
			{
				// When not connected this returns a single empty string, so j is 1 and the picker
				// still opens.
				String views [] = getStandardClearCaseViews();
				int j = views.length;
				if (j <= 0)
				{
					noClearCaseViewPopupAndTrace (shell, psFile);
					return null;
				}

				viewStrings = new String [j];
				for (int ii = 0; ii < j; ii++)
					viewStrings[ii] = views[ii];
				selectedCCView = pickView (shell, viewStrings, referenceStrings, serializationContext, monitor);
				/*
				 * Drop this request if the user canceled
				 */
				if (selectedCCView == null)
				{
					ClearCasePlugin.logTrace ("No ClearCase View Selected" , null);
					return null;
				}

				if (selectedCCView.indexOf("\tDynamic View") != -1)
				{
					// For "*\t/view/v1\tDynamic View" the substring from 2 up to the tab gives
					// "/view/v1", and adding the separator gives "/view/v1/".
					selectedView = selectedCCView.substring(2, selectedCCView.indexOf("\tDynamic View"))+System.getProperty("file.separator");
				}
				else
				{
					if (selectedCCView.indexOf("\tSnapshot View") != -1)
					{
						selectedView = selectedCCView.substring(2, selectedCCView.indexOf("\tSnapshot View"))+System.getProperty("file.separator");
					}
					else
					{
						noClearCaseViewPopupAndTrace (shell, psFile);
						return null;
					}
				}
			}
			else
			{
				// No shell for the view picker: continue from the project set file location
				ClearCasePlugin.logError(ResourceClass.GetResourceString ("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Set_File_Contains_No_Version_One_Project_References"), null);						
			}
		} 

		/*
		 * WE ARE WORKING WITH VERSION 1 IMPORT FILE CASE:
		 * Process ClearCase Team Version 1 Project Set File
		 * Relative Path Substitution Reference Strings 
		 */
		if (refCount <= 0)
		{
			// Only this path fills versionOneProjectSet. doAllImportWork consumes it one entry per
			// reference, because referenceStrings is empty here.
			ClearCasePlugin.logTrace("Process ClearCase Team Version 1 Project Set File Relative Paths. filename= "+filename, null);
			versionOneProjectSet = CCVerOneProjectPaths.getVerOneProjectPaths (filename);
			refCount = versionOneProjectSet.size();
		}			

		if (refCount <= 0)
		{
			 CMDetialDialog.detailErrorDialog
				 ( shell, ResourceClass.GetResourceString (CCPSS_INFO),
				   ResourceClass.GetResourceString ("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Set_File_Contains_No_Version_One_Project_References"), true);
			 ClearCasePlugin.logTrace (ResourceClass.GetResourceString ("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Set_File_Contains_No_Version_One_Project_References"), null);
			 return null;						
		}
		// selectedView is null unless the picker ran; doAllImportWork then searches from the
		// project set file path instead.
		return doAllImportWork(shell, refCount, referenceStrings, psFile, selectedView, psfInViewRoot, versionOneProjectSet);
    }

	/**
	 * Shows and traces the same message, formatted with the project set file path.
	 */
	private void noClearCaseViewPopupAndTrace (Shell shell, String psFile )
	{
		CMDetialDialog.detailErrorDialog(shell,
										 ResourceClass.GetResourceString (CCPSS_INFO),
										 ResourceClass.GetResourceString (CCPSS_CC_TEAM_PSF_MUST_RESIDE_IN_VALID_VIEW, new String [] {psFile}),
										 true);
		ClearCasePlugin.logTrace (ResourceClass.GetResourceString (CCPSS_CC_TEAM_PSF_MUST_RESIDE_IN_VALID_VIEW, new String [] {psFile}), null);
		return;
	}

    /**
     * Resolves each reference to an absolute project folder, skips folders that are missing or
     * lack a .project file, and collects projects not already in the workspace. Those projects are
     * passed to addProjectSet, and the non-null ones are returned.
     */
    private IProject[] doAllImportWork(Shell shell, int refCount, String[] referenceStrings, String psFile, String selectedView, boolean psfInViewRoot, Vector versionOneProjectSet)
    {
		/*
		 * Connect the CC Project Reference Information to the Workspace.
		 * Projects not yet in the Workspace are created and returned
		 */ 
		String atat = RSCMService.getInstance().getPathSeparator();
		// Filled densely through j, so trailing slots stay null; conflictingProjects is indexed by
		// i instead.
		IProject[] ccProjects = new IProject[refCount];    		
		IProject[] conflictingProjects = new IProject[refCount];    		
		IProjectDescription[] ccProjectDescriptions = new IProjectDescription[refCount];  
		// Advanced once per reference, and only when referenceStrings is empty.
		Iterator versionOneRelativePaths = versionOneProjectSet.iterator();
		// Same one-way switch as in asReference: once the family lookup fails, the reference's own
		// VOB tag is used for this and every later reference.
		boolean lsvobFamily = true;
		boolean inPathVobTag = false;
		String filename = null;
		if (!psFile.equals("Null"))
			filename = psFile;

		try 
		{
			int j = 0;
			for (int i = 0; i<refCount; i++)
			{
		   	 	String absoluteProjectPath = null;
				// Project Absolute Path Hint may be provided during import
				// for a view other than the one that the ProjectSet file resides in
				if (referenceStrings.length > 0)
				{
					// Could be "1.0" Project Version Instance and Possibly null or "2.0" Opaque Project Version Instance
					StringTokenizer tokenizer = new StringTokenizer (referenceStrings[i], ",");
					String ccprjOpaqueVersion = tokenizer.nextToken();
					String vobOID = null;
					String dirElementOID = null;
					String vobTag = null;
					String vobRelativeProjectPathHint = null;
					String version = null;
					if ((tokenizer.countTokens() == 4)&&(ccprjOpaqueVersion.equals("2.0")))
					{
						vobOID = tokenizer.nextToken();
						dirElementOID = tokenizer.nextToken();
						vobTag = tokenizer.nextToken();
						vobRelativeProjectPathHint = tokenizer.nextToken();
					}
					else
					{
						if (tokenizer.countTokens() != 0)
						{
							// This was ClearCase Opaque Version Reference Inconsistency Type MisMatch Fail Case 
							CMDetialDialog.detailErrorDialog
								(shell,
								 ResourceClass.GetResourceString(CCPSS_INFO),
								 ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Reference_Type_Version_MisMatch"), true);
							ClearCasePlugin.logTrace (ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Reference_Type_Version_MisMatch"), null);								
							return new IProject[0];
						}
						/*
						 * ClearCaseProject XML reference, read in order:
						 * version, family_oid, dir_elem_oid, VOB_tag, pathname
						 */
						try
						{
							ProjectReferenceReader reader = new ProjectReferenceReader();
							Vector projectReference = reader.readProjectReference(referenceStrings[i]);
							Enumeration ccProj = projectReference.elements();
							version = (String)ccProj.nextElement();
							vobOID = (String)ccProj.nextElement();
							dirElementOID = (String)ccProj.nextElement();
							vobTag = (String)ccProj.nextElement();
							vobRelativeProjectPathHint = (String)ccProj.nextElement();
						}
						catch (IOException e )
						{
							CMDetialDialog.detailErrorDialog
								(shell,
								 ResourceClass.GetResourceString (CCPSS_INFO),
								 ResourceClass.GetResourceString ("ClearCaseProjectSetSerializer.The_project_set_file_could_not_be_read", new String [] {psFile,e.getMessage()}),
								 true);
							ClearCasePlugin.logTrace (ResourceClass.GetResourceString ("ClearCaseProjectSetSerializer.The_project_set_file_could_not_be_read", new String [] {psFile,e.getMessage()}), null);								
							return new IProject[0];						
						}
						catch (SAXException e) 
						{
							CMDetialDialog.detailErrorDialog
								(shell,
								 ResourceClass.GetResourceString (CCPSS_INFO),
								 ResourceClass.GetResourceString ("ClearCaseProjectSetSerializer.The_project_set_file_has_XML_formatting_errors", new String [] {psFile,e.getMessage()}),
								 true);
							ClearCasePlugin.logTrace (ResourceClass.GetResourceString ("ClearCaseProjectSetSerializer.The_project_set_file_has_XML_formatting_errors", new String [] {psFile,e.getMessage()}), null);								
							return new IProject[0];						
						}
					}
					String vobPath = null;
					String projPathHint = null;
					String recurseViewPath = null;
					if (lsvobFamily == true)
					{
						vobPath = getVobTag(vobRelativeProjectPathHint, vobOID);
						if ((vobPath == null)||(vobPath.length() < 2)||(!vobPath.startsWith(System.getProperty("file.separator"))))
						{
							lsvobFamily = false;
							inPathVobTag = true;
						}						
					}
					if (inPathVobTag == true)
						vobPath = vobTag;
					// Both tag sources start with a separator, which is removed here. The "./"
					// prefix of the hint is dropped in the same way below.
					vobPath = vobPath.substring(1);
					projPathHint = vobRelativeProjectPathHint.substring(2);

					/*
					 * Recurse through the picked View to find the VOB Tag or
					 * VOB Tag relative Project Reference Path Hint
					 */
					String searchPath = null;
					if (selectedView == null)
						searchPath = filename;
					else
						searchPath = selectedView;
						// Only the assignment above belongs to the else; this tokenizing and
						// search run in both cases.
						StringTokenizer psfPath = new StringTokenizer(searchPath, System.getProperty("file.separator"));
						int psfTokens = psfPath.countTokens();
						String [] psfIncrPath = new String[psfTokens];
						int index = 0;
						String projIncrPath = "/";
						while (psfPath.hasMoreTokens())
							psfIncrPath[index++] = psfPath.nextToken();
						// Tries growing path prefixes. For searchPath "/view/v1/" and vobPath
						// "vobs/proj" it checks "/view/vobs/proj" and then "/view/v1/vobs/proj".
						// It stops at the first directory with CAL status above 3. With no match
						// projIncrPath ends as "/", and recurseViewPath keeps the last prefix
						// tried.
						for (int ii=0; ii<index; ii++)
						{
								for (int jj=0; jj<=ii; jj++)
									projIncrPath += psfIncrPath[jj]+System.getProperty("file.separator");
								recurseViewPath = projIncrPath;
								projIncrPath += vobPath;								
								File vobDir = new File(projIncrPath);
								if ((vobDir != null)&&
									(vobDir.exists())&&
									(vobDir.isDirectory())&&
									(ClearCaseConnection.getCalStatus(projIncrPath) > 3))
								{
									/*
									 * We found what we need
									 */
									break;
								}
								else
									projIncrPath = "/";
						}

					String tmp = "";
					if (!projIncrPath.equals("/"))
						tmp  = ClearCaseConnection.calGetCCProjRoot(dirElementOID,projIncrPath).trim();
					if (tmp.indexOf(atat) == -1)
					{
						/*
						 * Fall back to the path hint relative to the last
						 * searched view path.
						 */
						tmp = recurseViewPath+vobRelativeProjectPathHint.substring(2);
						File viewProjDir = new File(tmp);
						if ((viewProjDir != null)&&
							(viewProjDir.exists())&&
							(viewProjDir.isDirectory()))
						{
							tmp = tmp+atat;
						}
						else
						{
							tmp = tmp+atat+"/";
						}
					}
					// A separator followed directly by a slash or backslash means the folder has
					// no version in this view, so the reference is skipped.
					if ((tmp.indexOf(atat+"/") != -1)||
						(tmp.indexOf(atat+"\\") != -1))
					{
						String noFolderVersion = vobRelativeProjectPathHint.substring(2);
						CMDetialDialog.detailErrorDialog
							(shell,
							 ResourceClass.GetResourceString (CCPSS_INFO),
							 ResourceClass.GetResourceString ("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Reference_Folder_Version_Not_Found", new String [] {noFolderVersion}),
							 true);
						ClearCasePlugin.logTrace (ResourceClass.GetResourceString ("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Reference_Folder_Version_Not_Found", new String [] {noFolderVersion}), null);	  																										   
						continue;
					}
			
					String tempRootPath = tmp.substring(0,tmp.indexOf(atat));
					String vobTagPath = System.getProperty("file.separator") + vobPath;
					// The resolved root must contain the separator-prefixed tag; otherwise the
					// reference is skipped and only an error is logged.
					if (tempRootPath.indexOf(vobTagPath) == -1)
					{
						 // Add Error Log to tell ClearCase View Picker didn't work
						 ClearCasePlugin.logError("Fully Qualified vobTag not located within ClearCase Directory Object ID", null);			   
						 continue;
					}
					// kk is the first occurrence of the tag and mm the last. If the path up to the
					// first occurrence has CAL status below 4, the text after the last
					// occurrence's separator is used. For "/view/v1/vobs/proj/app" and tag
					// "/vobs/proj", kk is 8 and the result is "vobs/proj/app".
					int kk = tempRootPath.indexOf(vobTagPath);
					int mm = tempRootPath.lastIndexOf(vobTagPath);
					String first = tempRootPath.substring(0,kk+vobTagPath.length());
					if (ClearCaseConnection.getCalStatus(first) < 4)
					{
						tempRootPath = tempRootPath.substring(mm+1);
						ClearCasePlugin.logTrace ("ClearCase ViewTag and VobTag are Redundant, Project Root Directory May Not Be Found ", null);
					}
					else
					{
						tempRootPath = tempRootPath.substring(kk+1);
					}

					/*
					 * The view path is the project set file's directory when it
					 * resides in the view root, otherwise the searched view path
					 */
					String viewPath  = filename;
					if (psfInViewRoot)
					{
						// Keeps the trailing separator, so "/view/v1/p.psf" becomes "/view/v1/"
						// and joins directly with the VOB-relative root.
						viewPath = viewPath.substring(0, viewPath.lastIndexOf(System.getProperty("file.separator"))+1);
					}
					else
					{
						// recurseViewPath ends with a separator, since each prefix step appends
						// one.
						viewPath = recurseViewPath;
					}
					ClearCasePlugin.logTrace("ClearCase addProjectToWorkspace Import: View Path: "+viewPath+tempRootPath, null);
					absoluteProjectPath = viewPath+tempRootPath;
				}
				else
				{
					// filename is set here because addToWorkspace already rejected a missing file
					// name. The relative path is appended to the file's directory.
					int slash = filename.lastIndexOf(System.getProperty("file.separator"));
					IPath psfBasePathDir = new Path(filename.substring(0,slash));
					IPath projectDir = psfBasePathDir.append((String) versionOneRelativePaths.next());
					absoluteProjectPath = projectDir.toOSString();
				}
						
                ClearCasePlugin.logTrace ("ClearCase Team Project Set addProjectToWorkspace Import: absoluteProjectPath: "+absoluteProjectPath, null);                
				File appFolder = new File (absoluteProjectPath);
				// A missing folder skips only this reference; the remaining references are still
				// processed.
				if ((appFolder == null)||(!appFolder.exists())||(!appFolder.isDirectory()))
				{
					CMDetialDialog.detailErrorDialog
						(shell,
						 ResourceClass.GetResourceString(CCPSS_INFO),
						 ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Root_Folder_Path_Not_Found", new String [] {absoluteProjectPath}),
						 true);
					ClearCasePlugin.logTrace (ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Root_Folder_Path_Not_Found", new String [] {absoluteProjectPath}), null);
					continue;
				}
																				 										
				String projectMetaFilePath = absoluteProjectPath+System.getProperty("file.separator")+".project";
				File projMetaData = new File ( projectMetaFilePath );
				if ((projMetaData == null)||(!projMetaData.exists())||(!projMetaData.isFile()))
				{
					CMDetialDialog.detailErrorDialog
						(shell,
						 ResourceClass.GetResourceString (CCPSS_INFO),
						 ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Metadata_File_Not_Found", new String [] {projectMetaFilePath}),
						 true);
					ClearCasePlugin.logTrace (ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Metadata_File_Not_Found", new String [] {projectMetaFilePath}), null);
					continue;
				}

				IPath basePath = new Path (projectMetaFilePath);
				// The project name comes from the .project file, not from the folder name, and the
				// workspace handle is looked up by that name.
				IProjectDescription description = ResourcesPlugin.getWorkspace().loadProjectDescription(basePath);
				IProject ccProject = ResourcesPlugin.getWorkspace().getRoot().getProject(description.getName());
			   	if (ccProject.exists())
				{
					String projName = description.getName();
					String existingOSPath = ccProject.getRawLocation().toOSString();
					// A project already open at another location is recorded as conflicting and
					// shown in a dialog. In either case an existing project is not re-added.
					if (!existingOSPath.equals(absoluteProjectPath))
					{
						conflictingProjects[i] = ccProject;
						CMDetialDialog.detailErrorDialog
							(shell,
							 ResourceClass.GetResourceString (CCPSS_INFO),
							 ResourceClass.GetResourceString ("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Already_Exists_In_WorkSpace", new String [] {projName}),
							 true);
					}             	             
					ClearCasePlugin.logTrace (ResourceClass.GetResourceString ("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Already_Exists_In_WorkSpace", new String [] {projName}), null);
				}
				else
				{
                    ClearCasePlugin.logTrace ("ClearCase Team Project: "+description.getName(), null);
					ccProjects[j] = ccProject;
					ccProjectDescriptions[j] = description;
					j++;
				}
			}

			// The arrays keep their refCount length with trailing nulls, which addProjectSet
			// skips. The shown steps do not mark an exception thrown above as handled, so the
			// catch below reports it.
			addProjectSet(shell, ccProjects, ccProjectDescriptions);                                
		}
		catch (Exception e)
		{
			 String import_excp_msg = e.getMessage();
			 CMDetialDialog.detailErrorDialog
			  (shell,
			   ResourceClass.GetResourceString(CCPSS_INFO),
			   ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Set_Import_Processing_Error", new String[] {import_excp_msg}), true);
			 ClearCasePlugin.logTrace (ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Set_Import_Processing_Error", new String[] {import_excp_msg}), null);									
		}
		// Reached after a failure as well, so the projects collected before the exception are
		// still returned.
		List result = new ArrayList(); 
		for( int k=0; k<refCount; k++)
		{
			if (ccProjects[k] != null)
				result.add(ccProjects[k]);
		}
		return (IProject[])result.toArray( new IProject[result.size()]);
	}

	/**
	 * File.isHidden follows the platform: the hidden attribute on Windows, a leading dot in the
	 * name elsewhere.
	 */
	public boolean fileInSnapshotView(File file)	
	{
		return file.exists()&&file.isHidden();
	}

	public boolean inMyView(String filename)
	{
		boolean inView = false;
		File file = null;
		String viewRootPath = null;
		if (filename != null)
		{  
			file = new File(filename);
			if (file != null)
				viewRootPath = file.getParent(); 		
		}
		if ((viewRootPath != null)&&(filename != null)&&(file != null))
		{
			// Same view.dat test as addToWorkspace, in the project set file's directory.
			File vRP = new File(viewRootPath+System.getProperty("file.separator")+"view.dat");
			// inView is still false here, so the dynamic view test relies on the CAL status.
			inView = fileInSnapshotView(vRP) || fileInDynamicView(file, inView);
		}
		return inView;
	}

	/**
	 * Returns false without a ClearCase connection. Otherwise the file must be a readable regular
	 * file, and either atViewRoot is true or its CAL status is above 0.
	 */
	public boolean fileInDynamicView(File file, boolean atViewRoot)
	{
		RSCMService cmService = (RSCMService) ClearCasePlugin.getCMService();
		if (!cmService.isClearCaseMode())
			return false;
		String filename = file.getAbsolutePath(); 
		return ((file != null)&&
		  	    (file.exists())&&
				(file.isFile())&&
				(file.canRead())&&
				(atViewRoot || (ClearCaseConnection.getCalStatus(filename) > 0)));
	}

	/**
	 * Lists dynamic views found under the MVFS root and snapshot views from the registry or
	 * ~/.ccase_svreg. Each entry is "*\t<path>\t<kind>", which addToWorkspace parses.
	 */
	public static String[] getStandardClearCaseViews()
	{
		Vector listOfViews = new Vector();
		RSCMService cmService = (RSCMService) ClearCasePlugin.getCMService();
		if (!cmService.isClearCaseMode())
			return new String[] {""};

		boolean isWindows = System.getProperty("os.name").toLowerCase().startsWith("win");
		String atat = cmService.getPathSeparator();
		String [] listOfNames = null;
		if (isWindows)
		{
			try 
			{
				String ROOT_KEY = "HKEY_CURRENT_USER";  
				String HIVE     = "Software\\Atria\\ClearCase\\CurrentVersion\\Workspaces";
				// Snapshot view roots are the value names under this current-user key.
				listOfNames = RSRegistryLookUp.getValueNames (ROOT_KEY, HIVE);
			}
			catch (Throwable e)
			{
				// Error: getValue Registry Look-up Error.
				ClearCasePlugin.logError ("Registry getValues Error: getting list of users ClearCase Snapshot Views ", null);
			}
		}
		else	
		{
			try
			{
				// Goes through the singleton, so a serializer must have been constructed first. An
				// IOException leaves listOfNames null.
				listOfViews = getInstance().readCCaseSVReg();
				listOfNames = new String[listOfViews.size()];
				for (int i=0; i<listOfNames.length; i++)
					listOfNames[i] = (String)listOfViews.get(i);
			}
			catch (IOException ioexc)
			{
				ClearCasePlugin.logError ("Registry getValues Error: getting list of users ClearCase Snapshot Views ", ioexc);
			}
		}
						
		// w counts dynamic view entries in a first pass to size the array; j is the fill index in
		// the second pass.
		int w = 0;
		int j = 0;
		String mvfsDrive = null;
		if (isWindows)
		{
			try 
			{  
			   	String ROOT_KEY = "HKEY_LOCAL_MACHINE";  
				String HIVE     = "SYSTEM\\CurrentControlSet\\Services\\Mvfs\\Parameters";
				mvfsDrive = RSRegistryLookUp.getValue(ROOT_KEY, HIVE, "drive");
			}
			catch (Throwable e)
			{	   		  
				// Error: getValue Registry Look-up Error.
				ClearCasePlugin.logError ("Registry getValues Error: getting list of users ClearCase Snapshot Views ", null);
			}
		}
		else	
		{
			mvfsDrive = "/view";
		}
		if (mvfsDrive != null)
		{
			// A Windows drive value "M" gives "M:\."; elsewhere the root is "/view/.".
			String mvfsRoot = mvfsDrive+":\\.";
			if (!isWindows)
				mvfsRoot = mvfsDrive+"/.";
			try
			{
				File folder = new File(mvfsRoot);
				if ((folder.exists())&&(folder.isDirectory()))
				{
					String[] dir = folder.list();
					for (int ii=0; ii<dir.length; ii++)
					{
						// Entries starting with "." or containing the service separator are not
						// counted as views.
						if ((!dir[ii].startsWith("."))&&(dir[ii].indexOf(atat) == -1))
						{
							w++;
						}
					}
				}
			}
			catch (Exception e)
			{
				ClearCasePlugin.logError ("ClearCaseProjectSetSerializer: mvfsDrive Pass Number 1 Directory Read Error", null);           
			}  
		}
		// Snapshot slots are filled only when their marker file exists, so unused slots stay null
		// and are filtered at the end.
		String views[] = new String[(listOfNames!=null?listOfNames.length:0) + w];

		// Snapshot entries are added only inside this block, so when mvfsDrive is null the result
		// has no snapshot views even if listOfNames has entries.
		if (mvfsDrive != null)
		{
			String mvfsRoot = mvfsDrive+":\\.";
			if (!isWindows)
				mvfsRoot = mvfsDrive+"/.";
			try
			{
				File folder = new File(mvfsRoot);
				if ((folder.exists())&&(folder.isDirectory()))
				{
					String[] dir = folder.list();
					for (int iii=0; iii<dir.length; iii++)
					{
						if ((!dir[iii].startsWith("."))&&(dir[iii].indexOf(atat) == -1))
						{
							if (!isWindows)
								views[j] = "*\t"+mvfsDrive+"/"+dir[iii]+"\tDynamic View";
							else
								views[j] = "*\t"+mvfsDrive+":\\"+dir[iii]+"\tDynamic View";
							j++;
						}
					}
				}
			}
			catch (Exception e)
			{
				ClearCasePlugin.logError ("ClearCaseProjectSetSerializer: mvfsDrive Pass Number 2 Directory Read Error", null);           
			}  

			int i=0;
			for ( i=0; i<(listOfNames!=null?listOfNames.length:0); i++)
			{
				try
				{            
	               	// The marker is view.dat in the view root on Windows and .view.dat elsewhere.
	               	String fName="view.dat";
	               	if (!isWindows)
	               		fName = "."+fName;
					File f = new File(listOfNames[i].trim() + System.getProperty("file.separator") + fName);        
					if (f.exists ())
					{
						views[j] = "*\t"+listOfNames[i].trim() + "\tSnapshot View";
						j++;
					}
				}
				catch (Exception e)
				{
					ClearCasePlugin.logTrace ("Snapshot View getValue Error: getting ClearCase Snapshot View root ", null);
				}
			}		
		}
		/*
		 * Set only the views that exist in the Array and do not contain nulls
		 */
		ArrayList vArray = new ArrayList();
		// Drops null and empty slots, so the caller receives only the filled entries.
		for (int k = 0; k<views.length; k++)
		{
			if ((views[k] != null)&&(views[k].length() > 0))
			{
				vArray.add(views[k]);
			}
		}
		return (String[])vArray.toArray(new String [vArray.size()]);
	} 



    /**
     * Reuses a view already picked through CCImport without opening a dialog; otherwise it opens
     * the CCImport picker. It returns the picked view string, or null when the dialog returns no
     * view.
     */
    private String pickView(Shell shell, String[] viewStrings,
            String[] referenceStrings, ProjectSetSerializationContext context,
            IProgressMonitor monitor)
    {
        selectedCCView = null;
		CCImport ccImport = CCImport.getInstance();        
		if (ccImport.getPickedView() == null)
		{
			CCImportView view = (CCImportView) ccImport.pickView(shell,
					null, ImportProvider.importProviderClass, referenceStrings,
					context, monitor);
		    if (view != null )
		    	selectedCCView = view.getViewString();
		}
		else
			selectedCCView = ((CCImportView) ccImport.getPickedView()).getViewString();

		// The pick is cleared every time, so it applies to this import only and the next import
		// asks again.
		ccImport.resetPickedView();
		return selectedCCView;
    }

    /**
     * Gets the VOB family for the OID as line-separated tags and returns the first tag that
     * matches a path segment via checkForTagInPath. With no match it returns the last tag examined
     * in the loop, or the whole text when there is one line. It returns null when either argument
     * is null.
     */
    private String getVobTag(String path, String vobOID)
	{
		if ((path == null)||(vobOID == null))
			return null;
		String vTag = null; 
		String vPaths = ClearCaseConnection.calGetVobFamily(vobOID).trim();
		if ((vPaths != null)||(vPaths.length() > 2))
		{
			String lineSep = System.getProperty("line.separator");
			int sep = vPaths.indexOf(lineSep);
			if (sep > 0)
			{
				String tmpVobPath = vPaths;
				String tmpS = null;
				// After the first split, later separators are found with '\n'. For
				// "/vobs/a\n/vobs/b" and a path containing "/vobs/b/", "/vobs/a" fails, the loop
				// ends, and the tail "/vobs/b" is checked and returned.
				while ((sep != -1)&&(sep < tmpVobPath.length()))
				{
					tmpS = tmpVobPath.substring(0, sep);
					tmpVobPath = tmpVobPath.substring(sep).trim();
					if ((tmpS == null)||(tmpS != ""))
					{
						if (checkForTagInPath(path,tmpS)== true)
						{
							return tmpS;
						}
					}
					vTag = tmpS;
					sep = tmpVobPath.indexOf('\n');
				}
				if (checkForTagInPath(path,tmpVobPath)== true)
				{
					return tmpVobPath;
				}
			}
			else
			{
				// A single-line family result is returned without checking it against the path.
				vTag = vPaths;
			}
		}
		return vTag;	
	} // getVobTag

	/**
	 * Looks for the tag, minus its leading separator, at an index above 0 in the path. It cuts the
	 * match at the next "/" (or the OS separator when there is none) and requires an exact match.
	 * For "./vobs/proj/app" and "/vobs", loc is 2 and the cut gives "vobs", so it matches. Since
	 * the cut stops at the first slash, only a single-segment tag can match.
	 */
	private boolean checkForTagInPath(String path, String vobTag)
	{
		if ((path == null)||(vobTag == null))
			return false;
		int loc = path.indexOf(vobTag.substring(1));
		if ((loc > 0 )&&(loc < path.length()))
		{
			String tagFromPath = path.substring(loc);
			int slash = tagFromPath.indexOf("/");
			if (slash == -1)
				slash = tagFromPath.indexOf(System.getProperty("file.separator"));
			if ((slash > 0)&&(slash <= tagFromPath.length()))
			{
				tagFromPath = tagFromPath.substring(0,slash);
			}
			if (tagFromPath.equals(vobTag.substring(1)) == true)
			{
				return true;
			}
		}
		return false;
	} // checkForTagInPath



    /**
     * @param shell
     * @param projects
     * @param projectDescriptions
     * @throws TeamException
     */
	private void addProjectSet(Shell shell, final IProject[] projects, final IProjectDescription[] projectDescriptions) throws TeamException 
	{
		// With a shell the work is posted asynchronously to the UI thread, so doAllImportWork
		// returns before any project is created. The progress dialog runs the operation forked and
		// cancelable.
		if (shell != null )
		{
			shell.getDisplay().asyncExec(new Runnable() 	
			{
				public void run() {
					try {
						ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
						WorkspaceModifyOperation op = new WorkspaceModifyOperation() 
						{
							protected void execute(IProgressMonitor monitor) throws CoreException
							{
								try 
								{
									// 4000 units are split over every slot, including null ones,
									// so 4 slots advance 1000 each.
									int units = 4000/projects.length;
									int i=0;
									for ( i=0; i<projects.length; i++)
									{
										monitor.beginTask(ResourceClass.GetResourceString("AddProjectSetToWorkspace.Adding_project_set_to_workspace"), 4000);
										if (projects[i] != null)
										{
                                            ClearCasePlugin.logTrace ("ClearCase Team Project Create/Open - Start: "+projectDescriptions[i].getName(), null);
											// Each project is created from its loaded description
											// and then opened. The first exception ends the loop,
											// so later projects are not created, and the error is
											// shown in a dialog.
											projects[i].create(projectDescriptions[i],null);															
											projects[i].open(null);			
                                            ClearCasePlugin.logTrace ("ClearCase Team Project Create/Open - End: "+projectDescriptions[i].getName(), null);                                            
										}
										monitor.worked(units);
									}
								} 
								catch (Exception e)
								{
									CMDetialDialog.detailErrorDialog
										(shell, ResourceClass.GetResourceString ("AddProjectSetToWorkspace.Information"),
										 ResourceClass.GetResourceString ("AddProjectSetToWorkspace.Error_adding_project_set", new String[] {e.getMessage()}), true);
									ClearCasePlugin.logTrace ("addProjectSet: Project Set could not be added:" + e.getMessage(), null);
								}
								finally 
								{
									// The monitor is closed even when creation fails.
									monitor.done();
								}
							}
						};
						dialog.run(true, true, op);
					}
					catch (Exception e) 
					{
						CMDetialDialog.detailErrorDialog
							(shell, ResourceClass.GetResourceString ("AddProjectSetToWorkspace.Information"),
							 ResourceClass.GetResourceString ("AddProjectSetToWorkspace.Internal_Error", new String[] {e.getMessage()}), true);
						ClearCasePlugin.logTrace ("addProjectSet: Project Set WorkspaceModifyOperation Dialog Launch Error:" + e.getMessage(), null);
					}
				}
			});
		}
		else
		{
			// Without a shell, creation runs synchronously on the calling thread. The first
			// failure stops the remaining projects and is only logged.
			try 
			{
				int i=0;
				for ( i=0; i<projects.length; i++)
				{
					if (projects[i] != null)
					{
                        ClearCasePlugin.logTrace ("ClearCase Team Project Create/Open no shell - Start: "+projectDescriptions[i].getName(), null);
						projects[i].create(projectDescriptions[i],null);															
						projects[i].open(null);																	
                        ClearCasePlugin.logTrace ("ClearCase Team Project Create/Open no shell - End: "+projectDescriptions[i].getName(), null);                        
					}
				}
			} 
			catch (Exception e) 
			{
				ClearCasePlugin.logError (ResourceClass.GetResourceString ("AddProjectSetToWorkspace.Error_adding_project_set", new String[] {e.getMessage()}), null);
				ClearCasePlugin.logTrace ("addProjectSet: Project Set could not be added:" + e.getMessage(), null);
			}													
		}													
	}
	
	/**
	 * Reads the snapshot view registry file in the user's home directory and returns the view root
	 * paths that it lists and that still exist. A missing file gives an empty Vector.
	 */
	public Vector readCCaseSVReg() throws IOException
	{
		Vector viewSet = new Vector();
		String ccase_svreg = System.getProperty("user.home") + "/.ccase_svreg";
		String s = null;		
    	try {
			File sv = new File( ccase_svreg );
			if (sv.exists()) {
				CCVersionFile in = new CCVersionFile( ccase_svreg);
				String start = " /";
				String end = ".vws";

				//find the view root path from lines of format: uuid /view root path
				//and skip entries containing ".vws" 
				while ((s = in.getLine()) != null) {

					if (s.indexOf(start) != -1) {
						ClearCasePlugin.logTrace("ClearCase SnapshotViewRegistry Entry [uuid/rootPath] : " + s, null );						
						// Lines look like "<uuid> /root/path"; the root starts one character after
						// the first " /", at the slash.
						String viewRootPath = s.substring(s.indexOf(start) + 1);
						// Lines containing ".vws" anywhere after their start are ignored, and
						// fileOrDirExists must return non-null for the root.
						int vws = s.lastIndexOf(end);
						ClearCasePlugin ccPlugin = ClearCasePlugin.getPlugin();
						if ((vws == -1)&&(ccPlugin.fileOrDirExists(viewRootPath, ".") != null))
						{
							ClearCasePlugin.logTrace("ClearCase SnapshotView User Created [viewRootPath] : " + viewRootPath, null );
							viewSet.addElement(viewRootPath);
						}
					}
				}
				// cleanup runs only when reading finishes normally.
				in.cleanup();
			}
    	} catch (Exception e) {
    		ClearCasePlugin.logError("Error occured while reading ClearCase Snapshot View Registry:" + e.getMessage(), e);
    		// Every failure is logged and rethrown as an IOException carrying only the message;
    		// getStandardClearCaseViews catches it and logs again.
    		throw new IOException(e.getMessage());
    	}
		return viewSet;
	}
} //ClearCaseProjectSetSerializer
