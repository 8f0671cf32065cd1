package com.bravoria.clearcase.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bravoria.clearcase.team.core.ProviderBasePlugin;
import com.bravoria.clearcase.team.core.clearcase.ProjectReferenceReader;

import java.io.File;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.team.core.ProjectSetCapability;
import org.eclipse.team.core.ProjectSetSerializationContext;
import org.eclipse.team.core.RepositoryProviderType;
import org.junit.Test;

/** Team project sets, through the capability of the ClearCase provider type as Team reaches it. */
public class ProjectSetTest extends Harness
{
	static ProjectSetCapability capability()
	{
		return RepositoryProviderType.getProviderType(ProviderBasePlugin.getTypeId()).getProjectSetCapability();
	}

	static ProjectSetSerializationContext context(final String psf)
	{
		return new ProjectSetSerializationContext(psf)
		{
			public Object getShell()
			{
				return window().getShell();
			}
		};
	}

	@Test
	public void exportWritesAClearCaseReferenceForTheProject() throws Exception
	{
		IProject project = connectedProject("psfexport");
		String path = project.getLocation().toOSString();
		String[] refs = capability().asReference(new IProject[] { project }, context(null), null);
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
		String[] refs = capability().asReference(new IProject[] { project }, context(null), null);
		project.delete(IResource.NEVER_DELETE_PROJECT_CONTENT | IResource.FORCE, null);

		final IProject[][] imported = new IProject[1][];
		Thread importer = new Thread(() -> {
			try
			{
				imported[0] = capability().addToWorkspace(refs, context(new File(TMP, "set.psf").getPath()), null);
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
	public void withoutClearCaseModeExportAndImportReportNotConnected() throws Exception
	{
		IProject project = connectedProject("psfnomode");
		service().setFilesystemMode();
		try
		{
			final String[][] refs = new String[1][];
			Thread exporter = new Thread(() -> {
				try { refs[0] = capability().asReference(new IProject[] { project }, context(null), null); }
				catch (Exception e) { throw new RuntimeException(e); }
			});
			exporter.start();
			answer(text("ClearCaseProjectSetSerializer.Information"), "OK");
			exporter.join(30000);
			assertNull(refs[0]);
		}
		finally
		{
			service().setClearCaseMode("4.2");
		}
		assertTrue(service().isClearCaseMode());
	}
}
