package com.bravoria.clearcase.tests;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.clearcase.team.core.ProviderBasePlugin;
import com.bravoria.resourcemanagement.cmcommands.ConnectToClearCaseCommand;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.ui.views.navigator.ResourceNavigator;
import org.junit.Rule;
import org.junit.rules.Timeout;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.PluginActionContributionItem;
import org.eclipse.ui.internal.WorkbenchWindow;

/**
 * What the tests share: running code on the UI thread and finding the ClearCase menu's actions.
 */
public abstract class Harness
{
	/** A test stuck behind a dialog fails instead of holding up the run. */
	@Rule
	public Timeout timeout = Timeout.seconds(180);

	static Display display()
	{
		return PlatformUI.getWorkbench().getDisplay();
	}

	static void ui(Runnable r)
	{
		display().syncExec(r);
	}

	static IWorkbenchWindow window()
	{
		final IWorkbenchWindow[] w = new IWorkbenchWindow[1];
		ui(new Runnable()
		{
			public void run()
			{
				w[0] = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
			}
		});
		return w[0];
	}

	/** The items of the ClearCase menu of the workbench window, unwrapped. */
	static IContributionItem[] clearCaseMenuItems()
	{
		final IContributionItem[][] items = new IContributionItem[1][];
		ui(new Runnable()
		{
			public void run()
			{
				IContributionItem menu = unwrap(((WorkbenchWindow) window()).getMenuManager()
						.find("com.bravoria.clearcase.menu"));
				IContributionItem[] raw = ((IMenuManager) menu).getItems();
				items[0] = new IContributionItem[raw.length];
				for (int i = 0; i < raw.length; i++)
					items[0][i] = unwrap(raw[i]);
			}
		});
		return items[0];
	}

	static IContributionItem unwrap(IContributionItem item)
	{
		return item instanceof SubContributionItem ? ((SubContributionItem) item).getInnerItem() : item;
	}

	/** The action of the ClearCase menu whose tooltip is the given text. */
	static PluginActionContributionItem menuAction(String tooltip)
	{
		IContributionItem[] items = clearCaseMenuItems();
		for (int i = 0; i < items.length; i++)
			if (items[i] instanceof PluginActionContributionItem
					&& tooltip.equals(((PluginActionContributionItem) items[i]).getAction().getToolTipText()))
				return (PluginActionContributionItem) items[i];
		return null;
	}

	static final String ATRIAHOME = System.getProperty("ATRIAHOME");

	static final File TMP = new File(System.getProperty("java.io.tmpdir"), "cc-tests-" + System.currentTimeMillis());

	static RSCMService service()
	{
		return RSCMService.getInstance();
	}

	/** Runs a tool of the ClearCase stand-in and answers its standard output. */
	static String tool(String name, String[] args) throws Exception
	{
		String[] cmd = new String[args.length + 1];
		cmd[0] = ATRIAHOME + "/bin/" + name;
		System.arraycopy(args, 0, cmd, 1, args.length);
		Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		InputStream in = p.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		p.waitFor();
		return out.toString();
	}

	static String cleartool(String... args) throws Exception
	{
		return tool("cleartool", args);
	}

	/** A new UCM snapshot view of the stand-in holding the VOB /app; answers the VOB's folder. */
	static File newView(String name) throws Exception
	{
		File root = new File(TMP, name);
		cleartool("mkview", "-snapshot", "-ucm", "-tag", TMP.getName() + "-" + name, "-vob", "/app", root.getPath());
		return new File(root, "app");
	}

	static File write(File file, String text) throws Exception
	{
		file.getParentFile().mkdirs();
		FileWriter w = new FileWriter(file);
		w.write(text);
		w.close();
		return file;
	}

	/** Makes the files and folders elements, checked in, with the parent folder checked out. */
	static void mkelem(File... files) throws Exception
	{
		String[] args = new String[files.length + 3];
		args[0] = "mkelem"; args[1] = "-nc"; args[2] = "-ci";
		for (int i = 0; i < files.length; i++)
			args[i + 3] = files[i].getPath();
		cleartool(args);
	}

	/** An open project at the location, mapped to the ClearCase provider as the share wizard does. */
	static IProject project(String name, File location) throws Exception
	{
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		IProjectDescription desc = ResourcesPlugin.getWorkspace().newProjectDescription(name);
		desc.setLocation(new Path(location.getPath()));
		project.create(desc, null);
		project.open(null);
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		RepositoryProvider.map(project, ProviderBasePlugin.getTypeId());
		// the job that maps a project created in ClearCase mode offers its new files afterwards
		waitFor("the jobs to finish", () -> Platform.getJobManager().isIdle());
		ui(() -> {});
		return project;
	}

	/** Starts ClearCase mode as ConnectToClearCaseCommand does once the licence check passed. */
	static void startClearCaseMode()
	{
		if (service().isClearCaseMode())
			return;
		service().startClearCaseMode("4.2", null);
		ui(new Runnable()
		{
			public void run()
			{
				((ConnectToClearCaseCommand) service().getCommand(
						ResourceClass.GetResourceString("IDS_CONNECT_TO_SRC_BTN"))).onShellOpening();
			}
		});
	}

	/** Connects a project that was added while ClearCase mode was on, as opening it does. */
	static void connect(final IProject project)
	{
		service().connectProject(project);
		service().produce(service().convertToCMUnits(project), true, "onProjectOpenOrClose");
	}

	static final String PREFIX = "com.bravoria.resourcemanagement.cmui.";

	static void setPreference(String key, int value)
	{
		ClearCasePlugin.getPlugin().getPreferenceStore().setValue(PREFIX + key, value);
	}

	/**
	 * A project "name" in a new view, connected in ClearCase mode, holding the checked-in file
	 * in.txt; new files are not offered for adding.
	 */
	static IProject connectedProject(String name) throws Exception
	{
		setPreference("WhenNewResourcesAreAdded", 2);
		File app = newView(name);
		File dir = new File(app, name);
		File in = write(new File(dir, "in.txt"), "in");
		cleartool("co", "-nc", app.getPath());
		mkelem(dir, in);
		startClearCaseMode();
		IProject project = project(name, dir);
		connect(project);
		waitForStatus(project.getFile("in.txt"), 8);
		return project;
	}

	static String ls(IResource r) throws Exception
	{
		return cleartool("ls", "-dir", r.getLocation().toOSString()).trim();
	}

	/** The calls the stand-in's graphical tools recorded. */
	static String toolLog() throws Exception
	{
		File log = new File(System.getProperty("user.home"), ".clearcase-standin.log");
		return log.exists() ? new String(java.nio.file.Files.readAllBytes(log.toPath())) : "";
	}

	static String text(String key)
	{
		return ResourceClass.GetResourceString(key);
	}

	interface Condition
	{
		boolean holds() throws Exception;
	}

	static void waitFor(String what, Condition c) throws Exception
	{
		for (int i = 0; i < 300; i++)
		{
			if (c.holds())
				return;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	static void waitForStatus(final IResource r, final int status) throws Exception
	{
		waitFor(r.getName() + " to get status " + status + " (has " + service().getCMStatus(r) + ")", new Condition()
		{
			public boolean holds()
			{
				return service().getCMStatus(r) == status;
			}
		});
	}

	/** Selects the resources in the Navigator, which hands the selection to the menu actions. */
	static void select(final IResource... resources)
	{
		ui(new Runnable()
		{
			public void run()
			{
				try
				{
					ResourceNavigator nav = (ResourceNavigator) window().getActivePage().showView(
							"org.eclipse.ui.views.ResourceNavigator");
					nav.getViewer().refresh();
					nav.getViewer().setSelection(new StructuredSelection(resources), true);
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			}
		});
	}

	/** Runs the ClearCase menu action with this command text; answers without waiting for it. */
	static void runMenuAction(final String commandKey)
	{
		final PluginActionContributionItem item = menuAction(ResourceClass.GetResourceString(commandKey));
		if (item == null)
			throw new AssertionError("no menu action for " + commandKey);
		display().asyncExec(new Runnable()
		{
			public void run()
			{
				item.getAction().runWithEvent(new Event());
			}
		});
	}

	/** Selects the resource, waits for the command's menu action to be enabled and runs it. */
	static void run(final String commandKey, IResource selected) throws Exception
	{
		select(selected);
		waitFor(commandKey + " to be enabled", () -> isEnabled(commandKey));
		runMenuAction(commandKey);
	}

	static boolean isEnabled(String commandKey)
	{
		final PluginActionContributionItem item = menuAction(ResourceClass.GetResourceString(commandKey));
		final boolean[] enabled = new boolean[1];
		ui(new Runnable()
		{
			public void run()
			{
				enabled[0] = item.getAction().isEnabled();
			}
		});
		return enabled[0];
	}

	/** Waits for a dialog with the title and presses its button with the label. */
	static void answer(final String title, final String button) throws Exception
	{
		final Shell[] shell = { dialog(title) };
		ui(new Runnable()
		{
			public void run()
			{
				Button b = findButton(shell[0], button);
				if (b == null)
					throw new AssertionError("no button " + button + " in " + title);
				b.notifyListeners(SWT.Selection, new Event());
			}
		});
	}

	/** Waits for a visible dialog with the title. */
	static Shell dialog(final String title) throws Exception
	{
		final Shell[] shell = new Shell[1];
		waitFor("a dialog \"" + title + "\"", new Condition()
		{
			public boolean holds()
			{
				ui(new Runnable()
				{
					public void run()
					{
						Shell[] shells = display().getShells();
						for (int i = 0; i < shells.length; i++)
							if (shells[i].isVisible() && title.equals(shells[i].getText()))
								shell[0] = shells[i];
					}
				});
				return shell[0] != null;
			}
		});
		return shell[0];
	}

	/** Waits until the dialog's shell is closed. */
	static void waitForClose(final Shell shell) throws Exception
	{
		waitFor("the dialog to close", () -> {
			final boolean[] open = new boolean[1];
			ui(() -> open[0] = !shell.isDisposed());
			return !open[0];
		});
	}

	static Button findButton(Composite c, final String label)
	{
		return (Button) find(c, (Control w) -> w instanceof Button && label.equals(((Button) w).getText()));
	}

	interface Match
	{
		boolean matches(Control c);
	}

	/** The first control in the composite's tree that matches. */
	static Control find(Composite c, Match match)
	{
		Control[] children = c.getChildren();
		for (int i = 0; i < children.length; i++)
		{
			if (match.matches(children[i]))
				return children[i];
			if (children[i] instanceof Composite)
			{
				Control found = find((Composite) children[i], match);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
