/*
 * Checks how files in a ClearCase view get their status. One test maps a project onto a view
 * folder, starts ClearCase mode and waits for each file's status and the project's view tag. The
 * other asks ClearCaseConnection.getCalStatus directly. Both build the same four files: a
 * checked-in element, a reserved checkout, a checked-in element made writable, and a file that is
 * never made an element.
 */
package com.bravoria.clearcase.tests;

import static org.junit.Assert.assertEquals;

import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmframework.ClearCaseConnection;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.junit.Test;

public class ConnectTest extends Harness
{
	@Test
	public void projectInAViewConnectsAndEveryFileGetsItsStatus() throws Exception
	{
		File app = newView("connect");
		File dir = new File(app, "p1");
		File in = write(new File(dir, "in.txt"), "in");
		File out = write(new File(dir, "out.txt"), "out");
		File hijacked = write(new File(dir, "hijacked.txt"), "hijacked");
		write(new File(dir, "private.txt"), "private");
		cleartool("co", "-nc", app.getPath());
		// The folder p1 comes before its files in the mkelem call, so it becomes an element before
		// they are added under it.
		mkelem(dir, in, out, hijacked);
		cleartool("co", "-reserved", "-nc", out.getPath());
		hijacked.setWritable(true);

		IProject project = project("p1", dir);
		// This test makes no connect() call, so starting the mode is what has to give the already
		// mapped project its statuses.
		startClearCaseMode();

		waitForStatus(project.getFile("in.txt"), 8);
		waitForStatus(project.getFile("out.txt"), 32);
		waitForStatus(project.getFile("hijacked.txt"), 64);
		waitForStatus(project.getFile("private.txt"), 16);
		// The tag is the one newView built: TMP's folder name, a dash and the view name.
		assertEquals(TMP.getName() + "-connect", new CMUnit(project).getProperty(RSCMService.VIEW_TAG));
	}

	@Test
	public void lsTellsCheckedInCheckedOutHijackedPrivateAndOutsideAView() throws Exception
	{
		File app = newView("ls");
		File in = write(new File(app, "in.txt"), "in");
		File out = write(new File(app, "out.txt"), "out");
		File hijacked = write(new File(app, "hijacked.txt"), "hijacked");
		File priv = write(new File(app, "private.txt"), "private");
		cleartool("co", "-nc", app.getPath());
		mkelem(in, out, hijacked);
		cleartool("co", "-reserved", "-nc", out.getPath());
		hijacked.setWritable(true);

		// getCalStatus uses other numbers than getCMStatus. The checked-in file gives 4 here but 8
		// above, and the checkout gives 8 here against 32.
		assertEquals(4, ClearCaseConnection.getCalStatus(in.getPath()));
		assertEquals(8, ClearCaseConnection.getCalStatus(out.getPath()));
		assertEquals(16, ClearCaseConnection.getCalStatus(hijacked.getPath()));
		assertEquals(2, ClearCaseConnection.getCalStatus(priv.getPath()));
		// TMP's parent is the system temp folder, outside any view, which gives -1.
		assertEquals(-1, ClearCaseConnection.getCalStatus(TMP.getParent()));
	}
}
