/*
 * Base for progress reporting, where subclasses supply the start, stop and message behaviour and
 * run a CMOperation. The public start, stop and message calls each wrap the matching do-method in
 * a Runnable. That Runnable runs on the display thread of the shell captured at construction.
 */
package com.bravoria.resourcemanagement.cmui;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.resourcemanagement.cmcommands.CMOperation;

import org.eclipse.swt.widgets.Shell;

public abstract class ProgressMechanism {

	private class Message implements Runnable{

		private String message;
		
		public Message(String msg){
			message = msg;
		}
		
		public void run(){
			doMessage(message);
		}
	}

	private Shell shell;
	private String startMessage;
	private int size;

	public ProgressMechanism(String message, int size) {
		this.startMessage = message;
		this.size         = size;

		// The shell is taken only when a workbench window is active; without one, every later
		// start, stop and message call does nothing.
		if(ClearCasePlugin.getActiveWorkbenchWindow()!= null) {
			this.shell = ClearCasePlugin.getActiveShell();
		}
		else {
			this.shell = null;
		}
	}

	protected abstract void doMessage(String message);

	protected abstract void doStart();

	protected abstract void doStop();
	
	public abstract void execute(CMOperation operation);

	protected final Shell getShell() {
		return shell;
	}

	public abstract boolean isCanceled();
 
	public void message(String message) {
		update(new Message(message));
	}

	public void start() {
		update(new Runnable() {
			public void run() {
				doStart();
			}
		});
	}

	public void stop() {
		update(new Runnable() {
			public void run() {
				doStop();
			}
		});
	}
 
	private void update(Runnable runnable) {
		if(this.getShell() != null) {
			// syncExec blocks the calling thread until the UI thread has run the runnable.
			getShell().getDisplay().syncExec(runnable);
		}
	}
 
}
