/*
 * Team sharing wizard that adds a startup page (only when the service mode is not 1) followed by
 * the main location page for the project passed to init. performFinish lets the main page move the
 * project, maps the project to this provider type if it has none, updates the unit status of the
 * whole project and resets its ClearCase refresh monitor.
 */
package com.bravoria.clearcase.team.ui.clearcase;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.clearcase.team.core.ProviderBasePlugin;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.core.TeamException;
import org.eclipse.team.ui.IConfigurationWizard;
import org.eclipse.ui.IWorkbench;

public class ConfigurationWizard extends Wizard implements IConfigurationWizard
{

	IProject project; 
	ClearCaseWizardMainPage mainPage;
	ClearCaseWizardStartUpPage startUpPage; 
	String pathName;
	
	 protected String getMainPageTitle() {
		  return ResourceClass.GetResourceString("ccMainPage.name");
	  }
	  
	  protected String getMainPageDescription() {
		  return ResourceClass.GetResourceString("ccMainPage.description");
	  }
	  
	  protected String getStartUpPageTitle() {
		  return ResourceClass.GetResourceString("ccStartUpPage.name");
	  }
	  
	  protected String getStartUpPageDescription() {
		  return ResourceClass.GetResourceString("ccStartUpPage.description");
	  }
	  
	  
	  
	  public void addPages() {
		  setWindowTitle(ResourceClass.GetResourceString("ccwizard.title"));
		  
		  mainPage = new ClearCaseWizardMainPage(getMainPageTitle(),
				  											 getMainPageTitle(),
				  											 getMainPageDescription(),
				  											 null, project);
		  
		  // the startup page is only added when the service is not in mode 1
		    if (RSCMService.getInstance().getMode() != 1)
		    {
	    	
	    		// The startup page is given the main page and is added first, so it appears before
	    		// the location page.
	    		startUpPage = new ClearCaseWizardStartUpPage(getStartUpPageTitle(),
	    												 		getStartUpPageTitle(),
	    												 		getStartUpPageDescription(),
	    												 		null, mainPage);
	    		addPage(startUpPage);
		    
		    }
		  
		  addPage(mainPage);
	  }
	
	 public boolean performFinish() {
		 
		// A failed move keeps the wizard open and skips mapping and status updates.
		if (!mainPage.finish(null)){
			return false;
		}
		
		Properties config = new Properties();
			
		if (!mainPage.justAddNature)
		{	
			config.setProperty(ResourceClass.GetResourceString("ccStartUpPage.location"), mainPage.getLocation());		
		}
		
		
		try{
			if ( project != null ){

				// The project is mapped only if it has no provider of this type yet. A
				// TeamException is shown and the wizard stays open.
				RepositoryProvider provider = RepositoryProvider.getProvider(project,ProviderBasePlugin.getTypeId());
				if ( provider == null )
					RepositoryProvider.map(project, ProviderBasePlugin.getTypeId());
		  	}
		  
		}catch (TeamException e) {
			ErrorDialog.openError(getShell(), null, null, e.getStatus());
			return false;
		}
	  
		    
		// After mapping, the project alone is turned into a selection so the status of all its
		// units is updated with UPDATE_ALL.
		IStructuredSelection newSelection = new StructuredSelection(project);
		UnitStatusCache cache =  RSCMService.getInstance().convertSelectionToCMUnits(newSelection);
		RSCMService.getInstance().updateStatus( cache, RSCMService.UPDATE_ALL );
					
		ClearCasePlugin.getPlugin().getPreferenceStore();
		
	
		try{
			RSCMService rscmsv = RSCMService.getInstance();
			if(rscmsv != null) {
				rscmsv.resetCCRefreshMonitor(project);
		
			}
		}
		catch(Throwable e) {
			throw e;
		}
		return true;
		
		
	}
	
	 /**
	  * addPages hands this field to the main page, so init has to run before the pages are
	  * created.
	  */
	 public void init(IWorkbench workbench, IProject project) {
		 this.project =  project;
	 }
	 
}
