/*
 * Watches one workbench window's shell on behalf of the service: a close drops that window from
 * the service's window list, and activation or deactivation re-registers the service's workbench
 * listeners.
 */
package com.bravoria.clearcase;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.ui.IWorkbenchWindow;

class WorkbenchWindowShellListener extends ShellAdapter
{
   private final IWorkbenchWindow window;
   private final RSCMService outer;
   
   WorkbenchWindowShellListener(RSCMService outer, IWorkbenchWindow window)
   {
      super();
      
      this.outer = outer;
      this.window = window;
   }
   
   public void shellClosed(ShellEvent shellEvent)
   {
      // workbench window really is closed; forget it
      outer.windows.removeElement(window);
  }
   public void shellActivated( ShellEvent e )
   {
      outer.registerWorkbenchListeners( );
   }
   /**
    * Losing focus triggers the same listener re-registration as gaining it.
    */
   public void shellDeactivated(ShellEvent shellEvent)
   {
      outer.registerWorkbenchListeners();
  }
}
