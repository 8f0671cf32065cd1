package com.bravoria.clearcase.tests;

import com.bravoria.clearcase.ClearCasePlugin;

import org.eclipse.core.runtime.IPlatformRunnable;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ide.IDEWorkbenchAdvisor;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Opens the IDE workbench, runs the tests off the UI thread once the window is up, prints each
 * failure and the closing line "N passed, N failed", then closes the workbench.
 */
public class TestRunner implements IPlatformRunnable
{
	static final Class[] TESTS = { StartTest.class, ConnectTest.class, FileCommandsTest.class, DecorationTest.class, EnablementTest.class, ViewCommandsTest.class, WorkspaceTest.class, ProjectSetTest.class };

	private int failed = -1;

	public Object run(Object args) throws Exception
	{
		// Loading this class started the plug-in, whose startup already made the display.
		Display display = Display.getDefault();
		PlatformUI.createAndRunWorkbench(display, new IDEWorkbenchAdvisor()
		{
			public void postStartup()
			{
				super.postStartup();
				new Thread(new Runnable()
				{
					public void run()
					{
						runTests();
						// leave the checked-out files of the tests alone when the workspace closes
						ClearCasePlugin.getPlugin().getPreferenceStore().setValue(
								"com.bravoria.resourcemanagement.cmui.WhenWorkspaceIsClosed", 2);
						// a dialog left open must not keep the IDE from ending
						Thread watchdog = new Thread(() -> {
							try { Thread.sleep(60000); } catch (InterruptedException e) { }
							Runtime.getRuntime().halt(failed == 0 ? 0 : 1);
						});
						watchdog.setDaemon(true);
						watchdog.start();
						PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
						{
							public void run()
							{
								PlatformUI.getWorkbench().close();
							}
						});
					}
				}, "tests").start();
			}
		});
		return new Integer(failed == 0 ? 0 : 1);
	}

	void runTests()
	{
		Result result = new JUnitCore().run(TESTS);
		for (int i = 0; i < result.getFailures().size(); i++)
		{
			Failure f = (Failure) result.getFailures().get(i);
			System.out.println("FAILED " + f.getTestHeader() + ": " + f.getTrace());
		}
		failed = result.getFailureCount();
		System.out.println((result.getRunCount() - failed) + " passed, " + failed + " failed");
	}
}
