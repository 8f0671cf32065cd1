/*
 * Shared constants for the resource-management code, kept as interface fields, which are
 * implicitly public static final. The string keys for preferences are built by joining
 * pageIdPrefix with a setting name. The int groups are small codes that are compared by value.
 * RM_OK is the success code that ClearCaseConnection calls are checked against.
 */
package com.bravoria.resourcemanagement.cmframework;

public interface ICMInternalConstants{

    /**
     * All preference keys below share this prefix, e.g.
     * "com.bravoria.resourcemanagement.cmui.ViewTag".
     */
    public String pageIdPrefix = "com.bravoria.resourcemanagement.cmui.";

    /**
     * Each key is the prefix followed by its setting name, so a renamed prefix changes every
     * stored key.
     */
    public String RM_DoNotShowVersionMsg =
        pageIdPrefix + "DoNotShowVersionMsg";
    public String RM_WhenCheckedInFilesAreSaved =
        pageIdPrefix + "WhenCheckedInFilesAreSaved";
    public String RM_WhenWorkspaceIsClosed =
        pageIdPrefix + "WhenWorkspaceIsClosed";
    public String RM_WhenNewResourcesAreAdded =
        pageIdPrefix  + "WhenNewResourcesAreAdded";
    public String RM_WhenCheckedInFilesAreEditedNoPrompt =
        pageIdPrefix + "WhenCheckedInFilesAreEditedNoPrompt";
    public String RM_WhenCheckedInFilesAreEdited =
        pageIdPrefix + "WhenCheckedInFilesAreEdited";
    public String RM_DecorationIconsText =
        pageIdPrefix + "DecorationIconsText"; 
    public String RM_AutoConnectClearCase = 
        pageIdPrefix + "AutoConnectClearCase";
    public String RM_KeepCheckedOutOnAdd = 
        pageIdPrefix + "KeepCheckedOutOnAdd";
    public String RM_RefreshRecursive =
        pageIdPrefix + "RefreshRecursive";
    public String RM_BuildCmd = 
        pageIdPrefix + "BuildCmd";
    public String RM_BuildString =
        pageIdPrefix + "BuildString";
    public String RM_MoveRenameDelete = 
        pageIdPrefix + "MoveRenameDelete";
    public String RM_ViewTag = 
        pageIdPrefix + "ViewTag";

    /**
     * Default build command; the ${ProjPath} and ${ProjName} tokens stay literal here.
     */
    public String RM_ClearMakeBuild = "clearmake -f \"${ProjPath}${ProjName}.mak\"";

    /**
     * The two build-page choices, 0 and 1.
     */
    public int RM_CMake        = 0;  // Page Constant
    public int RM_OMake        = 1;

    public String RM_Robot = "com.bravoria.test.ft.wswplugin.CCRepositoryProviderID";

    /**
     * Mode names stored as plain strings.
     */
    public String RM_NONE  = "NONE";
    public String RM_CCLT  = "CCLT";
    public String RM_CC    = "CC";   
    
    public String RM_IgnoreResources =
        pageIdPrefix + "IgnoreResources";
      
    /**
     * Each pair or triple below is its own choice set, so the same number means different things
     * in each group.
     */
    public int RM_VS_AUTOMATIC = 0;
    public int RM_VS_DO_NOTHING = 1;
    public int RM_ICONS = 0;
    public int RM_TEXT = 1;
    public int RM_ICONSANDTEXT = 2;
    public int RM_FILESYSTEM_MODE = 0;
    public int RM_CLEARCASE_MODE = 1;

    /**
     * Type tags for values, numbered from 1.
     */
    public int RM_BOOLEAN  =1;
    public int RM_DOUBLE   =2;
    public int RM_FLOAT    =3;
    public int RM_INT      =4;
    public int RM_LONG     =5;
    public int RM_STRING   =6;   
    
    /**
     * Result codes, where 0 means success.
     */
    public int RM_OK = 0;
    public int RM_TRACE = 1;    
    
    /**
     * Comma-separated entries, each written as a file pattern followed by a colon and true.
     */
    public String RM_DEFAULT_PATTERNS = "*.class:true,*.contrib*:true,*.keep*:true,"+ "*.merge*:true,*.mkelem*:true,*.obj:true,"+ "*.wdx:true,*.idx:true,.ratl_comp_root*:true,"+ "EJS*.java:true,_*.java:true";
    
    public String RM_FEATURE_ENABLED = "yes";  

}
