package com.bravoria.resourcemanagement.cmutil;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.CMModelSettings;
import com.bravoria.resourcemanagement.cmframework.CMState;
import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmservices.ICMConstants;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * The Unit Status Cache is used to collect together
 * any and all resources that need to have their statuses updated.
 * 
 */
public class UnitStatusCache {
	
	/**
	 * Models are keyed by root project name, not by IProject, so two projects with the same name
	 * would share one model.
	 */
	private Hashtable models = null;
	
	/**
	 * Holds at most one unit per resource, keyed by that resource.
	 */
	public class CMModel	{
		// cmsettings is the cm settings for this model's root unit
		private CMModelSettings settings = null;
		//  associate the resources of the units with the unit
		private Hashtable units = null;
		//  root unit of this model
		private IProject root = null;
		
		CMModel(IProject root) {
			units = new Hashtable();
			this.root = root;
			// get the settings
			RSCMService service = (RSCMService)ClearCasePlugin.getCMService();
			// settings is null when the service has no entry for this project, and isConnected()
			// then returns false.
			settings = (CMModelSettings)service.getListOfProjectSettings().get(root);
		}
		
		public void clear() {
			units.clear();
		}
		
		public boolean isConnected() {
			if(settings == null) {
				return false;
			}
			if(settings.getState() == CMState.CONNECTED) {
				return true;
			}
			return false;
		}
		
		/**
		 * Get root unit
		 * @return IProject
		 */
		public IProject getRootUnit() {
			return root;
		}
		
		
		/**
		 * Get settings
		 * @return CMModelSettings
		 */
		public CMModelSettings getSettings() {
			return settings;
		}
		
		/**
		 * Set settings
		 * @param CMModelSettings
		 */
		public void setSettings(CMModelSettings settings) {
			this.settings = settings;
		}
		
		// Add the "cmunit" to the list of model units if is not a duplicate
		public void add(CMUnit cmunit) {
			// The first unit added for a resource wins. Later units with the same resource are
			// ignored, even if they are different objects.
			if (!units.containsKey(cmunit.getResource()))
				units.put(cmunit.getResource(), cmunit);
		}
		
		// Remove the "cmunit" from the list of model units
		// If the resource associated with the cmunit is not found
		//	then null will be returned. Otherwise, the
		//	cmunit associated with the resource is returned.
		public CMUnit remove(CMUnit unit) {
			// Removal is by resource, so any unit with the same resource removes the stored one.
			return (CMUnit)units.remove(unit.getResource());
		}
		
		// Get the "cmunit" from the list of model units with the
		//	fully qualified name.  If the fully qualified name is not 	
		//	associated with a unit then null is returned. 
		//	Otherwise, unit is returned.
		public CMUnit get(String fullyQualifiedName) {
			// This is a linear scan. If several units share the name, which one is returned
			// depends on Hashtable enumeration order.
			for (Enumeration e = units.elements(); e.hasMoreElements(); ) {
				CMUnit unit = (CMUnit)e.nextElement();
				if(unit.getFullyQualifiedName().equals(fullyQualifiedName)) {
					return unit;
				}
			}
			// couldn't find element
			return null;
		}
		
		public Enumeration elements() {
			return units.elements();
		}
		
		/**
		 * Return all units of this model.
		 */
		public Vector getAllUnits() {
			// Returns a new Vector, so changing it does not change the model.
			Vector list = new Vector();
			Enumeration e = units.elements();
			while(e.hasMoreElements()) {
			    list.addElement(e.nextElement());
			}
			return list;
		}
		
		public int size() {
			return units.size();
		}
		
		
		/* 
		 * Does nothing.
		 */
		public void disconnect() {
			return;
		}

		/* 
		 * Resets the status of every unit in this model.
		 */
		public void connect() {
			// Every unit gets status 4, whatever its current status.
			for (Enumeration list = elements(); list.hasMoreElements();) {
				((CMUnit)list.nextElement()).setStatus(ICMConstants.RS_Unknown);
			}
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		public String toString() {
			return new String(root.getName()+" ("+(settings == null ? null : settings.getProviderInfo().getName())+")");
		}
	}
	
	public UnitStatusCache() {
		super();
		models = new Hashtable();
	}
	
	/**
	 * Add a model.
	 * @param root root project of the model
	 * @throws IllegalArgumentException a model for this project already exists. 
	 */
	private CMModel addModel(IProject root) throws IllegalArgumentException {
		
		// Duplicates are detected by project name only.
		if (models.containsKey(root.getName())) {
			throw new IllegalArgumentException("Cannot add duplicate models!");
		}
		CMModel model = new CMModel(root);
		models.put(root.getName(), model);
		return model;
	}
	
	/**
	 * Add the set of units to the models using the project name as the key.
	 * If a model already exists for the project, then we just leave it
	 * else we create the new cm model and add it to the list of models.
	 */
	public void addUnits(Vector units) {
		CMUnit unit = null;
		CMModel model = null;
		IProject project = null;
		
		// Each unit has its own try, so one failing unit is logged and skipped while the rest are
		// still added. setModel runs even when model.add ignores a duplicate resource.
		for (int i = 0; i < units.size(); i++) {
			try {
				unit = (CMUnit)units.elementAt(i);
				project = unit.getProject();
				model = (CMModel)models.get(project.getName());
				if (model == null)
					model = addModel(project);
				unit.setModel(model);
				model.add(unit);
			}
			catch (Exception e) {
				ClearCasePlugin.logTrace("Produce thread refresh of non-workbench resource error: "+e.getMessage(),null);
			}
		}
	}
	
	/**
	 * Clear all models and held units in the status cache.
	 */
	public void clear() {
		// Each model is emptied before the map is cleared, so CMModel references still held by
		// units also see no units.
		for (Enumeration models = this.models.elements(); models.hasMoreElements();) {
			((CMModel)models.nextElement()).clear();
		}
		models.clear();
	}
	
	/**
	 * Connect all units associated with the model to
	 *  the status cache.
	 */
	public void connect(CMModel model) { 
		// The model is looked up by root name, so the cached instance is the one acted on, not
		// necessarily the argument.
		if(models.containsKey(model.getRootUnit().getName()) == false) return;
			CMModel ourModel = (CMModel)models.get(model.getRootUnit().getName());
			ourModel.connect();  
	}
	
	/**
	 * Disconnect all units associated with the model from
	 *  the status cache.
	 * @param model model to disconnect
	 */
	public void disconnect(CMModel model) {
		if(models.containsKey(model.getRootUnit().getName()) == false) return;
			CMModel ourModel = (CMModel)models.get(model.getRootUnit().getName());
			ourModel.disconnect();
	}
	
	/**
	 * Get an enumeration for all models in the status cache.
	 * @return Enumeration
	 */
	public Enumeration elements() {
		return models.elements();
	}
	
	/**
	 * Return the units of all models in the status cache.
	 */
	public Vector getAllUnits() {
		Vector units = new Vector();
		Enumeration m = models.elements();
		
		while(m.hasMoreElements()) {
			Enumeration u = ((CMModel)m.nextElement()).elements();
			
			while(u.hasMoreElements()) {
				units.addElement((CMUnit)u.nextElement());
			}
		}
		return units;
	}
		
// returns the vector of models whose root project has the given view property value (i.e. view type)
	public Vector getModelsBasedOnViewProperty(QualifiedName pName,String pValue) {
		Vector listOfModels = new Vector();	
		CMModel model = null;
		CMUnit unit = null;
		Enumeration modelEnumeration = null;
		String viewPropertyValue = null;
		if(!models.isEmpty()) {
			modelEnumeration = models.elements();
			while(modelEnumeration.hasMoreElements()) {
				model = (CMModel) modelEnumeration.nextElement();
				// A temporary CMUnit wraps the root project only to read its property.
				unit = new CMUnit(model.getRootUnit());

				viewPropertyValue = (String)unit.getProperty(pName);
				// A null pValue matches no model.
				if(pValue != null && viewPropertyValue != null) {
					if(viewPropertyValue.equals(pValue)) listOfModels.addElement(model);
				}
			}
		return listOfModels;
		}
		else {
		return listOfModels;
		}
	}
	
// returns the vector of models whose root project is in a snapshot or dynamic view
	public Vector getModelsBasedOnViewProperty(QualifiedName pName) {
		Vector listOfModels = new Vector();	
		CMModel model = null;
		CMUnit unit = null;
		Enumeration modelEnumeration = null;
		String viewPropertyValue = null;
		if(!models.isEmpty()) {
			modelEnumeration = models.elements();
			while(modelEnumeration.hasMoreElements()) {
				model = (CMModel) modelEnumeration.nextElement();
				unit = new CMUnit(model.getRootUnit());

				viewPropertyValue = (String)unit.getProperty(pName);
				if(viewPropertyValue != null) {
					// The match is case-sensitive and accepts only these two exact values.
					if((viewPropertyValue.equals("SNAPSHOT")) || (viewPropertyValue.equals("DYNAMIC")))
						listOfModels.addElement(model);
				}
			}
		return listOfModels;
		}
		else {
			return listOfModels;
		}
	}
		
	/**
	 * Test to see if status cache is empty.
	 * @return boolean
	 */
	public boolean isEmpty() {
		return(models.isEmpty());
	}
	
	public boolean isOneModelConnected() {
		for(Enumeration e = models.elements(); e.hasMoreElements();) {
			CMModel model = (CMModel)e.nextElement();
			if(model.isConnected()) {
				return true;
			}
		}
		return false;
	}
	
	// Remove the "cmunit" from the list of status cache model units
	// If the resource associated with the cmunit is not found
	//	then null will be returned. Otherwise, the
	//	cmunit associated with the resource is returned.
	public CMUnit remove(CMUnit cmunit) {
		// get the model for this unit
		CMModel model = (CMModel)models.get(cmunit.getCMModel().getRootUnit().getName());
		
		// A model left with no units is dropped, so size() and isEmpty() count only models that
		// hold units. The lookup key comes from the unit's own model, unlike removeUnits, which
		// uses the unit's project.
		if (model != null) {
			// get rid of unit
			CMUnit r_unit = model.remove(cmunit);
			// if the model is empty then remove it
			if (model.size() == 0)
				removeModel(model);
			return r_unit;
		}
		return null;
	}
	
	// Remove the model from the status cache
	public CMModel removeModel(CMModel model) {
		return (CMModel)models.remove(model.getRootUnit().getName());
	}
	
	/**
	 * Remove the set of units from the status cache.
	 * @param units Vector
	 */
	public void removeUnits(Vector units) {
		CMUnit unit = null;
		CMModel model = null;
		
		for (int i = 0; i < units.size(); i++) {
			unit = (CMUnit)units.elementAt(i);
			// The key is the unit's project name. Units whose project has no model are skipped.
			model = (CMModel)models.get(unit.getProject().getName());
			if (model != null) {
				model.remove(unit);
				// if the model no longer contains any units
				//  remove the model from the cache
				if (model.size() == 0)
					removeModel(model);
			}
		}
	}
	
	// Get the number of models in the status cache.
	public int size() {
		return models.size();
	}
	
	/**
	 * Counts units across all models, whereas size() counts models.
	 */
	public int sizeUnits() {
		int size = 0;
		for (Enumeration models = this.models.elements(); models.hasMoreElements();) {
			size += ((CMModel)models.nextElement()).size();
		}
		return size;
	}
	
	/**
	 * Return all the units from the status cache that are files only and return as IFile[]
	 */
	public IFile[] getAllFiles() {
		Vector units = getAllUnits();
		if (units.size() > 0) {
			Vector files = new Vector();
			CMUnit unit = null;
			for (int i = 0; i < units.size(); i++) {
				unit = (CMUnit)units.elementAt(i);
				if (unit.isFile()) 
					files.addElement((IFile)unit.getResource());
			}
			if (files.size() > 0) {
				IFile[] array = new IFile[files.size()];
				files.copyInto(array);
				return array;
			}
		}
		// Returns null, not an empty array, when there are no units or none of them are files.
		return null;
	}
	
	
	/**
	 * Return all of the units that are currently connected
	 * to the status cache as StructuredSelection.
	 * @return StructuredSelection
	 */
	public StructuredSelection getAllUnitsAsStructuredSelection() {
		Vector units = getAllUnits();
		if (units.size() > 0) {
			IResource resource[] = new IResource[units.size()];
			for (int i = 0; i < units.size(); i++)
				resource[i] = ((CMUnit)units.elementAt(i)).getResource();
			return new StructuredSelection(resource);
		}
		// Never returns null; with no units the selection is simply empty.
		return new StructuredSelection();
	}
}
