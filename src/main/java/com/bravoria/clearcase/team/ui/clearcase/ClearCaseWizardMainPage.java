/*
 * Wizard page that either asks for a directory to move the project into, or, when the project's
 * current location already reports status 8 or 4 from getCalStatus, hides the location controls
 * and only adds the provider. createControl builds the label, editable combo and two buttons, then
 * checkStatus picks the mode, initializeValues fills the combo from stored history and
 * validateFields decides whether the page is complete. Every edit of the combo re-runs
 * validateFields through its Modify listener. finish moves the project with performMove unless
 * justAddNature is set, then appends the combo text to the stored history.
 */
package com.bravoria.clearcase.team.ui.clearcase;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.clearcase.team.ui.BaseWizardPage;
import com.bravoria.resourcemanagement.cmframework.ClearCaseConnection;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmservices.ICMConstants;
import com.bravoria.resourcemanagement.cmutil.CMDetialDialog;
import com.bravoria.resourcemanagement.cmutil.CMTypeConverter;

import java.io.File;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;

public class ClearCaseWizardMainPage extends BaseWizardPage
{

	/**
	 * Combo text as last seen by the Modify listener; getLocation returns this field, so it stays
	 * null until the combo text first changes.
	 */
	String location;
	Combo locationCombo;
	Label label;
	Button browse;
	Button info;

	IProject project;
	/**
	 * Set by checkStatus and setJustAddNature; when true, validateFields skips all checks, finish
	 * skips the move and ConfigurationWizard leaves the location out of its properties.
	 */
	boolean justAddNature = false;

	/**
	 * Key for the location history array in the ClearCasePlugin dialog settings, read by
	 * initializeValues and written by saveWidgetValues.
	 */
	private final static String STORE_LOCATION = "BaseCCWizardMainPage.STORE_LOCATION";

	public ClearCaseWizardMainPage( String pageName, String title, String description, ImageDescriptor titleImage, IProject proj)
	{
		super(pageName, title, titleImage);
		setDescription(description);
		setTitle(title);
		project = proj;
	}
	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NULL);
		composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);

		setControl(composite);
		label = new Label(composite, SWT.NULL);
		label.setLayoutData(new GridData());
		label.setText(ResourceClass.GetResourceString("clearcaseWizard.location"));

		label.setLayoutData(new GridData());
		locationCombo = createEditableCombo(composite);
		locationCombo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
		// Each change of the combo text updates location and re-validates, so the page's complete
		// state follows the typed or selected directory.
		locationCombo.addListener(SWT.Modify, new Listener()
		{

			public void handleEvent(Event e)
			{
				location = ((Combo) e.widget).getText();
				validateFields();
			}
		});
		locationCombo.setFocus();
		info = new Button(composite, SWT.NULL);
		info.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		info.setText(ResourceClass.GetResourceString("clearcaseWizard.info"));
		info.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				MessageBox mb = new MessageBox(getShell());
				mb.setMessage(ResourceClass.GetResourceString("clearcaseWizard.long_info"));
				mb.open();

			}

		});
		browse = new Button(composite, SWT.NULL);
		browse.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		browse.setText(ResourceClass.GetResourceString("clearcaseWizard.browseDir"));
		// A chosen directory becomes the combo text and is added to the item list only if no item
		// equals it, so picking the same directory twice leaves one entry.
		browse.addListener(SWT.Selection, new Listener()
		{

			public void handleEvent(Event event)
			{
				DirectoryDialog d = new DirectoryDialog(getShell());
				String directory = d.open();
				if (directory != null)
				{
					locationCombo.setText(directory);
					String[] items = locationCombo.getItems();
					boolean isThere = false;
					for (int k = 0; k < items.length; k++)
					{
						if (items[k].equals(directory))
						{
							isThere = true;
							break;
						}
					}
					if (!isThere)
						locationCombo.add(directory);
				}
			}

		});

		// checkStatus must come after the label, combo and browse button exist because both page
		// modes show or hide them; validateFields runs last so completeness reflects the history
		// entry that initializeValues selected.
		checkStatus();
		initializeValues();
		validateFields();
	}

	public String getLocation()
	{
		return location;
	}

	public boolean finish(IProgressMonitor monitor)
	{
		// Starts true so that in the add-nature-only mode finish reports success without moving
		// anything.
		boolean move = true;
		if (!justAddNature)
		{
			String lastSegment = project.getLocation().lastSegment();
			String pathName = locationCombo.getText();

			// The project keeps its folder name under the chosen directory: with combo text
			// D:\views\src and project location C:\ws\app the target is D:\views\src\app.
			Path newLocation = new Path(pathName + File.separator + lastSegment);

			String projectName = project.getName();

			move = performMove(monitor, project, projectName, newLocation);
		}
		// The history is saved whether or not the move succeeded; the return value still reports
		// the move result.
		saveWidgetValues();
		return move;
	}

	/**
	 * Fills the location combo from the saved dialog settings.
	 */
	private void initializeValues()
	{
		getWizard();

		IDialogSettings settings = ClearCasePlugin.getPlugin().getDialogSettings();
		if (settings != null)
		{
			String[] locations = settings.getArray(STORE_LOCATION);

			if (locations != null)
			{
				for (int i = 0; i < locations.length; i++)
				{
					locationCombo.add(locations[i]);
				}
				// Shows the first stored location as the initial combo text.
				locationCombo.select(0);
			}
		}
	}

	/**
	 * Stores the current location in the dialog settings history.
	 */
	private void saveWidgetValues()
	{
		// Question: can we save widget state even if it's not complete?
		IDialogSettings settings = ClearCasePlugin.getPlugin().getDialogSettings();
		if (settings != null)
		{
			String[] locations = settings.getArray(STORE_LOCATION);
			// A first run has no stored array, so an empty one is passed to addToHistory instead
			// of null.
			if (locations == null)
				locations = new String[0];
			String txtField = locationCombo.getText();
			locations = addToHistory(locations, txtField);
			settings.put(STORE_LOCATION, locations);
		}
	}

	/**
	 * Validates the contents of the controls in this page.
	 */
	private void validateFields()
	{

		// In add-nature-only mode there is no location to check and setJustAddNature marks the
		// page complete.
		if (justAddNature)
			setJustAddNature();
		else
		{
			String location = locationCombo.getText();
			// An empty field makes the page incomplete without showing an error message.
			if (location.length() == 0)
			{
				setErrorMessage(null);
				setPageComplete(false);
				return;
			}
			File file = new File(location);
			if (!file.exists() || !file.isDirectory())
			{
				setErrorMessage(ResourceClass.GetResourceString("clearcaseWizard.notValidLocation"));
				setPageComplete(false);
				return;
			}
			// insideExistingProject sets its own error message, so this branch only marks the page
			// incomplete.
			if (insideExistingProject(location))
			{
				setPageComplete(false);
				return;
			}
			// Only a status of -1 is rejected here; any other value lets the page complete.
			int status = ClearCaseConnection.getCalStatus(location);
			if (status == -1)
			{
				setErrorMessage(ResourceClass.GetResourceString("clearcaseWizard.notVobLocation"));
				setPageComplete(false);
				return;
			}
		}
		setErrorMessage(null);
		setPageComplete(true);
	}

	/**
	 * Notifies listeners before and after a shallow forced move, connects the moved project,
	 * converts it to units and queues their on-demand add on the display thread. A CoreException
	 * thrown inside the try is shown in a detail dialog with its status and the method returns
	 * false; on success it returns true before the queued add has run.
	 */
	public boolean performMove(IProgressMonitor monitor, IProject project, String projectName, IPath newLocation)
	{

		RSCMService cmService = (RSCMService) ClearCasePlugin.getCMService();

		try
		{
			cmService.notifyListeners(ICMConstants.BEFORE_PROJECT_MOVED, (IResource) project);
			project.getWorkspace();
			IProjectDescription newDescription = createDescription(project, projectName, newLocation);
			project.move(newDescription, IResource.SHALLOW | IResource.FORCE, null);
			cmService.notifyListeners(ICMConstants.PROJECT_MOVED, (IResource) project);
			cmService.connectProject(project);
			// Declared final so the anonymous Runnable below can capture it.
			final Vector units = cmService.convertToCMUnits(project);
			Display display = ClearCasePlugin.getCurrentDisplay();

			display.asyncExec(new Runnable()
			{
				public void run()
				{
					((RSCMService) ClearCasePlugin.getCMService()).handleOnDemandAdd(units);

				}
			});
			return true;
		}
		catch (CoreException e)
		{
			CMDetialDialog.detailDialog(Display.getCurrent().getActiveShell(), ResourceClass
					.GetResourceString("clearcaseWizard.Internal_Error"), ResourceClass
					.GetResourceString("clearcaseWizard.Internal_Error"), ResourceClass
					.GetResourceString("clearcaseWizard.The_project_could_not_be_moved")
					+ "\n"
					+ ResourceClass.GetResourceString("clearcaseWizard.Check_destination_location")
					+ "\n", new IStatus[]
			{ e.getStatus() }, e.getStatus().getCode());
			return false;
		}
	}

	/**
	 * Create a description that will create the project in the root.
	 */
	protected IProjectDescription createDescription(IProject project, String projectName, IPath rootLocation)
			throws CoreException
	{
		IProjectDescription newDescription = project.getDescription();
		newDescription.setName(projectName);
		// When the target is the platform location the description location is set to null, which
		// makes the project use the workspace's default location.
		if (rootLocation.equals(Platform.getLocation()))
		{
			newDescription.setLocation(null);
		}
		else
		{
			newDescription.setLocation(rootLocation);
		}
		return newDescription;
	}

	/**
	 * Checks the status of the parent directory of the project to see if this project was moved into a VOB/VIEW by the
	 * user.
	 */
	public void checkStatus()
	{
		// Status 8 or 4 switches the page to add-nature-only mode; any other status keeps the
		// location controls visible.
		int cmStatus = ClearCaseConnection.getCalStatus(project.getLocation().toOSString());
		if ((cmStatus == 8) || (cmStatus == 4))
		{
			setJustAddNature();
			justAddNature = true;
		}
		else
		{
			setNormalPageConfig();
		}
	}

	/**
	 * Return the controls to their default values.
	 */
	private void setNormalPageConfig()
	{
		label.setText(ResourceClass.GetResourceString("clearcaseWizard.location"));
		label.setVisible(true);
		locationCombo.setVisible(true);
		browse.setVisible(true);
	}

	/**
	 * Change the appearence of the page when a user just needs to specify that this project is to be under ClearCase
	 * control. It hides the location controls, shows a message in the label, and sets the justAddNature flag to true.
	 */
	private void setJustAddNature()
	{
		locationCombo.setVisible(false);
		browse.setVisible(false);
		label.setText(ResourceClass.GetResourceString("ccMainPage.addCCNatureOnly"));
		justAddNature = true;
		setErrorMessage(null);
		setPageComplete(true);
	}

	/**
	 * Returns true and sets an error message when the location is a workspace resource or lies in
	 * a folder holding a .project file. The upward walk checks the location itself and then each
	 * parent: for C:\a\b it tests C:\a\b\.project, then C:\a\.project, and stops at C: because
	 * that string has no separator left, so the root itself is never checked; on Unix a path like
	 * /a stops when the last separator is at index 0.
	 */
	private boolean insideExistingProject(String location)
	{
		IResource res = CMTypeConverter.getResourceFromPath(location);
		if (res != null)
		{
			String msg = new String(ResourceClass.GetResourceString("clearcaseWizard.insideProject", new String[]
			{ location, res.getLocation().toOSString() }));
			setErrorMessage(msg);
			return true;
		}
		String loc = location;
		String fileSep = System.getProperty("file.separator");
		while (loc.indexOf(fileSep) != -1)
		{
			File file = new File(loc + fileSep + ".project");
			if (file.exists())
			{
				String msg = new String(ResourceClass.GetResourceString("clearcaseWizard.insideProject", new String[]
				{ location, loc }));
				setErrorMessage(msg);
				return true;
			}
			int last = loc.lastIndexOf(fileSep);
			if (last <= 0)
				break;
			loc = loc.substring(0, last);
		}
		return false;
	}
}
