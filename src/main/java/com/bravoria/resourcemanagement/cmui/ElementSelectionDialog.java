package com.bravoria.resourcemanagement.cmui;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmframework.ProviderCapabilities;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmscc.SccContext;
import com.bravoria.resourcemanagement.cmutil.ResourceSorter;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.text.Collator;
import java.util.Locale;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * The Element Selection Dialog lets the user select which workspace elements
 * to use in the collaborative file management operation. You need to pass
 * the dialog an instance of a UnitStatusCache.
 */
public class ElementSelectionDialog extends org.eclipse.jface.dialogs.Dialog
		implements SelectionListener, ModifyListener {

    /** variable used to hold the command being selected */
    private int cmd = -1;

    /** ClearCase CMService */
    private RSCMService cmService = null;

    /** store the comment entered by the user */
    private String comment = null;

    /** List of models to populate the elements dialog */
    private UnitStatusCache models = null;

    /** Variable to keep the element checked out */
    private boolean keepCheckedOut = false;

    /** Provides the icons shown for the elements in the table */
    private CMImageProvider images = null;

    /** Title is used during the dialog initialization */
    private String title = null;

    /** Variable used to enable help */
    private boolean enableHelp = false;

    //////////////////////////////////////////////////////////////////////////////
    // Controls used in the Element Selection Dialog
    //////////////////////////////////////////////////////////////////////////////

    /**
     * Set true in widgetSelected() when the user selects OK.
     */
    public boolean okaySelected = false;
    
    /** Table showing the elements */
    private Table items = null;

    /** Button to continue processing */
    private Button ok = null;

    /** Button to Cancel processing */
    private Button cancel = null;

    /** Button to check select all elements */
    private Button selectAll = null;

    /** Button to display Other options */
    private Button advanced = null;

    /** Button to keep the element checked out */
    private Button keepChkedOut = null;

    /** Text box to put the comment */
    private Text textBox = null;

    /** Comment label */
    private Label commentLabel = null;

    /** selected elements label */
    private Label itemsLabel = null;
    
    
    // index of the column the table is sorted by
    private int lastSortColumn = -1;
    
    //	direction of the sort: ASCENDING vs DESCENDING
    private boolean ascending = true;

    /**
     * Constructor.
     * 
     * @param shell Shell
     * @param modelList All the models. All models must be for the same provider.
     * @param command Command number.
     * @param dialogTitle Title of the dialog
     * @param enableHelp enable F1 help support
     */
    public ElementSelectionDialog(Shell shell,
        UnitStatusCache modelList, int command, String dialogTitle, boolean enableHelp) {
        super(shell); 
        // The style omits SWT.CLOSE and SWT.RESIZE. The dialog is meant to be left through OK,
        // Cancel or Escape, which rewrite or empty the models.
        setShellStyle(SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
        setModels(modelList);
        setCmd(command);
        setTitle(dialogTitle);

        // Help is only enabled when there is an active workbench window
        if (ClearCasePlugin.getActiveWorkbenchWindow() != null)
        {
            setEnableHelp(enableHelp);
        }

        // set up ClearCase CM Service
        setCmService((RSCMService)ClearCasePlugin.getCMService());

        // Create image provider

        setImages(new CMImageProvider());

    } // end ElementSelectionDialog(Shell)


    /**
     * Implements the SelectionLister interface.  
     * 
     * @param event org.eclipse.swt.events.SelectionEvent
     */
    public void widgetDefaultSelected(SelectionEvent event) {}

    /**
     * Implements the SelectionLister interface.  
     * 
     * @param event org.eclipse.swt.events.SelectionEvent
     */
    public void widgetSelected(SelectionEvent event) {
    	
        // get the widget that was selected
        Widget selectedWidget = event.widget;
        // On OK the shared cache is rewritten in place. It is cleared and refilled with the units
        // of the checked rows, so the caller sees only the chosen units. Each row keeps its CMUnit
        // as data through sorting, so rows and units stay paired.
        if(selectedWidget == getOk()) {
            //If the comment is enabled and empty, store a blank comment.
            if (getCommentLabel().getEnabled() &&  
                getTextBox().getText().compareTo("") == 0) 
                setComment("");

            // comment starts null and is otherwise set only by modifyText. Without the step above,
            // an enabled but untouched box would leave it null.
            Vector listOfSelectedUnits = new Vector();
            // The list of models that were passed into the element dialog,
            // so rather than cloning them, let's clear them and repopulate.
            getModels().clear();

            // Write back any new check models. 
            TableItem currentTableItem[] = getItems().getItems();
            for(int i = 0; i < currentTableItem.length; i++) {
                // Only write it out if it is selected
                if (currentTableItem[i].getChecked()) {
                    listOfSelectedUnits.addElement(
                    	(CMUnit) currentTableItem[i].getData());
                }
            }

            // If no row is checked the cache stays empty; updateOkButton disables OK in that case.
            getModels().addUnits(listOfSelectedUnits);
            // okaySelected is set only here. Cancel and Escape leave it false.
            okaySelected = true;
            closeDialog();
        } else if(selectedWidget == getCancel()) {
            // The list of models that were passed into the element dialog
            // is emptied so that no units are processed.
            getModels().clear();
            closeDialog();
        } else if(selectedWidget == getSelectAll()) {
            // Select all rows
            TableItem currentTableItem[] = getItems().getItems();
            for(int i = 0; i < currentTableItem.length; i++) {
                // Checking rows from code raises no selection event, so the OK state is refreshed
                // explicitly.
                currentTableItem[i].setChecked(true);
            }
            updateOkButton();
        } else if(selectedWidget == getKeepChkedOut()) {
            setKeepCheckedOut(getKeepChkedOut().getSelection());
        } else if(selectedWidget == getAdvanced()) {
            // The same call is made with false in initializeDialog, where its result decides
            // whether this button is enabled at all.
            getCmService().getCmOperations().getCommandOptions(getCmd(), true,
                getCmService().getModelSettings());
        } else if(selectedWidget == getItems()) {
            // Toggling a row's check box arrives as a table selection event, so the OK state is
            // recomputed on every table selection.
            updateOkButton();
        }
        // else do nothing

    } // end widgetSelected()


    /**
     * Implements the ModifyListener interface.  
     * 
     * @param event org.eclipse.swt.events.ModifyEvent
     */
    public void modifyText(ModifyEvent event) {
        Widget tempWidget = event.widget;
        if(tempWidget == getTextBox()) {
            // The comment follows every edit, so it holds the text box content at the moment OK is
            // pressed.
            setComment(getTextBox().getText());
        }
    } // end modifyText()


    /**
     * Sets the title of the shell.
     *
     * @param     Shell shell the shell of the dialog
     */
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(getTitle());
    }


    /**
     * Create and initialize the Element Selection dialog.
     *
     * @param     Composite fParent composite parent to draw the menu under
     */
    protected Control createDialogArea(Composite parent) {
        //Sets the Dialog Layout properties
        if (parent.getLayout() instanceof GridLayout) {
            GridLayout parentGridLayout = (GridLayout) parent.getLayout();
            // Margins are set only when the parent already uses a GridLayout; other layouts are
            // left alone.
            parentGridLayout.marginHeight = 8;                  
            parentGridLayout.marginWidth  = 8;                  
            parent.setLayout(parentGridLayout);
        }

        setItemsLabel(createLabel(parent, ResourceClass.GetResourceString(
                "elementSelectionDialog.Selected_Resources"), SWT.NONE));

        //Create a composite for the table and the 4 buttons
        Composite tableComp = createComposite(parent, 1, 1,5);

        // Create title row
        setItems(createTable(tableComp));

        //Create a composite for the buttons
        Composite innerComp = createComposite(tableComp,1,1,1);

        //Create  Ok button
        setOk(createPushButton(innerComp, ResourceClass.GetResourceString(
                "elementSelectionDialog.&OK"), ResourceClass.GetResourceString(
                "elementSelectionDialog.Execute_the_command")));

        // Make OK the default button of the dialog
        getShell().setDefaultButton(getOk());

        //Create  Cancel button
        setCancel(createPushButton(innerComp,ResourceClass.GetResourceString(
                "elementSelectionDialog.&Cancel"), ResourceClass.GetResourceString(
                "elementSelectionDialog.Cancel_the_command")));

        //Create  Select All button
        setSelectAll(createPushButton(innerComp, 
                ResourceClass.GetResourceString(
                    "elementSelectionDialog.&Select_All"),
                ResourceClass.GetResourceString(
                    "elementSelectionDialog.Select_all_resources")));

        //Create  Advanced button
        setAdvanced(createPushButton(innerComp,ResourceClass.GetResourceString(
            "elementSelectionDialog.&Advanced"), ResourceClass.GetResourceString(
            "elementSelectionDialog.ClearCase_advanced_options")));

        //Create a blank label to make spacing between the table and
        //the keep checked out check box
        createLabel(parent,"",SWT.SEPARATOR);
        setKeepChkedOut(createCheckBox(parent, ResourceClass.GetResourceString(
            "elementSelectionDialog.Keep_checked_out")));

        //Create a blank label to make sure that the keep checked out and 
        //comment are separated
        createLabel(parent,"",SWT.SEPARATOR);

        setCommentLabel(createLabel(parent, ResourceClass.GetResourceString(
                "elementSelectionDialog.Comment"), SWT.NONE));

        //Create a text box
        setTextBox(createTextBox(parent));

        //Sets the Listeners for this dialog
        setupListeners();

        //Initializes the dialog
        initializeDialog();
        
        //Enables/disables the comment box
        setUpComment();

        //Once we get here we can enable the cancel button
        getCancel().setEnabled(true);

        // All push buttons are created disabled. Cancel is enabled above, Select All only when
        // rows exist, and OK by updateOkButton from the checked rows. setupListeners,
        // initializeDialog and setUpComment read the widgets through getters that stay null until
        // the widgets are created, so they must run after all widgets exist.
        if(getItems().getItemCount() > 0) {
            getSelectAll().setEnabled(true);
        }

        updateOkButton();
        getItems().setHeaderVisible(true);

        if (getEnableHelp() == true)
        {
        	// Help is attached to the whole shell, and only when it was enabled at construction.
        	WorkbenchHelp.setHelp(parent.getShell(), new Object[] {
        		"com.bravoria.clearcase.help.element_selection_dialog_context"});
        }

        //Add key listener to catch the escape key.
        parent.addKeyListener(new KeyListener() {
            public void keyPressed(KeyEvent event) {
                // Escape empties the models like Cancel, so no unit is processed.
                if(event.character == SWT.ESC) {
                    getModels().clear();
                    closeDialog();
                }
            } // end keyPressed() 
            public void keyReleased(KeyEvent event) {}              
        });     
		
        // The widgets above were added straight to the parent, so the parent itself is returned.
        return parent;

    } // end createDialogArea()
    
    
    /**
	 * No separate button bar is created; the buttons are part of the
	 * dialog area.
	 *
	 * @return the parent composite
	 */
    protected Control createButtonBar(Composite parent) {
    	// Returning the parent without creating buttons means the Dialog's own OK and Cancel are
    	// never built. The push buttons in the dialog area take their place, and every exit goes
    	// through closeDialog.
    	return parent;
    } // end createButtonBar()


    /**
     * Enables or disables the comment box
     */
    private void setUpComment() {
        boolean _commentEnabled = false;
        
        //Enable or disable the comment text box based on the 
        //current command for the currently selected service provider.
        //Also enable or disable the keep checked out checkbox based
        //on the current command for the currently selected 
        //service provider.
        ProviderCapabilities myCap = 
        	SccContext.getCapabilities();
        
        // The command code picks which provider capability flag enables the comment box. Every
        // code except 4 disables the keep-checked-out box.
        switch(getCmd())
        {
	        case 1:
	        {
		        _commentEnabled = myCap.commentCheckout;
		        getKeepChkedOut().setEnabled(false);
		        break;
	        }
	        case 2:
	        {
		        _commentEnabled = myCap.commentCheckin;
		        getKeepChkedOut().setEnabled(false);
		        break;
		    }
	        case 4:
	        {
	            // The initial state comes from a stored preference and is copied to the field, so
	            // getKeepCheckedOut is right even if the user never clicks the box.
	            Boolean _keepCheckedOut = (Boolean)cmService.getPreference(
	                "com.bravoria.resourcemanagement.cmui.KeepCheckedOutOnAdd", 1);
	            _commentEnabled = myCap.commentAdd;
	            getKeepChkedOut().setSelection(_keepCheckedOut);
	            setKeepCheckedOut(getKeepChkedOut().getSelection());
	            break;
	        }
	        default:
	        {
	            getKeepChkedOut().setEnabled(false);
	            break;
	        }   
        }
        // Controls are created enabled, so only the disabled case needs action. Nothing here
        // re-enables them.
        if (!_commentEnabled)
        {
            //Make the comment label and text box disabled
            getCommentLabel().setEnabled(_commentEnabled);
            getTextBox().setEnabled(_commentEnabled);
        }
        	
    } // end setUpComment()

    /**
     * Create the Table used for list the elements to be used 
     *   in the collaborative file management operation.
     *
     * @param       Composite group the parent composite
     * @return      Table table the resulting table
     */
    private Table createTable(Composite group) {
        Table table = null;

        // SWT.CHECK gives every row a check box, and the checked rows are what OK keeps.
        int style = SWT.BORDER | SWT.CHECK | SWT.V_SCROLL | SWT.H_SCROLL
            | SWT.MULTI;
        

        table = new Table(group, style);
        GridData gridData = new GridData();
        // The parent composite has five columns. The table spans four and the one-column button
        // composite takes the fifth, so the buttons stack to the table's right.
        gridData.horizontalSpan = 4;  //4 for button
        gridData.heightHint=150;
        // 375 equals the sum of the three column widths below, 135 + 120 + 120.
        gridData.widthHint=375;  
        gridData.horizontalAlignment = GridData.FILL;
        table.setLayoutData(gridData); 

        // Set up columns
        int[] w = {135, 120, 120};
        TableColumn tc0 = new TableColumn(table, SWT.NONE);
        tc0.setWidth(w[0]);
        tc0.setText(ResourceClass.GetResourceString(
            "elementSelectionDialog.Logical_Root"));

        TableColumn tc1 = new TableColumn(table, SWT.NONE);
        tc1.setWidth(w[1]);
        tc1.setText(ResourceClass.GetResourceString(
            "elementSelectionDialog.Storage_Path"));

        TableColumn tc2 = new TableColumn(table, SWT.NONE);
        tc2.setWidth(w[2]);
        tc2.setText(ResourceClass.GetResourceString(
            "elementSelectionDialog.CM_Status"));

        // setup sorting
        lastSortColumn = -1;
        ascending = true;
        tc0.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                // The second argument is the column count. It must equal the three columns created
                // above, or column text past it is lost when rows are rebuilt.
                sortTable(0,3);
            }
        });
        tc1.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                sortTable(1,3);
            }
        });
        tc2.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                sortTable(2,3);
            }
        });

        return table;
    } // end createTable()

    // Sorts the table rows by the text of the given column, toggling the
    // direction when the same column is sorted again.
    private void sortTable(int sortColumn, int maxColumns) {
        // Comparison follows the default locale's collation rules rather than raw character codes.
        Collator collator = Collator.getInstance(Locale.getDefault());
        // Clicking the same header again reverses the direction, and a different column always
        // starts ascending.
        if (sortColumn==lastSortColumn) { ascending = !ascending; }
        else { lastSortColumn=sortColumn; ascending = true; }
        
        int[] order = new int[items.getItemCount()];    //Pointers to the original order.
        String[] sortItems = new String[order.length];     //The original list of String values,
        
		// Get label text for the desired column for each row
        for (int i=0;i<order.length;i++) {
        	// Initialize the sort order
            order[i] = i; 
            // Get the columnsort field of the ith row         
            sortItems[i] = items.getItem(i).getText(sortColumn);  
        }

        // Insertion sort of the row indexes.
        for (int i=1;i<order.length;i++) {
            // Row i moves in front of the first earlier row it sorts before, and rows with equal
            // text keep their relative order. For example, sorting ascending on b, a, c moves a
            // before b to give a, b, c, and c passes both and stays. This takes up to n*(n-1)/2
            // comparisons.
            for (int j=0;j<i;j++) {
                // Move row i in front of row j if it belongs there.
                int val = collator.compare(sortItems[order[i]],sortItems[order[j]]);
                // When descending, the test flips, so a row moves forward when it compares
                // greater.
                if ( (val<0 && ascending) || (val>0 && !ascending) ) {
                    int valI = order[i];
                    for (int k=i;k>j;k--) {
                        order[k]=order[k-1];
                    }
                    order[j]=valI;
                    break;
                }
            }
        }
        
        //Now - order has the new order info. -- need to populate the table
        String[][] tableItems = 
        	new String[order.length][maxColumns];  //holds the table text
        boolean[] tableChecks = new boolean[order.length]; //the checked field for each row
        Object[] tableData = new Object[order.length]; // the restofthedata
        //The image info
        org.eclipse.swt.graphics.Image[] tableImages = 
        	new Image[order.length]; 
        
        // capture all columns before repopulating the table
        for (int i=0;i<order.length;i++) {
            // All row state is copied out first because removeAll disposes the items. The data
            // object carries the CMUnit that the OK handler reads back.
            TableItem ti = items.getItem(i);
            tableChecks[i]=ti.getChecked();
            tableData[i] = ti.getData();
            tableImages[i] = ti.getImage();
            for(int j=0; j < maxColumns;j++){
                tableItems[i][j] =ti.getText(j); //The text.
            }
        }
        
        // Now - wipe the table clean and redo it!
        items.removeAll();
        
        for (int i=0;i<order.length;i++) { 
            // Index i inserts at position i, so rows are appended in sorted order from the
            // captured state.
            TableItem ti = new TableItem(items, i);
            ti.setChecked(tableChecks[order[i]]);
            ti.setData(tableData[order[i]]);
            ti.setImage(tableImages[order[i]]);
            for(int j=0; j<maxColumns;j++){
                ti.setText(j,tableItems[order[i]][j]);
            }
        }
    } // end sortTable()
    
    /**
     * Create the Text box used for the comment.
     *
     * @param     Composite group the parent composite
     * @return    Text textBox the text box the user enters a value
     */
    private Text createTextBox(Composite group) {

        Text textBox = new Text(group, SWT.MULTI |  SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
        GridData gdNoCol = new GridData();
        gdNoCol.horizontalAlignment = GridData.FILL;
        // The box is three lines tall; for example, a 15-pixel line height gives a 45-pixel hint.
        gdNoCol.heightHint = textBox.getLineHeight() * 3;
        gdNoCol.grabExcessHorizontalSpace = true;
        gdNoCol.grabExcessVerticalSpace = true;

        textBox.setLayoutData(gdNoCol);
        return textBox;

    } // end createTextBox()

    /**
     * Setup all listeners for the dialog.
     */
    private void setupListeners() {

        // Create the ok button listener
        getOk().addSelectionListener(this);

        // Create the cancel listener
        getCancel().addSelectionListener(this);

        // Create the select all listener
        getSelectAll().addSelectionListener(this);

        // Create the keep checked out listener
        getKeepChkedOut().addSelectionListener(this);

        // Add a listener to the text box
        getTextBox().addModifyListener(this);

        // Create the advanced button listener
        getAdvanced().addSelectionListener(this);

        // Create the list item listener
        getItems().addSelectionListener(this);

    } // setupListeners()

    /**
     * Create the Check Box.
     *
     * @param       Composite group the parent composite
     * @param       String name the title to place on the check box
     * @return      Button chkBox the element checked out check box
     */
    private Button createCheckBox(Composite group, String name) {
        Button chkBox = new Button(group, SWT.CHECK | SWT.LEFT);
        chkBox.setText(name);
        GridData gdNoCol = new GridData();
        gdNoCol.horizontalAlignment = GridData.FILL;

        chkBox.setLayoutData(gdNoCol);
        return chkBox;

    } // end createCheckBox()

    /**
     * Create the base composite that will contain the buttons.
     *
     * @param       Composite parent the parent composite
     * @return      Button composite the composite containing the buttons
     */
    private Composite createComposite(Composite parent,
        int horizonalSpan, int verticalSpan, int numColumns) {

        Composite composite = null;

        // Create the base composite
        int style = SWT.NONE;

        composite = new Composite(parent, style);

        // add gridData data to set up results composite
        GridData gridData = new GridData();
        gridData.horizontalSpan = horizonalSpan;
        gridData.verticalSpan = verticalSpan;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = GridData.FILL;

        composite.setLayoutData(gridData);

        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = numColumns;            
        gridLayout.marginHeight = 0;                   
        gridLayout.marginWidth = 0;                    
        gridLayout.makeColumnsEqualWidth = false;

        composite.setLayout(gridLayout);  

        return composite;

    } // end createComposite()


    /**
     * Create the passed in control (currently always a label).
     * If the style includes SWT.SEPARATOR the label is an invisible spacer.
     *
     * @param       Composite parent the parent composite
     * @param       String    the message of the label if style is not SWT.SEPARATOR
     * @param       int       the style of the label
     * @return      Label     the created label
     */
    private Label createLabel(Composite parent, String name, int style) {

        Label label = new Label(parent,style);
        GridData gdNoCol = new GridData();
        gdNoCol.horizontalAlignment = GridData.BEGINNING;
        gdNoCol.verticalAlignment = GridData.CENTER;
        
        if((style & SWT.SEPARATOR) != 0) {
            // Separator labels become invisible 10-pixel spacers, and the name argument is ignored
            // for them.
            gdNoCol.heightHint = 10;
            label.setVisible(false);
        } else {
            label.setText(name);
        }
        label.setLayoutData(gdNoCol);
        return label;

    } // end createLabel()

    /**
     * Create the buttons used in the Element Selection dialog.
     *
     * @param        Composite group the parent composite
     * @param        String name the title to be placed on the button
     * @return       Button button the created button
     */
    private Button createPushButton(Composite group, String name, 
        String toolName) {

        Button button = null;

        // Create the button group
        int style = SWT.PUSH;
        button = new Button(group, style);
            
        button.setText(name);

        GridData gdNoCol = new GridData();
        gdNoCol.horizontalAlignment = GridData.FILL;
        gdNoCol.verticalAlignment = GridData.FILL;

        button.setLayoutData(gdNoCol);
        button.setToolTipText(toolName);
        // Every push button starts disabled, and createDialogArea enables each one once its
        // condition holds.
        button.setEnabled(false);

        return button;

    } // end createPushbutton()

    /**
     * Initialize the Element Selection dialog by populating the table
     * with the units of the models.
     */
    private void initializeDialog() {
    	
        //Initialize some variables
        TableItem item = null;
        CMUnit unit = null;
        String iconPath = null;
        String logicalName = null;
        String[] strList = new String[3];
        Image icoImage = null;

        // Remove all of the items from the table
        getItems().removeAll();

        // Order the model as desired
        ResourceSorter sorter = new ResourceSorter();
        // Rows follow the ResourceSorter order until a column header is clicked.
        Object [] list = sorter.sort(getModels().getAllUnits().toArray());

        // Enable the Advanced button if the command has options
        if(getCmService().getCmOperations().getCommandOptions(getCmd(), false, 
            getCmService().getModelSettings())) {
            getAdvanced().setEnabled(true);
        }

        // Populate the table with all of the items and their associated status
        for (int i=0; i < list.length; i++) {

            try {
                // A failure in one unit is logged and the loop continues with the next. A
                // TableItem created before the failure stays in the table with whatever content it
                // got.
                unit = (CMUnit) list[i];

                // Add the item to the row
                item = new TableItem(items, SWT.NONE);
                // Save the [CM]Unit. This does two things. First, it remembers
                // which one went with each item. Second, it let's us 
                // replace the entire list of Units with just the checked ones.
                item.setData(unit);

                
                logicalName = unit.getResource().getName();
                icoImage = images.getImage(unit.getResource());
                // Units without their own icon get the provider's unknown image.
                if (icoImage == null) icoImage = images.getUnknown();

                // The three entries fill the table columns in order: name or logical root, fully
                // qualified name, CM status. Every row then starts checked, so OK is enabled
                // whenever the table has rows.
                strList[0] = logicalName;
                strList[1] = unit.getFullyQualifiedName();
                strList[2] = unit.getCMStatusAsString();

                // Use the logical root when there is CM-specific data.
                if(unit.getResourceData() != null) {
                    // The logical root replaces the resource name only when it is non-null and
                    // non-empty.
                    logicalName = unit.getResourceData().getLogicalRoot();
                    if(logicalName != null && logicalName.compareTo("") != 0) {
                        strList[0] = logicalName;
                    }
                }
                // SetText is a convenience that can create all the columns
                // in one call

                item.setText(strList);	

                // Set checked state
                item.setChecked(true);

                // Set the image the specified element
                item.setImage(icoImage);

            } catch (Throwable excep) {
                ClearCasePlugin.logError(
                    ResourceClass.GetResourceString("elementSelectionDialog.ElementSelectionDialog_Initialization_failed"), excep);
            }

        } // end for 

    } // end initializeDialog()

    
    /**
     * Open the dialog here.  This is to facilitate logging user interaction.
     */
    public int open() {
        ClearCasePlugin.logTrace(
        	new StringBuffer("ElementSelectionDialog - START user interaction: ")
        		.append(title).toString(), null);
        // The trace lines bracket super.open(), which with JFace's default blocking returns only
        // after the dialog closes.
        int retValue = super.open();
        ClearCasePlugin.logTrace("ElementSelectionDialog - END user interaction", null);
        return retValue;
    }

    /**
     * Enable/disable the <i>Continue</i>/<i>OK</i> button based on
     * the state of the check boxes in the result column.
     */
    private void updateOkButton() {

        // if any items checked enable the OK button, otherwise disable it
        int count = 0;

        TableItem currentTableItem[] = getItems().getItems();
        for(int i = 0; i < currentTableItem.length; i++) {
            if(currentTableItem[i].getChecked()) {
                count++;
            }
        }
        // With nothing checked, OK is disabled and Cancel becomes the default button, so Enter
        // cancels instead of reaching a disabled button.
        if(count > 0)   {
            getOk().setEnabled(true);
            getShell().setDefaultButton(ok);
        }
        else            {
            getOk().setEnabled(false);
            getShell().setDefaultButton(cancel);
        }

    } // updateOkButton()


    /**
     * Dispose of the images and close the dialog.
     *
     * @return    <code>true</code> if the dialog was actually closed
     */
    public boolean closeDialog()
    {
    	
        // Clean up 
    	getImages().dispose();
    	// The image provider is disposed and dropped before the shell closes, so getImages()
    	// returns null afterwards.
    	setImages(null);

	return super.close();

    } // end closeDialog()

    /**
     * Escape or the window's close box cancels as the Cancel button does.
     */
    protected void handleShellCloseEvent()
    {
        getModels().clear();
        setReturnCode(CANCEL);
        closeDialog();
    }
    
    /**
     * @return int
     */
    public int getCmd() {
        return cmd;
    }
    /**
     * @return RSCMService
     */
    public RSCMService getCmService() {
        return cmService;
    }
    /**
     * @return String
     */
    public String getComment() {
        return comment;
    }

    /**
     * @return UnitStatusCache
     */
    public UnitStatusCache getModels() {
        return models;
    }

    /**
     * @return boolean
     */
    public boolean getKeepCheckedOut() {
        return keepCheckedOut;
    }

    /**
     * @return CMImageProvider
     */
    public CMImageProvider getImages() {
        return images;
    }
        
    /**
     * @return Button
     */
    public Button getAdvanced() {
        return advanced;
    }

    /**
     * @return Button
     */
    public Button getCancel() {
        return cancel;
    }

    /**
     * @return Button
     */
    public Button getKeepChkedOut() {
        return keepChkedOut;
    }

    /**
     * @return Table
     */
    public Table getItems() {
        return items;
    }

    /**
     * @return Button
     */
    public Button getOk() {
        return ok;
    }

    /**
     * @return Button
     */
    public Button getSelectAll() {
        return selectAll;
    }

    /**
     * @return Text
     */
    public Text getTextBox() {
        return textBox;
    }

    /**
     * @return Label
     */
    public Label getCommentLabel() {
        return commentLabel;
    }

    /**
     * @return Label
     */
    public Label getItemsLabel() {
        return itemsLabel;
    }

    /**
     * @param cmd
     */
    public void setCmd(int cmd) {
        this.cmd = cmd;
    }
    /**
     * @param cmService
     */
    public void setCmService(RSCMService cmService) {
        this.cmService = cmService;
    }
    /**
     * @param comment
     */
    public void setComment(String comment) {
        this.comment = comment;
    }
    
    /**
     * @param unitStatuses
     */
    public void setModels(UnitStatusCache unitStatuses) {
        this.models = unitStatuses;
    }

    /**
     * @param imageProvider 
     */
    public void setImages(CMImageProvider imageProvider) {
      this.images = imageProvider;
    }
    
    /**
     * @param keepCheckedOut
     */
    public void setKeepCheckedOut(boolean keepCheckedOut) {
        this.keepCheckedOut = keepCheckedOut;
    }

    /**
     * @param widget
     */
    public void setAdvanced(Button widget) {
        advanced = widget;
    }

    /**
     * @param widget
     */
    public void setCancel(Button widget) {
        cancel = widget;
    }

    /**
     * @param widget
     */
    public void setKeepChkedOut(Button widget) {
        keepChkedOut = widget;
    }

    /**
     * @param table
     */
    public void setItems(Table table) {
        items = table;
    }

    /**
     * @param widget
     */
    public void setOk(Button widget) {
        ok = widget;
        // Setting the OK button also gives it keyboard focus.
        ok.setFocus();
    }

    /**
     * @param widget
     */
    public void setSelectAll(Button widget) {
        selectAll = widget;
    }

    /**
     * @param text
     */
    public void setTextBox(Text text) {
        textBox = text;
    }

    /**
     * @param label
     */
    public void setCommentLabel(Label label) {
        commentLabel = label;
    }

    /**
     * @param label
     */
    public void setItemsLabel(Label label) {
        itemsLabel = label;
    }
    
    /**
     * @return String
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title
     */
    public void setTitle(String title) {
        this.title = title;
    }
    
    /**
     * @return boolean
     */
    public boolean getEnableHelp()
    {
        return enableHelp;
    }

    /**
     * @param enable
     */
    public void setEnableHelp(boolean enable)
    {
        enableHelp = enable;
    }
}
