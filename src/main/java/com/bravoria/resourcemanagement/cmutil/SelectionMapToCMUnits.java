/*
 * Bundles a selection, its structured form and a UnitStatusCache so they can be passed around as
 * one object. The no-argument constructor fills all three with empty or new values, while the
 * other constructor and the setters store whatever they are given, null included.
 */
package com.bravoria.resourcemanagement.cmutil;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Bean class for containing selection mapped to the CMUnits
 * operated on by the action
 */
public class SelectionMapToCMUnits {

    private UnitStatusCache cache = null;
	private ISelection selection = null;
	private IStructuredSelection structuredSelection = null;
	
	/**
	 * Stores the arguments as given; nothing checks that the structured selection matches the
	 * plain one.
	 */
	public SelectionMapToCMUnits(ISelection p_selection, IStructuredSelection p_structuredSelection, UnitStatusCache p_cache) {
		setSelection(p_selection);
		setStructuredSelection(p_structuredSelection);
		setCache(p_cache);
	}
	
	/**
	 * Two separate empty selections and a fresh cache, so a default instance shares no state with
	 * any other.
	 */
	public SelectionMapToCMUnits() {
		setSelection(new StructuredSelection());
		setStructuredSelection(new StructuredSelection());
		setCache(new UnitStatusCache());
	}
    
    public UnitStatusCache getCache() {
        return cache;
    }
    
    public void setCache(UnitStatusCache p_cache) {
        cache = p_cache;
    }

	public ISelection getSelection() {
		return selection;
	}

	public void setSelection(ISelection selection) {
		this.selection = selection;
	}

	public IStructuredSelection getStructuredSelection() {
		return structuredSelection;
	}

	public void setStructuredSelection(
			IStructuredSelection structuredSelection) {
		this.structuredSelection = structuredSelection;
	}

}
