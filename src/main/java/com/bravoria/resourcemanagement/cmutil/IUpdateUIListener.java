package com.bravoria.resourcemanagement.cmutil;

/**
 * Listener called to update the UI for a selection mapped to CM units.
 */
public interface IUpdateUIListener {
	/**
	 * Called when the UI may be updated.
	 */
	void update(SelectionMapToCMUnits map, boolean justProjects);
}
