package com.bravoria.resourcemanagement.cmscc;

import com.bravoria.resourcemanagement.cmcommands.ICMCommandReceiver;
import com.bravoria.resourcemanagement.cmframework.CMException;
import com.bravoria.resourcemanagement.cmframework.CMUnit;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Extends ICMCommandReceiver, so an implementor serves that command interface as well as these
 * view, VOB, stream and activity actions.
 */
public interface ICMClearCase
	extends ICMCommandReceiver
{
	public boolean createView();
	public boolean startView();
	public boolean stopView();
	public boolean mountVob();
	public boolean unmountVob();
	public boolean runProjectExplorer();
	public boolean joinProj();
	public boolean versionTree(String file);

	public boolean help();
	public boolean editViewProperties(String view);
	public boolean build(String buildCommand, String projectPath);
	public boolean findCheckOuts(String view);
	public boolean setUpPrivateBranch(String stream);
	public boolean finishPrivateBranch(String stream);
	/**
	 * Unlike the boolean actions above, this returns a Vector and reports failure through
	 * CMException.
	 */
	public Vector updateSnapshotView(String view)
			throws CMException;

	////////////////////////////////////////
	///////// ActivityMenuResponse /////////
	////////////////////////////////////////

	// rebaseStream rebases to the given stream
	// INPUT: CMUnit for the stream to rebase to
	public Vector rebaseStream(CMUnit stream)
			throws CMException;

	// deliverStream delivers to the given stream
	// INPUT: CMUnit for the stream to deliver to
	public Vector deliverStream(CMUnit stream)
			throws CMException;

	// setDefaultActivity sets the default activity for a work view
	// INPUT: Two Strings, current work view and the activity to be set as default
	public void setDefaultActivity(String workView, String activity);

	// getListOfActivities returns the activities of the given stream
	// INPUT: String name of stream
	public Hashtable getListOfActivities(String stream);

	/**
	 * Takes the view as a CMUnit and may throw CMException, unlike the String-based view methods
	 * above.
	 */
	public Vector launchMergeManager(CMUnit view)
			throws CMException;
}
