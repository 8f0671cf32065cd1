/*
 * Shows ClearCase log messages in a separate read-only text window, reached through one shared
 * instance so any object can write to it. Each call to log opens the window before appending the
 * message as a new line.
 */
package com.bravoria.resourcemanagement.cmui;

import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Provides a logging console for ClearCase.
 */
public class ClearCaseConsole extends Window
{
	private StyledText log = null;
	private Shell shell = null;
	
	// need to be able to log things from other objects.
	private static ClearCaseConsole instance = null;
	
    public ClearCaseConsole(Shell iWindow) 
    {
        super(iWindow);
    }
    
	protected Control createContents(Composite iParent) 
	{
        // Set the title of the console
		if (iParent instanceof Shell) 
		{
			// The size and title are set only when the contents sit directly in a Shell, as they
			// do for a top-level JFace Window.
			shell = (Shell) iParent;
		       
            shell.setSize(600, 200);
            shell.setText(ResourceClass.GetResourceString("ClearCaseConsole.title"));
		}
		
		// Create the top level composite for the page
		Composite aComposite = new Composite(iParent, SWT.NONE);
		
		GridLayout aLayout = new GridLayout();
		aComposite.setLayout(aLayout);
		
		GridData aContentData = new GridData(GridData.FILL_BOTH);
		aComposite.setLayoutData(aContentData);
		
		log = new StyledText(aComposite, SWT.MULTI 
			| SWT.BORDER 
			| SWT.V_SCROLL 
			| SWT.H_SCROLL);
    	
		GridData aData = new GridData(GridData.FILL_BOTH);
		log.setLayoutData(aData);
		
		log.setEditable(false);
    	
		return aComposite; 
	}
	
	/**
	 * The first call creates the shared console with no parent shell, and later calls reuse it.
	 */
	public static ClearCaseConsole getInstance()
	{
		if (instance == null)
			instance = new ClearCaseConsole(null);
			
		return instance;
	}
	
	public void log(String msg)
	{
		// On first use, open() creates the shell and runs createContents, so the log widget exists
		// before the append.
		open();
		
		log.append(msg+"\n");
	}
}
