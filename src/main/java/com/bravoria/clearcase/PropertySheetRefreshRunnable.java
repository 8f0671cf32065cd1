/*
 * Refreshes one property sheet page between two trace messages.
 */
package com.bravoria.clearcase;

import org.eclipse.ui.views.properties.PropertySheetPage;

/**
 * Refreshes a property sheet page.
 */

final class PropertySheetRefreshRunnable implements Runnable {
	private final PropertySheetPage propSheetPage;

	PropertySheetRefreshRunnable(PropertySheetPage page) {
		propSheetPage = page;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		ClearCasePlugin.logTrace("RSCMService.update AsyncExec-START  propSheetPage.refresh", null);
		// Touches SWT widgets, so it must run on the UI thread; the trace text shows it is queued
		// through asyncExec.
		propSheetPage.refresh();
		ClearCasePlugin.logTrace("RSCMService.update AsyncExec-END  propSheetPage.refresh", null);
	}
}
