package com.bravoria.resourcemanagement.cmui;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.CMOperations;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmutil.IUpdateUIListener;
import com.bravoria.resourcemanagement.cmutil.SelectionMapToCMUnits;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbench;

/**
 * The "Versioncontrol" preferences page in the preferences Dialog.
 * 
 */
public class CMPreferencesGeneral extends AbstractCMPreferences
{
	//for checking if the OS is Windows or Not.
	private static final boolean IsWindows = System.getProperty("os.name").toLowerCase().startsWith("win");

	// Combo for options when the workspace is closed
	Combo workspaceIsClosedCombo;
	// Combo for the actions to do when new resources are added
	Combo newResourcesAreAddedCombo;
	
	//Combo for files are saved
	Combo filesAreSavedCombo;
	//Combo for files are edited
	Combo filesAreEditedCombo;
    //Combo for edits - noninteractive
    Combo filesAreEditedNoPromptCombo;
	//Combo for decorating files
	Combo decorationIconsText;
	//Combo for Build command
	Combo buildCombo;
	//Combo for Parent of moved/renamed/deleted checkedout files are checked in
	Combo filesAreMRDCombo;
	//Check box for AutoConnect ClearCase
	Button autoConnectCheckBox;
	//CheckBox for ViewTag
	Button concatViewTag;
	//CheckBox for RefreshRecursive
	Button refreshRecursive;
	
	/**
	 * Created only on Windows and null elsewhere, so every use of it is guarded by IsWindows.
	 */
	private Button advanced = null;
	
	Label filesAreEditedComboLabel;
    Label filesAreEditedNoPromptComboLabel;
	/**
	 * Set when the decoration style or the view-tag check box changes. storeValues then asks every
	 * update-UI listener to refresh.
	 */
	boolean decorationChanged = false;

	public CMPreferencesGeneral()
		{
		super();
		}
		
	/**
	 * updatePreferencePage selects an item in every combo and check box, so it must run after all
	 * of them are created and filled.
	 */
	protected Control createContents(Composite theParent) 
		{
		// Get the preferences
		IPreferenceStore store = getPreferenceStore();
	
		// Create the top level composite for the page
		Composite aComposite = new Composite(theParent, SWT.NONE);
		setDefaultLayout(
			aComposite,
			1);

		// Create a composite within aComposite for all the labels and buttons found on the right panel of the preferences
		Composite argsComposite = new Composite(aComposite, SWT.NONE);
		setDefaultLayout(argsComposite, 2);

		// Create the label and the combo box for when the workspace is closed
		createLabel(argsComposite, ResourceClass.GetResourceString("PreferencesPage.When_workspace_is_closed"));
		// The store keeps the selected index, not the text, so the item order is part of the saved
		// format. Here 0 is prompt, 1 is automatic check-in and 2 is do nothing. Reordering the
		// items changes what existing saved values mean.
		workspaceIsClosedCombo = createCombo(argsComposite);
		// Now add the menu items
		workspaceIsClosedCombo.setItems(
			new String[] { 	ResourceClass.GetResourceString("PreferencesPage.PromptCI"), 
							ResourceClass.GetResourceString("PreferencesPage.Automatically_checkin"), 
							ResourceClass.GetResourceString("PreferencesPage.Do_nothing")});
							
		// Create the label and the combo box for when new resources are added
		createLabel(argsComposite, ResourceClass.GetResourceString("PreferencesPage.When_new_resources_are_added"));
		newResourcesAreAddedCombo = createCombo(argsComposite);
		// Now add the menu items
		newResourcesAreAddedCombo.setItems(
			new String[] { 	ResourceClass.GetResourceString("PreferencesPage.PromptAdded"), 
							ResourceClass.GetResourceString("PreferencesPage.Automatically_add_to_source_control"), 
							ResourceClass.GetResourceString("PreferencesPage.Do_nothing") });
							
		// Create the label and the combo box for when files are edited
		createLabel(argsComposite,  ResourceClass.GetResourceString("PreferencesPage.When_checked_in_files_are_edited"));
		filesAreEditedCombo = createCombo(argsComposite);
		// Now add the menu items
		filesAreEditedCombo.setItems(new String[] {ResourceClass.GetResourceString("PreferencesPage.PromptCO"),
		                                           ResourceClass.GetResourceString("PreferencesPage.Automatically_checkout"),
		                                           ResourceClass.GetResourceString("PreferencesPage.Do_nothing") });

		// Create the label and the combo box for when files are edited noninteractively
		createLabel(argsComposite,  ResourceClass.GetResourceString("PreferencesPage.When_checked_in_files_are_edited_noninteractive"));
		// This combo has no prompt entry, so automatic checkout is index 0 and do nothing is 1. In
		// filesAreEditedCombo, automatic checkout is index 1.
		filesAreEditedNoPromptCombo = createCombo(argsComposite);
		// Now add the menu items
		filesAreEditedNoPromptCombo.setItems(new String[] {ResourceClass.GetResourceString("PreferencesPage.Automatically_checkout"),
		                                              ResourceClass.GetResourceString("PreferencesPage.Do_nothing") });

		// Create the label and the combo box for when files saved
		createLabel(argsComposite,  ResourceClass.GetResourceString("PreferencesPage.When_checked_in_files_are_saved"));
		filesAreSavedCombo = createCombo(argsComposite);
		// Now add the menu items
		filesAreSavedCombo.setItems(new String[] {ResourceClass.GetResourceString("PreferencesPage.Automatically_checkout"),
		                                              ResourceClass.GetResourceString("PreferencesPage.Do_nothing") });
		// Choosing automatic checkout on save also sets the noninteractive edit choice to
		// automatic checkout. Choosing do nothing leaves that choice alone.
		filesAreSavedCombo.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				changeEditedNoPromptAlso();
			}
		});

		// Create the label and the combo box for decoration Icons
		createLabel( argsComposite,  ResourceClass.GetResourceString("PreferencesPage.Decorations"));
		decorationIconsText = createCombo(argsComposite);
		// Now add the menu items
		decorationIconsText.setItems(new String[] {ResourceClass.GetResourceString("PreferencesPage.EnableIcons"), ResourceClass.GetResourceString("PreferencesPage.EnableText"),ResourceClass.GetResourceString("PreferencesPage.EnableIconsAndText")});
		// This only marks decorations as changed. The refresh happens when the values are stored.
		decorationIconsText.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				refreshEverythingForDecorations();
			}
		});
		// Create the label and the combo box to determine what to do with moved/renamed/deleted files
		createLabel( argsComposite,  ResourceClass.GetResourceString("PreferencesPage.Moved_Rename_Delete"));
		filesAreMRDCombo = createCombo(argsComposite);
		// Now add the menu items
		filesAreMRDCombo.setItems(new String[] {ResourceClass.GetResourceString("PreferencesPage.Automatically_checkin_parent"), ResourceClass.GetResourceString("PreferencesPage.Do_nothing")});
		
		createLabel(argsComposite,  ResourceClass.GetResourceString("PreferencesPage.Build"));
		// Item 0 is always the built-in clearmake command. A previously stored custom command, if
		// there is one, is appended as item 1.
		buildCombo = createEditableCombo(argsComposite);
		buildCombo.setItems( new String[] { "clearmake -f \"${ProjPath}${ProjName}.mak\"" });
		String buildString = store.getString("com.bravoria.resourcemanagement.cmui.BuildString");
		if(buildString != null && buildString.length() > 0){
			buildCombo.add(buildString);
		}
		
		// Checkbox for auto-connecting to clearcase
		autoConnectCheckBox = createCheckBox(argsComposite, ResourceClass.GetResourceString("PreferencesPage.AutoConnectClearCase"));
		// The blank label fills the second column of the two-column grid, so the next check box
		// starts on its own row.
		createLabel(argsComposite, "");
		// Checkbox for Refresh recursive
		refreshRecursive = createCheckBox(argsComposite, ResourceClass.GetResourceString("PreferencesPage.RefreshRecursive"));
		createLabel(argsComposite, "");
		// Checkbox for ViewTag
		concatViewTag = createCheckBox(argsComposite, ResourceClass.GetResourceString("PreferencesPage.ViewTag_Decoration"));
		concatViewTag.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				refreshEverythingForDecorations();
			}
		});
		
		// Third group of settings goes here
		Composite thirdComposite = new Composite(aComposite, SWT.NONE);
		setDefaultLayout(thirdComposite, 2);
		Composite inThirdComposite = new Composite(thirdComposite, SWT.NONE);
		inThirdComposite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		inThirdComposite.setLayout(new GridLayout());
				
		//add empty space
		Label emptyLabel3 = createLabel(thirdComposite, "");
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan=2;
		emptyLabel3.setLayoutData(data);
						
		//Fourth composite holds the advanced button, aligned to the end
		Composite fourthComposite = new Composite(aComposite, SWT.NONE);
		setDefaultLayout(fourthComposite, 1);
		// The cast relies on setDefaultLayout having given the composite GridData. END alignment
		// places the advanced button at the right edge.
		data = (GridData)fourthComposite.getLayoutData();
		data.horizontalAlignment = GridData.END;
		         
		if(IsWindows)
		{
			advanced = createPushButton(fourthComposite, ResourceClass.GetResourceString("PreferencesPage.Advanced_Options"), ResourceClass.GetResourceString("PreferencesPage.Preferences_for_provider"));
			
		}
		//handle the status of all buttons which work on the rational clearcase model..
		handleStatusForAdvanced();
		// Update the list, selecting the item that was selected last
		updatePreferencePage();
		
		return super.createContents(aComposite);
		}	

	/**
	 * Reacts only to the advanced button, which exists only on Windows; all other events are
	 * ignored. The call here passes true, unlike the status probe in handleStatusForAdvanced.
	 */
	public void handleEvent(Event iEvent)
	{
	    Widget w = iEvent.widget;
		if(IsWindows && w == advanced){
			RSCMService cmService = (RSCMService) ClearCasePlugin.getCMService();
			CMOperations cmOperations = cmService.getCmOperations();
			// 10 identifies the advanced options
			cmOperations.getCommandOptions(10, true, cmService.getModelSettings());
		}
	}
	
	/**
	 * This method handles the status of the advanced button.
	 *
	 */
	public void handleStatusForAdvanced() {
		// The button is enabled only when ClearCase mode is on and the advanced-options query
		// returns true. In every other case it is disabled, and on other systems there is no
		// button to change.
		RSCMService cmService =
			(RSCMService) ClearCasePlugin.getCMService();
		/*
		 * Disable the advanced button if not connected to ClearCase
		 */
		if (!cmService.isClearCaseMode())
			{
			if(IsWindows){
			advanced.setEnabled(false);
			}
			
		} else {
			CMOperations cmOperations = cmService.getCmOperations();
			// Called with false here only for its return value, which decides the button state.
			boolean returnCode = cmOperations.getCommandOptions(10, false, cmService.getModelSettings());
			if(returnCode){
				if(IsWindows)
				advanced.setEnabled(true);
			}else{
				if(IsWindows)
				advanced.setEnabled(false);
			}
		}
	}
	
	public void init(IWorkbench workbench) 
		{
		}

	/**
	 * Puts the store's defaults into the widgets without writing them back; the store changes only
	 * when storeValues runs. BuildString is not touched, so a custom build command stays in the
	 * list.
	 */
	protected void initializeDefaults() 
		{
		// Get the preferences
		IPreferenceStore store = getPreferenceStore();
		newResourcesAreAddedCombo.select(
			store.getDefaultInt("com.bravoria.resourcemanagement.cmui.WhenNewResourcesAreAdded"));

		workspaceIsClosedCombo.select(
			store.getDefaultInt("com.bravoria.resourcemanagement.cmui.WhenWorkspaceIsClosed"));

		// Note that since this is a combo the value is used as an index into the combo

		filesAreSavedCombo.select(
			store.getDefaultInt("com.bravoria.resourcemanagement.cmui.WhenCheckedInFilesAreSaved"));
		filesAreEditedCombo.select(
			store.getDefaultInt("com.bravoria.resourcemanagement.cmui.WhenCheckedInFilesAreEdited"));
        filesAreEditedNoPromptCombo.select(
            store.getDefaultInt("com.bravoria.resourcemanagement.cmui.WhenCheckedInFilesAreEditedNoPrompt"));
		
		decorationIconsText.select(
			store.getDefaultInt("com.bravoria.resourcemanagement.cmui.DecorationIconsText"));
		
		autoConnectCheckBox.setSelection(
			store.getDefaultBoolean("com.bravoria.resourcemanagement.cmui.AutoConnectClearCase"));
			
		refreshRecursive.setSelection(
			store.getDefaultBoolean("com.bravoria.resourcemanagement.cmui.RefreshRecursive"));			
			
		buildCombo.select(
			store.getDefaultInt("com.bravoria.resourcemanagement.cmui.BuildCmd"));
		
		filesAreMRDCombo.select(
			store.getDefaultInt("com.bravoria.resourcemanagement.cmui.MoveRenameDelete"));
		
		concatViewTag.setSelection(
			store.getDefaultBoolean("com.bravoria.resourcemanagement.cmui.ViewTag"));
		}

	/**
	 * Writes each widget back as an index or a boolean, under the same keys that
	 * updatePreferencePage reads. A combo with nothing selected is stored as -1.
	 */
	protected void storeValues() 
		{
		// Get the preferences
		IPreferenceStore store = getPreferenceStore();

		store.setValue(
			"com.bravoria.resourcemanagement.cmui.WhenNewResourcesAreAdded",
			newResourcesAreAddedCombo.getSelectionIndex());

		store.setValue(
			"com.bravoria.resourcemanagement.cmui.WhenWorkspaceIsClosed",
			workspaceIsClosedCombo.getSelectionIndex());

		// Note that since this is a combo the value is used as an index into the combo 

		store.setValue(
			"com.bravoria.resourcemanagement.cmui.WhenCheckedInFilesAreSaved",
			filesAreSavedCombo.getSelectionIndex());
			
		store.setValue(
			"com.bravoria.resourcemanagement.cmui.WhenCheckedInFilesAreEdited",
			 filesAreEditedCombo.getSelectionIndex());
		 
        store.setValue(
            "com.bravoria.resourcemanagement.cmui.WhenCheckedInFilesAreEditedNoPrompt",
             filesAreEditedNoPromptCombo.getSelectionIndex());
		store.setValue(
			"com.bravoria.resourcemanagement.cmui.DecorationIconsText",
		    	decorationIconsText.getSelectionIndex()); 
		
		store.setValue(
			"com.bravoria.resourcemanagement.cmui.AutoConnectClearCase",
		    	autoConnectCheckBox.getSelection());
		
		store.setValue(
			"com.bravoria.resourcemanagement.cmui.RefreshRecursive",
		    	refreshRecursive.getSelection());
		
		store.setValue(
			"com.bravoria.resourcemanagement.cmui.MoveRenameDelete",
		    	filesAreMRDCombo.getSelectionIndex());
		
		store.setValue(
			"com.bravoria.resourcemanagement.cmui.ViewTag",
		    	concatViewTag.getSelection());

		// The custom string is stored only when it differs from the built-in command, so the
		// default is never appended again as item 1. BuildCmd is saved in both branches: 1, the
		// item the stored custom command is shown as, or 0 for the built-in one, also when typed.
		String buildString = buildCombo.getText();
		if(buildString.equals("clearmake -f \"${ProjPath}${ProjName}.mak\"") == false){
			store.setValue(
			"com.bravoria.resourcemanagement.cmui.BuildString",
		    	buildString);
			store.setValue(
			"com.bravoria.resourcemanagement.cmui.BuildCmd",
		    	1);
		}else{
			store.setValue(
			"com.bravoria.resourcemanagement.cmui.BuildCmd",
		    	0);
		}
		
		// Every listener gets a map with a null selection and justProjects set to true. Entries in
		// the service's list that are not IUpdateUIListener are skipped.
		if(decorationChanged){
			RSCMService cmService = (RSCMService) ClearCasePlugin.getCMService();
			SelectionMapToCMUnits selMapToCMUnits = new SelectionMapToCMUnits(); 
			selMapToCMUnits.setSelection(null);
        	for(int i=0;i<cmService.getListOfUpdateUIListeners().size();i++){
        		if(cmService.getListOfUpdateUIListeners().elementAt(i) instanceof IUpdateUIListener)
        			((IUpdateUIListener)cmService.getListOfUpdateUIListeners().elementAt(i)).update(selMapToCMUnits, true);
        	}			
		}
		}	

	/**
	 * Loads the stored values into the widgets. Combo values are indices, and SWT ignores an index
	 * outside a combo's range, keeping the current selection.
	 */
	protected void updatePreferencePage() 
		{
		// Get the preferences
		IPreferenceStore store = getPreferenceStore();

		// Set the current list from the structure    
		newResourcesAreAddedCombo.select(
			store.getInt("com.bravoria.resourcemanagement.cmui.WhenNewResourcesAreAdded"));
			
		workspaceIsClosedCombo.select(
			store.getInt("com.bravoria.resourcemanagement.cmui.WhenWorkspaceIsClosed"));
			
		// Note that since this is a combo the value is used as an index into the combo
    
		filesAreSavedCombo.select(
			store.getInt("com.bravoria.resourcemanagement.cmui.WhenCheckedInFilesAreSaved"));
			
		filesAreEditedCombo.select(
			store.getInt("com.bravoria.resourcemanagement.cmui.WhenCheckedInFilesAreEdited"));
        
        filesAreEditedNoPromptCombo.select(
            store.getInt("com.bravoria.resourcemanagement.cmui.WhenCheckedInFilesAreEditedNoPrompt"));
			
		decorationIconsText.select(
			store.getInt("com.bravoria.resourcemanagement.cmui.DecorationIconsText"));
			
		autoConnectCheckBox.setSelection(
			store.getBoolean("com.bravoria.resourcemanagement.cmui.AutoConnectClearCase"));
			
		refreshRecursive.setSelection(
			store.getBoolean("com.bravoria.resourcemanagement.cmui.RefreshRecursive"));
			
			
		buildCombo.select(
			store.getInt("com.bravoria.resourcemanagement.cmui.BuildCmd"));
		
		filesAreMRDCombo.select(
			store.getInt("com.bravoria.resourcemanagement.cmui.MoveRenameDelete"));
		
		concatViewTag.setSelection(
			store.getBoolean("com.bravoria.resourcemanagement.cmui.ViewTag"));
		}
	
	/**
	 * The match is made on localized text, ignoring case. Both combos must therefore take this
	 * entry from the same resource key.
	 */
	private void changeEditedNoPromptAlso()
	{
	    String choice = filesAreSavedCombo.getText();
	    if(choice.equalsIgnoreCase(ResourceClass.GetResourceString("PreferencesPage.Automatically_checkout")))
	       filesAreEditedNoPromptCombo.setText(ResourceClass.GetResourceString("PreferencesPage.Automatically_checkout"));
	       
	}
	/**
	 * This only records the change; the listeners are notified from storeValues.
	 */
	private void refreshEverythingForDecorations(){
		decorationChanged = true;
	}
	}
