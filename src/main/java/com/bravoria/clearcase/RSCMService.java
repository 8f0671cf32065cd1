package com.bravoria.clearcase;

import com.bravoria.clearcase.team.core.ProviderBasePlugin;
import com.bravoria.resourcemanagement.cmcommands.CheckinCommand;
import com.bravoria.resourcemanagement.cmcommands.CheckoutCommand;
import com.bravoria.resourcemanagement.cmcommands.Command;
import com.bravoria.resourcemanagement.cmcommands.ConnectToClearCaseCommand;
import com.bravoria.resourcemanagement.cmcommands.ICMCommandReceiver;
import com.bravoria.resourcemanagement.cmframework.CMConnectException;
import com.bravoria.resourcemanagement.cmframework.CMModelSettings;
import com.bravoria.resourcemanagement.cmframework.CMOperations;
import com.bravoria.resourcemanagement.cmframework.CMState;
import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmframework.ClearCaseConnection;
import com.bravoria.resourcemanagement.cmframework.ClearCaseProjectDescription;
import com.bravoria.resourcemanagement.cmframework.ProviderMgr;
import com.bravoria.resourcemanagement.cmframework.RSRegistryLookUp;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmscc.SccClearCaseImplementor;
import com.bravoria.resourcemanagement.cmservices.ICMCommand;
import com.bravoria.resourcemanagement.cmservices.ICMConstants;
import com.bravoria.resourcemanagement.cmservices.ICMEventsListener;
import com.bravoria.resourcemanagement.cmservices.ICMResourceData;
import com.bravoria.resourcemanagement.cmservices.ICMService;
import com.bravoria.resourcemanagement.cmui.ClearCaseActionDelegate;
import com.bravoria.resourcemanagement.cmui.ElementSelectionDialog;
import com.bravoria.resourcemanagement.cmutil.CMEventsListenerData;
import com.bravoria.resourcemanagement.cmutil.CMTypeConverter;
import com.bravoria.resourcemanagement.cmutil.CMUnitUtil;
import com.bravoria.resourcemanagement.cmutil.IUpdateUIListener;
import com.bravoria.resourcemanagement.cmutil.SelectionMapToCMUnits;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.core.TeamException;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.views.properties.PropertySheet;
import org.eclipse.ui.views.properties.PropertySheetPage;

/**
 * Singleton that connects the workbench to the ClearCase provider. It listens to resource changes,
 * selections and UI updates, keeps per-window selections and per-project settings, and decides
 * from preferences whether to add, check out or check in on demand.
 */
public class RSCMService implements ICMService, ICMCommandReceiver,
		IResourceDeltaVisitor, IResourceChangeListener, IUpdateUIListener,
		ISelectionListener {

	/**
	 * Evaluated once, when the class loads.
	 */
	private static final boolean IsWindows = System.getProperty("os.name")
			.toLowerCase().startsWith("win"); //$NON-NLS-1$

	/**
	 * Instance of the receiving object
	 */

	private static RSCMService instance = null;

	/**
	 * Set by initialize; null until startClearCaseMode runs.
	 */
	private CMOperations cmOperations = null;

	private CMModelSettings modelSettings = null;

	/**
	 * Instance of ProviderMgr class.
	 */

	private ProviderMgr providerMgr = null;

	/**
	 * Holds a reference to ResourceClass
	 */

	private ResourceClass resourceData = null;

	/**
	 * This hashtable maps the associations between CM states and image object
	 * handle
	 */

	private Hashtable listOfImagesForCmStatus = null;

	/**
	 * List of View parts that are registered with RSCM.
	 */

	private Vector listOfViewParts = null;

	/**
	 * List of commands available. It includes both CM command and non-command
	 */

	private Vector listOfCommands = null;

	/**
	 * List of classes that are interested in getting CM events.
	 */

	private Vector listOfCMEventListeners = null;

	/**
	 * List of UI components that are interested in getting status changed event.
	 */

	private Vector listOfUpdateUIListeners = null;

	/**
	 * List of simple files and folders that should get added to configuration management
	 */

	private Vector listOfResourcesToBeAddedToSourceControl = null;

	/**
	 * List of CMModelSettings objects, keyed by project resource.
	 */

	private Hashtable listOfProjectSettings = null;

	/**
	 * This object keeps a map of current selections.
	 */

	private Hashtable listOfSelections = null;

	Vector windows = null;

	/**
	 * Indicates if connect command is disabled or not.
	 */

	private boolean isStartCommandDisabled = false;

	/**
	 * Holds the ClearCase product.
	 */

	private String productVersion = null;

	/**
	 * 0 is filesystem mode and 1 is ClearCase mode.
	 */
	private int mode;

	private String clearCaseVersion;

	/* Holds a reference to ClearCaseProject Description */
	private ClearCaseProjectDescription projectDescription = null;

	/**
	 *  List of qualified names
	*/
	public static final QualifiedName CM_STATUS = new QualifiedName("CM", "STATUS"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final QualifiedName CM_PREVIOUS_NAME = new QualifiedName(
			"CM", "CMPREVIOUSNAME"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final QualifiedName CM_MOD_TIME = new QualifiedName("CM", "CMMODTIME"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final QualifiedName CM_MOD_TIMESTAT = new QualifiedName(
			"CM", "CMMODTIMESTAT"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final QualifiedName CM_MOD_TIMESTAMP = new QualifiedName(
			"CM", "CMMODTIMESTAMP"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final QualifiedName CM_STATUS_CHANGED = new QualifiedName(
			"CM", "CMSTATUSCHANGED"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final QualifiedName ON_DEMAND_ADD_STATUS = new QualifiedName(
			"CM", "ONDEMANDADDSTATUS"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * This property indicates whether new dirs should be auto checked in
	 */
	public static final QualifiedName AUTO_CHECKIN_NEW_DIRS = new QualifiedName(
			"com.bravoria.clearcase", "autoCheckinNewDirs"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final QualifiedName VIEW_TYPE = new QualifiedName("CM",
			"VIEWTYPE"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final QualifiedName VOB_TYPE = new QualifiedName("CM",
			"VOBTYPE"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final QualifiedName VIEW_TAG = new QualifiedName("CM", "VIEWTAG"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final QualifiedName ACTIVITY_ID = new QualifiedName("CM", //$NON-NLS-1$
			"ACTIVITYID"); //$NON-NLS-1$

	public static final String TRUE_AS_STRING = new String("TRUE"); //$NON-NLS-1$

	public static final String FALSE_AS_STRING = new String("FALSE"); //$NON-NLS-1$

	/**
	 * Built with new String, so each constant is a distinct object. updateStatus compares modes
	 * with ==, which matches only these exact instances.
	 */
	public static final String UPDATE_UNITS = new String("UPDATE_UNITS"); //$NON-NLS-1$

	public static final String UPDATE_ALL = new String("UPDATE_ALL"); //$NON-NLS-1$

	public static final String UPDATE_PARENTS = new String("UPDATE_PARENTS"); //$NON-NLS-1$

	public static final String CLEARCASE = "ClearCase"; //$NON-NLS-1$

	/**
	 * Sleep time for threads, in milliseconds.
	 */
	public static final long SLEEP_TIME_FOR_THREADS = 3000;

	/**
	 * This constructor is private to avoid it being called directly. Have to go
	 * through getInstance() in order to get the reference. This applies Singleton
	 * pattern.
	 */

	private RSCMService() {
		super();
		setModelSettings(new CMModelSettings());

		setListOfImagesForCmStatus(new Hashtable());

		setListOfCMEventListeners(new Vector());

		setWindows(new Vector());

		setListOfViewParts(new Vector());

		setListOfUpdateUIListeners(new Vector());

		setListOfResourcesToBeAddedToSourceControl(new Vector());
		setListOfProjectSettings(new Hashtable());

		setListOfSelections(new Hashtable());

		setProjectDescription(new ClearCaseProjectDescription());
		setClearCaseVersion(null);

		// Commands are found by their button text. The two lookups below are dereferenced without
		// a null check, so the list from ProviderMgr.getUiCommands must contain both.
		setListOfCommands(ProviderMgr.getUiCommands());
		getCommand(ResourceClass.GetResourceString("IDS_HIJACK_BTN")).setCommandReceiver(this); //$NON-NLS-1$
		getCommand(
				ResourceClass.GetResourceString("IDS_CONNECT_TO_SRC_BTN")).setCommandReceiver(this); //$NON-NLS-1$

		loadImagesForCMStatus();

		// The service starts in filesystem mode. Only startClearCaseMode switches it to ClearCase
		// mode and creates the provider manager and the operations object.
		setFilesystemMode();
	}

	/**
	 * This method cleans up internal data.
	 */

	protected void cleanUp() {
		ClearCasePlugin.logTrace("RSCMService.cleanUp: start", null); //$NON-NLS-1$
		try {
			// providerMgr stays null until initialize has run, and release is called only when the
			// settings are INITIALIZED. Throwables are caught so that shutdown continues.
			if (getModelSettings().getState() == CMState.INITIALIZED) {
				getProviderMgr().release();
			}
			disposeCMImages();
			ClearCasePlugin.logTrace(
					"RSCMService::cleanUp: Disconnected from provider", null); //$NON-NLS-1$
		} catch (Throwable e) {
			ClearCasePlugin.logError(
					"RSCMService::cleanUp: Exception occured", e); //$NON-NLS-1$
		}
	}

	/**
	 * This method can be used to set active project. This can be used to
	 * establish connection to source control for that project.
	 */

	public void connectProject(IProject inputProject) {
		ClearCasePlugin.logTrace("RSCMService.connectProject(" //$NON-NLS-1$
				+ ((IResource) inputProject).getName() + ") start", //$NON-NLS-1$
				null);

		/*
		 * Set up project settings so that a quick external clearaudit will not
		 * change the target.
		 */
		setProjectSettings(inputProject);

		UnitStatusCache cache = new UnitStatusCache();

		Vector list = convertToCMUnits(inputProject);

		cache.addUnits(list);

		// providerCheck may map the project and call connectProject itself. That nested call finds
		// the provider already mapped and does not recurse further.
		providerCheck(inputProject);

		for (Enumeration e = cache.elements(); e.hasMoreElements();) {
			try {
				UnitStatusCache.CMModel model = (UnitStatusCache.CMModel) e
						.nextElement();
				if (!model.isConnected()) {
					// Models whose settings are INVALID are only traced, never connected.
					if (model.getSettings().getState() != CMState.INVALID) {
						getCmOperations().connect(model, false);
						getProjectDescription()
								.addProjectDescription(inputProject);
					} else {
						ClearCasePlugin.logTrace("Unable to connect "
								+ ((IResource) inputProject).getName()
								+ " to source control: "
								+ "Project must be located "
								+ "in a clearcase view", null);
					}
				}
			} catch (CMConnectException excep) {
				// A failed connect is logged for this model, and the remaining models are still
				// tried.
				ClearCasePlugin
						.logError(
								"Unable to connect "
										+ ((IResource) inputProject).getName()
										+ " to source control: "
										+ excep.getMessage()
										+ ". Keep the connection disabled to work offline",
								excep);
			}
		}

		ClearCasePlugin.logTrace("RSCMService.connectProject("
				+ ((IResource) inputProject).getName() + ") end", null);
	}

	/*
	 * This method converts a selection to CMUnits. This is used to determine
	 * what units are contained in the given selection.
	 */

	public UnitStatusCache convertSelectionToCMUnits(
			IStructuredSelection selection) {

		UnitStatusCache cache = new UnitStatusCache();

		Vector list = new Vector();

		if (selection != null) {
			Object[] array = selection.toArray();

			if (array != null && array.length > 0) {
				for (int i = 0; i < array.length; i++) {
					if (array[i] instanceof IResource) {
						IResource resource = (IResource) array[i];

						IProject proj = resource.getProject();

						if (proj != null) {

							RepositoryProvider provider = RepositoryProvider
									.getProvider(proj, ProviderBasePlugin
											.getTypeId());

							// Only resources whose project is open and mapped to this provider
							// type are kept. Other selection items are dropped, and an empty
							// selection yields an empty cache.
							if (proj.isOpen() && provider != null) {
								list.addElement(resource);
							}
						}
					}
				}
			}
		}
		if (list.size() > 0) {
			IResource[] listOfObjects = new IResource[list.size()];
			list.copyInto(listOfObjects);
			list.clear();
			list = convertToCMUnits(listOfObjects);
		}

		cache.addUnits(list);

		return (cache);
	}

	/**
	 * This method converts IResource to CMUnit, applying the filter.
	 * 
	 * @param objects
	 *            List of resources.
	 * @return Vector containing CMUnit objects corresponding to the passed in
	 *         IResource.
	 */

	protected Vector convertToCMUnits(IResource[] objects) {
		return (convertToCMUnits(objects, false));
	}

	/**
	 * This method converts IResource to CMUnit.
	 * 
	 * @param objects
	 *            List of resources.
	 * @param doNotApplyFilter
	 *            <code>true</code> means units are not filtered.
	 *            <code>false</code> means they are filtered.
	 * @return Vector containing CMUnit objects corresponding to the passed in
	 *         IResource.
	 */

	public Vector convertToCMUnits(IResource[] objects,
			boolean doNotApplyFilter) {

		Vector list = new Vector();

		IProject project = null;

		for (int i = 0; i < objects.length; i++) {
			// Null entries are logged and skipped, never converted.
			if (objects[i] == null) {
				ClearCasePlugin.logTraceOptional(
						"RSCMService::convertToCMUnits: Object at index " //$NON-NLS-1$
								+ i + " is null", //$NON-NLS-1$
						2, false, null);
			} else if (doNotApplyFilter) {
				list.addElement(new CMUnit(objects[i]));
			} else {
				// The filter drops closed projects and resources that are not local or are
				// phantoms.
				if (objects[i] instanceof IProject) {
					project = (IProject) objects[i];
					if (!project.isOpen()) {
						continue;
					}
				}
				if (objects[i].isLocal(IResource.DEPTH_ZERO)
						&& !objects[i].isPhantom()) {
					list.addElement(new CMUnit(objects[i]));
				}
			}
		}

		return (list);
	}

	/**
	 * This method converts IResource to CMUnit when a project is passed in.
	 */

	public Vector convertToCMUnits(IProject project) {
		// The project comes first, followed by its descendants; all of them pass through the
		// filter.
		Vector list = new Vector();
		list.addElement(project);

		// Get all the resources contained in this project
		IResource[] resourceList = getResources(project);

		if (resourceList != null && resourceList.length > 0) {
			for (int i = 0; i < resourceList.length; i++) {
				list.addElement(resourceList[i]);
			}
		}

		if (list.size() > 0) {
			IResource[] array = new IResource[list.size()];
			list.copyInto(array);
			list.clear();

			list = convertToCMUnits(array);
		}

		return (list);
	}

	/**
	 * This method can be used to disconnect a project from source control.
	 */

	public void disconnectProject(IProject inputProject) {
		ClearCasePlugin.logTraceOptional("RSCMService.disconnectProject(" //$NON-NLS-1$
				+ ((IResource) inputProject).getName() + ") start", //$NON-NLS-1$
				0, false, null);

		UnitStatusCache cache = new UnitStatusCache();

		Vector list = convertToCMUnits(inputProject);

		cache.addUnits(list);

		for (Enumeration e = cache.elements(); e.hasMoreElements();) {
			UnitStatusCache.CMModel model = (UnitStatusCache.CMModel) e
					.nextElement();
			if (model.isConnected()) {
				getProjectDescription().updateProject(inputProject);
				getCmOperations().disconnect(model);
			}
		}

		ClearCasePlugin.logTraceOptional("RSCMService.disconnectProject(" //$NON-NLS-1$
				+ ((IResource) inputProject).getName() + ") end", //$NON-NLS-1$
				0, false, null);
	}

	/**
	 * This is disposes all the CM images used.
	 */

	protected void disposeCMImages() {
		for (Enumeration e = getListOfImagesForCmStatus().elements(); e
				.hasMoreElements();) {
			Object image = e.nextElement();
			if (image instanceof Image) {
				((Image) image).dispose();
			}
		}
	}

	public void editorActivated(IEditorPart editor) {
		IEditorInput input = editor.getEditorInput();

		// Only editors on workspace files change the selection, which then becomes that file in
		// the active window.
		if (input instanceof IFileEditorInput) {
			IFileEditorInput fileInput = (IFileEditorInput) input;

			IFile file = fileInput.getFile();

			IStructuredSelection newSelection = new StructuredSelection(file);

			IWorkbenchWindow window = ClearCasePlugin
					.getActiveWorkbenchWindow();

			setCurrentSelection(window, newSelection);
		}
	}

	/**
	 * Gets an array containing all the CM status that have icons associated
	 * with them. This makes it possible for other plugins to get a list of all
	 * the CM status supported. They can then construct a list of filters, if
	 * any.
	 */

	public int[] getAllCMStatus() {
		int[] array = new int[getListOfImagesForCmStatus().size()];

		int index = 0;

		for (Enumeration e = getListOfImagesForCmStatus().keys(); e
				.hasMoreElements(); index++) {
			array[index] = ((Integer) e.nextElement()).intValue();
		}

		return (array);
	}

	/**
	 * Gets all the open projects contained in the workspace.
	 */

	public Enumeration getAllWorkSpaceProjects() {
		Vector listOfProjects = new Vector();

		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot()
				.getProjects();

		if (projects != null && projects.length > 0) {
			for (int i = 0; i < projects.length; i++) {
				if (projects[i].isOpen()) {
					listOfProjects.addElement(projects[i]);
				}
			}
		}

		return (listOfProjects.elements());
	}

	/**
	 * Gets all the resources contained in the workspace. These resources will
	 * be converted into CMUnits.
	 * 
	 * @return UnitStatusCache containing all units.
	 */

	public UnitStatusCache getAllWorkSpaceResources() {
		UnitStatusCache cache = new UnitStatusCache();

		IResource[] list = null;

		Vector listOfUnits = new Vector();

		CMUnit unit = null;

		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot()
				.getProjects();

		if (projects != null && projects.length > 0) {
			for (int i = 0; i < projects.length; i++) {
				if (projects[i].isOpen()) {
					unit = new CMUnit(projects[i]);
					listOfUnits.addElement(unit);

					list = getResources(projects[i]);

					if (list != null && list.length > 0) {
						// Project units are added unfiltered; only their descendants go through
						// the filter.
						Vector resourceUnits = convertToCMUnits(list);
						listOfUnits.addAll(resourceUnits);
					}
				}
			}
		}

		cache.addUnits(listOfUnits);

		return (cache);
	}

	public String getClearCaseUtilsPath() {
		String value = null;
		final String SCC_CLEARCASE_HOME = "SOFTWARE\\Atria\\ClearCase\\CurrentVersion"; //$NON-NLS-1$
		final String ROOT_KEY = "HKEY_LOCAL_MACHINE"; //$NON-NLS-1$
		final String SCC_CLEARCASE_HOME_KEY = "ProductHome"; //$NON-NLS-1$

		try {
			value = RSRegistryLookUp.getValue(ROOT_KEY, SCC_CLEARCASE_HOME,
					SCC_CLEARCASE_HOME_KEY);

			// Null when the registry value is missing or the lookup throws; isClearCaseInstalled
			// relies on this.
			if (value != null) {
				value += "\\bin\\"; //$NON-NLS-1$
			}
		} catch (Throwable e) {
			ClearCasePlugin.logError("RSCMService::getClearCaseUtilsPath: " //$NON-NLS-1$
					+ "Exception occured", e); //$NON-NLS-1$
		}

		return (value);
	}

	public String getClearCaseVersion() {
		return clearCaseVersion;
	}

	/**
	 * This method gets the list of CM commands.
	 */

	public ICMCommand[] getCmCommands() {

		Vector commands = new Vector();

		ICMCommand command = null;

		// Group 200 holds the CM commands
		for (int i = 0; i < getListOfCommands().size(); i++) {
			command = (ICMCommand) getListOfCommands().elementAt(i);
			if (command.getGroup() == 200) {
				commands.addElement(command);
			}
		}

		if (commands.size() > 0) {
			ICMCommand[] array = new ICMCommand[commands.size()];
			commands.copyInto(array);
			return (array);
		}

		// Returns null, not an empty array, when no command is in group 200.
		return (null);
	}

	public CMOperations getCmOperations() {
		return cmOperations;
	}

	/**
	 * This method gets the cmstatus of a resource. The session property is
	 * only looked at in ClearCase mode and when the resource's project is
	 * open; otherwise NONE (2) is returned.
	 */

	public int getCMStatus(IResource resource) {

		// 2 (NONE) is returned for a null resource, outside ClearCase mode, for a closed project,
		// when the session property is unset, or when reading it fails.
		if (resource == null) {
			return (2);
		}

		if (!isClearCaseMode()) {
			return 2;
		}

		if (resource.getProject().isOpen()) {

			Integer result = null;

			try {
				result = (Integer) resource.getSessionProperty(CM_STATUS);
			} catch (CoreException e) {
				ClearCasePlugin
						.logError(e.getMessage(), e);
			}

			if (result != null) {
				return (result.intValue());
			} else
				return (2);
		} else
			return (2);
	}

	/**
	 * Matches a string with the list of CM commands and returns the one
	 * matching.
	 * 
	 * @param toolTipText
	 *            Corresponding tooltip of the command, which should be returned
	 * @return Command generic CM command
	 */
	public Command getCommand(String toolTipText) {
		if (toolTipText == null) {
			return (null);
		}

		Command command = null;

		if (getListOfCommands() != null) {
			for (Enumeration e = getListOfCommands().elements(); e
					.hasMoreElements();) {
				command = (Command) e.nextElement();

				// Exact match on the button text; null when the text is null or nothing matches.
				if (command.getButtonText().equals(toolTipText)) {
					return (command);
				}
			}
		} else
			return (null);

		return (null);
	}

	/**
	 * This method returns the array of members of a container.
	 */

	private IResource[] getContainerMembers(IContainer container) {
		IResource[] resourceList = null;

		try {
			resourceList = container.members();
		} catch (CoreException e) {
			ClearCasePlugin.logError(
					e.getMessage(), e);
		}
		return (resourceList);
	}

	/**
	 * Gets the image icon for a particular CM status. Always returns -1.
	 * 
	 * @param status
	 *            specifies cm Status for which the image icon should be found
	 *            for.
	 */

	public int getIconForCMStatus(int status) {
		Object image = getListOfImagesForCmStatus().get(
				new Integer(status));

		if (image instanceof Image) {
			return (-1);
		}

		ClearCasePlugin
				.logTrace(
						"RSCMService::getIconForCMStatus: " //$NON-NLS-1$
								+ "CM Status passed as an argument does not have an icon", //$NON-NLS-1$
						null);

		return (-1);
	}

	/**
	 * Gets the RSCMService's identifier.
	 * 
	 * @return identifier of this RSCMService
	 */

	public String getId() {
		return ("com.bravoria.clearcase.RSCMService"); //$NON-NLS-1$
	}

	/**
	 * Gets the instance of the RSCMService. This is used in Singleton pattern
	 * 
	 * @return instance of this class
	 */

	public static RSCMService getInstance() {
		// The first call runs the constructor, which loads SWT images through
		// Display.getCurrent().
		if (instance == null) {
			instance = new RSCMService();
		}

		return (instance);
	}

	public static String getLibraryLocation(String libraryType) {
		if (libraryType.equals("RSCMSccJni")) { //$NON-NLS-1$

			String dllLocation = (ClearCasePlugin.getInstallLocation().append(
					"/" + "RSCMSccJni.dll")).toOSString(); //$NON-NLS-1$ //$NON-NLS-2$

			return (dllLocation);
		} else if (libraryType.equals("RSCMRegistryJni")) { //$NON-NLS-1$

			String dllLocation = (ClearCasePlugin.getInstallLocation().append(
					"/" + "RSCMRegistryJni.dll")).toOSString(); //$NON-NLS-1$ //$NON-NLS-2$

			return (dllLocation);
		} else if (libraryType.equals("RSCMCalJni")) { //$NON-NLS-1$

			String dllLocation = (ClearCasePlugin.getInstallLocation().append(
					"/" + "RSCMCalJni.dll")).toOSString(); //$NON-NLS-1$ //$NON-NLS-2$

			return (dllLocation);
		} else if (libraryType.equals("RSCMFileMonitorJni")) { //$NON-NLS-1$

			String dllLocation = (ClearCasePlugin.getInstallLocation().append(
					"/" + "RSCMFileMonitorJni.dll")).toOSString(); //$NON-NLS-1$ //$NON-NLS-2$

			return (dllLocation);
		} else {
			// Unknown types get this non-path string instead of null.
			return new String("Unknown Library"); //$NON-NLS-1$
		}
	}

	public Vector getListOfCMEventListeners() {
		return listOfCMEventListeners;
	}

	public Vector getListOfCommands() {
		return listOfCommands;
	}

	public Hashtable getListOfImagesForCmStatus() {
		return listOfImagesForCmStatus;
	}

	/**
	 * @return Returns the listOfProjectSettings.
	 */
	public Hashtable getListOfProjectSettings() {
		return listOfProjectSettings;
	}

	/**
	 * @return Returns the listOfResourcesToBeAddedToSourceControl.
	 */
	public Vector getListOfResourcesToBeAddedToSourceControl() {
		return listOfResourcesToBeAddedToSourceControl;
	}

	/**
	 * @return Returns the listOfSelections.
	 */
	public Hashtable getListOfSelections() {
		return listOfSelections;
	}

	public Vector getListOfUpdateUIListeners() {
		return listOfUpdateUIListeners;
	}

	public Vector getListOfViewParts() {
		return listOfViewParts;
	}

	public int getMode() {
		return mode;
	}

	public CMModelSettings getModelSettings() {
		return modelSettings;
	}

	/**
	 * Returns null when the store is missing or the type is outside 1 to 6; callers cast the
	 * result.
	 */
	public Object getPreference(String itemId, int type) {
		IPreferenceStore store = ((AbstractUIPlugin) (ClearCasePlugin
				.getPlugin())).getPreferenceStore();

		Object result = null;

		if (store != null) {
			// 1 boolean, 2 double, 3 float, 4 int, 5 long, 6 string
			switch (type) {
			case 1:
				result = new Boolean(store.getBoolean(itemId));
				break;

			case 2:
				result = new Double(store.getDouble(itemId));
				break;

			case 3:
				result = new Float(store.getFloat(itemId));
				break;

			case 4:
				result = new Integer(store.getInt(itemId));
				break;

			case 5:
				result = new Long(store.getLong(itemId));
				break;

			case 6:
				result = store.getString(itemId);
				break;

			default:
				break;
			}
		}

		return (result);

	}

	public String getProductVersion() {
		return (productVersion);
	}

	/**
	 * @return Returns the projectDescription.
	 */
	public ClearCaseProjectDescription getProjectDescription() {
		return projectDescription;
	}

	public ProviderMgr getProviderMgr() {
		return providerMgr;
	}

	public ResourceClass getResourceData() {
		return (resourceData);
	}

	/**
	 * This method gets the array of resources contained in a container,
	 * descending into folders level by level.
	 */

	public IResource[] getResources(IContainer container) {
		// Breadth first: all direct members, then each deeper level of folders. A project holding
		// folder a and file f, with a holding b, yields [a, f, b]. The container itself is not
		// included. Returns null, not an empty array, when there are no members or members()
		// fails.
		IResource[] resourceList = null;
		Vector tempList1 = new Vector();
		Vector tempList2 = new Vector();
		Vector listOfResources = new Vector();
		boolean mayContainFolder = false;
		IResource resource = null;
		int index = 0;

		// Get a list of members that are immediately under the specified
		// container
		try {
			resourceList = container.members();
		} catch (CoreException e) {
			ClearCasePlugin.logError(
					e.getMessage(), e);
			return (null);
		}

		// If there are no members, then return null

		if (resourceList == null || resourceList.length == 0) {
			return (null);
		}

		// For each resource contained in this container,

		for (int i = 0; i < resourceList.length; i++) {
			// Add to the list of final resources
			listOfResources.addElement(resourceList[i]);

			// Add to temp vector
			tempList1.addElement(resourceList[i]);
		}

		while (true) {
			mayContainFolder = false;

			// For each resource in temp vector,
			for (int i = 0; i < tempList1.size(); i++) {
				resource = (IResource) tempList1.elementAt(i);

				// If this is a folder, then get members contained in this
				// folder
				if (resource.getType() == IResource.FOLDER) {
					// A folder whose members cannot be read is treated as empty.
					resourceList = getContainerMembers((IContainer) resource);

					// If this folder has members,
					if (resourceList != null && resourceList.length > 0) {
						mayContainFolder = true;

						// Add to the list of final resources
						for (int y = 0; y < resourceList.length; y++) {
							listOfResources.addElement(resourceList[y]);
							tempList2.addElement(resourceList[y]);
						}
					}
				}
			}

			// If it is required to check members in a folder
			if (mayContainFolder) {
				tempList1.removeAllElements();

				// Convert to array
				resourceList = new IResource[tempList2.size()];

				// Copy from temp vector to array object
				tempList2.copyInto(resourceList);

				// Remove all elements from temp vector
				tempList2.removeAllElements();

				// From the array of resources, which are contained inside
				// a folder, copy to temp vector, so that the next time this
				// vector can be used for processing

				for (int i = 0; i < resourceList.length; i++) {
					tempList1.addElement(resourceList[i]);
				}
			} else {
				// Stops once a level contains no folder with members.
				break;
			}
		}

		if (listOfResources.size() > 0) {
			resourceList = new IResource[listOfResources.size()];
			listOfResources.copyInto(resourceList);
			return (resourceList);
		} else {
			return (null);
		}
	}

	/**
	 * This method filters a vector of CMUnits based on the preference passed
	 * in. Units whose local preferences match the filter bits are removed, and
	 * units are only kept when the global preference equals the required one.
	 */

	public UnitStatusCache filterUnitsUsingPreferences(String itemId,
			int globalPreference, int requiredPreference,
			int filterLocalPreferences, Vector listOfUnits) {

		Vector list = new Vector();

		ICMResourceData resourceData = null;
		CMUnit unit = null;

		for (int i = 0; i < listOfUnits.size(); i++) {
			unit = (CMUnit) listOfUnits.elementAt(i);

			resourceData = unit.getResourceData();

			if (resourceData == null
					|| resourceData.getCmPreferences() == -1
					|| filterLocalPreferences == -1) {
				// A unit is kept only when globalPreference equals requiredPreference and its
				// local preferences share no bit with filterLocalPreferences. A value of -1 on
				// either side disables the local test. Example: preferences 256 with mask 768 give
				// 256 & 768 = 256, so the unit is dropped; with mask 640, 256 & 640 = 0, so it
				// stays.
				if (globalPreference == requiredPreference) {
					list.add(unit);
				}
			} else {
				if ((resourceData.getCmPreferences() & filterLocalPreferences) == 0) {
					if (globalPreference == requiredPreference) {
						list.add(unit);
					}
				}
			}
		}

		UnitStatusCache cache = new UnitStatusCache();
		cache.addUnits(list);

		return (cache);
	}

	/**
	 * @return the windows we are currently operating against.
	 */
	public Vector getWindows() {
		return windows;
	}

	public void handleOnDemandAdd(Vector units) {
		ClearCasePlugin.logTrace(
				"RSCMService.handleOnDemandAdd(units[" + units.size() + "]) start", null); //$NON-NLS-1$

		Vector listOfResourcesToAddToSourceControl = new Vector();

		CMUnit unit = null;

		String isOnDemandOn = null;

		boolean filterFolders = false;
		for (int ii = 0; ii < units.size(); ii++) {
			unit = (CMUnit) units.elementAt(ii);
			Boolean autoCheckinNewDirs = (Boolean) unit
					.getProperty(AUTO_CHECKIN_NEW_DIRS);
			if (autoCheckinNewDirs == null) {
				ClearCasePlugin.logTraceOptional(
						"DEBUG: autoCheckinNewDirs is null for - [" 
								+ unit.getResource().getName()+"] resource", 3, false, null); //$NON-NLS-1$
			} else {
				// The flag is compared by identity, so only the Boolean.TRUE and Boolean.FALSE
				// instances themselves match these branches.
				if (autoCheckinNewDirs == Boolean.TRUE) {

					ClearCasePlugin.logTraceOptional(
							"DEBUG: autoCheckinNewDirs is Boolean.TRUE for - [" 
									+ unit.getResource().getName()+"] resource", 3, false, null); //$NON-NLS-1$

				} else if (autoCheckinNewDirs == Boolean.FALSE) {

					ClearCasePlugin.logTraceOptional(
							"DEBUG: autoCheckinNewDirs is Boolean.FALSE for - [" 
									+ unit.getResource().getName()+"] resource", 3, false, null); //$NON-NLS-1$

				} else {
					ClearCasePlugin.logTraceOptional(
							"DEBUG: autoCheckinNewDirs is Boolean.OTHER for - [" 
									+ unit.getResource().getName()+"] resource", 3, false, null); //$NON-NLS-1$

				}

			}
			if (autoCheckinNewDirs != null) {
				if (autoCheckinNewDirs == Boolean.TRUE) {
					ClearCasePlugin
							.logTraceOptional(
									"autoCheckinNewDirs found set on - [" 
											+ unit.getResource().getName()+"] resource", 3, false, null); //$NON-NLS-1$
					// A single unit with the flag set makes the second loop skip every existing
					// directory in the batch, not just that unit.
					filterFolders = true;
					break;
				}
			}
		}

		for (int i = 0; i < units.size(); i++) {
			unit = (CMUnit) units.elementAt(i);
			IProject project = unit.getProject();

			File file = unit.getResource().getLocation().toFile();
			// Units whose file no longer exists on disk take the else branch together with
			// filtered folders and are only traced.
			if (file.exists() && !(filterFolders && file.isDirectory())) {
				if (!unit.isControlled(true)) {
					if (ClearCasePlugin.isIgnoredFile(unit.getResource()
							.getName())) {
						continue;
					}
					// Skip resources of projects that have no CM status
					if (getCMStatus(project) == 2) {
						continue;
					}

					if (project == null) {
						continue;
					}
					RepositoryProvider provider = RepositoryProvider
							.getProvider(project, ProviderBasePlugin
									.getTypeId());

					if (provider == null) {
						continue;
					}
					//now make sure it isn't derived. Shouldn't be added.
					{
						boolean isDerivedResource = false;
						// Walks from the resource up to the workspace root; one derived ancestor
						// is enough to skip the unit.
						for (IResource resourceToTest = unit.getResource(); resourceToTest != null; resourceToTest = resourceToTest
								.getParent()) {
							if (resourceToTest.isDerived()) {
								isDerivedResource = true;
								break;
							}
						}
						if (isDerivedResource) {
							continue;
						}
					}
					// Only add when the on-demand flag is unset or TRUE
					isOnDemandOn = (String) unit.getProperty(ON_DEMAND_ADD_STATUS);

					// An unset flag or "TRUE" allows the add; any other value skips the unit.
					if (isOnDemandOn != null
							&& !(isOnDemandOn.equals(TRUE_AS_STRING))) {
						continue;
					}

					listOfResourcesToAddToSourceControl.addElement(unit);
					// Marked FALSE once queued, so later resource events do not offer the same
					// unit again.
					unit.setProperty(ON_DEMAND_ADD_STATUS, FALSE_AS_STRING);
				}

			} else {
				ClearCasePlugin.logTraceOptional(
						"autoCheckinNewDirs filtered folder - ["
								+ unit.getResource().getName()+"] resource", 3, false, null); //$NON-NLS-1$
			}
		}

		// Type 4 reads the preference as an Integer. A null result falls back to 3, which makes
		// onDemand return without acting.
		Integer result = (Integer) getPreference(
				"com.bravoria.resourcemanagement.cmui.WhenNewResourcesAreAdded", //$NON-NLS-1$
				4);

		onDemand(listOfResourcesToAddToSourceControl,
				"com.bravoria.resourcemanagement.cmui.WhenNewResourcesAreAdded", //$NON-NLS-1$
				result != null ? result.intValue() : 3);
		ClearCasePlugin.logTrace("RSCMService.handleOnDemandAdd end", null); //$NON-NLS-1$
	}

	private void initialize() throws Throwable {
		ClearCasePlugin.logTrace("RSCMService.initialize start", null);

		resourceData = new ResourceClass();

		setProviderMgr(new ProviderMgr(this));

		setCmOperations(new CMOperations(this));

		try {
			getProviderMgr().attach();
		} catch (CMConnectException excep) {
			ClearCasePlugin.logError(excep.getMessage(), excep);
			// Rethrown so that startClearCaseMode falls back to filesystem mode.
			throw excep;
		}

		setProductVersion(ClearCaseConnection.getCCProduct());
		
		ClearCasePlugin.logTrace(
				"RSCMService.initialize: CC version = " //$NON-NLS-1$
						+ ClearCaseConnection.getCCProduct()
						+ " " //$NON-NLS-1$
						+ ClearCaseConnection.getCCVersion(), null);

		ClearCasePlugin.logTrace("                        CC plugin version = "
						+ ((Plugin) (ClearCasePlugin.getPlugin()))
								.getDescriptor().getVersionIdentifier(), null);
		
		// Workbench windows are registered later on the display thread through asyncExec.
		ClearCasePlugin.getCurrentDisplay().asyncExec(
				new Runnable() {
					public void run() {
						ClearCasePlugin
								.logTrace(
										"RSCMService.initialize AsyncExec-START registerWorkbenchListeners", null); //$NON-NLS-1$
						registerWorkbenchListeners();
						ClearCasePlugin
								.logTrace(
										"RSCMService.initialize AsyncExec-END registerWorkbenchListeners ", null); //$NON-NLS-1$
					}
				});

		// Register for notification of changes in the resources in the workspace.

		int mask = IResourceChangeEvent.PRE_BUILD
				| IResourceChangeEvent.POST_BUILD
				| IResourceChangeEvent.POST_CHANGE
				| IResourceChangeEvent.PRE_CLOSE
				| IResourceChangeEvent.PRE_DELETE;

		ResourcesPlugin.getWorkspace().addResourceChangeListener(this, mask);

		// The service registers itself, so every updateUI call also runs update() here, which
		// refreshes workspace resources and property sheets.
		registerUpdateUIListener(this);

		((Plugin) (ClearCasePlugin.getPlugin())).isDebugging();

		ClearCasePlugin.logTrace("RSCMService.initialize end", null); //$NON-NLS-1$
	}

	/**
	 * This method returns true is ClearCase is installed and false is not
	 * installed.
	 */

	public boolean isClearCaseInstalled() {
		String path = getClearCaseUtilsPath();

		if (path != null) {
			return (true);
		} else {
			return (false);
		}
	}

	/**
	 * This method returns true is current mode is ClearCase mode and false
	 * otherwise.
	 */

	public boolean isClearCaseMode() {
		if (mode == 1) {
			return (true);
		} else {
			return (false);
		}
	}

	/**
	 * This method returns true is current mode is FileSystem mode and false
	 * otherwise.
	 */

	public boolean isFilesystemMode() {
		if (mode == 0) {
			return (true);
		} else {
			return (false);
		}
	}

	/**
	 * @return Returns the isStartCommandDisabled.
	 */
	public boolean isStartCommandDisabled() {
		return this.isStartCommandDisabled;
	}

	/**
	 * This method loads images for the CM status in a hashtable
	 */

	protected void loadImagesForCMStatus() {
		try {
			// Status icons are loaded only on Windows. Elsewhere the table stays empty, so
			// getAllCMStatus returns an empty array and numberOfCMStatus returns 0.
			if (IsWindows) {

				IPath path = ClearCasePlugin.getInstallLocation();

				String iconPath = null;

				Image image = null;

				int status = 0;

				iconPath = path.append("/icons/cm/checkedout.ico") //$NON-NLS-1$
						.toOSString();

				status = 32;

				// Display.getCurrent() is null except on the display thread.
				image = new Image(Display.getCurrent(), iconPath);

				if (image != null)
					getListOfImagesForCmStatus().put(new Integer(status), image);

				iconPath = path.append("/icons/cm/checkedin.ico") //$NON-NLS-1$
						.toOSString();

				status = 8;

				image = new Image(Display.getCurrent(), iconPath);

				if (image != null)
					getListOfImagesForCmStatus().put(new Integer(status), image);

				iconPath = path.append("/icons/cm/unknown.ico") //$NON-NLS-1$
						.toOSString();

				status = 4;

				image = new Image(Display.getCurrent(), iconPath);

				if (image != null)
					getListOfImagesForCmStatus().put(new Integer(status), image);
			}
		} catch (Throwable e) {
			ClearCasePlugin.logError(
					"RSCMService::loadImagesForCMStatus: " //$NON-NLS-1$
							+ "Exception occured", e); //$NON-NLS-1$

			// Any failure empties the whole table, so the status icons are present either all
			// together or not at all.
			getListOfImagesForCmStatus().clear();
		}
	}

	/**
	 * This method notifies the first interested listener before a CM
	 * operation. This is done in a synchronous manner.
	 * 
	 * @param eventFlag
	 *            Event that has occured.
	 * @param command
	 *            Command about to be performed.
	 * @param resources
	 *            Resources the command applies to.
	 * @return the resources the operation should go on with.
	 */

	public Vector notifyCMOpListener(int eventFlag, ICMCommand command,
			Vector resources) {

		if (((Plugin) (ClearCasePlugin.getPlugin())).isDebugging()) {
			ClearCasePlugin
					.logTraceOptional(
							"RSCMService.notifyCMOpListener(event=" + eventFlag + ")", 3, false, null); //$NON-NLS-1$ //$NON-NLS-2$
		}

		Vector v = new Vector();

		CMEventsListenerData listenerData = null;

		for (int i = 0; i < getListOfCMEventListeners().size(); i++) {
			listenerData = (CMEventsListenerData) getListOfCMEventListeners()
					.elementAt(i);

			// Only the first registered listener interested in the event is consulted.
			// Registration order therefore decides which listener may edit the resource list.
			if (listenerData.isInterested(eventFlag)) {
				// For bit 0x20 the listener's returned vector replaces the resources. If the
				// listener throws, the caller's own vector is emptied in place and returned, so
				// the operation goes on with no resources.
				if ((eventFlag & 0x20) != 0) {
					try {
						v = listenerData.getListener().onBeforeCMOperation(
								command, resources);
						return (v);
					} catch (Exception e) {
						resources.clear();
						return (resources);
					}
				}
				return (resources);
			}
		}

		return (resources);
	}

	/**
	 * This method notifies all interested listeners. This is done in a
	 * synchronous manner.
	 * 
	 * @param eventFlag
	 *            Event that has occurred.
	 * @param resourceAffected
	 *            Resource that has changed.
	 */

	public void notifyListeners(int eventFlag, IResource resourceAffected) {
		if (((Plugin) (ClearCasePlugin.getPlugin())).isDebugging()) {
			ClearCasePlugin.logTraceOptional(
					"RSCMService.notifyListeners(event=" + eventFlag + "," + resourceAffected.getLocation().toOSString() + ")", 3, false,
					null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		CMEventsListenerData listenerData = null;

		for (int i = 0; i < getListOfCMEventListeners().size(); i++) {
			listenerData = (CMEventsListenerData) getListOfCMEventListeners()
					.elementAt(i);

			if (listenerData.isInterested(eventFlag)) {
				// Only the first matching bit is dispatched, checked in the order 2, 4, 8, 0x40,
				// 0x10. Events 4 and 8 require an IFile, and 0x40 and 0x10 an IProject, or the
				// cast fails.
				if ((eventFlag & 2) != 0) {
					listenerData.getListener().onResourceCMStatusChanged(
							resourceAffected);
				} else if ((eventFlag & 4) != 0) {
					listenerData.getListener().onResourceContentChanged(
							(IFile) resourceAffected);
				} else if ((eventFlag & 8) != 0) {
					listenerData.getListener().onSaveBeforeCMOperation(
							(IFile) resourceAffected);
				} else if ((eventFlag & 0x40) != 0) {
					listenerData.getListener().onBeforeProjectMove(
							(IProject) resourceAffected);
				} else if ((eventFlag & 0x10) != 0) {
					listenerData.getListener().onProjectMove(
							(IProject) resourceAffected);
				} else {
					return;
				}

			}
		}
	}

	/**
	 * This method notifies listeners that a file is about to be performed save
	 * on.
	 */

	public void notifyPerformSave(IFile[] files) {
		if (files == null || files.length == 0) {
			return;
		} else {
			for (int i = 0; i < files.length; i++) {
				// Event 8 reaches onSaveBeforeCMOperation once for each file.
				notifyListeners(ICMConstants.PERFORM_SAVE_BEFORE_CM_OPERATION, files[i]);
			}
		}
	}

	/**
	 * @return the number of icons used to display CM status.
	 */
	public int numberOfCMStatus() {
		return (getListOfImagesForCmStatus().size());
	}

	/**
	 * This method determines if action needs to get performed based on a
	 * preference.
	 */

	public void onDemand(Vector units, String itemId, int globalPreference) {
		if (units.isEmpty()) {
			return;
		}

		ClearCasePlugin
				.logTrace("RSCMService.onDemand(units[" //$NON-NLS-1$
						+ units.size() + "],itemID " + itemId + ",pref=" //$NON-NLS-1$ //$NON-NLS-2$
						+ globalPreference + ") start", null); //$NON-NLS-1$

		// If this is not the exit operation, then update UI so that the items
		// for which actions are going to be performed can be seen by the user.
		if (!itemId.equals("com.bravoria.resourcemanagement.cmui.WhenWorkspaceIsClosed")) { //$NON-NLS-1$
			updateUI(units, false);
		}

		// If the preference has not been set, then there is nothing to do
		if (globalPreference == 3) {
			// 3 is also the fallback that callers pass when the preference lookup returns null.
			ClearCasePlugin.logTrace("RSCMService::onDemand: " //$NON-NLS-1$
							+ "Preference for " + itemId //$NON-NLS-1$
							+ " is not available", null); //$NON-NLS-1$

			return;
		}

		UnitStatusCache cache = new UnitStatusCache();

		// Each item is handled twice: first with prompting (0), then quietly (1)
		if (itemId
				.equals("com.bravoria.resourcemanagement.cmui.WhenNewResourcesAreAdded")) { //$NON-NLS-1$
			// Each pass keeps units only when globalPreference equals its required value (0 here,
			// 1 in the second pass), so at most one pass finds anything. 0 goes through the
			// dialog, 1 acts quietly, and any other value does nothing. Only the local-preference
			// mask differs between the passes.
			cache = filterUnitsUsingPreferences(itemId, globalPreference, 0,
					768, units);

			onDemandAdd(cache, false);

			cache.clear();

			cache = filterUnitsUsingPreferences(itemId, globalPreference, 1,
					640, units);
			onDemandAdd(cache, true);
		} else if (itemId.equals(ICMConstants.RM_WhenCheckedInFilesAreEdited)) { //$NON-NLS-1$

			cache = filterUnitsUsingPreferences(itemId, globalPreference, 0,
					12, units);

			onDemandCheckOut(cache, false);

			cache.clear();

			cache = filterUnitsUsingPreferences(itemId, globalPreference, 1,
					10, units);

			onDemandCheckOut(cache, true);
		} else if (itemId.equals(ICMConstants.RM_WhenCheckedInFilesAreSaved)) { //$NON-NLS-1$

			cache = filterUnitsUsingPreferences(itemId, globalPreference, 0,
					40, units);

			onDemandCheckOut(cache, false);

			cache.clear();

			cache = filterUnitsUsingPreferences(itemId, globalPreference, 1,
					24, units);

			onDemandCheckOut(cache, true);
		} else if (itemId
				.equals("com.bravoria.resourcemanagement.cmui.WhenWorkspaceIsClosed")) { //$NON-NLS-1$

			// A mask of -1 switches off the local-preference test, so on close only the global
			// preference decides.
			cache = filterUnitsUsingPreferences(itemId, globalPreference, 0,
					-1, units);

			onDemandCheckIn(cache, false);

			cache.clear();

			cache = filterUnitsUsingPreferences(itemId, globalPreference, 1,
					-1, units);

			onDemandCheckIn(cache, true);
		}

		ClearCasePlugin.logTrace("RSCMService.onDemand itemID end", null); //$NON-NLS-1$
	}

	protected void onDemandAdd(UnitStatusCache cache, boolean beQuiet) {
		String comment = ResourceClass
				.GetResourceString("elementSelectionDialog.Adding_elements_to_source_control"); //$NON-NLS-1$
		int cmd = 4;
		boolean useElementSD = true;
		boolean keepCheckedOut = false;

		if (!cache.isEmpty()) {
			// The filter runs before the emptiness check so that the check sees its result.
			CMUnitUtil
					.hasUnitsLike(cache,
							CMUnitUtil.Filters.ResourceInRobotJFolder,
							CMUnitUtil.FilterType.ALL, true, true);
		}

		if (cache.isEmpty()) {
			return;
		}

		ElementSelectionDialog frmElems = null;

		if (!beQuiet && !cache.isEmpty() && useElementSD) {
			frmElems = new ElementSelectionDialog(Display.getCurrent()
					.getActiveShell(), cache, cmd,
					ResourceClass
							.GetResourceString("elementSelectionDialog.Add_Elements_to_Source_Control"), true); //$NON-NLS-1$

			frmElems.open();
			comment = frmElems.getComment();
			keepCheckedOut = frmElems.getKeepCheckedOut();
		}

		if (!cache.isEmpty()) {
			if (!beQuiet && useElementSD) {
				// Cancelling the dialog aborts this pass. In quiet mode the default comment is
				// used and nothing is kept checked out.
				if (frmElems == null || !frmElems.okaySelected) {
					return;
				}
			}

			getCmOperations().add(cache, comment, keepCheckedOut);
			getProjectDescription().checkUnits(cache);

			// UPDATE_PARENTS also refreshes the folders above the new elements.
			updateStatus(cache, UPDATE_PARENTS);

		}
	}

	protected void onDemandCheckIn(UnitStatusCache cache, boolean beQuiet) {
		String comment = ResourceClass
				.GetResourceString("elementSelectionDialog.Checking_in_elements"); //$NON-NLS-1$
		int cmd = 2;
		boolean keepCheckOut = false;
		boolean useElementSD = true;

		CheckinCommand ciC = new CheckinCommand(null, 200, "cc_checkin"); //$NON-NLS-1$
		Vector vResources = CMTypeConverter.getVectorFromUSCache(cache);
		// Event 32 (bit 0x20) lets the first interested CM event listener shrink or empty the
		// check-in list before any dialog is shown.
		Vector vCache = notifyCMOpListener(ICMConstants.CMOPERATION_INVOKED, ciC, vResources);
		cache.clear();
		cache = CMTypeConverter.getUSCacheFromVector(vCache);

		if (!cache.isEmpty()) {
			CMUnitUtil
					.hasUnitsLike(cache,
							CMUnitUtil.Filters.ResourceInRobotJFolder,
							CMUnitUtil.FilterType.ALL, true, true);
		}

		if (cache.isEmpty()) {
			return;
		}

		// Units locked by a user whose name equals this JVM's user.name have their conflict
		// cleared before check-in.
		CMUnitUtil.hasUnitsLike(cache, new CMUnitUtil.Filter() {
			public boolean accept(CMUnit unit) {
				ConflictManager mgr = LockInfo.getInstance().get(unit);
				if (mgr != null && mgr.isLockedByUser(unit)) {
					if (mgr.getLockedByUser().equals(
							System.getProperty("user.name"))) { //$NON-NLS-1$
						mgr.unconflictUnit(unit);
						return true;
					}
				}
				return false;
			}

			public void init(Object initData) {
			}
		}, CMUnitUtil.FilterType.ALL, true, true);

		ElementSelectionDialog frmElems = null;

		if (!beQuiet && !cache.isEmpty() && useElementSD) {
			frmElems = new ElementSelectionDialog(Display.getCurrent()
					.getActiveShell(), cache, cmd,
					ResourceClass
							.GetResourceString("elementSelectionDialog.Check_In_Elements"), false); //$NON-NLS-1$

			frmElems.open();
			comment = frmElems.getComment();
			keepCheckOut = frmElems.getKeepCheckedOut();
		}

		if (!cache.isEmpty()) {
			if (!beQuiet && useElementSD) {
				if (frmElems == null || !frmElems.okaySelected) {
					return;
				}
			}

			cmOperations.checkin(cache, comment, keepCheckOut);
		}
	}

	protected void onDemandCheckOut(UnitStatusCache cache, boolean beQuiet) {
		String comment = ResourceClass
				.GetResourceString("elementSelectionDialog.Checking_out_elements_from_source_control"); //$NON-NLS-1$
		int cmd = 1;
		boolean useElementSD = true;

		CheckoutCommand coC = new CheckoutCommand(null, 200, "cc_checkout"); //$NON-NLS-1$
		Vector vResources = CMTypeConverter.getVectorFromUSCache(cache);
		Vector vCache = notifyCMOpListener(ICMConstants.CMOPERATION_INVOKED, coC, vResources);
		cache.clear();
		cache = CMTypeConverter.getUSCacheFromVector(vCache);

		if (cache.isEmpty()) {
			return;
		}

		// Any unit that has a conflict manager gets its conflict cleared before checkout.
		CMUnitUtil.hasUnitsLike(cache, new CMUnitUtil.Filter() {
			public boolean accept(CMUnit unit) {
				ConflictManager mgr = LockInfo.getInstance().get(unit);
				if (mgr != null) {
					mgr.unconflictUnit(unit);
					return true;
				}
				return false;
			}

			public void init(Object initData) {
			}
		}, CMUnitUtil.FilterType.ALL, true, true);

		CMUnitUtil.hasUnitsLike(cache, new CMUnitUtil.Filter() {
			public boolean accept(CMUnit unit) {
				// Matches units that are already checked out.
				if (unit.isCheckedOut(false)) {
					return true;
				}
				return false;
			}

			public void init(Object initData) {
			}
		}, CMUnitUtil.FilterType.ALL, true, true);

		ElementSelectionDialog frmElems = null;

		if (!beQuiet && !cache.isEmpty() && useElementSD) {
			frmElems = new ElementSelectionDialog(Display.getCurrent()
					.getActiveShell(), cache, cmd,
					ResourceClass
							.GetResourceString("elementSelectionDialog.Check_Out_Elements"), true); //$NON-NLS-1$

			frmElems.open();
			comment = frmElems.getComment();
		}

		if (!cache.isEmpty()) {
			if (!beQuiet && useElementSD) {
				if (frmElems == null || !frmElems.okaySelected) {
					return;
				}
			}

			cmOperations.checkout(cache, comment);

			// The UI is updated with the units right after the checkout.
			updateUI(cache.getAllUnits(), false);
		}
	}

	/**
	 * This method gets called when a project is opened or closed.
	 * 
	 * @param project
	 */

	protected void onProjectOpenOrClose(IProject project) {
		ClearCasePlugin.logTrace("RSCMService.onProjectOpenOrClose(" //$NON-NLS-1$
						+ ((IResource) project).getName() + ") start", null); //$NON-NLS-1$

		UnitStatusCache cache = null;

		// Get all the selections. Then, for each of the selections, convert it
		// into CMUnits again. At present, it refreshes the model for ALL
		// selections, not just the ones under the given project.

		for (Enumeration e = getListOfSelections().elements(); e
				.hasMoreElements();) {

			// Every stored selection is rebuilt, because which resources convertSelectionToCMUnits
			// keeps depends on whether their project is open.
			SelectionMapToCMUnits map = (SelectionMapToCMUnits) e.nextElement();

			IStructuredSelection selection = map.getStructuredSelection();

			if (!selection.isEmpty()) {
				cache = convertSelectionToCMUnits(selection);
				map.setCache(cache);
			}
		}

		if (project.isOpen()) {
			connectProject(project);
			// Passing "onProjectOpenOrClose" makes produce use the recursive status query.
			produce(convertToCMUnits(project), true,
					"onProjectOpenOrClose"); //$NON-NLS-1$
		} 
		else {
			ClearCasePlugin.getCurrentDisplay().asyncExec(
					new Runnable() {
						public void run() {
							ClearCasePlugin.logTrace(
											"RSCMService.onProjectOpenOrClose AsyncExec-START updateUI ", null); //$NON-NLS-1$
							RSCMService.this.updateUI(
									new SelectionMapToCMUnits(), false);
							ClearCasePlugin.logTrace(
											"RSCMService.onProjectOpenOrClose AsyncExec-END updateUI ", null); //$NON-NLS-1$
						}
					});
		}

		ClearCasePlugin.logTrace("RSCMService.onProjectOpenOrClose(" //$NON-NLS-1$
				+ ((IResource) project).getName() + ") end", null); //$NON-NLS-1$
	}

	/**
	 * If a resource is added then we need to check to see if it needs to be
	 * added to source control, if user preference is set to always do so.
	 */

	public void onResourceAdded(IResource resource) {
		// Convert to CMUnit and add to a list of resources that need to be
		// added to source control/refreshed.

		CMUnit unit = new CMUnit(resource);

		// Status 2 (NONE) on the project keeps the resource out of on-demand add. Otherwise the
		// resource is marked 4 (UNKNOWN) and queued for the current resource event.
		int status = getCMStatus(unit.getProject());

		// If the project is not NONE status, then set the status to UNKNOWN
		// and add to list of resources that should be added to source control
		if (status != 2) {
			unit.setProperty(CM_STATUS, new Integer(ICMConstants.RS_Unknown));

			getListOfResourcesToBeAddedToSourceControl()
					.addElement(unit);
		} else {
			unit.setProperty(CM_STATUS, new Integer(ICMConstants.RS_Invalid));
		}

		ClearCasePlugin.logTraceOptional(
				"RSCMService::OnResourceAdded: Resource " //$NON-NLS-1$
						+ resource.getLocation().toOSString()
						+ " was added", 2, false, null); //$NON-NLS-1$
	}

	/**
	 * On exit, it needs to ensure RSCM is released from the ProviderMgr and a
	 * disconnect is done for each project.
	 */

	public void onShellClosing() {
		ClearCasePlugin.logTrace("RSCMService.onShellClosing start ", null); //$NON-NLS-1$

		if (!isClearCaseMode()) {
			return;
		}

		// Each open project is disconnected before cleanUp releases the provider.
		for (Enumeration e = getAllWorkSpaceProjects(); e.hasMoreElements();) {
			disconnectProject((IProject) e.nextElement());
		}

		cleanUp();
		ClearCasePlugin.logTrace("RSCMService.onShellClosing end", null); //$NON-NLS-1$
	}

	/**
	 * When a shell is opening, it should try to establish connection to source
	 * control for each of the existing projects.
	 */

	public void onShellOpening(IProgressMonitor monitor) {
		if (!isClearCaseMode()) {
			return;
		}
		ClearCasePlugin.logTrace("RSCMService.onShellOpening start ", null); //$NON-NLS-1$
		UnitStatusCache cache = getAllWorkSpaceResources();

		for (Enumeration e = cache.elements(); e.hasMoreElements();) {
			UnitStatusCache.CMModel model = (UnitStatusCache.CMModel) e
					.nextElement();
			if (monitor != null) {
				monitor
						.subTask(ResourceClass
								.GetResourceString("OnShellOpeningProgress.Connecting_Project", new String[] {model.getRootUnit().getProject().getName()})); //$NON-NLS-1$
				// Each project advances the monitor by 50.
				monitor.worked(50);
			}

			connectProject(model.getRootUnit());
			model.get((model.getRootUnit()).getLocation().toOSString());

		}
		ClearCasePlugin.logTrace("RSCMService.onShellOpening end ", null); //$NON-NLS-1$
	}

	public void onWorkspaceSave() {

		if (!isClearCaseMode()) {
			return;
		}

		ClearCasePlugin.logTrace("RSCMService.onWorkspaceSave start ", null); //$NON-NLS-1$

		UnitStatusCache cache = getAllWorkSpaceResources();
		Vector units = cache.getAllUnits();

		CMUnit unit = null;

		Vector listOfUnitsToCheckIn = new Vector();

		for (int i = 0; i < units.size(); i++) {
			unit = (CMUnit) units.elementAt(i);

			// Only units that are already checked out are offered for check-in on close.
			if (unit.isCheckedOut(false)) {
				listOfUnitsToCheckIn.addElement(unit);
			}
		}

		Integer result = (Integer) getPreference(
				"com.bravoria.resourcemanagement.cmui.WhenWorkspaceIsClosed", //$NON-NLS-1$
				4);

		onDemand(listOfUnitsToCheckIn,
				"com.bravoria.resourcemanagement.cmui.WhenWorkspaceIsClosed", //$NON-NLS-1$
				result != null ? result.intValue() : 3);

		ClearCasePlugin.logTrace("RSCMService.onWorkspaceSave end", null); //$NON-NLS-1$
	}

	public void pageActivated(IWorkbenchPage page) {
		IViewPart navigator = page.findView("org.eclipse.ui.views.ResourceNavigator"); //$NON-NLS-1$
		IViewPart packageExplorer = page.findView("org.eclipse.jdt.ui.PackageExplorer"); //$NON-NLS-1$
		registerViewPart(navigator);
		registerViewPart(packageExplorer);
	}

	public void pageClosed(IWorkbenchPage page) {
		IViewPart navigator = page.findView("org.eclipse.ui.views.ResourceNavigator"); //$NON-NLS-1$
		IViewPart packageExplorer = page.findView("org.eclipse.jdt.ui.PackageExplorer"); //$NON-NLS-1$

		unregisterViewPart(navigator);
		unregisterViewPart(packageExplorer);
	}

	public void pageOpened(IWorkbenchPage page) {
		registerPage(page);
	}

	public void partActivated(IWorkbenchPart part) {
		if (part instanceof IEditorPart) {
			editorActivated((IEditorPart) part);
		}
	}

	public void partBroughtToTop(IWorkbenchPart part) {
		// Do nothing
	}

	public void partClosed(IWorkbenchPart part) {
		if (part instanceof IViewPart) {
			unregisterViewPart((IViewPart) part);
		}
	}

	public void partDeactivated(IWorkbenchPart part) {
		//nothing
	}

	public void partOpened(IWorkbenchPart part) {
		if (part instanceof IViewPart) {
			IViewPart view = (IViewPart) part;

			registerViewPart(view);
		}
	}

	/**
	 * Queries the status of the given units in a low priority background
	 * thread and then updates the UI.
	 * 
	 * @param units List of units
	 * @param updateProjects Whether only projects need updating in the UI
	 * @param debugComment Name of the caller, used for tracing and to choose
	 * a recursive query
	 */
	public void produce(final Vector units, final boolean updateProjects,
			final String debugComment) {
		Runnable refreshRunnable = new Runnable() {
			public void run() {
				ClearCasePlugin
						.logTrace(
								"RSCMService.produce THREAD-START(MIN) refreshStatus/updateUI [" 
										+ units.size() + "]," + updateProjects + "," + debugComment, null); //$NON-NLS-1$
				try {

					UnitStatusCache cache = new UnitStatusCache();
					cache.addUnits(units);

					// Only the units left after the NotNoConnection filter are queried; an empty
					// result skips both the query and the UI update.
					CMUnitUtil.hasUnitsLike(cache,
							CMUnitUtil.Filters.NotNoConnection,
							CMUnitUtil.FilterType.ALL, true, true);

					if (!cache.isEmpty()) {
						ClearCasePlugin.logTrace(
								"RSCMService.produce: CC queryStatus [" 
								+cache.sizeUnits()+"] start",null);
						// The recursive query is used for project-wide callers (open or close,
						// shell opening, any name containing "clearviewupdate") and for any batch
						// above 14 units. For example, 15 units from updateStatus go recursive,
						// while 14 are queried unit by unit.
						if (debugComment.equals("onShellOpening")
								|| debugComment.equals("onProjectOpenOrClose")
								|| (debugComment
										.indexOf("clearviewupdate") != -1)
								|| (cache.sizeUnits() > 14)) {
							getCmOperations().queryRecursiveStatus(cache);
						} else {
							getCmOperations().queryStatus(cache);
						}

						ClearCasePlugin.logTrace(
								"RSCMService.produce: CC queryStatus end, updateUI start",
								null);

						updateUI(
								new SelectionMapToCMUnits(cache
										.getAllUnitsAsStructuredSelection(),
										cache.getAllUnitsAsStructuredSelection(),
										cache), updateProjects);
						ClearCasePlugin
								.logTrace(
										"RSCMService.produce: updateUI end ",
										null);

					}
				} catch (Throwable e) {
					ClearCasePlugin.logError("RSCMService::produce:" //$NON-NLS-1$
							+ "Error occured", e); //$NON-NLS-1$
				}
				ClearCasePlugin
						.logTrace(
								"RSCMService.produce THREAD-END " + debugComment, null); //$NON-NLS-1$
			}
		};

		// The query and the updateUI call below run on this new minimum-priority thread, not on
		// the display thread. UI listeners therefore receive the update from a background thread,
		// and the caller returns before any status is known.
		Thread thread = new Thread(refreshRunnable, "RSCMService.produce"); //$NON-NLS-1$
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	/**
	 * Re-initializes every open editor, in the registered windows, that shows
	 * the given file and is not dirty.
	 */
	public void refreshEditorState(IFile fileTobeUpdated) {
		ClearCasePlugin.logTrace(
				"RSCMService.refreshEditorState ", null); //$NON-NLS-1$

		for (int i = 0; i < getWindows().size(); i++) {
			IWorkbenchWindow window = (IWorkbenchWindow) getWindows().elementAt(
					i);
			IWorkbenchPage activePage = window.getActivePage();

			if (activePage != null) {
				IEditorPart[] editorParts = activePage.getEditors();

				if (editorParts != null && editorParts.length != 0) {
					for (int y = 0; y < editorParts.length; y++) {
						IEditorInput editorInput = editorParts[y]
								.getEditorInput();
						IEditorSite editorSite = editorParts[y].getEditorSite();

						if (editorInput instanceof IFileEditorInput) {
							IFileEditorInput fileEditorInput = (IFileEditorInput) editorInput;
							IFile file = fileEditorInput.getFile();

							if (file.equals(fileTobeUpdated)) {
								// Dirty editors are skipped so that re-initialising never discards
								// unsaved edits.
								if (editorParts[y].isDirty() == false) {
									try {
										editorParts[y].init(editorSite,
												editorInput);
									} catch (PartInitException e) {
										ClearCasePlugin
												.logError(e
														.getMessage(), e);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	public void refreshUnknownStatus(Vector units) {
		ClearCasePlugin
				.logTrace(
						"RSCMService.refreshUnknownState(units[" + units.size() + "])", null); //$NON-NLS-1$

		UnitStatusCache cache = new UnitStatusCache();
		cache.addUnits(units);

		// Only the units left after the NotUnknownStatus filter are queried again.
		CMUnitUtil.hasUnitsLike(cache, CMUnitUtil.Filters.NotUnknownStatus,
				CMUnitUtil.FilterType.ALL, true, true);

		if (!cache.isEmpty()) {
			produce(cache.getAllUnits(), false, "refreshUnknownStatus"); //$NON-NLS-1$
		}
	}

	/**
	 * This method is used to register an object that is interested in receiving
	 * events from CM framework. The caller has to pass in a bit mask that
	 * indicates what events it is interested. Only when an event in the bit
	 * mask has occured, the listener will be notified.
	 */

	public void registerCMEventsListener(ICMEventsListener listener,
			int eventMask) throws Exception {
		CMEventsListenerData newData = new CMEventsListenerData(listener,
				eventMask);

		// indexOf relies on CMEventsListenerData.equals to decide what counts as a duplicate. A
		// duplicate throws instead of being added.
		int index = getListOfCMEventListeners().indexOf(newData);

		if (index != -1) {
			String err = "RSCMService::registerCMEventsListener: CM event listener " //$NON-NLS-1$
					+ listener.getClass().getName()
					+ " already registered"; //$NON-NLS-1$

			ClearCasePlugin.logTrace(err, null);
			Exception e = new Exception(err);

			throw (e);
		}

		getListOfCMEventListeners().addElement(newData);
	}

	/**
	 * Register the a page.
	 * 
	 * @param page Page to register
	 */
	public void registerPage(IWorkbenchPage page) {
		((ISelectionService) page).addSelectionListener(this);
		IViewPart navigator = page.findView("org.eclipse.ui.views.ResourceNavigator"); //$NON-NLS-1$
		IViewPart packageExplorer = page.findView("org.eclipse.jdt.ui.PackageExplorer"); //$NON-NLS-1$
		registerViewPart(navigator);
		registerViewPart(packageExplorer);
	}

	protected void registerShellListener(IWorkbenchWindow workbenchWindow) {
		final IWorkbenchWindow window = workbenchWindow;

		ShellAdapter shellListener = new ShellAdapter() {

			public void shellActivated(ShellEvent e) {
				ClearCasePlugin
						.logTrace(
								"RSCMService.registerShellListener shell activated ", null); //$NON-NLS-1$

				// Activating a shell records an empty selection for its window.
				RSCMService.this.setCurrentSelection(window,
						new StructuredSelection());
			}

			public void shellDeactivated(ShellEvent e) {
				ClearCasePlugin
						.logTrace(
								"RSCMService.registerShellListener shell deactivated ", null); //$NON-NLS-1$

				ClearCasePlugin.getCurrentDisplay().asyncExec(
						new Runnable() {
							public void run() {
								updateUI(new SelectionMapToCMUnits(), false);
							}
						});
			}
		};

		window.getShell().addShellListener(shellListener);
	}

	/**
	 * This is the method that is used to register auxiliary class that is
	 * interested in knowing about updateUI.
	 */

	public void registerUpdateUIListener(IUpdateUIListener listener) {
		if (!getListOfUpdateUIListeners().contains(listener)) {
			getListOfUpdateUIListeners().addElement(listener);
		}
	}

	/**
	 * This method is the one that registers a view part.
	 */

	protected void registerViewPart(IViewPart part) {
		if (part != null && !getListOfViewParts().contains(part)) {
			try {
				if (part != null) {
					getListOfViewParts().addElement(part);
				}
			} catch (NullPointerException e) {
			}
		}
	}

	/**
	 * Register the given window. A window is only registered once.
	 * 
	 * @param window Window to register
	 */
	protected void registerWindow(IWorkbenchWindow window) {
		// Prevents a second shell listener and repeated page registration for the same window.
		if (windows.contains(window)) {
			return;
		}

		windows.addElement(window);

		registerShellListener(window);

		IWorkbenchPage[] pages = window.getPages();

		if ((pages != null) && (pages.length != 0)) {
			for (int j = 0; j < pages.length; j++) {
				registerPage(pages[j]);
			}
		}
	}

	/**
	 * This method registers for any workbench events.
	 */

	protected void registerWorkbenchListeners() {
		// registerWindow ignores windows it already knows, so running this again is harmless.
		IWorkbenchWindow[] windows = ClearCasePlugin.getWorkbenchWindows();

		if ((windows != null) && (windows.length != 0)) {
			for (int i = 0; i < windows.length; i++) {
				registerWindow(windows[i]);
			}
		}
	}

	/**
	 * This method gets called if a resource has been added, removed or changed.
	 */
	public void resourceChanged(IResourceChangeEvent event) {
		int eventType = event.getType();

		IResource resource = event.getResource();
		final String resName = (resource != null) ? resource.getLocation()
				.toOSString() : "null"; //$NON-NLS-1$
		IResourceDelta delta = null;

		// This shared list is refilled by visit() during delta.accept below. Clearing it first
		// means each event handles only the resources added in that event.
		getListOfResourcesToBeAddedToSourceControl().clear();

		switch (eventType) {
		case IResourceChangeEvent.POST_CHANGE:

			ClearCasePlugin.logTrace("RSCMService.resourceChanged event POST_CHANGE " + resName, null); //$NON-NLS-1$

			try {
				delta = event.getDelta();

				/*
				 * Get the delta and process the changes in the workspace.
				 */

				delta.accept(this);
			} catch (CoreException e) {
				ClearCasePlugin.logError(e.getMessage(), e);
			}

			if (getListOfResourcesToBeAddedToSourceControl().size() > 0) {
				// Copies are taken because the shared list is cleared again on the next resource
				// event, which may arrive before the worker thread reads it. One copy feeds the
				// background refresh and the other the add on the display thread.
				final Vector unitsForOnDemandAdd = (Vector) getListOfResourcesToBeAddedToSourceControl()
						.clone();

				final Vector unitsForRefresh = (Vector) getListOfResourcesToBeAddedToSourceControl()
						.clone();
				
				// Refresh the status in the background, then handle the add in the UI thread
				Runnable handleondemandaddRunnable = new Runnable() {
					public void run() {
						ClearCasePlugin
						.logTrace(
								"RSCMService.resourceChanged POST_CHANGE THREAD-START refreshUnknown", null); //$NON-NLS-1$
						
						refreshUnknownStatus(unitsForRefresh);
						
						// handleOnDemandAdd may open ElementSelectionDialog, which takes its shell
						// from Display.getCurrent(). That is non-null only on the display thread,
						// hence the asyncExec after the background refresh.
						ClearCasePlugin.getCurrentDisplay().asyncExec(
								new Runnable() {
									public void run() {
										ClearCasePlugin
												.logTrace(
														"RSCMService.resourceChanged AsyncExec-START handleOnDemandAdd", null); //$NON-NLS-1$

										handleOnDemandAdd(unitsForOnDemandAdd);
										ClearCasePlugin
												.logTrace(
														"RSCMService.resourceChanged AsyncExec-END handleOnDemandAdd", null); //$NON-NLS-1$

									}
								});
						
						ClearCasePlugin
								.logTrace(
										"RSCMService.resourceChanged POST_CHANGE THREAD-END refresh ", null); //$NON-NLS-1$
					}
				};

				Thread thread = new Thread(handleondemandaddRunnable,
						"RSCMService.handleondemandadd"); //$NON-NLS-1$

				thread.setPriority(Thread.MIN_PRIORITY);
				thread.start();

			}

			break;

		case IResourceChangeEvent.PRE_CLOSE:
		case IResourceChangeEvent.PRE_DELETE:

			if ((resource instanceof IProject)) {
				ClearCasePlugin
						.logTrace("RSCMService.resourceChanged event PRE_DELETE/CLOSE project " 
								+ resName, null); //$NON-NLS-1$

				IProject project = (IProject) resource;

				// Connected models are disconnected and the stored settings dropped before the
				// project closes or goes away.
				disconnectProject(project);

				getListOfProjectSettings().remove(project);
			}

			break;

		case IResourceChangeEvent.PRE_BUILD:
			break;

		case IResourceChangeEvent.POST_BUILD:

			IResourceDelta deltas[] = null;

			delta = event.getDelta();

			deltas = delta.getAffectedChildren();

			for (int i = 0; i < deltas.length; i++) {
				resource = deltas[i].getResource();

				if (resource instanceof IProject) {
					IProject project = (IProject) resource;

					// Existing projects in the build delta that now lie in a view get mapped and
					// connected.
					if (project.exists()) {
						providerCheck(project);
					}
				}
			}

			break;
		}
	}

	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
	}

	public void setClearCaseMode(String clearCaseVersion) {
		mode = 1;
		setClearCaseVersion(clearCaseVersion);
	}

	/**
	 * This method sets the ClearCase version.
	 */

	protected void setClearCaseVersion(String newVersion) {
		clearCaseVersion = newVersion;
	}

	protected void setCmOperations(CMOperations newCmOperations) {
		cmOperations = newCmOperations;
	}

	/**
	 * This method saves the current selection for the window. This is done so
	 * that later on when an update has been requested, to refresh the model in
	 * ClearCase and user interface, it is possible to know which selection was
	 * done previously for a window.
	 * 
	 * @param newCurrentSelection The new selection changed. This could be an
	 * IResource selection or null
	 */

	public void setCurrentSelection(IWorkbenchWindow window,
			IStructuredSelection newCurrentSelection) 
	{
		ClearCasePlugin.logTrace("RSCMService.setCurrentSelection ", null); //$NON-NLS-1$

		SelectionMapToCMUnits map = null;

		if ((newCurrentSelection == null) || (window == null)) {
			return;
		}

		map = (SelectionMapToCMUnits) getListOfSelections().get(window);

		// The cache is rebuilt only when the selection differs from the stored one; an equal
		// selection reuses the cached units.
		if (map == null
				|| !map.getStructuredSelection().equals(newCurrentSelection)) {
			UnitStatusCache cache = convertSelectionToCMUnits(newCurrentSelection);

			map = new SelectionMapToCMUnits(newCurrentSelection,
					newCurrentSelection, cache);

			getListOfSelections().put(window, map);
		}

		// Outside ClearCase mode the selection is still stored, but no action is updated.
		if (!isClearCaseMode()) {
			return;
		}

		// Only the actions of this window get the new selection

		for (int i = 0; i < getListOfUpdateUIListeners().size(); i++) {
			IUpdateUIListener listener = (IUpdateUIListener) getListOfUpdateUIListeners()
					.elementAt(i);

			if (listener instanceof ClearCaseActionDelegate) {
				ClearCaseActionDelegate action = (ClearCaseActionDelegate) listener;

				// Only the action delegates of the same window receive the new selection.
				if (action.getWindow() == window) {
					action.setSelection(newCurrentSelection);
					action.update(map, false);
				}
			}
		}
	}

	public void setFilesystemMode() {
		mode = 0;
		setClearCaseVersion(null);
	}

	/**
	 * @param newIsStartCommandDisabled The isStartCommandDisabled to set.
	 */
	public void setIsStartCommandDisabled(boolean newIsStartCommandDisabled) {
		this.isStartCommandDisabled = newIsStartCommandDisabled;
	}

	public void setListOfCMEventListeners(Vector newListOfCMEventListeners) {
		listOfCMEventListeners = newListOfCMEventListeners;
	}

	public void setListOfCommands(Vector newListOfCommands) {
		listOfCommands = newListOfCommands;
	}

	protected void setListOfImagesForCmStatus(Hashtable newListOfImagesForCmStatus) {
		listOfImagesForCmStatus = newListOfImagesForCmStatus;
	}

	/**
	 * @param newListOfProjectSettings The listOfProjectSettings to set.
	 */
	public void setListOfProjectSettings(Hashtable newListOfProjectSettings) {
		this.listOfProjectSettings = newListOfProjectSettings;
	}

	/**
	 * @param listOfResourcesToBeAddedToSourceControl
	 *            The listOfResourcesToBeAddedToSourceControl to set.
	 */
	public void setListOfResourcesToBeAddedToSourceControl(
			Vector listOfResourcesToBeAddedToSourceControl) {
		this.listOfResourcesToBeAddedToSourceControl = listOfResourcesToBeAddedToSourceControl;
	}

	/**
	 * @param listOfSelections
	 *            The listOfSelections to set.
	 */
	public void setListOfSelections(Hashtable listOfSelections) {
		this.listOfSelections = listOfSelections;
	}

	public void setListOfUpdateUIListeners(Vector newListOfUpdateUIListeners) {
		listOfUpdateUIListeners = newListOfUpdateUIListeners;
	}

	public void setListOfViewParts(Vector newListOfViewParts) {
		listOfViewParts = newListOfViewParts;
	}

	protected void setModelSettings(CMModelSettings newModelSettings) {
		modelSettings = newModelSettings;
	}

	/**
	 * @param newProductVersion
	 *            The productVersion to set.
	 */
	public void setProductVersion(String newProductVersion) {
		productVersion = newProductVersion;
	}

	/**
	 * @param newProjectDescription The projectDescription to set.
	 */
	public void setProjectDescription(
			ClearCaseProjectDescription newProjectDescription) {
		projectDescription = newProjectDescription;
	}

	/**
	 * Fill the setting object associated with a project with the clearcase
	 * related attributes of that project so that a quick external clearaudit
	 * will not change the target.
	 * 
	 * @param project The project for which settings should be remembered
	 */
	public void setProjectSettings(IProject project) {
		CMUnit unit = new CMUnit(project);

		// Each project gets its own clone of the shared model settings; setState below acts on
		// this copy.
		CMModelSettings settings = (CMModelSettings) getModelSettings().clone();

		SccClearCaseImplementor implementor = (SccClearCaseImplementor) settings
				.getImplementor();

		// Get the view tag, view type and vob type
		String viewProp = implementor.getViewProperties(
				(project).getLocation()
						.toOSString());

		// Comma and space are both delimiters and empty tokens are dropped. "t1, t2, t3" gives
		// view tag t1, view type t2 and VOB type t3; tokens past the third are ignored.
		StringTokenizer st = new StringTokenizer(viewProp, ", "); //$NON-NLS-1$

		int index = 1;

		while (st.hasMoreTokens()) {
			String token = st.nextToken();

			switch (index) {
			case 1:
				unit.setProperty(VIEW_TAG, token);
				break;
			case 2:
				unit.setProperty(VIEW_TYPE, token);
				break;
			case 3:
				unit.setProperty(VOB_TYPE, token);
				break;
			}

			index++;
		}

		String viewType = (String) unit.getProperty(VIEW_TYPE);

		// A missing view type (fewer than two tokens) is treated like "NONE".
		if (viewType == null || viewType.equals("NONE")) { //$NON-NLS-1$
			// Not in a view: mark the settings invalid and the status NONE.
			settings.setState(CMState.INVALID);
			unit.setProperty(CM_STATUS, new Integer(ICMConstants.RS_Invalid));
		} else {
			// Set the partial status to UNKNOWN for now
			unit.setProperty(CM_STATUS, new Integer(ICMConstants.RS_Unknown));
		}

		// Set up the Provider Info in a ProviderInfo object.
		settings.getProviderInfo().setProject(((IResource) project).getName());
		settings.getProviderInfo().setUserName(System.getProperty("user.name")); //$NON-NLS-1$
		settings.getProviderInfo().setLocalDir(((IResource) project).getLocation()
				.toOSString());

		// Keyed by the project resource; the entry is removed again when the project is closed or
		// deleted.
		getListOfProjectSettings().put(unit.getResource(), settings);
	}

	protected void setProviderMgr(ProviderMgr newProviderMgr) {
		providerMgr = newProviderMgr;
	}

	protected void setResourceData(ResourceClass newResourceData) {
		resourceData = newResourceData;
	}

	public void setWindows(Vector newWindows) {
		windows = newWindows;
	}

	public boolean startClearCaseMode(String clearCaseVersion,
			IProgressMonitor monitor) {
		try {

			// The mode is set before initialize because onShellOpening returns early outside
			// ClearCase mode and providerCheck reads the mode.
			setClearCaseMode(clearCaseVersion);

			initialize();

			onShellOpening(monitor);
			return true;
		} catch (Throwable e) {
			// Any failure, including the CMConnectException rethrown from attach, leaves the
			// service in filesystem mode.
			setFilesystemMode();
			ClearCasePlugin.logError(
					"RSCMService::RSCMService: Exception occured in constructor", e); //$NON-NLS-1$
			return false;
		}
	}

	/**
	 * Restarts the resource monitor on the project's directory.
	 */
	public void resetCCRefreshMonitor(IProject project) {
		stopResourceMonitor(project.getLocation().toOSString());
		startResourceMonitor(project.getLocation().toOSString());
	}

	/**
	 * @return the separator between an element's path and its version
	 */
	public String getPathSeparator() {
		return ClearCaseConnection.getCCExtendedPathSeparator();
	}

	/**
	 * Does nothing at present.
	 */

	public void startResourceMonitor(String directory) {
	}

	/**
	 * Does nothing at present.
	 */
	public void stopResourceMonitor(String directory) {
	}

	/**
	 * This method removes a listener for getting events from CMFramework.
	 * 
	 * @param listener Listener to remove
	 */

	public void unregisterCMEventsListener(ICMEventsListener listener) {
		CMEventsListenerData listenerData = null;

		for (int i = 0; i < getListOfCMEventListeners().size(); i++) {
			listenerData = (CMEventsListenerData) getListOfCMEventListeners()
					.elementAt(i);

			if (listenerData.getListener().equals(listener)) {
				getListOfCMEventListeners().removeElementAt(i);
				break;
			}
		}
	}

	public void unregisterUpdateUIListener(IUpdateUIListener listener) {
		if (getListOfUpdateUIListeners().contains(listener)) {
			getListOfUpdateUIListeners().removeElement(listener);
		}
	}

	protected void unregisterViewPart(IViewPart part) {
		if (part != null) {
			getListOfViewParts().removeElement(part);
		}
	}

	/**
	 * This method is called when an operation is successfully finished. It
	 * refreshes the affected resources and the property sheets of the
	 * registered windows.
	 * 
	 * @param map
	 */

	public void update(SelectionMapToCMUnits map, boolean justProjects) {

		ClearCasePlugin.logTrace("RSCMService.update(map,justProjects= " + justProjects + ") starting", null); //$NON-NLS-1$ //$NON-NLS-2$

		Vector list = map.getCache().getAllUnits();

		IWorkspaceRunnable runnable;

		if (justProjects) {
			// The enumeration is consumed inside the runnable and can be walked only once.
			final Enumeration m = map.getCache().elements();
			runnable = new IWorkspaceRunnable() {
				public void run(IProgressMonitor monitor) throws CoreException {
					for (; m.hasMoreElements();) {
						UnitStatusCache.CMModel cacheModel = (UnitStatusCache.CMModel) m
								.nextElement();
						((IResource) cacheModel.getRootUnit()).refreshLocal(
								IResource.DEPTH_INFINITE, null);
					}
				}
			};
		} else {
			final Vector refreshList = (Vector) list.clone();

			runnable = new IWorkspaceRunnable() {
				public void run(IProgressMonitor monitor) throws CoreException {

					for (int i = 0; i < refreshList.size(); i++) {
						CMUnit unit = (CMUnit) refreshList.elementAt(i);

						if (unit.getResource().getType() == IResource.PROJECT) {
							unit.getResource().refreshLocal(
									IResource.DEPTH_INFINITE, null);
						} else {
							// Projects are refreshed in full depth; every other unit is refreshed
							// alone.
							unit.getResource().refreshLocal(IResource.DEPTH_ZERO, null);
						}
					}

					Vector list = (Vector) refreshList.clone();

					IResource resource = null;

					for (int i = 0; i < list.size(); i++) {
						CMUnit unit = (CMUnit) list.elementAt(i);

						resource = unit.getResource().getParent();

						while (resource != null
								&& resource.getType() != IResource.PROJECT) {
							// 1 is IResource.DEPTH_ONE, so each ancestor folder below the project
							// is refreshed together with its direct children.
							resource.refreshLocal(1, null);
							resource = resource.getParent();
						}

					}
				}
			};
		}

		try {
			// Running the refreshes inside workspace.run batches the resulting resource change
			// notifications into one event after the runnable ends.
			ResourcesPlugin.getWorkspace().run(runnable, null);
		} catch (CoreException e) {
			ClearCasePlugin.logError(
					"RSCMService::update:Error refreshing the UI", e
							); //$NON-NLS-1$
		}

		for (int i = 0; i < getWindows().size(); i++) {
			IWorkbenchWindow window = (IWorkbenchWindow) getWindows().elementAt(
					i);

			IWorkbenchPage activePage = window.getActivePage();

			if (activePage != null) {
				final PropertySheet propSheet = (PropertySheet) activePage
						.findView("org.eclipse.ui.views.PropertySheet"); //$NON-NLS-1$

				if (propSheet != null) {
					IPage page = propSheet.getCurrentPage();

					if (page != null && page instanceof PropertySheetPage) {
						final PropertySheetPage propSheetPage = (PropertySheetPage) propSheet
								.getCurrentPage();

						ClearCasePlugin.getCurrentDisplay()
								.asyncExec(
										new Runnable() {
											public void run() {
												ClearCasePlugin
														.logTrace(
																"RSCMService.update AsyncExec-START  refresh propsheetpage", null); //$NON-NLS-1$

												propSheetPage
														.refresh();

												ClearCasePlugin
														.logTrace(
																"RSCMService.update AsyncExec-END refresh propsheetpage", null); //$NON-NLS-1$
											}
										});
					}
				}
			}
		}
		// Let the underlying implementation fire events, if desired.
		getCmOperations().notifyStatusChange(list);
	}

	/**
	 * This method updates the status when needed, after one of the CM
	 * operations has been performed.
	 * 
	 * @param models The list of CMUnits to perform the status update on.
	 * @param updateMode UPDATE_UNITS for just the given units, UPDATE_PARENTS
	 * to add their parents as well, or UPDATE_ALL for all units of the
	 * projects
	 */

	public void updateStatus(UnitStatusCache models, String updateMode) {
		ClearCasePlugin.logTrace("RSCMService.updateStatus: " + updateMode, null); //$NON-NLS-1$

		Vector units = new Vector();

		boolean updateProjects = false;

		// updateMode is compared by identity. Callers must pass the UPDATE_ALL, UPDATE_PARENTS or
		// UPDATE_UNITS constants themselves; an equal string built elsewhere is handled like
		// UPDATE_UNITS.
		if (updateMode == UPDATE_ALL) {
			for (Enumeration e = models.elements(); e.hasMoreElements();) {
				UnitStatusCache.CMModel model = (UnitStatusCache.CMModel) e
						.nextElement();
				units.addAll(convertToCMUnits(model.getRootUnit()));
			}
			updateProjects = true;
		} 
		else {
			units.addAll(models.getAllUnits());

			if (updateMode == UPDATE_PARENTS) {
				Vector parents = new Vector();
				Hashtable unitHash = new Hashtable();
				// count is taken before parents are appended, so the second loop walks only the
				// original units.
				int count = units.size();

				// Add all units to hashtable
				String unitMarker = new String("unit"); //$NON-NLS-1$
				String parentMarker = new String("parent"); //$NON-NLS-1$

				for (int i = 0; i < count; i++) {
					CMUnit unit = (CMUnit) units.elementAt(i);
					unitHash.put(unit.getFullyQualifiedName(), unitMarker);
				}

				// Now iterate through all the units, adding parents.
				// If the parent already exists in the hashtable, then it
				// is already in the units list, and so we don't need to add
				// it again.  If it's not in the hashtable, then add it
				// for status refresh.
				for (int i = 0; i < count; i++) {
					CMUnit unit = (CMUnit) units.elementAt(i);
					IResource testUnit = unit.getResource().getParent();
					// The walk below stops at the unit's project and at the workspace root, so
					// neither is added as a parent. Ancestors are deduplicated by full path: for x
					// in /p/a/b and y in /p/a, x adds /p/a/b and /p/a, and y adds nothing new.
					IProject proj = unit.getProject();

					// Do not add anything through the project

					while (testUnit != null && testUnit != proj && testUnit.getProject() != null) {
						String name = testUnit.getFullPath().toString();
						if (unitHash.get(name) == null) {
							unitHash.put(name, parentMarker);
							parents.add(new CMUnit(testUnit));
						}
						testUnit = testUnit.getParent();
					}
				}
				units.addAll(parents);
			}
		}
		produce(units, updateProjects, "updateStatus"); //$NON-NLS-1$
	}

	/**
	 * This method updates all UI interfaces that are interested in this update.
	 * 
	 * @param map List of SelectionMapToCMUnits that has changed
	 * @param justProjects Whether only the projects need to be updated
	 */

	public void updateUI(SelectionMapToCMUnits map, boolean justProjects) {
		ClearCasePlugin
				.logTrace(
						"RSCMService.updateUI(map,justProjects=" + justProjects
								+ ")", null); //$NON-NLS-1$ //$NON-NLS-2$

		// A map missing its selection or its cache is dropped without notifying anyone.
		if (map == null || map.getSelection() == null
				|| map.getStructuredSelection() == null || map.getCache() == null) {
			return;
		}

		// A copy, since delegates register and go away on the display thread meanwhile.
		Object[] listeners = getListOfUpdateUIListeners().toArray();
		for (int i = 0; i < listeners.length; i++) {
			((IUpdateUIListener) listeners[i]).update(map, justProjects);
		}
	}

	/**
	 * This is useful when you want to pass in a list of CMUnits that are not
	 * derived from a selection. It saves the effort from having to create a
	 * selection.
	 * 
	 * @param units List of CMUnit
	 * @param justProjects Whether only the projects need to be updated
	 */

	public void updateUI(Vector units, boolean justProjects) {
		ClearCasePlugin.logTrace(
				"RSCMService.updateUI(vec[" + units.size()
						+ "],justProjects=" + justProjects + ")", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		UnitStatusCache cache = new UnitStatusCache();
		cache.addUnits(units);

		// The same selection is passed for both selection arguments.
		updateUI(new SelectionMapToCMUnits(cache.getAllUnitsAsStructuredSelection(),cache.getAllUnitsAsStructuredSelection(),cache), justProjects);
	}

	/**
	 * This method gets called for each resource delta. Added resources are
	 * collected for source control; opened or changed projects are handled.
	 */

	public boolean visit(IResourceDelta delta) throws CoreException {
		IResource resource = delta.getResource();

		if ((ClearCasePlugin.getPlugin() != null) && (((Plugin) (ClearCasePlugin.getPlugin())).isDebugging())) {
			String resName = (resource != null && resource.getLocation() != null) ? resource.getLocation().toOSString()
					: "null"; //$NON-NLS-1$
			String deltaKindName = null;
			switch (delta.getKind()) {
			case IResourceDelta.ADDED:
				deltaKindName = "added"; //$NON-NLS-1$
				break;
			case IResourceDelta.REMOVED:
				deltaKindName = "removed"; //$NON-NLS-1$
				break;
			case IResourceDelta.CHANGED:
				deltaKindName = "changed"; //$NON-NLS-1$
				break;
			default:
				deltaKindName = "other"; //$NON-NLS-1$
				break;
			}
			ClearCasePlugin
			.logTraceOptional(
					"RSCMService.visit(" + deltaKindName + " " + resName + ")", //$NON-NLS-1$
							3, false, null);
		}

		switch (delta.getKind()) {

		// visit returns true, so the children of an added folder are visited and queued one by one
		// as well.
		case IResourceDelta.ADDED: {
			if (resource instanceof IProject) {
				IProject project = (IProject) resource;

				if (project.isOpen()) {
					connectProject(project);
				}
			}

			Vector subUnits = new Vector();
			IResource[] array = null;
			subUnits.addElement(resource);

			array = new IResource[subUnits.size()];
			subUnits.copyInto(array);
			subUnits = convertToCMUnits(array);

			for (int i = 0; i < subUnits.size(); i++) {
				CMUnit unit = (CMUnit) subUnits.elementAt(i);
				onResourceAdded(unit.getResource());
			}

			break;
		}

		case IResourceDelta.CHANGED: {
			// If project is opening
			if (((IResourceDelta.OPEN & delta.getFlags()) != 0)
					&& (resource instanceof IProject)) {
				// The OPEN flag is set both when a project opens and when it closes;
				// onProjectOpenOrClose checks which.
				onProjectOpenOrClose((IProject) resource);
			}
			// If the project description has changed
			if (((IResourceDelta.DESCRIPTION & delta.getFlags()) != 0)
					&& (resource instanceof IProject)) {
				projectDescription.updateProject((IProject) resource);
			}
			break;

		}
		}

		return (true);
	}

	/**
	 * Checks to see if the particular project is saved in ClearCase as a
	 * project.  If so, the project is mapped to the ClearCase provider and
	 * automatically connected to ClearCase.
	 * @param project needs to be under CC control
	 * @return true if the project is under CC control
	 */ 

	public boolean providerCheck(final IProject project) {
		if (project == null) {
			return (false);
		}

		// Projects already owned by this other provider are left alone and reported as not under
		// ClearCase control.
		RepositoryProvider providerRobot = RepositoryProvider.getProvider(
				project, "com.bravoria.test.ft.wswplugin.CCRepositoryProviderID");
				
		if (providerRobot != null) {
			return (false);
		}

		RepositoryProvider provider = RepositoryProvider.getProvider(
				project, ProviderBasePlugin.getTypeId());

		if (!(provider == null)) {
			return true;
		}
				
		boolean addCCAsProvider = false;
		String projPath = ((IResource) project).getLocation()
				.toString();

		int status = -1;

		// Mode 1 asks for the CAL status, where -1 leaves the project unmapped. Otherwise the
		// offline snapshot root lookup decides, and a non-zero result maps it.
		if (getMode() == 1) {
			//cal version
			status = ClearCaseConnection.getCalStatus(projPath);
			if (status != -1) {
				addCCAsProvider = true;
			}
		} else {
			//snapshot version
			if (ClearCaseConnection
					.findSnapRootViewOffline(projPath) != 0) {
				addCCAsProvider = true;
			}
		}

		if (!addCCAsProvider) {
			return (false);
		}

		//now ok to add via ProviderBase
		
		// Team cannot finish a mapping inside a resource change notification (the tree is locked),
		// and would not hand the provider's rule factory on: there the check runs again in a job.
		if (ResourcesPlugin.getWorkspace().isTreeLocked()) {
			Job job = new Job("providerCheck") { //$NON-NLS-1$
				protected IStatus run(IProgressMonitor monitor) {
					providerCheck(project);
					return Status.OK_STATUS;
				}
			};
			job.setSystem(true);
			job.schedule();
			return (false);
		}

		try {
			RepositoryProvider.map(project, ProviderBasePlugin.getTypeId());
		} catch (TeamException ex) {
			ClearCasePlugin.logTrace(
					"Failed to add persistant nature: RSCMService", ex);
			return (false);
		}

		// providerCheck returns true early once the project is mapped, so the providerCheck inside
		// connectProject does not come back here.
		connectProject(project);

		// The reconnect sets the project's statuses back to unknown, and a project mapped after its
		// resource notification had its new files skipped there: fetch the statuses and offer the
		// new files as the notification does (in ClearCase mode; status 2 is handled below).
		if (getMode() == 1 && status != 2) {
			final Vector units = convertToCMUnits(project);
			refreshUnknownStatus(units);
			ClearCasePlugin.getCurrentDisplay().asyncExec(new Runnable() {
				public void run() {
					handleOnDemandAdd(units);
				}
			});
		}

		// Status 2 from getCalStatus (only reachable in ClearCase mode) marks all project units 4
		// and then offers them for on-demand add on the display thread. Units still at 4 after
		// that are set to 16 and shown. In snapshot mode status stays -1 and this block is
		// skipped.
		if (status == 2) {
			final Vector v = convertToCMUnits(project);

			for (int i = 0; i < v.size(); i++) {
				CMUnit u = (CMUnit) v.get(i);
				u.setStatus(ICMConstants.RS_Unknown);
			}

			ClearCasePlugin.getCurrentDisplay().asyncExec(
					new Runnable() {
						public void run() {
							handleOnDemandAdd(v);

							Vector notAdded = new Vector();

							for (int i = 0; i < v.size(); i++) {
								CMUnit u = (CMUnit) v.get(i);
								if (u.getCMStatus() == ICMConstants.RS_Unknown) {
									u
											.setStatus(ICMConstants.RS_NotControlled);
									notAdded.add(u);
								}
							}

							updateUI(notAdded, false);
						}
					});
		}
		return true;
	}

	public void connectToClearCase(boolean isSilent) {
		ClearCasePlugin
			.logTrace("RSCMService.connectToClearCase", null); //$NON-NLS-1$
			
		// Null when no command carries that button text. The command runs with an empty cache.
		ConnectToClearCaseCommand command = (ConnectToClearCaseCommand) getCommand(ResourceClass.GetResourceString("IDS_CONNECT_TO_SRC_BTN")); //$NON-NLS-1$
		
		if (command != null) {
			command.setIsConnectionSilent(isSilent);
			command.execute(new UnitStatusCache());
		}
	}

	/**
	 * This call back can be used to do extra work when a file changes. It
	 * does nothing here.
	 * 
	 * @param units
	 *            that has content change
	 */
	public void notifyContentChange(Vector units) {
	}
}
