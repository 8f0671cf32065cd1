package com.bravoria.clearcase.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravoria.clearcase.team.core.clearcase.ProjectReferenceReader;

import java.io.File;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.team.internal.ui.ProjectSetImporter;
import org.eclipse.team.internal.ui.wizards.ProjectSetExportWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.w3c.dom.NodeList;

/** Team project sets, written by Team's export wizard and read back by Team's import of the .psf file. */
public class ProjectSetTest extends Harness
{
	static final String WIZARD = "Team Project Set";

	/**
	 * Exports the projects into the file with Team's wizard (File > Export > Team Project Set),
	 * pressing OK in a ClearCase message with this title, if one is given.
	 */
	static void exportSet(final File psf, String messageTitle, final IProject... projects) throws Exception
	{
		final ProjectSetExportWizard wizard = new ProjectSetExportWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(projects));
		display().asyncExec(() -> new WizardDialog(window().getShell(), wizard).open());
		final Shell shell = dialog(WIZARD);
		ui(() -> ((Combo) find(shell, c -> c instanceof Combo)).setText(psf.getPath()));
		// the wizard exports on the display thread, so a message it shows must be answered from here
		display().asyncExec(() -> findButton(shell, "&Finish").notifyListeners(SWT.Selection, new Event()));
		if (messageTitle != null)
			answer(messageTitle, "OK");
		waitForClose(shell);
	}

	/** The project references of the .psf file as Team reads them: each attribute decoded once. */
	static String[] references(File psf) throws Exception
	{
		NodeList projects = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(psf)
				.getElementsByTagName("project");
		String[] refs = new String[projects.getLength()];
		for (int i = 0; i < refs.length; i++)
			refs[i] = projects.item(i).getAttributes().getNamedItem("reference").getNodeValue();
		return refs;
	}

	@Test
	public void exportWritesAClearCaseReferenceForEachProjectInAVob() throws Exception
	{
		IProject project = connectedProject("psfexport");
		String path = project.getLocation().toOSString();
		File outsideVob = new File(project.getLocation().toFile().getParentFile().getParentFile(), "psfoutside");
		outsideVob.mkdirs();
		IProject outside = project("psfoutside", outsideVob);
		File psf = new File(TMP, "export.psf");
		exportSet(psf, text("ClearCaseProjectSetSerializer.Information"), project, outside);

		String[] refs = references(psf);
		assertEquals(1, refs.length);
		Vector values = new ProjectReferenceReader().readProjectReference(refs[0]);
		assertEquals("3.0", values.elementAt(0));
		assertEquals(cleartool("describe", "-fmt", "%On", "vob:" + path).trim(), values.elementAt(1));
		assertEquals(cleartool("describe", "-fmt", "%On", path + "/.@@").trim(), values.elementAt(2));
		assertEquals("/app", values.elementAt(3));
		assertEquals("./app/psfexport", values.elementAt(4));
	}

	@Test
	public void importFindsTheProjectInThePickedViewAndOpensIt() throws Exception
	{
		IProject project = connectedProject("psfimport");
		File location = project.getLocation().toFile();
		final File viewRoot = location.getParentFile().getParentFile();
		final File psf = new File(TMP, "import.psf");
		exportSet(psf, null, project);
		project.delete(IResource.NEVER_DELETE_PROJECT_CONTENT | IResource.FORCE, null);

		final Shell workbench = window().getShell();
		final IProject[][] imported = new IProject[1][];
		// as File > Import > Team Project Set runs it, off the display thread
		Thread importer = new Thread(() -> {
			try
			{
				imported[0] = ProjectSetImporter.importProjectSet(psf.getPath(), workbench, new NullProgressMonitor());
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		importer.start();
		final Shell shell = dialog("ClearCase View");
		final int[] row = { -1 };
		// the list fills its table in batches
		waitFor("the view in the list", () -> {
			ui(() -> {
				Table table = (Table) find(shell, c -> c instanceof Table);
				for (int i = 0; i < table.getItemCount(); i++)
					if (table.getItem(i).getText().contains(viewRoot.getPath() + "\t"))
						row[0] = i;
				if (row[0] >= 0)
				{
					table.setSelection(row[0]);
					table.notifyListeners(SWT.Selection, new Event());
				}
			});
			return row[0] >= 0;
		});
		answer("ClearCase View", "OK");
		importer.join(30000);
		assertEquals("psfimport", imported[0][0].getName());
		IProject back = ResourcesPlugin.getWorkspace().getRoot().getProject("psfimport");
		waitFor("the project to be open", () -> back.isOpen());
		assertEquals(location, back.getLocation().toFile());
	}

	@Test
	public void withoutClearCaseModeExportReportsNotConnectedAndWritesNoReference() throws Exception
	{
		IProject project = connectedProject("psfnomode");
		service().setFilesystemMode();
		try
		{
			File psf = new File(TMP, "nomode.psf");
			exportSet(psf, text("ClearCaseProjectSetSerializer.Information"), project);
			assertEquals(0, references(psf).length);
		}
		finally
		{
			service().setClearCaseMode("4.2");
		}
		assertTrue(service().isClearCaseMode());
	}
}
