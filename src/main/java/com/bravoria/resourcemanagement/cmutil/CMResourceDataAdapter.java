/*
 * Holds per-resource CM data in plain fields: constructors fill the resource and optionally its
 * icon, root and preference values, while validate-edit and validate-save results are stored later
 * through setters and read back through matching getters.
 */
package com.bravoria.resourcemanagement.cmutil;

import com.bravoria.resourcemanagement.cmservices.ICMResourceData;

import org.eclipse.core.resources.IResource;

/**
 * Simple holder implementation of ICMResourceData.
 */
public class CMResourceDataAdapter implements ICMResourceData {

	private IResource resource = null;
	private String iconPath = null;
	private String logicalRoot = null;
	/**
	 * Every int field starts at -1 and keeps that value until its setter runs, so callers read -1
	 * for anything never assigned.
	 */
	private int cmPreferences = -1;
	private int iconHandle = -1;
	private int validateEditResult = -1;
	private int validateEditResultDetails = -1;
	private int validateSaveResult = -1;
	private int validateSaveResultDetails = -1;

	/**
	 * Only the resource is set here; the strings stay null and the ints stay -1.
	 */
	public CMResourceDataAdapter(IResource resource) {
		setResource(resource);
	}
	
	/**
	 * The validate-edit and validate-save fields are not touched, so they remain -1 after this
	 * constructor.
	 */
	public CMResourceDataAdapter(IResource resource, String iconPath,
								 String logicalRoot, int cmPref,
								 int iconHandle) {
		setResource(resource);
		setIconPath(iconPath);
		setLogicalRoot(logicalRoot);
		setCmPreferences(cmPref);
		setIconHandle(iconHandle);
	}
	
	public int getCmPreferences() {
		return cmPreferences;
	}
	
	public int getIconHandle() {
		return iconHandle;
	}

	public String getIconPath() {
		return iconPath;
	}
	
	public String getLogicalRoot() {
		return logicalRoot;
	}
	
	public IResource getResource() {
		return resource;
	}
	
	public int getValidateEditResult() {
		return validateEditResult;
	}
	
	public int getValidateEditResultDetails() {
		return validateEditResultDetails;
	}
	
	public int getValidateSaveResult() {
		return validateSaveResult;
	}
	
	public int getValidateSaveResultDetails() {
		return validateSaveResultDetails;
	}
	
	public void setCmPreferences(int value) {
		cmPreferences = value;
	}
	
	public void setIconHandle(int value) {
		iconHandle = value;
	}
	
	public void setIconPath(String value) {
		iconPath = value;
	}
	
	public void setLogicalRoot(String value) {
		logicalRoot = value;
	}
	
	public void setResource(IResource value) {
		resource = value;
	}
	
	/**
	 * Stores what getValidateEditResult returns; the three setters below pair the same way with
	 * their Result getters.
	 */
	public void setValidateEditStatus(int value) {
		validateEditResult = value;
	}
	
	public void setValidateEditStatusDetails(int value) {
		validateEditResultDetails = value;
	}
	
	public void setValidateSaveStatus(int value) {
		validateSaveResult = value;
	}
	
	public void setValidateSaveStatusDetails(int value) {
		validateSaveResultDetails = value;
	}
}
