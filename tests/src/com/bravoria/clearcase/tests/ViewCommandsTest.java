package com.bravoria.clearcase.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravoria.clearcase.ClearCasePlugin;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.Test;

/** The commands of the ClearCase menu's second group, each run from its menu action. */
public class ViewCommandsTest extends Harness
{
	static void waitForCall(final String call) throws Exception
	{
		waitFor(call, () -> toolLog().contains(call + "\n"));
	}

	static File viewRoot(IProject project)
	{
		return project.getLocation().toFile().getParentFile().getParentFile();
	}

	/** Run ClearCase Tool, Help, Merge Manager, Deliver, Rebase and Find Checkouts start their tool. */
	@Test
	public void theGraphicalToolsStart() throws Exception
	{
		IProject project = connectedProject("gui");
		IFile file = project.getFile("in.txt");
		String[][] calls = { { "IDS_RUNTOOL_BTN", "xclearcase" },
				{ "IDS_HELP_BTN", "hyperhelp " + ATRIAHOME + "/doc/hlp/cc_main.hlp" },
				{ "IDS_MERGEMGR_BTN", "clearmrgman" }, { "IDS_DELIVER_BTN", "clearmrgman -deliver" },
				{ "IDS_REBASE_BTN", "clearmrgman -rebase" },
				{ "IDS_FINDCO_BTN", "clearfindco " + project.getLocation().toOSString() } };
		for (int i = 0; i < calls.length; i++)
		{
			run(calls[i][0], file);
			waitForCall(calls[i][1]);
		}
	}

	@Test
	public void createViewAsksWhetherToJoinAUcmProject() throws Exception
	{
		IProject project = connectedProject("create");
		run("IDS_CREATEVIEW_BTN", project.getFile("in.txt"));
		answer(text("CreateUCMView.Title"), "&Yes");
		waitForCall("clearjoinproj");
		run("IDS_CREATEVIEW_BTN", project.getFile("in.txt"));
		answer(text("CreateUCMView.Title"), "&No");
		waitForCall("cleargui mkview");
	}

	@Test
	public void setActivitySetsTheChosenActivityOfTheView() throws Exception
	{
		IProject project = connectedProject("activity");
		File root = viewRoot(project);
		Files.write(new File(root, ".ccstore/activities").toPath(), "act1,First change\nact2,Second change\n".getBytes());
		run("IDS_SET_ACTIVITY_BTN", project.getFile("in.txt"));
		final Shell shell = dialog(text("SetCurrentActivity.Set_Activity_ID"));
		ui(() -> {
			Combo combo = (Combo) find(shell, c -> c instanceof Combo);
			combo.select(combo.indexOf("Second change"));
		});
		answer(text("SetCurrentActivity.Set_Activity_ID"), "OK");
		File current = new File(root, ".ccstore/activity");
		waitFor("the activity", () -> current.exists() && new String(Files.readAllBytes(current.toPath())).trim().equals("act2"));
	}

	@Test
	public void updateViewLoadsNewerVersionsAndRefreshesThem() throws Exception
	{
		IProject project = connectedProject("update");
		IFile file = project.getFile("in.txt");
		File newer = write(new File(TMP, "update-newer.txt"), "newer");
		cleartool("newversion", file.getLocation().toOSString(), newer.getPath());
		run("IDS_UPDATEVIEW_BTN", file);
		waitFor("the newer version", () -> FileCommandsTest.content(file).equals("newer"));
		waitFor("the workspace to see it", () -> file.isSynchronized(0));
		waitForStatus(file, 8);
	}

	@Test
	public void editViewPropertiesEditsTheConfigSpecOfTheView() throws Exception
	{
		IProject project = connectedProject("edcs");
		run("IDS_EDITVIEWPROPS_BTN", project.getFile("in.txt"));
		answer("Log", "OK");
		waitForCall("cleartool edcs");
	}

	@Test
	public void buildRunsTheBuildCommandAndShowsItsFailure() throws Exception
	{
		IProject project = connectedProject("build");
		write(new File(project.getLocation().toFile(), "build.mak"), "built.txt:\n\ttouch built.txt\n");
		// the command the preference page offers: clearmake -f "${ProjPath}${ProjName}.mak"
		ClearCasePlugin.getPlugin().getPreferenceStore().setValue(PREFIX + "BuildCmd", 0);
		run("IDS_BUILD_BTN", project.getFile("in.txt"));
		answer(text("Build.Information"), "OK");
		assertTrue(new File(project.getLocation().toFile(), "built.txt").exists());

		ClearCasePlugin.getPlugin().getPreferenceStore().setValue(PREFIX + "BuildCmd", 1);
		ClearCasePlugin.getPlugin().getPreferenceStore().setValue(PREFIX + "BuildString", "ls no-such-file");
		run("IDS_BUILD_BTN", project.getFile("in.txt"));
		dialog(text("SccClearCaseImplementor.Error"));
		answer(text("SccClearCaseImplementor.Error"), "OK");
		answer(text("Build.Information"), "OK");
	}

	@Test
	public void scanAddsTheNewFilesOfTheWorkspace() throws Exception
	{
		IProject project = connectedProject("scan");
		write(new File(project.getLocation().toFile(), "new.txt"), "new");
		project.refreshLocal(1, null);
		IFile file = project.getFile("new.txt");
		setPreference("WhenNewResourcesAreAdded", 1);
		try
		{
			run("IDS_SCAN_BTN", project.getFile("in.txt"));
			waitFor("new.txt to be an element", () -> ls(file).contains("new.txt@@"));
		}
		finally
		{
			setPreference("WhenNewResourcesAreAdded", 2);
		}
		waitForStatus(file, 8);
	}

	/** Pick a row of the view/VOB dialog and press its OK. */
	static void pick(String titleKey, final String tag) throws Exception
	{
		final Shell shell = dialog(text(titleKey));
		ui(() -> {
			Table table = (Table) find(shell, c -> c instanceof Table);
			for (int i = 0; i < table.getItemCount(); i++)
				if (table.getItem(i).getText(0).equals(tag))
					table.getItem(i).setChecked(true);
			table.notifyListeners(SWT.Selection, new Event());
		});
		answer(text(titleKey), text("ViewSelectionDialog.&OK"));
	}

	@Test
	public void viewsStartAndStopAndVobsMountAndUnmount() throws Exception
	{
		IProject project = connectedProject("startview");
		IFile file = project.getFile("in.txt");
		final String tag = TMP.getName() + "-startview";
		run("IDS_STARTVIEW_BTN", file);
		pick("IDS_STARTVIEW_BTN", tag);
		waitFor("the view to start", () -> cleartool("lsview").contains("* " + tag + "\t"));
		run("IDS_STOPVIEW_BTN", file);
		pick("IDS_STOPVIEW_BTN", tag);
		waitFor("the view to stop", () -> cleartool("lsview").contains("  " + tag + "\t"));
		run("IDS_MOUNTVOB_BTN", file);
		pick("IDS_MOUNTVOB_BTN", "/app");
		waitFor("the VOB to mount", () -> cleartool("lsvob").contains("* /app"));
		run("IDS_UNMOUNTVOB_BTN", file);
		pick("IDS_UNMOUNTVOB_BTN", "/app");
		waitFor("the VOB to unmount", () -> cleartool("lsvob").contains("  /app"));
	}
}
