/*
 * Runs each command of the ClearCase menu on a file of a new connected project and checks the
 * outcome. The outcome is checked through cleartool ls, the file's content or write flag, the
 * status Eclipse shows, the platform log or the tool log. Commands are started through the menu
 * without waiting, so each test then polls with waitFor or waitForStatus, and answers any dialog
 * by title and button.
 */
package com.bravoria.clearcase.tests;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Platform;
import org.junit.Test;

/** The commands of the ClearCase menu's first group, each run from its menu action. */
public class FileCommandsTest extends Harness
{
	@Test
	public void addToSourceControlMakesElements() throws Exception
	{
		IProject project = connectedProject("add");
		write(new File(project.getLocation().toFile(), "new.txt"), "new");
		// Depth 1 reaches a file directly in the project. connect then reads its status, and the
		// test waits for the non-element value 16.
		project.refreshLocal(1, null);
		IFile file = project.getFile("new.txt");
		connect(project);
		waitForStatus(file, 16);
		run("IDS_ADD_TO_SRC_BTN", file);
		waitForStatus(file, 8);
		// The ls output is the assertion message, so a failure shows which version was found.
		assertTrue(ls(file), ls(file).contains("new.txt@@/main/1"));
		assertTrue(file.isReadOnly());
	}

	@Test
	public void checkOutMakesTheFileWritable() throws Exception
	{
		IProject project = connectedProject("checkout");
		IFile file = project.getFile("in.txt");
		run("IDS_CHECKOUT_BTN", file);
		waitForStatus(file, 32);
		assertTrue(ls(file).contains("CHECKEDOUT"));
		assertFalse(file.isReadOnly());

		// checked out again while its shown status is still out of date: the failure is reported
		cleartool("unco", "-nc", file.getLocation().toOSString());
		// The undo checkout ran outside Eclipse, so connect reads the status back to 8. The next
		// co is also outside Eclipse, so the shown status stays 8 while the file is really checked
		// out.
		connect(project);
		waitForStatus(file, 8);
		cleartool("co", "-nc", file.getLocation().toOSString());
		final StringBuffer log = new StringBuffer();
		// Collects every logged message. The finally block removes the listener so it does not
		// outlive the test.
		ILogListener listener = (status, plugin) -> log.append(status.getMessage()).append('\n');
		Platform.addLogListener(listener);
		try
		{
			run("IDS_CHECKOUT_BTN", file);
			// run returns as soon as the action starts, so the failure is awaited in the log.
			waitFor("the failure to be logged", () -> log.indexOf("SccCheckOut: Error") >= 0);
		}
		finally
		{
			Platform.removeLogListener(listener);
		}
	}

	/** in.txt of a new connected project, checked out and changed. */
	static IFile changedCheckedOutFile(String projectName) throws Exception
	{
		IProject project = connectedProject(projectName);
		IFile file = project.getFile("in.txt");
		// The checkout and the change happen outside Eclipse, so connect must read the new status
		// before the file is handed on.
		cleartool("co", "-nc", file.getLocation().toOSString());
		write(file.getLocation().toFile(), "changed");
		connect(project);
		waitForStatus(file, 32);
		return file;
	}

	@Test
	public void checkInMakesANewVersion() throws Exception
	{
		IFile file = changedCheckedOutFile("checkin");
		run("IDS_CHECKIN_BTN", file);
		waitForStatus(file, 8);
		assertTrue(ls(file), ls(file).contains("@@/main/2"));
		assertTrue(file.isReadOnly());
	}

	@Test
	public void undoCheckOutRestoresTheContent() throws Exception
	{
		IFile file = changedCheckedOutFile("undo");
		run("IDS_UNDOCHECKOUT_BTN", file);
		waitForStatus(file, 8);
		// Undo checkout has to bring back the content "in" that the element was checked in with.
		assertTrue(new String(java.nio.file.Files.readAllBytes(file.getLocation().toFile().toPath())).equals("in"));
	}

	static String content(IFile file) throws Exception
	{
		// Used in the waitFor lambdas below, where the inline read would be longer.
		return new String(java.nio.file.Files.readAllBytes(file.getLocation().toFile().toPath()));
	}

	@Test
	public void getLoadsTheNewerVersionFromTheVob() throws Exception
	{
		IProject project = connectedProject("get");
		IFile file = project.getFile("in.txt");
		// newer.txt lies in TMP, outside the view, and only supplies the content of the new
		// version.
		File newer = write(new File(TMP, "newer.txt"), "newer");
		cleartool("newversion", file.getLocation().toOSString(), newer.getPath());
		run("IDS_GET_BTN", file);
		// Get opens a dialog first; answer waits for it by title and presses OK.
		answer(text("elementSelectionDialog.Get_elements_from_source_control"), text("elementSelectionDialog.&OK"));
		// The content is polled because the load runs only after the dialog is answered.
		waitFor("the newer version", () -> content(file).equals("newer"));
		assertTrue(ls(file), ls(file).contains("@@/main/2"));
		waitForStatus(file, 8);
	}

	@Test
	public void refreshStatusReadsTheStatusAgain() throws Exception
	{
		IProject project = connectedProject("refresh");
		IFile file = project.getFile("in.txt");
		// The checkout runs outside Eclipse, so the shown status stays 8 until Refresh Status
		// reads it again.
		cleartool("co", "-nc", file.getLocation().toOSString());
		run("IDS_REFRESHSTATUS_BTN", file);
		answer(text("elementSelectionDialog.Refresh_Source_Control_Status"), text("elementSelectionDialog.&OK"));
		waitForStatus(file, 32);
	}

	@Test
	public void hijackMakesTheFileWritableAndUndoHijackRestoresIt() throws Exception
	{
		IProject project = connectedProject("hijack");
		IFile file = project.getFile("in.txt");
		run("IDS_HIJACK_BTN", file);
		waitForStatus(file, 64);
		assertTrue(ls(file).contains("hijacked"));

		// Changing the hijacked file shows that Undo Hijack restores the checked-in content, not
		// just the status.
		write(file.getLocation().toFile(), "changed");
		run("IDS_UNDO_HIJACK_BTN", file);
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
		// Each row pairs a menu key with the exact command line its tool is expected to record.
		// The History row asks for the element path ending in @@.
		String[][] calls = {
				{ "IDS_DIFF_BTN", "cleartool diff -g -pre " + path },
				{ "IDS_PROPERTIES_BTN", "cleardescribe " + path },
				{ "IDS_VERSIONTREE_BTN", "cleartool lsvtree -g " + path },
				{ "IDS_HISTORY_BTN", "cleartool lshistory -g -d " + path + "@@" } };
		for (int i = 0; i < calls.length; i++)
		{
			final String key = calls[i][0], call = calls[i][1];
			run(key, file);
			// The trailing newline stops a recorded call that merely starts with this one from
			// matching.
			waitFor(call, () -> toolLog().contains(call + "\n"));
		}
	}
}
