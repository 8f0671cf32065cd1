/*
 * Keeps an RSCMService in step with the shell of one workbench window. When the shell closes, the
 * window is removed from the service's windows collection. Activation and deactivation both make
 * the service register its workbench listeners again.
 */
package com.bravoria.clearcase;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Tracks the shell of a workbench window for the CM service.
 */

final class RSCMServiceShellListener extends ShellAdapter {
    private final RSCMService service;
    private final IWorkbenchWindow window;

    RSCMServiceShellListener(RSCMService service, IWorkbenchWindow window

    ) {
        this.service = service;
        this.window = window;
    } 

    /**
     * @see ShellListener#shellClosed(ShellEvent)
     */
    public void shellClosed(ShellEvent event) {
        // Drops this listener's window from the service's list so the service stops tracking it.
        service.windows.removeElement(window);
    }

    /*
     * (non-Javadoc)
     * 
     * @see ShellListener#shellActivated(ShellEvent)
     */
    public void shellActivated(ShellEvent e) {
    	// Activation and deactivation make the same call, so every focus change leads to a fresh
    	// registration.
    	service.registerWorkbenchListeners();
    }

    /*
     * (non-Javadoc)
     * 
     * @see ShellListener#shellDeactivated(ShellEvent)
     */
    public void shellDeactivated(ShellEvent e) {
    	service.registerWorkbenchListeners();
    }


}
