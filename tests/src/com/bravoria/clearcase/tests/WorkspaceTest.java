package com.bravoria.clearcase.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.team.core.ProviderBasePlugin;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.ui.IConfigurationWizard;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.views.navigator.ResourceNavigator;
import org.junit.Test;

/** The jobs the IDE itself starts: sharing, edit and save, delete and move, new files, close. */
public class WorkspaceTest extends Harness
{
	/** Opens the file in the text editor, as a double-click in the Navigator does. */
	static ITextEditor openEditor(final IFile file)
	{
		final ITextEditor[] editor = new ITextEditor[1];
		ui(() -> {
			try
			{
				editor[0] = (ITextEditor) IDE.openEditor(window().getActivePage(), file);
			}
			catch (PartInitException e)
			{
				throw new RuntimeException(e);
			}
		});
		return editor[0];
	}

	/**
	 * Types the text into the open editor as a key press does, presses the button of the dialog
	 * with the title if one is given, and waits until the editor has taken or refused the key.
	 */
	static void type(final String text, String title, String button) throws Exception
	{
		final boolean[] handled = new boolean[1];
		display().asyncExec(() -> {
			((StyledText) find(window().getShell(), c -> c instanceof StyledText && c.isVisible())).insert(text);
			handled[0] = true;
		});
		if (title != null)
			answer(title, button);
		waitFor("the key to be handled", () -> handled[0]);
	}

	static String document(final ITextEditor editor)
	{
		final String[] text = new String[1];
		ui(() -> text[0] = editor.getDocumentProvider().getDocument(editor.getEditorInput()).get());
		return text[0];
	}

	static void closeEditors()
	{
		ui(() -> window().getActivePage().closeAllEditors(false));
	}

	@Test
	public void editingACheckedInFileChecksItOutAsThePreferencesSay() throws Exception
	{
		IProject project = connectedProject("edit");
		File dir = project.getLocation().toFile();
		File quiet = write(new File(dir, "quiet.txt"), "q"), silent = write(new File(dir, "silent.txt"), "s"),
				asked = write(new File(dir, "asked.txt"), "a");
		mkelem(quiet, silent, asked);
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		connect(project);
		waitForStatus(project.getFile("asked.txt"), 8);
		try
		{
			setPreference("WhenCheckedInFilesAreEdited", 2);
			ITextEditor editor = openEditor(project.getFile("in.txt"));
			type("x", text("CCFileModificationValidator.ErrorTitle"), "OK");
			assertEquals("in", document(editor));
			assertTrue(ls(project.getFile("in.txt")).contains("@@/main/1 "));

			setPreference("WhenCheckedInFilesAreEdited", 0);
			editor = openEditor(project.getFile("asked.txt"));
			type("x", text("elementSelectionDialog.Check_Out_Elements"), text("elementSelectionDialog.&OK"));
			assertTrue(ls(project.getFile("asked.txt")).contains("CHECKEDOUT"));
			assertEquals("xa", document(editor));

			setPreference("WhenCheckedInFilesAreEdited", 1);
			editor = openEditor(project.getFile("quiet.txt"));
			type("x", null, null);
			assertTrue(ls(project.getFile("quiet.txt")).contains("CHECKEDOUT"));
			assertEquals("xq", document(editor));
		}
		finally
		{
			closeEditors();
		}

		// without a shell to ask in, as a caller outside the editor validates
		setPreference("WhenCheckedInFilesAreEditedNoPrompt", 0);
		IStatus[] status = new IStatus[1];
		ui(() -> status[0] = ResourcesPlugin.getWorkspace().validateEdit(
				new IFile[] { project.getFile("silent.txt") }, null));
		assertTrue(status[0].isOK());
		assertTrue(ls(project.getFile("silent.txt")).contains("CHECKEDOUT"));
	}

	@Test
	public void savingAFileCheckedInMeanwhileChecksItOut() throws Exception
	{
		IProject project = connectedProject("save");
		IFile file = project.getFile("in.txt");
		cleartool("co", "-nc", file.getLocation().toOSString());
		file.refreshLocal(IResource.DEPTH_ZERO, null);
		try
		{
			ITextEditor editor = openEditor(file);
			type("saved ", null, null);
			cleartool("ci", "-nc", file.getLocation().toOSString());
			// the edit is not checked out again, so only the save can check it out
			setPreference("WhenCheckedInFilesAreEdited", 2);
			setPreference("WhenCheckedInFilesAreSaved", 0);
			display().asyncExec(() -> window().getActivePage().saveEditor(editor, false));
			answer(text("CCFileModificationValidator.ErrorTitle"), "OK");
			waitFor("the editor to be saved", () -> {
				final boolean[] dirty = new boolean[1];
				ui(() -> dirty[0] = editor.isDirty());
				return !dirty[0];
			});
		}
		finally
		{
			closeEditors();
			setPreference("WhenCheckedInFilesAreEdited", 0);
		}
		assertTrue(ls(file).contains("CHECKEDOUT"));
		assertEquals("saved in", FileCommandsTest.content(file));
	}

	@Test
	public void deleteAndMoveGoThroughClearCase() throws Exception
	{
		IProject project = connectedProject("move");
		File dir = project.getLocation().toFile();
		File sub = new File(dir, "sub");
		File a = write(new File(sub, "a.txt"), "a"), b = write(new File(dir, "b.txt"), "b");
		mkelem(sub, a, b);
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		connect(project);
		waitForStatus(project.getFile("b.txt"), 8);

		project.getFile("b.txt").move(project.getFile("c.txt").getFullPath(), false, null);
		assertTrue(ls(project.getFile("c.txt")).contains("c.txt@@"));
		assertTrue("the parent is checked in again", ls(project).contains("@@/main/2 "));

		// deleted as the Navigator deletes, keeping local history
		IFolder folder = project.getFolder("sub");
		folder.delete(IResource.KEEP_HISTORY, null);
		assertFalse(sub.exists());
		assertEquals("", cleartool("ls", "-dir", a.getPath()));
		project.getFile("c.txt").delete(IResource.KEEP_HISTORY, null);
		assertEquals("the deleted files' local history", 2,
				project.findDeletedMembersWithHistory(IResource.DEPTH_INFINITE, null).length);

		// the project moved within its VOB, then out of the view to the default location
		IProjectDescription description = project.getDescription();
		description.setLocation(new Path(new File(dir.getParentFile(), "moved").getPath()));
		project.move(description, false, null);
		assertTrue(ls(project).contains("moved@@"));
		assertTrue(project.getFile("in.txt").exists());
		description = project.getDescription();
		description.setLocation(null);
		project.move(description, false, null);
		assertEquals(ResourcesPlugin.getWorkspace().getRoot().getLocation().append("move"), project.getLocation());
		assertTrue(project.getFile("in.txt").getLocation().toFile().exists());
	}

	@Test
	public void theRootOfAUcmComponentCannotBeDeleted() throws Exception
	{
		IProject project = connectedProject("component");
		File viewRoot = project.getLocation().toFile().getParentFile().getParentFile();
		IProject view = project("componentview", viewRoot);
		connect(view);
		IFolder vobRoot = view.getFolder("app");
		try
		{
			vobRoot.delete(false, null);
			throw new AssertionError("the delete went through");
		}
		catch (CoreException expected)
		{
			assertTrue(new File(viewRoot, "app").exists());
		}
	}

	@Test
	public void newFilesAreAddedToSourceControl() throws Exception
	{
		IProject project = connectedProject("newfiles");
		setPreference("WhenNewResourcesAreAdded", 1);
		try
		{
			IFile file = project.getFile("created.txt");
			file.create(new ByteArrayInputStream("new".getBytes()), false, null);
			waitFor("created.txt to be an element", () -> ls(file).contains("created.txt@@"));
		}
		finally
		{
			setPreference("WhenNewResourcesAreAdded", 2);
		}
	}

	/** The Navigator's label of the resource, as it shows it now. */
	static String label(final IResource r)
	{
		final String[] text = new String[1];
		ui(() -> text[0] = ((TreeItem) ((ResourceNavigator) window().getActivePage().findView(
				"org.eclipse.ui.views.ResourceNavigator")).getViewer().testFindItem(r)).getText());
		return text[0];
	}

	@Test
	public void aProjectMappedAfterItsCreationShowsItsStatusesAndOffersItsNewFiles() throws Exception
	{
		File app = newView("late");
		File dir = new File(app, "late");
		File in = write(new File(dir, "in.txt"), "in");
		cleartool("co", "-nc", app.getPath());
		mkelem(dir, in);
		startClearCaseMode();
		final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("late");
		final IProjectDescription desc = ResourcesPlugin.getWorkspace().newProjectDescription("late");
		desc.setLocation(new Path(dir.getPath()));
		IFile file = project.getFile("in.txt");
		setPreference("WhenNewResourcesAreAdded", 0);
		setPreference("DecorationIconsText", 2);
		// jobs held back: the mapping comes after the creation's notification fetched the statuses
		Platform.getJobManager().suspend();
		try
		{
			// in one operation, as the New Project wizard creates it
			ResourcesPlugin.getWorkspace().run(m -> {
				project.create(desc, m);
				project.open(m);
			}, null);
			waitForStatus(file, 8);
			select(file);
			Platform.getJobManager().resume();
			answer(text("elementSelectionDialog.Add_Elements_to_Source_Control"), text("elementSelectionDialog.&OK"));
			waitFor(".project to be an element", () -> ls(project.getFile(".project")).contains(".project@@"));
			waitFor("in.txt to show checked in", () -> label(file).equals("in.txt" + text("CMImageProvider.Element")));
		}
		finally
		{
			Platform.getJobManager().resume();
			setPreference("WhenNewResourcesAreAdded", 2);
			setPreference("DecorationIconsText", 0);
		}
	}

	@Test
	public void closingTheWorkspaceChecksInTheCheckedOutFiles() throws Exception
	{
		IProject project = connectedProject("close");
		IFile file = project.getFile("in.txt");
		cleartool("co", "-nc", file.getLocation().toOSString());
		connect(project);
		waitForStatus(file, 32);
		setPreference("WhenWorkspaceIsClosed", 1);
		try
		{
			ResourcesPlugin.getWorkspace().save(true, null);
		}
		finally
		{
			setPreference("WhenWorkspaceIsClosed", 2);
		}
		waitFor("in.txt to be checked in", () -> ls(file).contains("@@/main/2 "));
	}

	/** Opens the ClearCase share wizard on the project as Team does, types the location, finishes. */
	static void share(IProject project, final String location) throws Exception
	{
		IConfigurationElement[] wizards = Platform.getExtensionRegistry().getConfigurationElementsFor(
				"org.eclipse.team.ui.configurationWizards");
		IConfigurationElement element = null;
		for (int i = 0; i < wizards.length; i++)
			if (wizards[i].getAttribute("id").equals("com.bravoria.clearcase.team.ui.wizard"))
				element = wizards[i];
		final IConfigurationWizard wizard = (IConfigurationWizard) element.createExecutableExtension("class");
		wizard.init(PlatformUI.getWorkbench(), project);
		display().asyncExec(() -> new WizardDialog(window().getShell(), wizard).open());
		final Shell shell = dialog(text("ccwizard.title"));
		if (location != null)
			ui(() -> ((Combo) find(shell, c -> c instanceof Combo)).setText(location));
		answer(text("ccwizard.title"), "&Finish");
		waitForClose(shell);
	}

	@Test
	public void theShareWizardMovesTheProjectIntoTheViewOrSharesItInPlace() throws Exception
	{
		File app = newView("share");
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("shared");
		project.create(null);
		project.open(null);
		share(project, app.getPath());
		assertTrue(new File(app, "shared/.project").exists());
		assertTrue(RepositoryProvider.getProvider(project, ProviderBasePlugin.getTypeId()) != null);
		waitForStatus(project.getFile(".project"), 16);

		File dir = new File(app, "inplace");
		dir.mkdirs();
		mkelem(dir);
		IProject inPlace = ResourcesPlugin.getWorkspace().getRoot().getProject("inplace");
		org.eclipse.core.resources.IProjectDescription desc = ResourcesPlugin.getWorkspace().newProjectDescription("inplace");
		desc.setLocation(new org.eclipse.core.runtime.Path(dir.getPath()));
		inPlace.create(desc, null);
		inPlace.open(null);
		share(inPlace, null);
		assertEquals(dir, inPlace.getLocation().toFile());
		assertTrue(RepositoryProvider.getProvider(inPlace, ProviderBasePlugin.getTypeId()) != null);
	}

	@Test
	public void thePreferencePageStoresAndRestoresTheSettings() throws Exception
	{
		final IPreferenceStore store = ClearCasePlugin.getPlugin().getPreferenceStore();
		// set, kept when the page is opened again and left with OK, then the defaults
		for (int round = 0; round < 3; round++)
		{
			final int r = round;
			display().asyncExec(() -> {
				PreferenceDialog d = PreferencesUtil.createPreferenceDialogOn(window().getShell(),
						"com.bravoria.clearcase.preferences", null, null);
				d.open();
			});
			final Shell shell = dialog("Preferences");
			if (r == 0)
				ui(() -> {
					((Combo) find(shell, c -> c instanceof Combo)).select(1);
					((Combo) find(shell, c -> c instanceof Combo && (c.getStyle() & SWT.READ_ONLY) == 0)).setText("make all");
				});
			else if (r == 2)
				answer("Preferences", "Restore &Defaults");
			answer("Preferences", "OK");
			waitForClose(shell);
			assertEquals(r == 2 ? 0 : 1, store.getInt(PREFIX + "WhenWorkspaceIsClosed"));
			assertEquals("make all", store.getString(PREFIX + "BuildString"));
		}
	}
}
