package com.bravoria.resourcemanagement.cmutil;

import com.bravoria.clearcase.ClearCasePlugin;

import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Manages the set of filters used to ignore resources.
 */
public class CMIgnoreFilterData {
	
	private static CMIgnoreFilterData instance = null;

	private TreeMap systemIgnoreFilters = null;		// Filter -> Label;  System-defined
	private TreeMap currentIgnoreFilters = null;	// User-defined filters

	/**
	 * Created on first call. Stored filters are read once here; later changes reach it only
	 * through setIgnoredResources.
	 */
	public static CMIgnoreFilterData getInstance() {
		if (instance == null) {
			instance = new CMIgnoreFilterData();
			instance.initialize();
		}
		return instance;
	}
	
	private void initialize() {
		IPreferenceStore preferenceStore = ((AbstractUIPlugin) ClearCasePlugin.getPlugin()).getPreferenceStore();
		
		// Default filters
		systemIgnoreFilters = getIgnoreFilters(preferenceStore.getDefaultString("com.bravoria.resourcemanagement.cmui.IgnoreResources"));
		
		currentIgnoreFilters = getIgnoreFilters(preferenceStore.getString("com.bravoria.resourcemanagement.cmui.IgnoreResources"));		
		
		checkForNewSystemIgnoreFilters();
	}
	
	/**
	 * Parses comma-separated "filter:label" pairs, e.g. "*.class:Classes,*.obj:Objects" gives
	 * {*.class=Classes, *.obj=Objects}. Parts after a second colon are ignored, a repeated filter
	 * keeps its last label, and a null list gives an empty map.
	 */
	private TreeMap getIgnoreFilters(String filterList) {
		TreeMap result = new TreeMap();
		String filter = null;
		String label = null;
		StringTokenizer tokens; 
		StringTokenizer filterPart; 
		String token = null;
		int ii = 0;
		
		if (filterList != null) {
			tokens = new StringTokenizer(filterList, ",");
			while (tokens.hasMoreTokens()) {
				token = tokens.nextToken();
				
				// Split the name/value combo
				filterPart = new StringTokenizer(token, ":");
					
				// The filter is the first part; the label
				//	is the second part
				ii = 1;
				label = null;
				while (filterPart.hasMoreTokens()) {
					token = filterPart.nextToken();
					switch (ii) {
						case 1:
							filter = token;
							break;
						case 2:
							label = token;
							break;
					}
					++ii;
				}
				
				result.put(filter, label);
			}
		}
		return result;
	}
	
	/**
	 * Returns the system-defined ignore filters if isSystem is true,
	 * otherwise the current user-defined ones.
	 */
	public TreeMap getIgnoredResources(boolean isSystem) {
		// Returns the live map, so changes made by the caller alter this object's state.
		if (isSystem)
			return systemIgnoreFilters;
		else
			return currentIgnoreFilters;
	}
	
	/**
	 * Resets the set of user-defined ignore resources.  The preference
	 * store is not updated.
	 */
	public void setIgnoredResources(String userIgnoreResources) {
		currentIgnoreFilters = getIgnoreFilters(userIgnoreResources);	
	}
	
	/**
	 * Checks the set of system-defined ignore resources to see if any
	 * new ones have been added.
	 * Hands off these new resources to the list of user-defined.
	 */
	private void checkForNewSystemIgnoreFilters() {
		// A system filter missing from the user set is added back on every initialize; a user
		// entry already present keeps its label.
		Set set = systemIgnoreFilters.keySet();
		Iterator iter = set.iterator();
		String filter;
		String label;
		
		while (iter.hasNext()) {
			filter = (String)iter.next(); 
			label = (String)systemIgnoreFilters.get(filter);
			
			if (currentIgnoreFilters.get(filter) == null) {
				currentIgnoreFilters.put(filter, label);
			}
		}
	}
	
	/**
	 * Checks if the given filter is a system provided filter.
	 */
	public boolean isSystemIgnoreFilter(String filter) {
		// A system filter stored with a null label counts as not a system filter here.
		if (systemIgnoreFilters.get(filter) != null)
			return true;
		else
			return false;
	}
}
