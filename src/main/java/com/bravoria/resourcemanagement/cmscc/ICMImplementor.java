/*
 * Declares the file-level operations a source-control back end provides: adding, checking in and
 * out, comparing, fetching, history, properties, status queries, removing, renaming, undoing
 * check-outs and hijacks, and running the tool. Most take the target files as a Vector together
 * with a CMModelSettings. Every method except updateUICommands declares CMException, so failures
 * can surface as exceptions as well as through the two boolean results.
 */
package com.bravoria.resourcemanagement.cmscc;

import com.bravoria.resourcemanagement.cmframework.CMException;
import com.bravoria.resourcemanagement.cmframework.CMModelSettings;
import com.bravoria.resourcemanagement.cmframework.CMOperations;

import java.util.Hashtable;
import java.util.Vector;

public interface ICMImplementor {

	public void add (Vector files,String comment, boolean silent , CMModelSettings cmds) throws CMException;
	public void addFromSrc() throws CMException;
	public void checkin (Vector files,String comment, boolean silent, CMModelSettings cmds) throws CMException;
	public void checkout (Vector files, String comment, CMModelSettings cmds) throws CMException;
	public boolean compareWithPrevious(Vector files, CMModelSettings cmds, boolean silent) throws CMException;
	public void connect(CMModelSettings cmds, boolean fromSaveab) throws CMException;
	public Vector get(Vector files, CMModelSettings cmds) throws CMException;
	public boolean getCommandOptions(int nCommand, boolean connect, CMModelSettings cmds) throws CMException;
	public void updateUICommands(CMOperations operations);
	public void history(Vector files, CMModelSettings cmds)throws CMException;
	public void properties(Vector files, CMModelSettings cmds)throws CMException;
	/**
	 * Unlike the other file operations, queryRecursive takes a Hashtable named cmds and the
	 * CMModelSettings separately as modelsettings, so these two arguments must not be swapped.
	 */
	public void queryRecursive(Vector files,Hashtable cmds, CMModelSettings modelsettings)throws CMException;
	public void queryStatus(Vector files, CMModelSettings cmds)throws CMException;
	public void remove(Vector files,String comment, CMModelSettings cmds)throws CMException;
	public void rename(Vector files, CMModelSettings cmds)throws CMException;
	public void runTool(Vector file,CMModelSettings cmds)throws CMException;
	public void uncheckout(Vector files, CMModelSettings cmds)throws CMException;
	public void undoHijack(Vector file, CMModelSettings cmds)throws CMException;
}
