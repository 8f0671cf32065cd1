/*
 * Connects a ClearCase configuration-management service to the Eclipse workbench as a single
 * plugin instance. The constructor stores that instance and reads the trace level. startup()
 * captures the default Display and the RSCMService and registers for workspace saves, and
 * shutdown() undoes this. earlyStartup() connects to ClearCase on the display thread, but only if
 * ClearCase is found on disk and auto-connect is on. Static helpers reach the workbench windows,
 * icons, install path, plugin.xml attributes and Team ignore patterns. Logging goes through
 * logMessage, which drops code-1 trace output unless the plugin is debugging.
 */
package com.bravoria.clearcase;

import com.bravoria.resourcemanagement.cmframework.ClearCaseConnection;
import com.bravoria.resourcemanagement.cmframework.RSRegistryLookUp;
import com.bravoria.resourcemanagement.cmservices.ICMService;
import com.bravoria.resourcemanagement.cmui.ClearCaseConsole;
import com.bravoria.resourcemanagement.cmui.StartCommandDelegate;
import com.bravoria.resourcemanagement.cmutil.StringMatcher;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.resources.ISaveContext;
import org.eclipse.core.resources.ISaveParticipant;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.core.IIgnoreInfo;
import org.eclipse.team.core.Team;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Defines CM plugin. 
 * 
 */

public class ClearCasePlugin extends AbstractUIPlugin implements IStartup, ISaveParticipant {
	/**
	 * Set by the first constructed instance; every static helper that calls getPlugin()
	 * dereferences it, so it must be set before any of them runs.
	 */
	private static ClearCasePlugin plugin = null;
	/**
	 * Set in startup() from RSCMService.getInstance(); earlyStartup, prepareToSave and shutdown
	 * use it, and the last two cast getCMService() back to RSCMService.
	 */
	static RSCMService cmService = null;

	/**
	 * Debug option read in the constructor that overrides the default traceLevel.
	 */
	private static final String OPTION_TRACE_LEVEL = "com.bravoria.clearcase/debug/traceLevel";
	// true when the lowercased os.name starts with "win"
	private static boolean IsWindows = System.getProperty("os.name").toLowerCase().startsWith("win");
	/**
	 * Threshold for logTraceOptional: a message is passed on when its level is at most this value,
	 * so with the default 2, level 2 passes and level 3 does not.
	 */
	public static int traceLevel = 2;
	public static boolean traceStack = false;

	/**
	 * Filled lazily by getCurrentDisplay and overwritten by startup with Display.getDefault().
	 */
	private static Display currentDisplay = null;

	public static final String CM_PLUGIN_ID = "com.bravoria.clearcase";

	// These constants are must match the attribute names defined in the
	// plugin.xml
	public static final String CM_FEATURE_STATUS = "featureStatus";

	public static final String CM_IGNORE_PATTERN = "pattern";

	public static final String CM_IGNORE_EXTENSION_POINT = "org.eclipse.ui.resourceFilters";

	public ClearCasePlugin(IPluginDescriptor pluginDescriptor) {
		super(pluginDescriptor);
		// Only the first instance becomes the singleton; a later construction leaves the earlier
		// one in place.
		if (getPlugin() == null)
			plugin = this;
		// Set tracelevel
		String traceLevelStr = Platform.getDebugOption(OPTION_TRACE_LEVEL);
		// Without the option the default of 2 stays; a non-numeric value makes Integer.parseInt
		// throw out of the constructor.
		if (traceLevelStr != null)
			traceLevel = Integer.parseInt(traceLevelStr);
		// Asks the stored singleton, which is the earlier instance if one already existed.
		if (getPlugin().isDebugging())
			logInfo("traceLevel = " + traceLevel + "(option=" + traceLevelStr + ")", null);

	}

	/**
	 * @see org.eclipse.core.resources.ISaveParticipant#doneSaving(ISaveContext)
	 */

	public void doneSaving(ISaveContext context) {
	}

	public static Shell getActiveShell() {
		// Needs an active workbench window, which the workbench reports only on the UI thread.
		return getActiveWorkbenchWindow().getShell();
	}

	/**
	 * Answers the currently active workbench window
	 * 
	 * @return the currently active workbench window
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return getPlugin().getWorkbench().getActiveWorkbenchWindow();
	}

	/**
	 * @see org.eclipse.ui.IStartup#earlyStartup()
	 */

	public void earlyStartup() {
		// Connect to ClearCase early when it is installed and
		// auto-connect is enabled.
		Boolean bRunOnCheckin = (Boolean) cmService
				.getPreference("com.bravoria.resourcemanagement.cmui.AutoConnectClearCase", 1);

		// Both must hold: ClearCase found on disk and the auto-connect preference true. The
		// connection is queued with asyncExec, so earlyStartup returns without waiting for it.
		if (isCCInstalled() && bRunOnCheckin.booleanValue()) {
			getCurrentDisplay().asyncExec(new Runnable() {
				public void run() {
					logTrace("ClearCasePlugin.earlyStartup AsyncExec-START connectToClearCase ", null);
					cmService.connectToClearCase(false);
					// Runs after connectToClearCase so the start-command action reflects the new
					// connection state.
					StartCommandDelegate.updateDelegateAction();
					logTrace("ClearCasePlugin.earlyStartup AsyncExec-END connectToClearCase ", null);
				}
			});
		}
	}

	public static String getCMAttribute(String attributeName) {
		// Reads the featureStatus extension point of this plugin; only the first contributed
		// element is consulted.
		IConfigurationElement[] configs = Platform.getPluginRegistry().getConfigurationElementsFor(CM_PLUGIN_ID,
				CM_FEATURE_STATUS);
		// No contribution means no attribute, which isCMFeatureEnabled treats as disabled.
		if (configs.length == 0)
			return null;
		return configs[0].getAttribute(attributeName);
	}

	public static ICMService getCMService() {
		return cmService;
	}

	public static Display getCurrentDisplay() {
		// Fallback for calls made before startup() has stored the display.
		if (currentDisplay == null)
			currentDisplay = Display.getDefault();
		return currentDisplay;
	}

	public static ImageDescriptor getImageDescriptor(String strImage) {
		ImageDescriptor image = null;

		// Resolves the name under the icons folder of the install URL, so "x.gif" becomes
		// <install>/icons/x.gif; a malformed URL leaves the result null.
		if (getPluginDescriptor() != null) {
			URL path = ClearCasePlugin.getPluginDescriptor().getInstallURL();
			URL urlFullPathString = null;
			try {
				urlFullPathString = new URL(path, "icons/" + strImage);
				image = ImageDescriptor.createFromURL(urlFullPathString);
			} catch (MalformedURLException e) {
			}
		}

		return image;
	}

	public static Path getInstallLocation() {
		String retLocation = null;
		try {
			java.net.URL url = getPlugin().getDescriptor().getInstallURL();
			// Platform.resolve turns the install URL into a local file URL, so getFile yields a
			// file-system path that toOSString converts to native separators.
			String tmpLoc = Platform.resolve(url).getFile();
			tmpLoc = new Path(tmpLoc).toOSString();

			// Ensures exactly one trailing separator so callers can append file names; any
			// exception in this block makes the method return null.
			if (tmpLoc.endsWith(File.separator))
				retLocation = tmpLoc;
			else
				retLocation = tmpLoc + File.separator;

			return new Path(retLocation);

		} catch (Exception e) {
		}

		return null;
	}

	public static MenuManager getMenuManager() {
		// The cast holds only when the workbench window implementation extends ApplicationWindow.
		ApplicationWindow appWindow = (ApplicationWindow) getActiveWorkbenchWindow();
		return appWindow.getMenuBarManager();
	}

	public static ClearCasePlugin getPlugin() {
		return plugin;
	}

	public static IPluginDescriptor getPluginDescriptor() {
		return getPlugin().getDescriptor();

	}

	public static ToolBarManager getToolBarManager() {
		ApplicationWindow appWindow = (ApplicationWindow) getActiveWorkbenchWindow();
		return appWindow.getToolBarManager();
	}

	/**
	 * get workbench windows
	 */
	public static IWorkbenchWindow[] getWorkbenchWindows() {
		return getPlugin().getWorkbench().getWorkbenchWindows();
	}

	/**
	 * Sets the default values of the plugin preferences.
	 * 
	 */
	protected void initializeDefaultPreferences(IPreferenceStore store) {
		store.setDefault("com.bravoria.resourcemanagement.cmui.DoNotShowVersionMsg", false);

		store.setDefault("com.bravoria.resourcemanagement.cmui.WhenCheckedInFilesAreEdited", 0);
		store.setDefault("com.bravoria.resourcemanagement.cmui.WhenCheckedInFilesAreSaved", 0);
		store.setDefault("com.bravoria.resourcemanagement.cmui.WhenCheckedInFilesAreEditedNoPrompt", 0);
		store.setDefault("com.bravoria.resourcemanagement.cmui.WhenNewResourcesAreAdded", 0);
		store.setDefault("com.bravoria.resourcemanagement.cmui.WhenWorkspaceIsClosed", 0);
		// Default ignore list as comma-separated pattern:flag entries, every one set to true.
		store.setDefault("com.bravoria.resourcemanagement.cmui.IgnoreResources",
				"*.class:true,*.contrib*:true,*.keep*:true,"
						+ "*.merge*:true,*.mkelem*:true,*.obj:true,*.wdx:true,*.idx:true,"
						+ ".ratl_comp_root*:true,EJS*.java:true,_*.java:true");
		store.setDefault("com.bravoria.resourcemanagement.cmui.DecorationIconsText", 0);

		// Read by earlyStartup to decide whether to connect at startup.
		store.setDefault("com.bravoria.resourcemanagement.cmui.AutoConnectClearCase", true);
		store.setDefault("com.bravoria.resourcemanagement.cmui.KeepCheckedOutOnAdd", false);
		store.setDefault("com.bravoria.resourcemanagement.cmui.RefreshRecursive", true);
		store.setDefault("com.bravoria.resourcemanagement.cmui.BuildCmd", 1);
		store.setDefault("com.bravoria.resourcemanagement.cmui.MoveRenameDelete", 0);
		store.setDefault("com.bravoria.resourcemanagement.cmui.ViewTag", true);

	}

	/**
	 * Answers true iff the given plugin-defined CM attribute is <b>yes </b>. Otherwise false.
	 * 
	 */
	public static boolean isCMFeatureEnabled(String attributeName) {
		// Example: an attribute value of "yes" enables the feature; "Yes", "no" or a missing
		// attribute do not, since equals is case-sensitive.
		String featureStatus = getCMAttribute(attributeName);

		if (featureStatus == null)
			return false;

		return featureStatus.equals("yes");
	}

	/**
	 * Answers true if the file name matches an enabled Team ignore pattern.
	 */
	public static boolean isIgnoredFile(String file) {

		StringMatcher matcher = null;
		IIgnoreInfo[] ignorePatterns = Team.getAllIgnores();

		for (int i = 0; i < ignorePatterns.length; i++) {
			IIgnoreInfo pattern = ignorePatterns[i];
			// A pattern counts only when it both matches and is enabled; the first such hit
			// returns true, and an empty ignore list gives false.
			matcher = new StringMatcher(pattern.getPattern(), true, false);
			if (matcher.match(file) && pattern.getEnabled())
				return true;
		}

		return false;
	}

	/**
	 * log an error message to the plugin log.
	 */
	public static void logError(String message, Throwable exception) {
		logMessage(IStatus.ERROR, message, 0, exception);
	}

	/**
	 * log an info message to the plugin log.
	 */
	public static void logInfo(String message, Throwable exception) {
		logMessage(IStatus.INFO, message, 0, exception);
	}

	/**
	 * Logs a status to the plugin log; messages with code 1 are logged only when debugging.
	 */
	public static void logMessage(int severity, String message, int code, Throwable exception) {
		// Code 1 marks trace output from logTrace and logTraceOptional and is dropped unless the
		// plugin runs in debug mode; code 0 is always logged.
		if (code == 1 && !getPlugin().isDebugging()) // ignore
			return;

		IStatus status = new Status(severity, getPluginDescriptor().getUniqueIdentifier(), code, message, exception);
		plugin.getLog().log(status);

	}

	public static void logToConsole(final String text) {
		// Skipped once the display is disposed; otherwise the console write is queued on the UI
		// thread, so callers on any thread return at once.
		if (getCurrentDisplay().isDisposed())
			return;

		getCurrentDisplay().asyncExec(new Runnable() {
			public void run() {
				ClearCaseConsole console = ClearCaseConsole.getInstance();
				console.log(text);

			}
		});

	}

	/**
	 * log a trace message, prefixed with the thread name, to the plugin log. Only logged when debugging.
	 */
	public static void logTrace(String message, Throwable exception) {
		// The thread-name prefix shows whether the trace came from the UI thread or a worker.
		logMessage(IStatus.INFO, Thread.currentThread().getName() + ":" + message, 1, exception);
	}

	public static void logTraceOptional(String message, int level, boolean stack, Throwable exception) {
		// Passes the traceLevel filter first; logMessage then still drops the message unless
		// debugging, because the code is 1.
		if (level <= traceLevel) {
			logMessage(IStatus.INFO, message, 1, exception);
		}
	}

	/**
	 * log a warning message to the plugin log.
	 */
	public static void logWarning(String message, Throwable exception) {
		logMessage(IStatus.WARNING, message, 0, exception);
	}

	/**
	 * @see org.eclipse.core.resources.ISaveParticipant#prepareToSave(ISaveContext)
	 */
	public void prepareToSave(ISaveContext context) throws CoreException {
		// Only full workspace saves reach onWorkspaceSave. The cast relies on startup() having
		// stored an RSCMService.
		// The workspace may be saved off the display thread, and the check-in dialog needs it.
		if (context.getKind() == ISaveContext.FULL_SAVE) {
			// syncExec blocks the saving thread until onWorkspaceSave finishes, so the save goes
			// on only afterwards.
			getCurrentDisplay().syncExec(new Runnable() {
				public void run() {
					((RSCMService) getCMService()).onWorkspaceSave();
				}
			});
		}

	}

	/**
	 * @see org.eclipse.core.resources.ISaveParticipant#rollback(ISaveContext)
	 */
	public void rollback(ISaveContext context) {
	}

	/**
	 * @see org.eclipse.core.resources.ISaveParticipant#saving(ISaveContext)
	 */
	public void saving(ISaveContext context) throws CoreException {
	}

	/**
	 * Notifies the service before the save participant is removed and the superclass shuts down;
	 * this relies on startup() having set cmService.
	 */
	public void shutdown() throws CoreException {
		((RSCMService) getCMService()).onShellClosing();
		ResourcesPlugin.getWorkspace().removeSaveParticipant(this);
		super.shutdown();
	}

	public void startup() throws CoreException {
		super.startup();

		// Captured here so later calls from worker threads reuse this display.
		currentDisplay = Display.getDefault();

		cmService = RSCMService.getInstance();
		// Registers for workspace saves so prepareToSave runs on each save; shutdown removes the
		// registration.
		ResourcesPlugin.getWorkspace().addSaveParticipant(this, this);

	}

	/**
	 * On Windows the ClearCase home comes from the registry; elsewhere CLEARCASEHOME is tried,
	 * then ATRIAHOME, each given a fallback directory. In every case the home must also contain
	 * install/version for a true result.
	 */
	public boolean isCCInstalled() {
		boolean clearcaseInstalled = false;
		String clearcaseHome = null;
		String slash = System.getProperty("file.separator");

		if (IsWindows) {
			try {
				String ROOT_KEY = "HKEY_LOCAL_MACHINE";
				String HIVE = "SOFTWARE\\Atria\\ClearCase\\CurrentVersion";
				clearcaseHome = RSRegistryLookUp.getValue(ROOT_KEY, HIVE, "ProductHome");
			} catch (Throwable t) {
				logError("Registry getValues Error: ClearCase ProductHome - ClearCase is not Installed ", null);
				clearcaseHome = null;
			}
			if (clearcaseHome != null)
				clearcaseHome = fileOrDirExists(clearcaseHome, ".");
		} else { // UNIX
			clearcaseHome = ClearCaseConnection.calGetEnvp("CLEARCASEHOME", "/opt/rational/clearcase");
			clearcaseHome = fileOrDirExists(clearcaseHome, ".");
			if (clearcaseHome == null) {
				clearcaseHome = ClearCaseConnection.calGetEnvp("ATRIAHOME", "/usr/atria");
				clearcaseHome = fileOrDirExists(clearcaseHome, ".");
			}
		}

		if (clearcaseHome != null) {
			// Example: the home /opt/rational/clearcase passes only if
			// /opt/rational/clearcase/install/version exists.
			clearcaseHome = fileOrDirExists(clearcaseHome, "install" + slash + "version");
			if (clearcaseHome != null)
				clearcaseInstalled = true;
			else
				logTrace("Error: ClearCase ProductHome /install/version not found ", null);
		}
		return clearcaseInstalled;
	}

	/**
	 * Returns productHome unchanged, without the added separator, when productHome plus separator
	 * plus file exists, otherwise null; the file "." tests the directory itself.
	 */
	public String fileOrDirExists(String productHome, String file) {
		String path = productHome;

		String slash = System.getProperty("file.separator");
		try {
			// Adds a separator only when it is missing, so a home with or without a trailing
			// separator builds the same child path.
			if (!path.endsWith(slash))
				path = path + slash;
			File fileOrDir = new File(path + file);
			if (!fileOrDir.exists()) {
				logTrace("Error: ClearCase ProductHome - file or directory not found ", null);
				path = null;
			} else
				path = productHome;
		} catch (Exception ex) {
			// A null productHome fails inside the try and ends here, also giving null.
			logError("Error: ClearCase ProductHome - File exception ", null);
			path = null;
		}
		return path;
	}
}
