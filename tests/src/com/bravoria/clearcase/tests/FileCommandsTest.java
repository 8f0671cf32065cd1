package com.bravoria.clearcase.tests;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.junit.Test;

/** The commands of the ClearCase menu's first group, each run from its menu action. */
public class FileCommandsTest extends Harness
{
	@Test
	public void addToSourceControlMakesElements() throws Exception
	{
		IProject project = connectedProject("add");
		write(new File(project.getLocation().toFile(), "new.txt"), "new");
		project.refreshLocal(1, null);
		IFile file = project.getFile("new.txt");
		connect(project);
		waitForStatus(file, 16);
		select(file);
		waitFor("Add to be enabled", () -> isEnabled("IDS_ADD_TO_SRC_BTN"));
		runMenuAction("IDS_ADD_TO_SRC_BTN");
		waitForStatus(file, 8);
		assertTrue(ls(file), ls(file).contains("new.txt@@/main/1"));
		assertTrue(file.isReadOnly());
	}

	@Test
	public void checkOutMakesTheFileWritable() throws Exception
	{
		IProject project = connectedProject("checkout");
		IFile file = project.getFile("in.txt");
		select(file);
		waitFor("Check Out to be enabled", () -> isEnabled("IDS_CHECKOUT_BTN"));
		runMenuAction("IDS_CHECKOUT_BTN");
		waitForStatus(file, 32);
		assertTrue(ls(file).contains("CHECKEDOUT"));
		assertFalse(file.isReadOnly());
	}

	@Test
	public void checkInMakesANewVersion() throws Exception
	{
		IProject project = connectedProject("checkin");
		IFile file = project.getFile("in.txt");
		cleartool("co", "-nc", file.getLocation().toOSString());
		write(file.getLocation().toFile(), "changed");
		connect(project);
		waitForStatus(file, 32);
		select(file);
		waitFor("Check In to be enabled", () -> isEnabled("IDS_CHECKIN_BTN"));
		runMenuAction("IDS_CHECKIN_BTN");
		waitForStatus(file, 8);
		assertTrue(ls(file), ls(file).contains("@@/main/2"));
		assertTrue(file.isReadOnly());
	}

	@Test
	public void undoCheckOutRestoresTheContent() throws Exception
	{
		IProject project = connectedProject("undo");
		IFile file = project.getFile("in.txt");
		cleartool("co", "-nc", file.getLocation().toOSString());
		write(file.getLocation().toFile(), "changed");
		connect(project);
		waitForStatus(file, 32);
		select(file);
		waitFor("Undo Check Out to be enabled", () -> isEnabled("IDS_UNDOCHECKOUT_BTN"));
		runMenuAction("IDS_UNDOCHECKOUT_BTN");
		waitForStatus(file, 8);
		assertTrue(new String(java.nio.file.Files.readAllBytes(file.getLocation().toFile().toPath())).equals("in"));
	}

	static String content(IFile file) throws Exception
	{
		return new String(java.nio.file.Files.readAllBytes(file.getLocation().toFile().toPath()));
	}

	@Test
	public void getLoadsTheNewerVersionFromTheVob() throws Exception
	{
		IProject project = connectedProject("get");
		IFile file = project.getFile("in.txt");
		File newer = write(new File(TMP, "newer.txt"), "newer");
		cleartool("newversion", file.getLocation().toOSString(), newer.getPath());
		select(file);
		waitFor("Get to be enabled", () -> isEnabled("IDS_GET_BTN"));
		runMenuAction("IDS_GET_BTN");
		answer(text("elementSelectionDialog.Get_elements_from_source_control"), text("elementSelectionDialog.&OK"));
		waitFor("the newer version", () -> content(file).equals("newer"));
		assertTrue(ls(file), ls(file).contains("@@/main/2"));
		waitForStatus(file, 8);
	}

	@Test
	public void refreshStatusReadsTheStatusAgain() throws Exception
	{
		IProject project = connectedProject("refresh");
		IFile file = project.getFile("in.txt");
		cleartool("co", "-nc", file.getLocation().toOSString());
		select(file);
		waitFor("Refresh Status to be enabled", () -> isEnabled("IDS_REFRESHSTATUS_BTN"));
		runMenuAction("IDS_REFRESHSTATUS_BTN");
		answer(text("elementSelectionDialog.Refresh_Source_Control_Status"), text("elementSelectionDialog.&OK"));
		waitForStatus(file, 32);
	}

	@Test
	public void hijackMakesTheFileWritableAndUndoHijackRestoresIt() throws Exception
	{
		IProject project = connectedProject("hijack");
		IFile file = project.getFile("in.txt");
		select(file);
		waitFor("Hijack to be enabled", () -> isEnabled("IDS_HIJACK_BTN"));
		runMenuAction("IDS_HIJACK_BTN");
		waitForStatus(file, 64);
		assertTrue(ls(file).contains("hijacked"));

		write(file.getLocation().toFile(), "changed");
		select(file);
		waitFor("Undo Hijack to be enabled", () -> isEnabled("IDS_UNDO_HIJACK_BTN"));
		runMenuAction("IDS_UNDO_HIJACK_BTN");
		waitForStatus(file, 8);
		assertTrue(content(file).equals("in"));
		assertFalse(file.getLocation().toFile().canWrite());
	}

	/** Compare with Previous, Properties, Version Tree and History start their ClearCase tool. */
	@Test
	public void theGraphicalToolsStartOnTheSelectedElement() throws Exception
	{
		IProject project = connectedProject("tools");
		IFile file = project.getFile("in.txt");
		String path = file.getLocation().toOSString();
		String[][] calls = {
				{ "IDS_DIFF_BTN", "cleartool diff -g -pre " + path },
				{ "IDS_PROPERTIES_BTN", "cleardescribe " + path },
				{ "IDS_VERSIONTREE_BTN", "cleartool lsvtree -g " + path },
				{ "IDS_HISTORY_BTN", "cleartool lshistory -g -d " + path + "@@" } };
		for (int i = 0; i < calls.length; i++)
		{
			final String key = calls[i][0], call = calls[i][1];
			select(file);
			waitFor(key + " to be enabled", () -> isEnabled(key));
			runMenuAction(key);
			waitFor(call, () -> toolLog().contains(call + "\n"));
		}
	}
}
