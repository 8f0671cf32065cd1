/*
 * Selects a file of each status in the Navigator and reads the enablement of each KEYS action into
 * a string of 0s and 1s. The string is compared with the digits each status should enable.
 */
package com.bravoria.clearcase.tests;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.junit.Test;

/** Which commands of the first group each status of the selection enables. */
public class EnablementTest extends Harness
{
	/**
	 * The order of these keys fixes the position of each digit in the compared strings.
	 */
	static final String[] KEYS = { "IDS_ADD_TO_SRC_BTN", "IDS_CHECKOUT_BTN", "IDS_CHECKIN_BTN",
			"IDS_UNDOCHECKOUT_BTN", "IDS_GET_BTN", "IDS_UNDO_HIJACK_BTN", "IDS_DIFF_BTN",
			"IDS_PROPERTIES_BTN", "IDS_VERSIONTREE_BTN", "IDS_HISTORY_BTN", "IDS_REFRESHSTATUS_BTN" };

	String enabled(IResource... selection) throws Exception
	{
		select(selection);
		// Gives the actions time to update from the new selection before their enablement is read.
		Thread.sleep(500);
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < KEYS.length; i++)
			s.append(isEnabled(KEYS[i]) ? '1' : '0');
		return s.toString();
	}

	@Test
	public void eachStatusEnablesItsCommands() throws Exception
	{
		IProject project = connectedProject("enable");
		File dir = project.getLocation().toFile();
		File out = write(new File(dir, "out.txt"), "out");
		File hijacked = write(new File(dir, "hijacked.txt"), "hijacked");
		write(new File(dir, "private.txt"), "private");
		mkelem(out, hijacked);
		cleartool("co", "-reserved", "-nc", out.getPath());
		hijacked.setWritable(true);
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		// The files were made outside Eclipse, so connect runs again to read their statuses. The
		// waits below make sure this is done before the first selection.
		connect(project);
		IFile privateFile = project.getFile("private.txt");
		waitForStatus(project.getFile("hijacked.txt"), 64);
		waitForStatus(privateFile, 16);

		//                                 add co ci undo get unhijack diff prop tree hist refresh
		assertEquals("in", "01001011111", enabled(project.getFile("in.txt")));
		assertEquals("out", "00110011111", enabled(project.getFile("out.txt")));
		assertEquals("hijacked", "01001100111", enabled(project.getFile("hijacked.txt")));
		assertEquals("private", "10000000001", enabled(privateFile));
		// With nothing selected, every command is off.
		assertEquals("empty", "00000000000", enabled());
	}
}
