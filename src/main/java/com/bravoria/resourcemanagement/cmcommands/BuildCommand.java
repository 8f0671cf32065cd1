/*
 * Builds the project of the first selected model through an ICMClearCase receiver and then reports
 * completion in a dialog. queryStatus enables the command only when the service's product version
 * string is exactly "CC". The receiver is stored only by setCommandReceiver, which must run before
 * execute.
 */
package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmscc.ICMClearCase;
import com.bravoria.resourcemanagement.cmservices.ICMConstants;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.util.Enumeration;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class BuildCommand extends Command
{
	
    /**
     * aProvider goes to the superclass; m_receiver stays unset until setCommandReceiver is called.
     */
    public BuildCommand(ICMClearCase aProvider, int aGroup)
    {
        super(aGroup, aProvider);
	    setImageFile("cc_build");
        m_menuText = new String(ResourceClass.GetResourceString("IDS_BUILD_MNU"));
        m_buttonText = new String(ResourceClass.GetResourceString("IDS_BUILD_BTN"));
        m_promptText = new String(ResourceClass.GetResourceString("IDS_BUILD_PROMPT"));
        setIsSaveEnabled(true);
    }
    
    public void execute(com.bravoria.resourcemanagement.cmutil.UnitStatusCache aModelCache)
    {
        // A null cache and an empty cache show the same "no open project" message, but only the
        // null case is traced.
        if(aModelCache == null)
        {
            MessageDialog.openInformation(Display.getCurrent().getActiveShell(), 
	  							  ResourceClass.GetResourceString("Build.Information"), 
	  							  ResourceClass.GetResourceString("Build.Workspace_does_not_have_an_open_project"));
            ClearCasePlugin.logTraceOptional("Execute called with nothing selected.", 3, false, null);
        }
        else if(aModelCache.isEmpty())
        {
            MessageDialog.openInformation(Display.getCurrent().getActiveShell(), 
	  							  ResourceClass.GetResourceString("Build.Information"), 
	  							  ResourceClass.GetResourceString("Build.Workspace_does_not_have_an_open_project"));
        }
        else
        {
        	UnitStatusCache.CMModel model = null;
        	// Takes the first model only and leaves the loop at once.
        	for(Enumeration e = aModelCache.elements(); e.hasMoreElements();)
        	{
        		model = (UnitStatusCache.CMModel)e.nextElement();
        		// Only the project of the first model is built.
        		break;
        	}
        	
        	IProject target = model.getRootUnit();
        	// build receives the project's absolute file system path in OS-specific form together
        	// with the project name.
        	m_receiver.build(target.getLocation().toOSString(), target.getName());
        	// The completion dialog opens as soon as build returns; no result from build is
        	// checked here.
        	MessageDialog.openInformation(Display.getCurrent().getActiveShell(),
        			ResourceClass.GetResourceString("Build.Information"),
					ResourceClass.GetResourceString("Build.Build_completed"));
        }
    }
    
    public int queryStatus(UnitStatusCache aModelCache)
    {
        int status = 0;
        
        // With no selection the command stays disabled.
        if(aModelCache == null)
            return status;
            
        
        // Enabled only when the version string equals "CC". A null version or any other value
        // leaves the status at 0.
        String ccVnum = RSCMService.getInstance().getProductVersion();
        if (ccVnum != null && ccVnum.equals("CC"))
        	status = ICMConstants.RS_ENABLED;
        return status;
    }
    
    public void setCommandReceiver(ICMCommandReceiver aReceiver)
    {
        // Any receiver that is not an ICMClearCase throws ClassCastException.
        m_receiver = (ICMClearCase)aReceiver;
    }
	
    public ICMCommandReceiver getCommandReceiver()
    {
    	return m_receiver;
    }
    
    public String getOp() 
    {
        return ICMConstants.RS_OP_BUILD;
    }
    
    private ICMClearCase m_receiver;
}
