package com.bravoria.clearcase.team.core.clearcase;

import com.ibm.rational.clearcase.ccimport.CCImport;
import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.ClearCaseCalReturnStatus;
import com.bravoria.resourcemanagement.cmframework.ClearCaseConnection;
import com.bravoria.resourcemanagement.cmframework.RSRegistryLookUp;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmutil.CCVerOneProjectPaths;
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
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.xml.sax.SAXException;

/**
 * This class supports Import/Export of team project sets for ClearCase Team.
 * 
 * Each exported project is written as a ClearCase opaque reference.
 * 
 * ClearCase Opaque Data Fields:
 * ClearCaseProject - element
 * version          - version of the opaque reference format
 * family_oid       - lsvob UID
 * dir_elem_oid     - UID of the project directory element
 * VOB_tag          - Fully/Vob relative VobTag
 * pathname         - Vob relative path to the project root directory.
 * 
 */
public class ClearCaseProjectSetSerializer extends ProjectSetCapability {
	
	String selectedCCView = null;
	String[] viewStrings = null;
	private static ClearCaseProjectSetSerializer instance;
    private static String CCPSS_INFO          = "ClearCaseProjectSetSerializer.Information"; //$NON-NLS-1$
    private static String CCPSS_CC_TEAM_PSF_MUST_RESIDE_IN_VALID_VIEW = "ClearCaseProjectSetSerializer.ClearCase_Team_Project_Set_File_Must_Reside_In_A_Valid_ClearCase_View";  //$NON-NLS-1$
	/**
	 * Boolean To determine if the Plugin is running on a Windows Platform.
	 */
	private static boolean isWindows;
	
	static{
		// Computed once per class load. Example: "Windows XP" lowercases to text containing
		// "wind".
		isWindows = System.getProperty("os.name").toLowerCase().indexOf("wind") > -1;  //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Returns the most recently constructed instance, or null before any construction.
	 */
	public static ClearCaseProjectSetSerializer getInstance(){
		return instance;
	}
	
    /**
	 * No-arg constructor for a ClearCaseProjectSetSerializer.
	 */
	public ClearCaseProjectSetSerializer(){
		super();		
		// Every new instance replaces the shared one.
		instance = this;
	}
	
    /**
	 * Method setXMLSystemProperty.
	 * Selects the Crimson SAX driver on Sun JVMs older than 1.5 when no driver is configured.
	 */
	private void setXMLSystemProperty() {
		String xmlProp  = "org.xml.sax.driver";  //$NON-NLS-1$
		String vndProp  = "java.vendor";  //$NON-NLS-1$
		String sVendor = "Sun Microsystem"; //$NON-NLS-1$
		String specVer  = "java.specification.version";  //$NON-NLS-1$
		String vendor;
		String parser;
		String sspecv;
        vendor  = System.getProperty(vndProp);
		parser  = System.getProperty(xmlProp);
		sspecv  = System.getProperty(specVer);
		int vendindex = vendor.indexOf(sVendor);
		Double sp;
		double specvr;
		// The specification version is compared as a number. Example: "1.4" gives 1.4, which is
		// below 1.5.
		sp = new Double(sspecv);
		specvr = sp.doubleValue();
		if ( vendindex > -1 && specvr < 1.5) {
			// A driver already configured is left unchanged.
			if (parser == null || parser.length() == 0)
				System.setProperty(xmlProp, "org.apache.crimson.parser.XMLReaderImpl"); //$NON-NLS-1$	
		}
	}
	
	/**
	 * @method asReference conversion of the ClearCase user selected ClearCaseProjects to the
	 * XML opaque data structure.  
	 * 
	 * There is no need to write this file to the file system; this is performed by Eclipse.
	 * 
	 * @param providerProjects is array of IProject handles.
	 * @param serializationContext supplies the parent shell for messages
	 * @param monitor Progress monitor, not used
	 * @return array of Strings to write
	 * @throws TeamException
	 *  
	 */
	public String[] asReference(IProject[] providerProjects, ProjectSetSerializationContext serializationContext,
IProgressMonitor monitor) throws TeamException {
		 Shell shell           = (Shell) serializationContext.getShell();
		
			// Exit immediately if not in ClearCase Mode
			RSCMService cmService = (RSCMService) ClearCasePlugin.getCMService();
			// When not connected to ClearCase, no references are produced and null is returned.
			if (!cmService.isClearCaseMode()) {
				CMDetialDialog.detailErrorDialog (shell,
						                          ResourceClass.GetResourceString(CCPSS_INFO), //$NON-NLS-1$)
						                          ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.Not_Connected_to_Rational_ClearCase"), //$NON-NLS-1$   				
						                          true);
				ClearCasePlugin.logTrace(ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.Not_Connected_to_Rational_ClearCase"), null); //$NON-NLS-1$
				return (null);
			}
			
		    int i           = 0;
		    int j           = 0;
		    
		    String cclt_vobTags = null;
		    
		    // The array is sized for all projects, but j advances only for exported ones. Slots of
		    // skipped projects therefore stay null at the end of the returned array.
		    String [] ccOpaqueProjects = new String[providerProjects.length]; 
			    String atat = cmService.getPathSeparator();  //$NON-NLS-1$
			    // Once the family lookup fails for one project, lsvobFamily stays false. Every
			    // later project then goes straight to the vob tag list scan.
			    boolean lsvobFamily = true;
	            boolean inPathVobTag = false;
			    
			    try {
		        for (i = 0; i < providerProjects.length; i++) {
 		            // projectPath uses '/' separators, while platformPath uses the OS separators
 		            // and is the one scanned for vob tags.
 		            String projectPath = providerProjects[i].getLocation().toString(); 
                    String platformPath = providerProjects[i].getLocation().toOSString();
		            File projFolder    = new File (projectPath);
		            if (projectPath != null && projFolder != null &&  
	                		projFolder.exists() && projFolder.isDirectory() &&
	                		ClearCaseConnection.getCalStatus(projectPath) > 3)  {
		            		String ccprjOpaqueReferenceVersion  = "2.0"; // ClearCase Team Provider Opaque Data Structure Version Number.
		                    String vobOID            = ClearCaseConnection.calGetOID("vob:"+projectPath).trim(); //$NON-NLS-1$					
		                    // Asks for the OID of the project directory element itself by
		                    // appending "/." and the path separator.
		                    String dirElementOID     = ClearCaseConnection.calGetOID(projectPath + "/."+atat).trim(); //$NON-NLS-1$
		                    String vobTag = null;
	                        if (lsvobFamily) {
	                            vobTag = getVobTag (projectPath,vobOID);
	                            // A usable tag must start with the file separator and be at least
	                            // 2 characters, so substring(1) below is a non-empty vob name.
	                            // Anything else switches to the tag list scan.
	                            if (vobTag == null ||
	                                    vobTag.length() < 2 ||
	                                    ! vobTag.startsWith(System.getProperty("file.separator"))) { // This will check to ensure that we found full vob tag and not directory part of Vob Tag.
	                                lsvobFamily = false;
	                                inPathVobTag = true;
	                            }
	                        }
	                       if (inPathVobTag) {
	                           boolean inPlatformPath = false;
	                           // The vob tag list is fetched once and reused for the remaining
	                           // projects.
	                           if (cclt_vobTags == null) cclt_vobTags = ClearCaseConnection.calGetVobTags();
	                           StringTokenizer tokenizer = new StringTokenizer(cclt_vobTags,"\n"); //$NON-NLS-1$
	                           while (tokenizer.hasMoreTokens() && !inPlatformPath) {
	                               String tag = tokenizer.nextToken().trim();
	                               // The first listed tag found at an index above 0 in the OS path
	                               // is taken, so the order of the tag list decides between tags
	                               // that both occur.
	                               if (platformPath.indexOf(tag) > 0) {
	                                   inPlatformPath = true;
	                                   vobTag = tag;
	                               }
	                           }
	                           // When no tag is found, the whole export returns null, and
	                           // references already built for earlier projects are dropped.
	                           if (!inPlatformPath) {
	                               CMDetialDialog.detailErrorDialog (shell,
			                       ResourceClass.GetResourceString(CCPSS_INFO),  //$NON-NLS-1$
			                       ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.Internal_Error"), //$NON-NLS-1$ 
			                       true);
	                               ClearCasePlugin.logTrace("ClearCase Error Project Vob Tag Not Found", null); //$NON-NLS-1$
	                               return null;
	                           }
	                           
	                       }
		                    // Example: vobTag "/vobA" and projectPath "/view/v1/vobA/src/P" give
		                    // vobPath "vobA/" and the hint "./vobA/src/P". If vobPath is not in
		                    // the path, the hint is only "./vobA".
		                    String vobPath = vobTag.substring(1) + '/';
		                	 String vobRelativeProjectPathHint = null;
		                	if (projectPath.lastIndexOf(vobPath) == -1) {
		                		vobRelativeProjectPathHint = "./" + vobTag.substring(1) ;//$NON-NLS-1$
		                	} else
		                     vobRelativeProjectPathHint = "./" + projectPath.substring((projectPath.lastIndexOf(vobPath))); //$NON-NLS-1$

		                      
		                    final String amp     = "&amp;"; //$NON-NLS-1$
		                    final String semi    = "&#59;"; //$NON-NLS-1$
		                    String lt            = "&lt;"; //$NON-NLS-1$
		                    String gt            = "&gt;"; //$NON-NLS-1$
		                    String quot          = "&quot;"; //$NON-NLS-1$
		                    // Before Eclipse 3.3 the markup characters are written as entities.
		                    // From 3.3 on, the raw characters are written. amp and semi are always
		                    // entity text.
		                    if (isEclipse33OrLater()) {
		                        lt   = "<"; //$NON-NLS-1$
		                        gt   = ">"; //$NON-NLS-1$
		                        quot = "\""; //$NON-NLS-1$
		                    }
		                    final String term    = "/";           //$NON-NLS-1$
		                    final String nl      = "\n";     //$NON-NLS-1$
		                    final String eqls    = "="; //$NON-NLS-1$
		                    final String space   = " ";  //$NON-NLS-1$
		                    String ccp           =  "ClearCaseProject"; //$NON-NLS-1$
		                    String foid          =  "family_oid"; //$NON-NLS-1$
		                    String diroid        =  "dir_elem_oid"; //$NON-NLS-1$
		                    String vtag          =  "VOB_tag"; //$NON-NLS-1$
		                    String pname         =  "pathname"; //$NON-NLS-1$
		                    String versionAttr   =  "version"; //$NON-NLS-1$
		                    String ver           =  "3.0";  //$NON-NLS-1$

		                    // Each '&' in the hint becomes amp + "amp" + semi. Example:
		                    // "./vobA/R&D" becomes "./vobA/R&amp;amp&#59;D".
		                    if (vobRelativeProjectPathHint.indexOf("&") > -1) { //$NON-NLS-1$
		                        String ampersand = amp + "amp" + semi; //$NON-NLS-1$
		                        Pattern pattern = Pattern.compile("&"); //$NON-NLS-1$
		                        Matcher match   = pattern.matcher(vobRelativeProjectPathHint);
		                        vobRelativeProjectPathHint = match.replaceAll(ampersand);
		                    }

		                   // Builds the reference as a "ClearCaseProject" element with a version
		                   // attribute of 3.0, then one line each for family_oid, dir_elem_oid,
		                   // VOB_tag and pathname, then the closing tag.
		                   ccOpaqueProjects[j] = lt + ccp + space + versionAttr + eqls + quot + ver + quot + gt + nl; //$NON-NLS-1$
		                   ccOpaqueProjects[j] = ccOpaqueProjects[j] + lt + foid + gt + vobOID + lt + term + foid + gt + nl; //$NON-NLS-1$
		                   ccOpaqueProjects[j] = ccOpaqueProjects[j] + lt + diroid + gt + dirElementOID + lt + term + diroid + gt + nl; //$NON-NLS-1$
		                   ccOpaqueProjects[j] = ccOpaqueProjects[j] + lt + vtag + gt + vobTag + lt + term + vtag + gt + nl; //$NON-NLS-1$
		                   ccOpaqueProjects[j] = ccOpaqueProjects[j] + lt + pname + gt + vobRelativeProjectPathHint + lt + term + pname + gt + nl; //$NON-NLS-1$
		                   ccOpaqueProjects[j] = ccOpaqueProjects[j] + lt + term + ccp + gt; //$NON-NLS-1$
		                   j++;
		            	} else {
		            		// Inform user that the folder could not be exported because it does not contain
		            		// ClearCase Versions.
		                   	CMDetialDialog.detailErrorDialog(shell, 
		                   			ResourceClass.GetResourceString(CCPSS_INFO),  //$NON-NLS-1$
		                            ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.ClearCase_Project_Reference_Folder_Not_Found", //$NON-NLS-1$
		                            		new String[] { projectPath } ),
		                            true );
		                   	ClearCasePlugin.logTrace(ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.ClearCase_Project_Reference_Folder_Not_Found", //$NON-NLS-1$
	                                new String[] { projectPath } ), null);
		            	}
	       }
	      
	   } catch (Exception e) {  
		     // Any exception stops the loop. The partly filled array is still returned, not null.
		     String export_excp_msg    = e.getMessage();
		 	 CMDetialDialog.detailErrorDialog (shell,  
		 			                           ResourceClass.GetResourceString(CCPSS_INFO),  //$NON-NLS-1$
		 			                           ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Set_Export_Processing_Error", //$NON-NLS-1$
		 			                           new String[] {export_excp_msg}), 
		 			                           true);
         ClearCasePlugin.logTrace(ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Set_Export_Processing_Error", //$NON-NLS-1$
                 new String[] {export_excp_msg}), null);

		 }
	   //Return the references to Eclipse.
	   return (ccOpaqueProjects);	
	}
	

	
	/**
	 * Detects Eclipse 3.3 or later by whether ISaveableFilter can be loaded, without initializing
	 * it. Any other failure is logged and counted as earlier.
	 */
	private boolean isEclipse33OrLater() {
		boolean is33 = false;
		try {
			//  If this class is found then we are on Eclipse 3.3 or later
			Class.forName("org.eclipse.ui.ISaveableFilter", false, PlatformUI.class.getClassLoader()); //$NON-NLS-1$
			is33 = true;
		} catch (ClassNotFoundException e) {
			 is33 = false;
		}
		catch (Exception e) {
            String export_excp_msg    = e.getMessage();
			ClearCasePlugin.logTrace(ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Set_Export_Processing_Error", //$NON-NLS-1$
                    new String[] {export_excp_msg}), null);

		}
		return is33;
	}

	/**
	 * @method addToWorkspace - Converts the references of the project set file into
	 * workspace projects.
	 * 
	 * Persist the Resource Descriptor (.project file) to the workspace using:<br>
	 * <code> description = workspace.loadProjectDescription(path); </code>
	 * <br><code>  project.create(description, null); </code><br>
	 * <code> project.open(null); </code>
	 * @param referenceStrings the ClearCase project references; when empty the
	 * version 1 relative paths of the project set file are used.
	 * @return projects the projects to be added to the workspace
	 * 
	 */
	public IProject[] addToWorkspace(String[] referenceStrings,
			ProjectSetSerializationContext serializationContext,
			IProgressMonitor monitor) throws org.eclipse.team.core.TeamException {

		String filename  = serializationContext.getFilename();
		Object context   = serializationContext.getShell();
    	// "Null" stands for a missing file name in messages and is mapped back in doAllImportWork.
    	String psFile         = (filename != null) ? filename : "Null";  //$NON-NLS-1$
		Shell shell           = (context != null) ? (Shell) context: null;
		String selectedView   = null;
		RSCMService cmService = (RSCMService) ClearCasePlugin.getCMService();
	    int refCount          = referenceStrings.length;
        Vector versionOneProjectSet = new Vector();
        boolean psfInViewRoot = false;
	    
    	File file = null;
	    String viewRootPath = null;
	    if (filename != null) {
	    	file = new File(filename);
	    	if (file != null) viewRootPath   = file.getParent();
	    }
	    if (viewRootPath == null || filename == null || file == null) {
	        	CMDetialDialog.detailErrorDialog (shell,  
	        			                          ResourceClass.GetResourceString(CCPSS_INFO),  //$NON-NLS-1$
	        			                          ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Set_File_Path_Not_Provided"), //$NON-NLS-1$
	        			                          true);
		        ClearCasePlugin.logTrace(ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Set_File_Path_Not_Provided"), null); //$NON-NLS-1$
		        return null;
	    }
    	// A hidden view.dat next to the PSF marks it as lying in a snapshot view root.
    	File vRP = new File(viewRootPath + System.getProperty("file.separator") + "view.dat"); //$NON-NLS-1$ //$NON-NLS-2$
    	psfInViewRoot = fileInSnapshotView(vRP);
   	
    	boolean isInDynamicView = fileInDynamicView(file, psfInViewRoot);
	       // Early termination: the PSF is in a Dynamic View but ClearCase is not connected.
        if (!cmService.isClearCaseMode() && isInDynamicView) {	
        	CMDetialDialog.detailErrorDialog (shell, 
                    						  ResourceClass.GetResourceString(CCPSS_INFO), //$NON-NLS-1$
                    						  ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.Not_Connected_to_Rational_ClearCase"), //$NON-NLS-1$   					                      
                    						  true);		
        	ClearCasePlugin.logTrace(ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.Not_Connected_to_Rational_ClearCase"), null); //$NON-NLS-1$
        	return null;
        }
		     // A view is chosen only when the PSF is not in a dynamic view and either is not in a
		     // snapshot view root or ClearCase is not connected.
		     if ((!psfInViewRoot || !cmService.isClearCaseMode()) && !isInDynamicView) {
			   // While connected, a PSF that ClearCase reports a status for, or a file without
			   // references, must already lie in a view, so the import ends here.
			   if (cmService.isClearCaseMode() && (ClearCaseConnection.getCalStatus(filename) >= 0 || refCount <= 0)) {
		    		noClearCaseViewPopupAndTrace( 		shell, 
                                                        psFile       					                     
                                              );
		         		return null;				      // Early termination
		        } else {
		        	// Without a shell no view can be picked. selectedView stays null and the
		        	// import goes on after the error is logged.
		        	if (shell != null) {
		                   // Determine what ClearCase Views are available.
			           String[] views = getStandardClearCaseViews();
				       int j = views.length;
					   if (j <=0) {
						noClearCaseViewPopupAndTrace( 				shell, 
																	psFile       					                     
											            );

						   return null;				      // Early termination
					   }
					   viewStrings = new String[j];
					   for (int ii = 0; ii < j; ii++) {
						   viewStrings[ii] = views[ii];
					   }

					   selectedCCView = pickView(shell, viewStrings, referenceStrings,
							                      serializationContext, monitor);

					   if (selectedCCView == null) {
						   ClearCasePlugin.logTrace("No ClearCase View Selected", null); //$NON-NLS-1$
						   return null;				      // Early termination: User cancelled View Selection Dialog
					   }           
					   // Entries look like "*\tM:\v1\tDynamic View". substring(2) drops the
					   // leading "*\t", giving "M:\v1" plus the separator.
					   if (selectedCCView.indexOf("\tDynamic View") != -1) { //$NON-NLS-1$
						   selectedView = selectedCCView.substring(2, selectedCCView.indexOf("\tDynamic View")) + System.getProperty("file.separator"); //$NON-NLS-1$ //$NON-NLS-2$
					   } else if  (selectedCCView.indexOf("\tSnapshot View") != -1) { //$NON-NLS-1$
						   selectedView = selectedCCView.substring(2, selectedCCView.indexOf("\tSnapshot View")) + System.getProperty("file.separator"); //$NON-NLS-1$ //$NON-NLS-2$
					   } else {
						   // Early termination: the selected entry is neither a Dynamic nor a Snapshot View.
						   noClearCaseViewPopupAndTrace( 				shell, 
                                                                         psFile       					                     
								            );
							   
							   return null;
	                   }  
		       	   } else {
		       		  ClearCasePlugin.logError(ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Set_File_Contains_No_Version_One_Project_References"), null); //$NON-NLS-1$
                   }
		        }
		     }
		   /*	
	   * Process Version 1.0 paths if referenceStrings.length <= 0 	   
	   */
	   if (refCount <= 0) {
		   ClearCasePlugin.logTrace("Process ClearCase Team Version 1 Project Set File Relative Paths. filename= " + filename, null); //$NON-NLS-1$
           versionOneProjectSet = CCVerOneProjectPaths.getVerOneProjectPaths(filename);  
		    refCount = versionOneProjectSet.size();  
		    // Early termination: No Version 1.0 projects	    	
		   if (refCount <= 0) {
		    		CMDetialDialog.detailErrorDialog (shell,  
		    				                          ResourceClass.GetResourceString(CCPSS_INFO), //$NON-NLS-1$)
		    				                          ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Set_File_Contains_No_Version_One_Project_References"), //$NON-NLS-1$
		    				                          true);
		    		ClearCasePlugin.logTrace(ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Set_File_Contains_No_Version_One_Project_References"), null); //$NON-NLS-1$
		    		return null;
		    }
	   }
	   // referenceStrings stays empty for version 1 files, and doAllImportWork uses its length to
	   // choose the version 1 branch.
	   return doAllImportWork(shell, refCount, referenceStrings, psFile, selectedView, psfInViewRoot,
			                                     versionOneProjectSet);

	}
	

	/**
	 * Method noClearCaseViewPopupAndTrace.
	 * 
	 * Both a popup and trace message is issued to the user.
	 * @param shell
	 * @param psFile
	 */
	private void noClearCaseViewPopupAndTrace(Shell shell, String psFile) {
		CMDetialDialog.detailErrorDialog(shell,
                                         ResourceClass.GetResourceString(CCPSS_INFO),  //$NON-NLS-1$
 			                             ResourceClass.GetResourceString(CCPSS_CC_TEAM_PSF_MUST_RESIDE_IN_VALID_VIEW, //$NON-NLS-1$
 									     new String[] { psFile } ),
										 true
		                                 );
		ClearCasePlugin.logTrace(ResourceClass.GetResourceString(CCPSS_CC_TEAM_PSF_MUST_RESIDE_IN_VALID_VIEW, //$NON-NLS-1$
				                 new String[] { psFile } ), null);
	}
	
	private boolean testForViewContext(String vobRelativeProjectPathHint) {
		boolean inViewContext = false;
		String viewRelativePath  = vobRelativeProjectPathHint.substring(1);
        File viewRelativeFolder = new File(viewRelativePath);
        if (viewRelativeFolder.exists()) inViewContext = true;
		  
		return inViewContext;
		
	}

	/**
	 * Resolves each reference, or each version 1 relative path, to a project folder holding a
	 * .project file, then creates and opens the new projects. Returns only those queued for
	 * creation, never null.
	 */
	private IProject[] doAllImportWork(Shell shell, int refCount,
			                           String[] referenceStrings,
			                           String psFile,
			                           String selectedView,
			                           boolean psfInViewRoot, 
			                           Vector versionOneProjectSet
			                           ) {
			String atat = RSCMService.getInstance().getPathSeparator();
			boolean isInViewContext = false;   
		    String viewTag = "";
		    String viewsRoot = "";
		    String viewContextView = "";
		    boolean useViewContext = false;
			// Outside Windows, a pwv output starting with "** NONE" means no view is set. Any
			// other non-empty output is the view tag.
			if (!isWindows) {
				String[] cmd = {"pwv","-short","-setview"};  
			    ClearCaseCalReturnStatus ccstat = ClearCaseConnection.calCommand(cmd, false);		
			    String msg = ccstat.getMessage().trim();
			    if (msg != null && msg.length() > 0 && ! msg.startsWith("** NONE")) {
			    	isInViewContext = true;
			    }
			    String [] cmd2 = {"pwv","-mvfsroot"};  
			    ClearCaseCalReturnStatus stat = ClearCaseConnection.calCommand(cmd2, false);
			    viewsRoot = stat.getMessage().trim();
			    File f = new File(viewsRoot);
			    // When the reported MVFS root does not exist, the separator plus "view" is used
			    // instead, so the set view path looks like "/view/tag/".
			    if (!f.exists()) {
			    	viewsRoot = File.separatorChar + "view";
			    }
			    viewTag = msg.trim();
			    viewContextView = viewsRoot + File.separatorChar + viewTag + File.separatorChar;
			}
            String absoluteProjectPath = null;
	        // The arrays are sized by refCount, which for version 1 files is the number of paths,
	        // while referenceStrings is empty.
	        IProject[] ccProjects = new IProject[refCount];
	        IProject[] abortedProjects = new IProject[refCount];
	        IProjectDescription[] ccProjectDescriptions = new IProjectDescription[refCount];
	        IPath basePath = null;
	        IProject ccProject;
	        IProjectDescription description = null;

	        List result = null;
			int i           = 0;
		    int j           = 0;
            int kk          = -1;
            int mm          = -1;
		    Iterator versionOneRelativePaths = versionOneProjectSet.iterator();
            boolean lsvobFamily = true;
            boolean inPathVobTag = false;
		    // Turns the "Null" marker from addToWorkspace back into null.
		    String filename = (!psFile.equals("Null")) ? psFile : null; //$NON-NLS-1$
		    try {	
		       for (i = 0; i < refCount; i++) {
		    	   absoluteProjectPath = null;
		    	   if (referenceStrings.length > 0) {
		    		// References that start with neither "<ClearCase" nor "2.0" are skipped
		    		// without any message.
		    		if (!referenceStrings[i].startsWith("<ClearCase") &&   //$NON-NLS-1$
		    		   !referenceStrings[i].startsWith("2.0")) { //$NON-NLS-1$
                           continue;
                   }
		    		// The comma form is "2.0,familyOID,dirOID,vobTag,hint", which leaves exactly 4
		    		// tokens after the version. An XML reference is handled only when it holds no
		    		// comma at all, since any comma leaves extra tokens and leads to the mismatch
		    		// branch.
		    		StringTokenizer tokenizer = new StringTokenizer(referenceStrings[i], ","); //$NON-NLS-1$
                    String ccprjOpaqueVersion = null;
                    String vobOID             = null;		
                    String dirElementOID      = null;
                    String vobTag             = null;
                    String vobRelativeProjectPathHint     = null;
                    String version            = null;
		    		ccprjOpaqueVersion = tokenizer.nextToken();    		

		    		if (tokenizer.countTokens() == 4 && ccprjOpaqueVersion.equals("2.0")) { //$NON-NLS-1$
	    				vobOID = tokenizer.nextToken();    		
	    				dirElementOID = tokenizer.nextToken();
	    				vobTag = tokenizer.nextToken();
	    				vobRelativeProjectPathHint = tokenizer.nextToken(); // Relative ClearCase Version Tree Project Path

	    			} else if (tokenizer.countTokens() == 0) {
	    				try {
	    				    // Load the project properties
	    					ProjectReferenceReader reader = new ProjectReferenceReader();
	                        Vector projectReference = reader.readProjectReference(referenceStrings[i]);
	                        Enumeration ccProj = projectReference.elements();
	                        // The reader's values are taken in the order version, family_oid,
	                        // dir_elem_oid, VOB_tag, pathname. A vector with fewer elements
	                        // throws, and the outer handler ends the import.
	                        version =                    (String) ccProj.nextElement();   	
	                        vobOID =                     (String) ccProj.nextElement();   	
	                        dirElementOID =              (String) ccProj.nextElement();   
	                        vobTag =                     (String) ccProj.nextElement(); 
	                        vobRelativeProjectPathHint = (String) ccProj.nextElement();
                        } catch (IOException e) {
	                   	     CMDetialDialog.detailErrorDialog (shell, 
		                    		                           ResourceClass.GetResourceString(CCPSS_INFO), //$NON-NLS-1$
		                    		                           ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.The_project_set_file_could_not_be_read", //$NON-NLS-1$
		                                                       new String[] { psFile, e.getMessage() } ),
		                                                       true);
                                            ClearCasePlugin.logTrace(ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.The_project_set_file_could_not_be_read", //$NON-NLS-1$
                                    		                         new String[] {psFile, e.getMessage() } ), null);
                           
	                   		// A read or XML error ends the whole import with an empty array.
	                   		// Projects already collected in earlier iterations are not created.
	                   		return (new IProject[0]);
                        } catch (SAXException e) {
	                   	     CMDetialDialog.detailErrorDialog (shell, 
		                    		                            ResourceClass.GetResourceString(CCPSS_INFO), //$NON-NLS-1$
		                    		                            ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.The_project_set_file_has_XML_formatting_errors", //$NON-NLS-1$
		                    		                            new String[] {psFile, e.getMessage() }),
		                    		                            true);
                                                ClearCasePlugin.logTrace(ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.The_project_set_file_has_XML_formatting_errors", //$NON-NLS-1$
                                		                         new String[] {psFile, e.getMessage() }), null);
		                   	return (new IProject[0]);
	                   	}
	    			} else {
                       	    CMDetialDialog.detailErrorDialog (shell, 
                          		                                  ResourceClass.GetResourceString(CCPSS_INFO),  //$NON-NLS-1$
                          		                                  ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Reference_Type_Version_MisMatch"),  //$NON-NLS-1$
                          		                                  true);
                                        ClearCasePlugin.logTrace(ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Reference_Type_Version_MisMatch"), null); //$NON-NLS-1$
                      	
                     	// A reference in neither known form also ends the whole import, not just
                     	// this entry.
                     	return new IProject[0];
                    }
              	String recurseViewPath = null; // Destination View Path used to test for version tree presence in a VobTag Path 
             	String vobPath         = null;
             	String projectPath     = null;
              if (lsvobFamily) {
            	    vobPath = getVobTag (vobRelativeProjectPathHint,vobOID);
                  if (vobPath == null ||
                      vobPath.length() < 2 ||
                      ! vobPath.startsWith(System.getProperty("file.separator"))) { // This will check to ensure that we found full vob tag and not directory part of Vob Tag.
              	    lsvobFamily = false;
              	    inPathVobTag = true;
                  }
              }
              if (inPathVobTag) {
                 vobPath = vobTag;
              }
             	String psfDir     		= (new File(filename)).getParent();
            	String viewInfo         = ClearCaseConnection.calGetViewInfo(psfDir);
            	
                // If the view info of the PSF folder starts with the current set view's tag, the
                // PSF lies in that view, so the set view is used and no picked view is needed.
                if (isInViewContext && selectedView == null && viewInfo.startsWith(" Tag: "+ viewTag)) { //$NON-NLS-1$
                	selectedView = viewContextView;
                	useViewContext = true;
                }
            	if (isInViewContext && selectedView != null ) {  // Modulate for Views Tags and View Root
            		if (selectedView.equals(viewContextView)) {
            	                                        
            	   useViewContext = true;				
            		}

            	}

				// Drops the leading separator of the vob tag and the "./" of the hint.
				vobPath = vobPath.substring(1);
				projectPath = vobRelativeProjectPathHint.substring(2);	// Project Generated Version Tree Path format = ./main/b1/b1b1b1b1/HelloWorld
				String searchPath = null;
				if (selectedView == null) {
					searchPath = filename;
				} else {
					searchPath = selectedView;
				}
				// Splits the search path and tries each ancestor prefix plus the vob path. The
				// first existing directory with ClearCase status above 3 wins. Example: searchPath
				// "M:\v1\" with vobPath "vobA" tries "M:\vobA", then "M:\v1\vobA".
				StringTokenizer psfPath = new StringTokenizer(searchPath, System.getProperty("file.separator")); //$NON-NLS-1$
				int psfTokens = psfPath.countTokens();
				String[] psfIncrPath  = new String[psfTokens];
				int index = 0;
				String projIncrPath = ""; //$NON-NLS-1$
                while (psfPath.hasMoreTokens()) {
                	   psfIncrPath[index++] = psfPath.nextToken();
                }
                // Search the ancestors of the search path for the one that contains the vob.
                for (int ii = 0; ii < index; ii++) {
                	   for (int jj = 0; jj <= ii; jj++) {
                		   projIncrPath = projIncrPath + psfIncrPath[jj] + System.getProperty("file.separator"); //$NON-NLS-1$
                	   }
                	  	// After the loop, recurseViewPath holds the prefix that matched. If
                	  	// nothing matched, it holds the longest prefix tried. The fallback below
                	  	// and the non-snapshot view path both depend on this.
                	  	recurseViewPath = projIncrPath;
                		projIncrPath = projIncrPath + vobPath;

                		File vobDir = new File(projIncrPath);
                		if (vobDir  != null && vobDir.exists() && vobDir.isDirectory() && ClearCaseConnection.getCalStatus(projIncrPath) > 3) {
                    		break;
                		}
                		// Reset so that an unmatched search leaves projIncrPath empty, which skips
                		// the calGetCCProjRoot lookup below.
                		projIncrPath = ""; //$NON-NLS-1$
                	}			
                String tmp = ""; //$NON-NLS-1$
				if (!projIncrPath.equals("")) { //$NON-NLS-1$
				    tmp = ClearCaseConnection.calGetCCProjRoot(dirElementOID, projIncrPath).trim();
				}
				// In a set view, the lookup is repeated against the root-relative vob tag when the
				// first lookup returned no version-extended path.
				if (useViewContext && (tmp.indexOf(atat) == -1)) {
					String vobTagPath = "/" + vobPath; //$NON-NLS-1$
					tmp = ClearCaseConnection.calGetCCProjRoot(dirElementOID, vobTagPath).trim();
				}
				// Fallback: join the matched view prefix to the hint's path. A trailing atat marks
				// a directory that exists. atat followed by "/" marks one that is missing, and the
				// check below treats that form as not found.
				if (tmp.indexOf(atat) == -1) {
					tmp = recurseViewPath + vobRelativeProjectPathHint.substring(2);
					File viewProjDir = new File(tmp);

					if (viewProjDir  != null && viewProjDir.exists() && viewProjDir.isDirectory()) {
					    tmp = tmp + atat;
					} else {
					    tmp = tmp + atat + "/"; //$NON-NLS-1$
					}
				}

				// A separator right after atat means no project root version was found. Only that
				// reference is skipped, with a dialog, and the loop goes on.
				if (tmp.indexOf(atat + "/") != -1 || tmp.indexOf(atat + "\\") != -1) { //$NON-NLS-1$
					// No valid project root directory version was found.
					String noFolderVersion = vobRelativeProjectPathHint.substring(2);
                   	CMDetialDialog.detailErrorDialog(shell,
                                                     ResourceClass.GetResourceString(CCPSS_INFO),  //$NON-NLS-1$
                                                     ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Reference_Folder_Version_Not_Found",  //$NON-NLS-1$
                                                     new String[] { noFolderVersion } ),
                                                     true );
                   	ClearCasePlugin.logTrace(ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Reference_Folder_Version_Not_Found",  //$NON-NLS-1$
                                                 new String[] { noFolderVersion } ), null);
							continue; 
				}            // Query ClearCase for the view relative Project Path 
				String tempRoot = null;
                int sepIndex = tmp.indexOf(atat); //$NON-NLS-1$
                // The part before atat is the view-relative project root.
                tempRoot = tmp.substring(0, sepIndex);
                String vobTagPath = System.getProperty("file.separator") + vobPath; //$NON-NLS-1$
				if (tempRoot.indexOf(vobTagPath) == -1){
					ClearCasePlugin.logError("Fully Qualified vobTag not located within ClearCase Directory Object ID", null);  //$NON-NLS-1$
					continue;
				} else {
 	               // kk is the first and mm the last position of the separator-prefixed vob tag in
 	               // the root path. If the text up to the first occurrence has a ClearCase status
 	               // below 4, the first occurrence is taken to be a view tag with the vob's name.
 	               // Example: tempRoot "M:\vobA\vobA\P" with vobTagPath "\vobA" gives kk = 2, mm =
 	               // 7 and first = "M:\vobA". A low status yields "vobA\P"; otherwise the result
 	               // is "vobA\vobA\P".
 	               kk = tempRoot.indexOf(vobTagPath);
	               mm = tempRoot.lastIndexOf(vobTagPath);
					String first = tempRoot.substring(0, (kk + vobTagPath.length()));
					if (ClearCaseConnection.getCalStatus(first) < 4) {
						// The view tag and vob tag are redundant: use the last occurrence of the vob tag.
						tempRoot = tempRoot.substring(mm + 1);
						ClearCasePlugin.logTrace("ClearCase ViewTag and VobTag are Redundant, Project Root Directory May Not Be Found ",null); //$NON-NLS-1$
					} else {
						tempRoot = tempRoot.substring(kk + 1); // strip off leading separator of the Vob Tag
					}
				}

				String viewPath = filename;
				// For a PSF in a snapshot view root, the view path is the PSF folder with a
				// trailing separator. Otherwise it is the ancestor prefix matched above.
				if (psfInViewRoot) {
					viewPath = viewPath.substring(0,viewPath.lastIndexOf(System.getProperty("file.separator")) + 1); //$NON-NLS-1$
				} else {
					viewPath = recurseViewPath;
				}
				ClearCasePlugin.logTrace("ClearCase addProjectToWorkspace Import: View Path: " + viewPath + tempRoot , null); //$NON-NLS-1$
				// In a set view, the project path starts at the file system root instead of the
				// view path.
				if (isInViewContext && useViewContext)
					absoluteProjectPath = File.separator + tempRoot;
				else
					absoluteProjectPath = viewPath + tempRoot;
			} else {  // No version Tree's to validate, just build absolutepath from psf and eclipse metadata
				// Version 1 paths are resolved against the folder of the project set file. The
				// iterator advances once per reference in this branch.
				int slash = filename.lastIndexOf(System.getProperty("file.separator")); //$NON-NLS-1$
                basePath = new Path(filename.substring(0,slash));
                IPath projectDir  = basePath.append((String) versionOneRelativePaths.next());
                absoluteProjectPath = projectDir.toOSString();
			}
			ClearCasePlugin.logTrace("ClearCase Team Project Set addProjectToWorkspace Import: absoluteProjectPath: " + absoluteProjectPath, null); //$NON-NLS-1$
			File appFolder = new File(absoluteProjectPath);
			// A missing project folder or a missing .project file skips only that reference.
			if (appFolder  == null || !appFolder.exists() || !appFolder.isDirectory()) {
                CMDetialDialog.detailErrorDialog (shell,  
                		                          ResourceClass.GetResourceString(CCPSS_INFO),  //$NON-NLS-1$
                		                          ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Root_Folder_Path_Not_Found",  //$NON-NLS-1$
                                                  new String[] { absoluteProjectPath } ), 
                                                  true);
               ClearCasePlugin.logTrace(ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Root_Folder_Path_Not_Found",  //$NON-NLS-1$
                                             new String[] { absoluteProjectPath } ), null);
				continue;
			}
			String projectMetaFilePath = absoluteProjectPath + System.getProperty("file.separator") + ".project";  //$NON-NLS-1$ //$NON-NLS-2$
			File projMetaData = new File(projectMetaFilePath);
			if (projMetaData  == null || !projMetaData.exists() || !projMetaData.isFile()) {
                CMDetialDialog.detailErrorDialog (shell,  
                		                          ResourceClass.GetResourceString(CCPSS_INFO),  //$NON-NLS-1$
                		                          ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Metadata_File_Not_Found",  //$NON-NLS-1$
                                                  new String[] { projectMetaFilePath } ), 
                                                  true);
               ClearCasePlugin.logTrace(ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Metadata_File_Not_Found",  //$NON-NLS-1$
                                             new String[] { projectMetaFilePath } ), null);
				continue;
			}    
			// Create the project
			basePath = new Path(projectMetaFilePath);
			description = ResourcesPlugin.getWorkspace().loadProjectDescription(basePath);
			ccProject = ResourcesPlugin.getWorkspace().getRoot().getProject(description.getName());

			// A project that already exists in the workspace is not added again
			if (ccProject.exists()) {
				String projName = description.getName(); 
				String existingOSPath = ccProject.getRawLocation().toOSString();
				
				if (!existingOSPath.equals(absoluteProjectPath)) {
					// abortedProjects is indexed by reference, while ccProjects and
					// ccProjectDescriptions are filled compactly by j.
					abortedProjects[i] = ccProject;
					CMDetialDialog.detailErrorDialog (shell, 
	                        							ResourceClass.GetResourceString(CCPSS_INFO),  //$NON-NLS-1$
	                        							ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Already_Exists_In_WorkSpace", //$NON-NLS-1$
	                        							new String[] { projName } ),
	                                                    true);
				}	                   	
                ClearCasePlugin.logTrace(ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Already_Exists_In_WorkSpace", //$NON-NLS-1$
                                        						   new String[] { projName } ), null);
			} else {
                ClearCasePlugin.logTrace("ClearCase Team Project: " + description.getName(), null); //$NON-NLS-1$
				ccProjects[j] = ccProject;
				ccProjectDescriptions[j] = description;
                j++;
			}
		   }
	       // With a shell, creation is queued on the UI thread. The returned projects may not
	       // exist in the workspace yet when this method returns.
	       addProjectSet(shell, ccProjects, ccProjectDescriptions);
		   
		} catch (Exception e) {  
			// addProjectSet was skipped, so none of the collected projects was added.
			java.util.Arrays.fill(ccProjects, null);
			String import_excp_msg = e.getMessage();
			CMDetialDialog.detailErrorDialog (shell, 
					                          ResourceClass.GetResourceString(CCPSS_INFO),  //$NON-NLS-1$
					                          ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Set_Import_Processing_Error",  //$NON-NLS-1$
					                          new String[] { import_excp_msg } ),
					                          true);
         ClearCasePlugin.logTrace(ResourceClass.GetResourceString("ClearCaseProjectSetSerializer.ClearCase_Team_Project_Set_Import_Processing_Error",  //$NON-NLS-1$
		                               new String[] { import_excp_msg } ), null);
		}
        result = new ArrayList();
		// Drops the null slots left by skipped or existing projects.
		for (int k1 = 0; k1 < refCount; k1++ ) {
		    if (ccProjects[k1] != null ){
			    result.add(ccProjects[k1]);
		    }
		}
		
		return (IProject[]) result.toArray(new IProject[result.size()]);
	}

    /**
     * This method checks for the actual presence of a file on the file system and
     * if the file is hidden. 
     * 
     * @param file File handle to a file
     * @return true if the file exists and is hidden.
     */
    public boolean fileInSnapshotView(File file) {
    	return (file.exists() &&
		        file.isHidden());
        
    }
    
    /**
     * True when the file's folder is a snapshot view root or the file is known to ClearCase in a
     * dynamic view.
     */
    public boolean inMyView(String filename) {
		boolean inView = false;
		File file = null;
		String viewRootPath = null;
		if (filename != null) {
	    		file = new File(filename);
	    	if (file != null) viewRootPath   = file.getParent();
		}
		if (viewRootPath != null && filename != null && file != null) {
		    	File vRP = new File(viewRootPath + System.getProperty("file.separator") + "view.dat"); //$NON-NLS-1$ //$NON-NLS-2$
		    	inView = fileInSnapshotView(vRP) || fileInDynamicView(file, inView);
		}

    	return inView;
    }
    
    /**
     * atViewRoot true skips the ClearCase status check, so any readable file counts. Returns false
     * whenever ClearCase is not connected.
     */
    public boolean fileInDynamicView(File file, boolean atViewRoot) {
    	RSCMService cmService = (RSCMService) ClearCasePlugin.getCMService();
    	if (!cmService.isClearCaseMode()) return false;
        String filename = file.getAbsolutePath();  
    	// See if the file is readable and known to ClearCase
        if (file != null && file.exists() && file.isFile() && file.canRead() && 
        		         (atViewRoot || 
        		        	ClearCaseConnection.getCalStatus(filename) > 0)) 
		     return true;
		 return false;
		 
    }
    /**
     * Lists the ClearCase views of the user.
     * 
     * Dynamic views are the entries of the MVFS drive (from the registry key
     * HKEY_LOCAL_MACHINE\SYSTEM\CurrentControlSet\Services\Mvfs\Parameters drive).
     * Snapshot views are the workspaces of the registry key
     * HKEY_CURRENT_USER\Software\Atria\ClearCase\CurrentVersion\Workspaces
     * whose folder contains a view.dat file.
     * 
     * @return entries of the form "*\t&lt;path&gt;\tDynamic View" or "*\t&lt;path&gt;\tSnapshot View"
     */
    public static String[] getStandardClearCaseViews() {
    	RSCMService cmService = (RSCMService) ClearCasePlugin.getCMService();
    	// Without a ClearCase connection, the result is one empty entry, not an empty array.
    	if (!cmService.isClearCaseMode()) return (new String[] {""}); //$NON-NLS-1$
    	// CCLT has no dynamic views, so the MVFS drive is not looked up.
    	boolean isCCLT = (cmService.getProductVersion().equalsIgnoreCase("CCLT")); //$NON-NLS-1$
        String atat = cmService.getPathSeparator();
        
        String listOfNames[] = null;
        try { 
    		final String ROOT_KEY =   "HKEY_CURRENT_USER";  //$NON-NLS-1$
    		final String HIVE     =   "Software\\Atria\\ClearCase\\CurrentVersion\\Workspaces"; //$NON-NLS-1$

    		listOfNames = RSRegistryLookUp.getValueNames(ROOT_KEY, HIVE);
        } catch (Throwable e) {
        	ClearCasePlugin.logError("Registry getValues Error: getting list of users ClearCase Snapshot Views ", null);  //$NON-NLS-1$
        }
        
        int iii  = 0;
 		int w    = 0;  // Number of Dynamic Views
 		int j    = 0;  // Next free entry of views
		String    mvfsDrive        = null;
		if (!isCCLT){
			 try { 
				   final String ROOT_KEY = "HKEY_LOCAL_MACHINE";  //$NON-NLS-1$
				   final String HIVE     = "SYSTEM\\CurrentControlSet\\Services\\Mvfs\\Parameters"; //$NON-NLS-1$
				   mvfsDrive = RSRegistryLookUp.getValue(ROOT_KEY, HIVE, "drive"); //$NON-NLS-1$
			   } catch (Throwable e) {
				  ClearCasePlugin.logError("Registry getValues Error: getting list of users ClearCase Snapshot Views ", null); //$NON-NLS-1$
			   }
		}  	

		/**
		 * Pass Number 1: Count the Dynamic Views on the MVFS drive
		 */

		if (mvfsDrive != null) {
			// Example: drive "M" gives the root "M:\.".
			String    mvfsRoot = mvfsDrive + ":\\."; //$NON-NLS-1$

			try {
				File folder = new File(mvfsRoot);
				if ((folder.exists()) && (folder.isDirectory()) ){
					String[] dir  = folder.list();
					// This filter must match the one in pass 2, because w sizes the array that
					// pass 2 fills.
					for (iii = 0;  iii < dir.length; iii++) {
						if (!dir[iii].startsWith(".")  &&
							dir[iii].indexOf(atat) == -1){
							w++;  // name does not start with "." and does not contain the path separator
						}
					}
				}
		
			} catch (Exception e) {
				   ClearCasePlugin.logError("ClearCaseProjectSetSerializer: mvfsDrive Pass Number 1 Directory Read Error", null); //$NON-NLS-1$
			}
		}
		

		/**
		 * Room for all workspaces and Dynamic Views.
		 */
		String views[] = new String[(listOfNames != null ? listOfNames.length : 0) + w];     

        /**
		 * Pass Number 2: Collect the Dynamic Views on the MVFS drive
		 */
		if (mvfsDrive != null) {
			
			String mvfsRoot = mvfsDrive + ":\\."; //$NON-NLS-1$
			try {
				File folder = new File(mvfsRoot);
				if ((folder.exists()) && (folder.isDirectory())) {
					String[] dir  = folder.list();
					for (iii = 0; iii < dir.length; iii++) {
						// List only those names that do not start with "."	

						if (!dir[iii].startsWith(".") &&  //$NON-NLS-1$
							dir[iii].indexOf(atat) == -1) { //$NON-NLS-1$
							views[j] = "*\t" + mvfsDrive + ":\\" + dir[iii] +"\tDynamic View" ; //$NON-NLS-1$ //$NON-NLS-2$
		                    j++;
		                } 
					}
				 }
		   } catch (Exception e) {
			      ClearCasePlugin.logError("ClearCaseProjectSetSerializer: mvfsDrive Pass Number 2 Directory Read Error", null); //$NON-NLS-1$
		   }
	   }
        /**
		 * Pass Number 3: Collect the registered workspaces that are Snapshot Views
		 */
		int c6 = 0;
		for (c6 = 0; c6 < (listOfNames != null ? listOfNames.length : 0); c6++) {
			try {
				// A registered workspace is listed only if its folder holds a view.dat file.
				// Unlike fileInSnapshotView, it need not be hidden.
				File f = new File(listOfNames[c6].trim() + System.getProperty("file.separator")+  "view.dat");  //$NON-NLS-1$//$NON-NLS-2$
				
				// Check to see that this is valid ClearCase view
				if ( f!= null && f.exists()) {
					views[j] = "*\t" + listOfNames[c6].trim() + "\tSnapshot View"; //$NON-NLS-1$ //$NON-NLS-2$
					j++;
				} 
				
			} catch (Exception e) {
				ClearCasePlugin.logTrace("Snapshot View getValue Error: getting ClearCase Snapshot View root ", null);   //$NON-NLS-1$
			}
		}

		
	       
		/** 
		 * Pass Number 4: strip out the nulls at the end of the String Array
		*/
		ArrayList vArray = new ArrayList();
	    // Removes the slots left unfilled by workspaces without view.dat, and any empty entries.
	    for (int k = 0; k < views.length; k++) {
		     if (views[k] != null && views[k].length() > 0) {
			      vArray.add(views[k]);
		     }
	    }
 	    return (String[]) vArray.toArray(new String[vArray.size()]);
		
	}
   
    /**
     * Method pickView.  Lets the user choose the view to import into, unless a
     * view has already been picked.
     * 
     * @param shell  Parent window.
     * @param referenceStrings        ClearCase Team project set referenceStrings to be imported 
     * @param context               Has filename and parent window (a Shell)
     * @param monitor               Progress monitor - May be null.
     * @return the selected view entry, or null if none was selected
     */
    
    private String pickView (Shell shell, String[] viewStrings, String[] referenceStrings, ProjectSetSerializationContext context,IProgressMonitor monitor) {
	    selectedCCView = null;
		CCImport ccImport = CCImport.getInstance();
		// A view already picked through CCImport is reused without a dialog.
		if (ccImport.getPickedView() == null) {
			CCImportView view = (CCImportView) ccImport.pickView(shell, null, ImportProvider.importProviderClass, referenceStrings, context, monitor);
			if (view != null) {
				selectedCCView = view.getViewString();
			}
		} else {
			CCImportView view = (CCImportView) ccImport.getPickedView();
			selectedCCView = view.getViewString();
		}
		// Reset so that the next import asks for a view again.
		ccImport.resetPickedView();
        return selectedCCView;
    }

    /**
     * Method getVobTag.
     * @param path
     * @param vobOID
     */
    private String getVobTag (String path, String vobOID) {
         if (path == null || vobOID == null) {
        	 return null;
         }
         String vTag       = null;
         // calGetVobFamily lists the vob tags for the OID, one per line. With several lines, the
         // first tag that checkForTagInPath finds in the path is returned. When none matches, the
         // return is the last entry examined inside the loop. A single line is returned as it is.
         String vPaths = ClearCaseConnection.calGetVobFamily(vobOID).trim();
         if (vPaths != null ||
             (vPaths != null && vPaths.length() > 2)	) {
             String lineSep = System.getProperty("line.separator"); //$NON-NLS-1$
             int sep = vPaths.indexOf(lineSep);
             if (sep > 0) {
                 String tmpVobPath = vPaths;
                 String tmpS = null;
         	    for ( ; sep != -1 && sep < tmpVobPath.length(); sep = tmpVobPath.indexOf('\n') ) {
         	    	    tmpS = null;
         	        tmpS = tmpVobPath.substring(0, sep).trim();
         	        tmpVobPath = (tmpVobPath.substring (sep)).trim();
         	        if (tmpS == null || tmpS != "") { //$NON-NLS-1$
         	            // find the vob tag associated with the lsvob UUID
         	        	if (checkForTagInPath (path,tmpS)) 
         	        	    return tmpS;
         	        }
         	       vTag = tmpS;
          	    }
                // Check the last entry
         	    if (checkForTagInPath (path,tmpVobPath)) 
        	        return tmpVobPath;
    	     } else {
    	         vTag = vPaths;
    	     }
         }
         return vTag;
    }
    
    /**
     * Accepts the tag only as a whole path component. Example: path "./vobA/src" and tag "/vobA"
     * give loc 2, and the component "vobA" matches, while "./vobAB/src" does not.
     */
    private boolean checkForTagInPath (String path, String vobTag) {
        if (path == null || vobTag == null) {
       	 return false;
        }
        // Must be certain this vobTag is in path as a vob tag.
        int loc = path.indexOf(vobTag.substring(1));
        if (loc > 0 && loc <path.length()) { 
           String tagFromPath = path.substring(loc);
           int slash = tagFromPath.indexOf("/"); //$NON-NLS-1$
           // Paths without '/' are split at the platform separator instead.
           if (slash == -1)
          	  slash = tagFromPath.indexOf(System.getProperty("file.separator")); //$NON-NLS-1$
           if (slash > 0 && slash <= tagFromPath.length()) 
         	   tagFromPath = tagFromPath.substring(0,slash);
           if (tagFromPath.equals (vobTag.substring(1)))
               return true;
        }
        return false;        	
    }
    
    
    
    /**
	 * @method addProjectSet. Creates and opens the given projects in the users workspace.
	 * With a shell this runs asynchronously in a progress dialog, otherwise directly.
	 * @throws TeamException
	 */
	
	private void addProjectSet(Shell singleShell, 
                                            org.eclipse.core.resources.IProject[] projects,
                                            IProjectDescription[] projectDescriptions) 
	  throws org.eclipse.team.core.TeamException { 

		if (singleShell != null) {
		    final Shell shell = singleShell;
		    final IProject[] myProjects = projects;
		    final IProjectDescription[] myProjectDescriptions = projectDescriptions;

            // Runs later on the UI thread, so failures are reported by dialogs, never thrown to
            // the caller.
            shell.getDisplay().asyncExec(new Runnable() {
                public void run () {
		    	try {
                    ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
		    	    // Forked and cancelable. WorkspaceModifyOperation batches the creates into one
		    	    // workspace change.
		    	    dialog.run(true, true, new WorkspaceModifyOperation() {
		    		    protected void execute(IProgressMonitor monitor) throws CoreException {
		    			try {
		    				// 4000 units are split by array length, null slots included. Example:
		    				// 3 slots report 1333 each, 3999 in total.
		    				int unitMax = 4000/myProjects.length;
		    				int i = 0;
	                	    	monitor.beginTask(ResourceClass.GetResourceString("AddProjectSetToWorkspace.Adding_project_set_to_workspace"), 4000);  //$NON-NLS-1$
		    			    for (i = 0; i < myProjects.length; i++) {
			    				
		    					if (myProjects[i] != null) {
		    						ClearCasePlugin.logTrace("ClearCase Team Project Create/Open - Start: "+ myProjectDescriptions[i].getName(), null); //$NON-NLS-1$
		    						// Create comes before open, since only an existing project can
		    						// be opened. The first failure stops the remaining projects.
		    						myProjects[i].create(myProjectDescriptions[i], (IProgressMonitor) null);
		    						myProjects[i].open(null);
		    						ClearCasePlugin.logTrace("ClearCase Team Project Create/Open - End: "+ myProjectDescriptions[i].getName(), null); //$NON-NLS-1$
								}
	                    		monitor.worked(unitMax);
							}
		    			} catch (Exception e) {
                      	    	CMDetialDialog.detailErrorDialog (shell, 
		                          		                          ResourceClass.GetResourceString("AddProjectSetToWorkspace.Information"),  //$NON-NLS-1$
		                          		                          ResourceClass.GetResourceString("AddProjectSetToWorkspace.Error_adding_project_set",  //$NON-NLS-1$
		                          		                          new String[] { e.getMessage() } ),
		                                                          true);
                          	    ClearCasePlugin.logTrace("addProjectSet: Project Set could not be added:" + e.getMessage(), null);  //$NON-NLS-1$
		    			} finally {
		    				// Ends the task even when a project fails.
		    				monitor.done();
		    			}
		    		}
		    		});
    	    } catch (Exception e) {
                CMDetialDialog.detailErrorDialog (shell, 
                        						  ResourceClass.GetResourceString("AddProjectSetToWorkspace.Information"),  //$NON-NLS-1$
                        						  ResourceClass.GetResourceString("AddProjectSetToWorkspace.Internal_Error",  //$NON-NLS-1$
                        						  new String[] { e.getMessage() } ),
                        						  true);
	    	    ClearCasePlugin.logTrace("addProjectSet: Project Set WorkspaceModifyOperation Dialog Launch Error:" + e.getMessage(), null);  //$NON-NLS-1$
	       }	    			
          } } );
    	} else {
		    // Without a shell, projects are created synchronously. The first failure also stops
		    // the rest here.
		    try {
				int i = 0;
	    		for (i = 0; i < projects.length; i++) {
					if (projects[i] != null) {
						ClearCasePlugin.logTrace("ClearCase Team Project Create/Open no shell - Start: "+ projectDescriptions[i].getName(), null); //$NON-NLS-1$
						projects[i].create(projectDescriptions[i], (IProgressMonitor) null);
						projects[i].open(null);
						ClearCasePlugin.logTrace("ClearCase Team Project Create/Open no shell - End: "+ projectDescriptions[i].getName(), null); //$NON-NLS-1$
					}
	    		}
		    } catch (Exception e) {
	    		ClearCasePlugin.logError(ResourceClass.GetResourceString("AddProjectSetToWorkspace.Error_adding_project_set", //$NON-NLS-1$
	    				                   new String[] { e.getMessage() } ), null);
	    		ClearCasePlugin.logTrace("addProjectSet: Project Set could not be added:" + e.getMessage(), null);  //$NON-NLS-1$
	        }    			
    	}
	}

}
