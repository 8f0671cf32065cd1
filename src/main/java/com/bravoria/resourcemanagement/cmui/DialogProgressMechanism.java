package com.bravoria.resourcemanagement.cmui;

import com.bravoria.resourcemanagement.cmcommands.CMOperation;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;

/**
 * Shows progress of ClearCase operations by opening a dialog.
 */
public class DialogProgressMechanism extends ProgressMechanism {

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
     * @param text The string to put in the text label for the progress dialog.
     * @param totalWork The number of work units in the entire operation.
     */
    public DialogProgressMechanism(String text, int totalWork) {
        super(text, totalWork);
        dialog.open();
        monitor = dialog.getProgressMonitor();
        // Unlike the ClearCase dialog variant, the task is begun with the real work total.
        monitor.beginTask(text, totalWork);
    }

    /**
     * @see ProgressMechanism#doMessage
     */
    protected void doMessage(String message) {
        monitor.subTask(message);
        // Each message counts as one work unit, so totalWork should equal the number of messages
        // expected.
        monitor.worked(1);
    }

    /**
     * @see ProgressMechanism#doStart
     */
    protected void doStart() {
        // Cancel becomes available only once the operation has started.
        dialog.setCancelable(true);
    }

    /**
     * @see ProgressMechanism#doStop
     */
    protected void doStop() {
        monitor.done();
        dialog.close();
    }

    /**
     * @see ProgressMechanism#execute
     */
    public void execute(CMOperation operation) {
        String threadname = operation.getResourcePrefix() + " operation";
        Thread worker = new Thread(operation, threadname);
        // The worker is started and execute returns at once. It does not wait for the operation to
        // finish.
        worker.start();
    }
    
    /**
     * @see ProgressMechanism#isCanceled
     */
    public boolean isCanceled() {
        return(monitor.isCanceled());
    }

}
