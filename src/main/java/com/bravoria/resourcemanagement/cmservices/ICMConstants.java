/*
 * Integer and string constants shared by the CM services and UI code. Most integer groups are
 * powers of two starting again at 2, so the same number means different things in different
 * groups, and a value only makes sense with its group. The resource-management options are the
 * exception: they count 0 to 3. The string constants are preference keys, operation identifiers, a
 * plugin qualifier and a session property name.
 */
package com.bravoria.resourcemanagement.cmservices;

public interface ICMConstants {

	/**
	 * Event codes double from 2 to 64, so each holds one bit and they can be ORed into one value;
	 * for example CM_STATUS_CHANGED | PROJECT_MOVED is 18, and either bit can still be tested on
	 * its own.
	 */
	static final int CM_STATUS_CHANGED = 2;
	static final int RESOURCE_CONTENT_CHANGED = 4;
	static final int PERFORM_SAVE_BEFORE_CM_OPERATION = 8;
	static final int PROJECT_MOVED = 16;
	static final int CMOPERATION_INVOKED = 32;
	static final int BEFORE_PROJECT_MOVED = 64;



	/*define any common status used*/


	static final int RS_Invalid = 2;
	/**
	 * Status values begin at 2 like the other groups, so RS_Invalid has the same number as
	 * RS_SUPPORTED and RS_OkToEdit; never compare a value against a constant from a different
	 * group.
	 */
	static final int RS_Unknown = 4;
	/**
	 * The label decorator compares a status with == against these constants, so it expects a
	 * resource status to be exactly one of them, not a combination.
	 */
	static final int RS_Controlled = 8;
	static final int RS_NotControlled = 16;
	static final int RS_CheckedOut = 32;
	static final int RS_Hijacked = 64;

	/*define caps*/

	static final int RS_SUPPORTED = 2;
	/**
	 * Capability values are separate bits from 2 to 16, so one int can carry several of them at
	 * once.
	 */
	static final int RS_ENABLED = 4;
	static final int RS_LATCHED = 8;
	static final int RS_INVISIBLE = 16;


	/*IsEditable status*/

	static final int RS_OkToEdit = 2;
	static final int RS_NotOkToEdit = 4;
	static final int RS_PromptForReloadBeforeEdit = 8;

	/*IsEditForFileorFolder */
	static final int RS_FILE = 2;
	static final int RS_FOLDER = 4;

	/*CheckOutForEdit status*/

	static final int RS_CheckedOutForEdit = 2;
	/**
	 * The checkout-for-edit results use bits 2 through 64; RS_InMemoryEditAllowed and
	 * RS_InMemoryEditNotAllowed sit next to the failure codes in the same range.
	 */
	static final int RS_CheckoutCancelledOrFailedForEdit = 4;
	static final int RS_EditNotPossible = 8;
	static final int RS_InMemoryEditAllowed  = 16;
	static final int RS_InMemoryEditNotAllowed = 32;
	static final int RS_ChangedOnCheckOutForEdit = 64;

	/*Save status*/

	static final int RS_OkToSave = 2;
	static final int RS_NotOkToSave = 4;
	static final int RS_PromptForReloadBeforeSave = 8;
	static final int RS_PromptForSaveAs = 16;

	/*CheckOutForSave status*/

	static final int RS_CheckedOutForSave = 2;
	static final int RS_CheckoutCancelledOrFailedForSave = 4;
	static final int RS_SaveNotPossible = 8;
	static final int RS_ChangedOnCheckOutForSave = 16;


	/*resource Management options*/

	static final int RM_PROMPT = 0;
	/**
	 * These four options count 0 to 3 instead of doubling, so they are exclusive choices and
	 * cannot be ORed together.
	 */
	static final int RM_AUTOMATIC = 1;
	static final int RM_DO_NOTHING = 2;
	static final int RM_NO_PREFERENCE = 3;

	/**
	 * Option bits double from 1 to 512, in three groups of three (prompt, automatic, do nothing)
	 * for edited, saved and newly added resources; 2 | 16 | 128 = 146 sets the prompt bit of each
	 * group.
	 */
	static final int RS_AllowInMemoryEdits = 1;
	static final int RS_PromptForCheckOutWhenCheckedInFilesAreEdited = 2;
	static final int RS_CheckOutAutomaticallyWhenCheckedInFilesAreEdited = 4;
	static final int RS_DoNothingWhenCheckedInFilesAreEdited = 8;
	static final int RS_PromptForCheckOutWhenCheckedInFilesAreSaved = 16;
	static final int RS_CheckOutAutomaticallyWhenCheckedInFilesAreSaved = 32;
	static final int RS_DoNothingWhenCheckedInFilesAreSaved = 64;
	static final int RS_PromptForAddToSourceControlWhenNewResourcesAreAdded = 128;
	static final int RS_AutomaticallyAddToSourceControlWhenNewResourcesAreAdded = 256;
	static final int RS_DoNothingWhenNewResourcesAreAdded = 512;

	/**
	 * These are string keys, not bit values, so they are looked up by their exact text.
	 */
	static public final String RM_AutoConnectToProvider = "AutoConnectToProvider";
	static public final String RM_AllowInMemoryEdits = "AllowInMemoryEdits";
	static public final String RM_WhenCheckedInFilesAreEdited = "WhenCheckedInFilesAreEdited";
	static public final String RM_WhenCheckedInFilesAreSaved = "WhenCheckedInFilesAreSaved";
	
	public final static String RM_IS_GUI_ENABLED = "is_gui_enabled";
	
	/**
	 * Operation identifiers are plain strings compared by value, so callers should use these
	 * constants rather than retyping the text.
	 */
	public static final String RS_OP_ADD = "Add";
	public static final String RS_OP_ADDPROJECTSET = "AddProjSet";
	public static final String RS_OP_ADDPROJECT = "AddProj";
	public static final String RS_OP_BUILD = "Build";
	public static final String RS_OP_CHECKIN = "CheckIn";
	public static final String RS_OP_CHECKOUT = "CheckOut";
	public static final String RS_OP_CONNECT = "Connect";
	public static final String RS_OP_CREATEVIEW = "CreatView";
	public static final String RS_OP_DELIVER = "Deliver";
	public static final String RS_OP_DIFF = "Diff";
	public static final String RS_OP_EDITVIEW = "EditView";	
	public static final String RS_OP_FINDCO = "FindCO";
	public static final String RS_OP_GET = "Get";
	public static final String RS_OP_HELP = "Help";	
	public final static String RS_OP_ENABLE 	= "Enable"; 
	
	public static final String RS_OP_HIJACK = "Hijack";
	public static final String RS_OP_HISTORY = "History";
	public static final String RS_OP_MERGE = "Merge";
	public static final String RS_OP_MOUNTVOB = "MountVOB";
	public static final String RS_OP_MOVEPROJ = "MoveProj";
	public static final String RS_OP_PROPERTIES = "Properties";
	public static final String RS_OP_REBASE = "Rebase";
	public static final String RS_OP_REFRESH = "Refresh";
	public static final String RS_OP_EXPLORER = "Explorer";	
	public static final String RS_OP_SAVEPROJSET = "SaveProjSet";
	public static final String RS_OP_SCAN = "Scan";
	public static final String RS_OP_SETACTIVITY = "SetActivity";
	public static final String RS_OP_STARTVIEW = "StartView";
	public static final String RS_OP_STOPVIEW = "StopView";
	public static final String RS_OP_UNDOCO = "UndoCO";
	public static final String RS_OP_UNDOHIJACK = "UndoHijack";
	public static final String RS_OP_UNMOUNTVOB = "UnMountVOB";
	public static final String RS_OP_UPDATEVIEW = "UpdateView";
	public static final String RS_OP_VERSIONTREE = "VersionTree";


	/**
	 * The qualifier is the plugin's identifier string; the next key names a session property.
	 */
	public final static String RM_CLEARCASE_PLUGIN_QUALIFIER   = "com.bravoria.clearcase";
	public final static String RM_AUTOCHECKIN_NEWDIRS_SESSION_PROPERTY = "autoCheckinNewDirs";



}
