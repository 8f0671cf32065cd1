package com.bravoria.resourcemanagement.cmcoordination;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;

import org.eclipse.swt.widgets.Display;

/**
 * Posts an empty task to the display about every 3000 ms until setStopThread(true) is called or
 * the display is disposed; both are only checked between cycles, so a stop can take up to one
 * sleep to take effect.
 */
public class ResourceMonitor implements Runnable {
	private Display display = null;
	private RSCMService cmService = null;
	private volatile boolean stopThread = false;
	
	public ResourceMonitor(Display currentDisplay, RSCMService cmService) {
		setDisplay(currentDisplay);		
		setCmService(cmService);
	}	
	
	public RSCMService getCMService() {
		return cmService;
	}
	
	public Display getDisplay() {
		return display;
	}
	public boolean isStopThread() {
		return stopThread;
	}
	public void run() {
          ClearCasePlugin.logTrace("ResourceMonitor thread started ...",null);
		while (!isStopThread() && !display.isDisposed()) {			
			try {
				//Here is the busy cycle (run() function)
				display.asyncExec(new Runnable() {
					public void run() {
					}
				});
				Thread.sleep(3000);
			}
			catch (Throwable e) {
                ClearCasePlugin.logError("ResourceMonitor::run: Exception occured",e);
			}
		}
        ClearCasePlugin.logTrace("ResourceMonitor thread stopped ...",null);
	}
	
	private void setCmService(RSCMService newCmService) {
		cmService = newCmService;
	}

	private void setDisplay(Display newDisplay) {
		display = newDisplay;
	}
	
	public void setStopThread(boolean newStopThread) {
		stopThread = newStopThread;
	}	
}
