package com.bravoria.resourcemanagement.cmui;

import com.bravoria.resourcemanagement.cmcommands.CMOperation;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Shows progress of ClearCase operations by opening a dialog.
 */
public class ClearCaseDialogProgressMechanism extends ProgressMechanism {

    /**
     * The dialog we're going to use.
     */
    private ProgressMonitorDialog dialog = 
        new ProgressMonitorDialog(getShell());

    /**
     * The monitor we're going to report progress to.
     */
    private IProgressMonitor monitor;

    /**
     * True when the operation is done, in which case our rendevous
     * stops waiting.
     */
    private boolean isDone;

    /**
     * @param text The string to put in the text label for the progress dialog.
     * @param totalWork The number of work units in the entire operation.
     */
    public ClearCaseDialogProgressMechanism(String text, int totalWork) {
        // The dialog field initializer, and so getShell(), runs after this super call returns and
        // before the dialog is opened below.
        super(text, totalWork);
        dialog.open();
        monitor = dialog.getProgressMonitor();
        // The total amount of work is reported as unknown.
        monitor.beginTask(text, IProgressMonitor.UNKNOWN);
    }

    /**
     * @see ProgressMechanism#doMessage
     */
    protected void doMessage(String message) {
    }

    /**
     * @see ProgressMechanism#doStart
     */
    protected void doStart() {
    }

    /**
     * @see ProgressMechanism#doStop
     */
    protected void doStop() {
        // Ends the task and closes the dialog that the constructor opened.
        monitor.done();
        dialog.close();
    }

    /**
     * @see ProgressMechanism#execute
     */
    public void execute(final CMOperation operation) {
        Runnable blockingCode = null;
        Thread runnerThread = null;
        final Object finished = new Object();

        // Reset before the operation thread is started
        isDone = false;

        blockingCode = new Runnable() {
            public void run() {
                try {
                    operation.run();
                } finally {
                    // notifyAll and the flag update share one lock, so a thread woken here cannot
                    // resume until isDone is already true. This runs even when the operation
                    // throws, so execute always returns.
                    synchronized(finished) {
                        finished.notifyAll();

                        isDone = true;
                    }
                }
            }
        }; 

        // The operation runs on its own thread so this thread can keep dispatching UI events.
        // execute returns only after operation.run() has returned.
        runnerThread = new Thread(blockingCode, 
          "ClearCaseDialogProgressMechanism");
        runnerThread.start();
        // getCurrent() is non-null only on a thread that owns a display, so execute must be called
        // from the UI thread.
        Display display = Display.getCurrent();

        // Keep the UI responsive while the operation runs. When there are
        // no pending UI events, wait briefly for the operation thread to
        // signal that it is done.
        while (!isDone) {
            if (!display.readAndDispatch()) {
                try {
                    synchronized(finished) {
                        // Time out periodically so a missed notification
                        // cannot block the UI thread.
                        finished.wait(100);
                    }
                }
                catch(InterruptedException ignorable) {      
                    // Okay, we'll try again!
                }
            }
        }
    }
    
    /**
     * @see ProgressMechanism#isCanceled
     */
    public boolean isCanceled() {
        return(monitor.isCanceled());
    }

}
