/*
 * A modal dialog that lists view strings as rows in a checkbox table and lets the user pick one.
 * The constructor stores the list, title, command, help flag, service and image provider.
 * createDialogArea builds the label, the table and the OK/Cancel buttons, registers this object as
 * the selection listener for all three, fills the rows and sets OK's enabled state. Clicking a
 * column header re-sorts the rows. After open returns, getView gives the data of the first checked
 * row, or keeps its previous value (null by default) when the dialog was cancelled.
 */
package com.bravoria.resourcemanagement.cmui;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmutil.ResourceSorter;

import java.text.Collator;
import java.util.Locale;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Decorations;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * Class for handling dialogs which displays containing objects for selection
 */
public class ViewSelectionDialog extends Dialog implements SelectionListener
{
	
	/**
	 * Command code passed in by the caller and returned by getCmd; -1 until the constructor sets
	 * it.
	 */
	private int cmd = -1;
	private RSCMService cmService = null;
	/**
	 * Raw row strings: character 0 is the status, character 1 is skipped, and the rest is a
	 * logical root and a storage path separated by a tab (see initializeDialog).
	 */
	private String[] views = null;
	/**
	 * Receives the data string of the first checked row when OK is pressed.
	 */
	private String view = null;
	/**
	 * Disposed and set to null by closeDialog.
	 */
	private CMImageProvider images = null;
	
	private String title = null;
	/**
	 * Only set from the constructor argument when an active workbench window exists; otherwise it
	 * stays false.
	 */
	private boolean enableHelp = false;
	
	// widgets
	private Table items = null;
	
	private Button ok = null;
	private Button cancel = null;
	private Label itemsLabel = null;
	
	/**
	 * Sort state shared by the header listeners: the column last sorted, or -1 before any sort,
	 * together with the current direction.
	 */
	private int lastSortColumn = -1;
	private boolean ascending = true;
	
	/**
	 * Create a dialog box
	 * @param shell - parent shell to open the dialog
	 * @param viewList - list of views to be shown in the dialog
	 * @param command - the command the dialog originated from
	 * @param dialogTitle - the title of the dialog
	 * @param enableHelp - whether context help is attached to the dialog
	 */
	public ViewSelectionDialog(Shell shell, String[] viewList, int command, String dialogTitle, boolean enableHelp)
	{
		super(shell);
		// Application-modal with only a title and border.
		setShellStyle(SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
		
		setViews(viewList);
		
		setCmd(command);
		setTitle(dialogTitle);
		// Context help needs a workbench window, so without one the flag stays false and no help
		// is registered.
		if (ClearCasePlugin.getActiveWorkbenchWindow() != null) setEnableHelp(enableHelp);
		
		// The service is fetched and cast once, at construction.
		setCmService((RSCMService) ClearCasePlugin.getCMService());
		setImages(new CMImageProvider());
	}
	
	/**
	 * Event Handling for selected items
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent event)
	{}
	
	/**
	 * Event Handling for widget selection
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent event)
	{
		Widget source = event.widget;
		TableItem[] array = null;
		
		// Only the first checked row in the current table order counts, even though several rows
		// can be checked; if none is checked, view is left unchanged.
		if (source == getOk())
		{
			array = getItems().getItems();
			for (int i = 0; i < array.length; i++)
			{
				if (array[i].getChecked())
				{
					view = (String) array[i].getData();
					break;
				}
			}
			closeDialog();
		}
		else if (source == getCancel())
		{
			closeDialog();
		}
		else if (source == getItems())
		{
			// Toggling a row's checkbox fires a table selection event, so the checked rows are
			// recounted to enable or disable OK.
			updateOkButton();
		}
	}
	
	/**
	 * 
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText(getTitle());
	}
	
	/**
	 * Create the screen area for the dialog
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent)
	{
		Composite tableComp = null;
		Composite innerComp = null;
		
		// Margins are widened only when the parent uses a GridLayout; setLayout reapplies the
		// modified layout.
		if (parent.getLayout() instanceof GridLayout)
		{
			GridLayout layout = (GridLayout) parent.getLayout();
			layout.marginHeight = 8;
			layout.marginWidth = 8;
			parent.setLayout(layout);
		}
		
		setItemsLabel(createLabel(parent, ResourceClass.GetResourceString("ViewSelectionDialog.Selected_Resources"), SWT.NONE));

		// The five-column composite holds the table, which spans four columns, and the button
		// column in the fifth.
		tableComp = createComposite(parent, 1, 1, 5);
		setItems(createTable(tableComp));

		// A single column stacks OK above Cancel.
		innerComp = createComposite(tableComp, 1, 1, 1);
		setOk(
			createPushButton(
				innerComp,
				ResourceClass.GetResourceString("ViewSelectionDialog.&OK"),
				ResourceClass.GetResourceString("ViewSelectionDialog.Execute_the_command")));
		((Decorations) getShell()).setDefaultButton(getOk());

		setCancel(
			createPushButton(
				innerComp,
				ResourceClass.GetResourceString("ViewSelectionDialog.&Cancel"),
				ResourceClass.GetResourceString("ViewSelectionDialog.Cancel_the_command")));

		// Style SEPARATOR makes createLabel produce an invisible 10-pixel spacer rather than a
		// visible line.
		createLabel(parent, "", SWT.SEPARATOR);

		// Listeners are attached before the rows are filled, and updateOkButton runs afterwards.
		// With every row unchecked, this leaves OK disabled and Cancel as the default button.
		// createPushButton disables both buttons, so Cancel is re-enabled explicitly.
		setupListeners();
		initializeDialog();

		((Control) getCancel()).setEnabled(true);
		updateOkButton();

		getItems().setHeaderVisible(true);
		
		if (getEnableHelp())
			WorkbenchHelp.setHelp(parent.getShell(), new Object[] { "com.bravoria.clearcase.help.element_selection_dialog_context" });
		
		// Returns the parent itself, so the dialog's controls sit directly in it.
		return parent;
	}
	
	/**
	 * Suppresses the default button bar
	 * @param parent
	 * @return Control
	 */
	protected Control createButtonBar(Composite parent)
	{
		// No standard button bar is created; OK and Cancel are built inside the dialog area
		// instead.
		return parent;
	}
	
	/**
	 * Create table
	 * @param group -
	 * @return Table
	 */
	private Table createTable(Composite group)
	{
		Table items = null;
		GridData gridData = new GridData();
		// The three widths add up to the 375-pixel width hint.
		int[] columnWidths = { 135, 120, 120 };

		int flags = SWT.CHECK | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER;

		items = new Table(group, flags);
		gridData.horizontalSpan = 4;
		gridData.heightHint = 150;
		gridData.widthHint = 375;
		gridData.horizontalAlignment = GridData.FILL;
		items.setLayoutData(gridData);
		TableColumn col;

		col = new TableColumn(items, SWT.NONE);
		col.setWidth(columnWidths[0]);
		col.setText(ResourceClass.GetResourceString("ViewSelectionDialog.Logical_Root"));
		col = new TableColumn(items, SWT.NONE);
		col.setWidth(columnWidths[1]);
		col.setText(ResourceClass.GetResourceString("ViewSelectionDialog.Storage_Path"));
		col = new TableColumn(items, SWT.NONE);
		col.setWidth(columnWidths[2]);
		col.setText(ResourceClass.GetResourceString("ViewSelectionDialog.CM_Status"));

		col = items.getColumn(0);
		// Resetting the state makes the first header click always sort ascending.
		lastSortColumn = -1;
		ascending = true;
		col.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event e)
			{
				// 3 is the number of columns copied when the rows are rebuilt.
				sortTable(0, 3);
			}
		});

		col = items.getColumn(1);
		col.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event e)
			{
				sortTable(1, 3);
			}
		});

		col = items.getColumn(2);
		col.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event e)
			{
				sortTable(2, 3);
			}
		});

		return items;
	}

	/**
	 * Sort Table
	 * @param sortColumn -
	 * @param maxColumns -
	 */
	private void sortTable(int sortColumn, int maxColumns)
	{
		Collator collator = Collator.getInstance(Locale.getDefault());

		// Clicking the same header again flips the direction; a different header starts ascending.
		// For example, clicking column 1 twice gives ascending then descending, and clicking
		// column 0 next gives ascending.
		if (sortColumn == lastSortColumn)
		{
			ascending = !ascending;
		}
		else
		{
			lastSortColumn = sortColumn;
			ascending = true;
		}

		int itemCount = items.getItemCount();
		int[] itemIndex = new int[itemCount];
		String[] keys = new String[itemCount];

		for (int i = 0; i < itemCount; i++)
		{
			itemIndex[i] = i;
			keys[i] = items.getItem(i).getText(sortColumn);
		}

		// Insertion sort over an index array: each row i moves before the first earlier row j it
		// should precede, and the rows from j onward shift right. Rows with equal keys keep their
		// order. For keys b, a, c ascending, row 1 (a) moves before b, giving the order 1, 0, 2,
		// and c stays last.
		for (int i = 1; i < itemCount; i++)
		{
			for (int j = 0; j < i; j++)
			{
				int compareResult = collator.compare(keys[itemIndex[i]], keys[itemIndex[j]]);

				if ((compareResult < 0 && ascending) || (compareResult > 0 && !ascending))
				{
					int elem = itemIndex[i];

					for (int k = i; k > j; k--)
					{
						itemIndex[k] = itemIndex[k - 1];
					}

					itemIndex[j] = elem;

					break;
				}
			}
		}

		// Every row's texts, check state, data and image are copied before removeAll disposes the
		// items.
		String[][] oldItems = new String[itemCount][maxColumns];
		boolean[] checked = new boolean[itemCount];
		Object[] itemData = new Object[itemCount];
		Image[] oldImage = new Image[itemCount];

		for (int i = 0; i < itemCount; i++)
		{
			TableItem oldItem = items.getItem(i);
			checked[i] = oldItem.getChecked();
			itemData[i] = oldItem.getData();
			oldImage[i] = oldItem.getImage();

			for (int j = 0; j < maxColumns; j++)
			{
				oldItems[i][j] = oldItem.getText(j);
			}
		}

		items.removeAll();

		for (int i = 0; i < itemCount; i++)
		{
			// Rows are recreated in sorted order, keeping their data and check marks, so OK still
			// reads the right view string afterwards.
			TableItem newItem = new TableItem(items, i);

			newItem.setChecked(checked[itemIndex[i]]);
			newItem.setData(itemData[itemIndex[i]]);
			newItem.setImage(oldImage[itemIndex[i]]);

			for (int j = 0; j < maxColumns; j++)
			{
				newItem.setText(j, oldItems[itemIndex[i]][j]);
			}
		}
	}

	/**
	 * Setup listeners
	 */
	private void setupListeners()
	{
		// All three widgets report to widgetSelected, which tells them apart by the event's source
		// widget.
		getOk().addSelectionListener(this);
		getCancel().addSelectionListener(this);
		getItems().addSelectionListener(this);
	}
	
	/**
	 * Create checkbox
	 * @param group
	 * @param label
	 */
	private Button createCheckBox(Composite group, String label)
	{
		Button button = null;
		GridData gridData = null;

		int flags = SWT.CHECK | SWT.LEFT;

		button = new Button(group, flags);
		button.setText(label);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		button.setLayoutData(gridData);

		return button;
	}
	
	/**
	 * Create composite
	 * @param parent
	 * @param hSpan
	 * @param vSpan
	 * @param noOfColumns
	 */
	private Composite createComposite(Composite parent, int hSpan, int vSpan, int noOfColumns)
	{
		GridData gridData = null;
		GridLayout layout = null;
		Composite innerComp = null;

		innerComp = new Composite(parent, SWT.NONE);
		gridData = new GridData();
		gridData.horizontalSpan = hSpan;
		gridData.verticalSpan = vSpan;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		innerComp.setLayoutData(gridData);

		layout = new GridLayout();
		layout.numColumns = noOfColumns;
		// Zero margins keep nested composites from adding padding.
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.makeColumnsEqualWidth = false;
		innerComp.setLayout(layout);
		
		return innerComp;
	}
	
	/**
	 * Create label; a separator style yields an invisible spacer
	 * @param group
	 * @param message
	 * @param style
	 */
	private Label createLabel(Composite group, String message, int style)
	{
		Label label = null;
		GridData gridData = null;

		label = new Label(group, style);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.BEGINNING;
		gridData.verticalAlignment = GridData.CENTER;

		// A separator-style label gets a height hint and is hidden, so it only adds vertical
		// space; any other style shows the message.
		if ((style & (SWT.SEPARATOR)) != 0)
		{
			gridData.heightHint = 10;
			label.setVisible(false);
		}
		else
		{
			label.setText(message);
		}
		label.setLayoutData(gridData);

		return label;
	}
	
	/**
	 * Create push button
	 * @param group
	 * @param name
	 * @param toolTip
	 */
	private Button createPushButton(Composite group, String name, String toolTip)
	{
		Button button = null;
		GridData gridData = null;

		int flags = SWT.PUSH;

		button = new Button(group, flags);
		button.setText(name);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		button.setLayoutData(gridData);
		button.setToolTipText(toolTip);
		// Buttons start disabled; createDialogArea and updateOkButton decide when they become
		// enabled.
		button.setEnabled(false);

		return button;
	}
	
	/**
	 * InitializeDialog
	 */
	private void initializeDialog()
	{
		TableItem item = null;

		Image icoImage = null;

		String[] strList = new String[3];
		String unit = null;
		String iconPath = null;
		String logicalName = null;

		getItems().removeAll();

		ResourceSorter sorter = new ResourceSorter();
		// Rows are added in the order the sorter returns.
		Object[] list = sorter.sort(getViews());

		for (int i = 0; i < list.length; i++)
		{
			try
			{

				unit = (String) list[i];
				item = new TableItem(items, SWT.NONE);
				item.setData(unit);

				icoImage = null;

				// The root runs from index 2 to the first tab, and the path is everything after
				// that tab. For "M vob1\t/store/vob1", the tab sits at offset 4 of substring(2),
				// so the root is "vob1", the path is "/store/vob1" and the status is "M".
				strList[0] = unit.substring(2, unit.substring(2).indexOf("\t") + 2).trim();
				strList[1] = unit.substring(unit.substring(2).indexOf("\t") + 3).trim();
				strList[2] = unit.substring(0, 1).trim();

				item.setText(strList);
				item.setChecked(false);
				item.setImage(icoImage);
			}
			catch (Throwable excep)
			{
				ClearCasePlugin.logError(
					ResourceClass.GetResourceString("ViewSelectionDialog.ViewSelectionDialog_Initialization_failed"),
					excep);
			}
		}
	}
	
	/**
	 * Opens the modal dialog and returns a value accordingly
	 * @see org.eclipse.jface.window.Window#open()
	 */
	public int open()
	{
		int retValue;

		// Dialog blocks on open, so the two trace lines mark the start and end of the user's
		// interaction.
		ClearCasePlugin.logTrace("ViewSelectionDialog - START user interaction: " + title, null);
		retValue = super.open();
		ClearCasePlugin.logTrace("ViewSelectionDialog - END user interaction", null);

		return retValue;
	}
	
	/**
	 * Update ok button
	 */
	private void updateOkButton()
	{
		// Counts the checked rows. With none checked, OK is disabled and Enter triggers Cancel;
		// otherwise OK becomes the default button.
		int count = 0;
		TableItem[] array = getItems().getItems();
		for (int i = 0; i < array.length; i++)
		{
			if (array[i].getChecked())
				count++;
		}

		if (count > 0)
		{
			((Control) getOk()).setEnabled(true);
			((Decorations) getShell()).setDefaultButton(ok);
		}
		else
		{
			((Control) getOk()).setEnabled(false);
			((Decorations) getShell()).setDefaultButton(cancel);
		}
	}
	
	/**
	 * Dispose the images and close this dialog
	 */
	public boolean closeDialog()
	{
		// dispose images
		getImages().dispose();
		// The image provider is released before the window closes.
		setImages(null);

		return super.close();
	}

	/**
	 * Escape or the window's close box cancels as the Cancel button does.
	 */
	protected void handleShellCloseEvent()
	{
		// Escape or closing the window sets CANCEL and leaves view as it was.
		setReturnCode(CANCEL);
		closeDialog();
	}
	
	/**
	 * @return int
	 */
	public int getCmd()
	{
		return cmd;
	}

	/**
	 * @return RSCMService
	 */
	public RSCMService getCmService()
	{
		return cmService;
	}

	/**
	 * @return CMImageProvider
	 */
	public CMImageProvider getImages()
	{
		return images;
	}

	/**
	 * @return Table
	 */
	public Table getItems()
	{
		return items;
	}

	/**
	 * @return Strings
	 */
	public String[] getViews()
	{
		return views;
	}
	
	/**
	 * @return String
	 */
	public String getView()
	{
		return view;
	}

	/**
	 * Sets the cmd.
	 * @param cmd The cmd to set
	 */
	public void setCmd(int cmd)
	{
		this.cmd = cmd;
	}
	
	/**
	 * Sets the cmService.
	 * @param cmService The cmService to set
	 */
	public void setCmService(RSCMService cmService)
	{
		this.cmService = cmService;
	}


	/**
	 * Sets the views list.
	 * @param views The views to set
	 */
	public void setViews(String[] views)
	{
		this.views = views;
	}
	
	/**
	 * Sets the selected view.
	 * @param view The view to set
	 */
	public void setViews(String view)
	{
		// This overload with a single string sets the selected view, not the list of views.
		this.view = view;
	}

	/**
	 * @param images
	 */
	public void setImages(CMImageProvider images)
	{
		this.images = images;
	}

	/**
	 * @param items
	 */
	public void setItems(Table items)
	{
		this.items = items;
	}

	/**
	 * @return Button
	 */
	public Button getOk()
	{
		return ok;
	}
	
	/**
	 * @param ok
	 */
	public void setOk(Button ok)
	{
		this.ok = ok;
	}

	/**
	 * @return Button
	 */
	public Button getCancel()
	{
		return cancel;
	}

	/**
	 * @param cancel
	 */
	public void setCancel(Button cancel)
	{
		this.cancel = cancel;
	}
	
	/**
	 * Gets the itemsLabel.
	 * @return Returns a Label
	 */
	public Label getItemsLabel()
	{
		return itemsLabel;
	}

	/**
	 * Sets the itemsLabel.
	 * @param itemsLabel The itemsLabel to set
	 */
	public void setItemsLabel(Label itemsLabel)
	{
		this.itemsLabel = itemsLabel;
	}

	/**
	 * @return String
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * @param title
	 */
	public void setTitle(String title)
	{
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
	 * @param enableHelp
	 */
	public void setEnableHelp(boolean enableHelp)
	{
		this.enableHelp = enableHelp;
	}

}
