package com.bravoria.resourcemanagement.cmscc;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.resourcemanagement.cmcommands.CMOperation;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmutil.CMDetialDialog;

import org.eclipse.jface.util.Assert;
import org.eclipse.swt.widgets.Display;

/**
 * A callback handler for forwarding callbacks to the current operation.
 */

public class SccCallbackHandler implements ICallBackHandler {
	/**
	 * The instance is created eagerly, so getInstance never returns null. Only one operation is
	 * tracked at a time.
	 */
	private static final SccCallbackHandler instance = new SccCallbackHandler();

	/**
	 * start sets this and stop clears it. It is null between operations.
	 */
	private CMOperation operation;

	/**
	 * A private constructor used to implement a singleton.
	 */
	private SccCallbackHandler() {
		super();
	}

	/**
	 * Handles callbacks from the SCC plugins,
	 * forward callbacks to the current operation.
	 */
	public int callBack( String message, int command ) {
		// Every callback is logged first, even with no operation. For code 3, log also opens an
		// error dialog.
		log( message, command );

		if ( operation == null ) {
			return isCanceled();
		}

		// Code 5 and unknown codes are only logged. The result goes back to the caller: -1 if the
		// operation is canceled, otherwise 0.
		switch ( command ) {
		case 1: // info
		case 2: // warning
		case 3: // error
		case 4: // status
			operation.message( message, command );
			break;

		case 6: // start cancel
			operation.start();
			break;

		case 7: // stop cancel
			operation.stop();
			break;
		}

		return isCanceled();
	}

	/**
	 * Returns the singleton callback handler.
	 */
	public static SccCallbackHandler getInstance() {
		return instance;
	}

	/**
	 * Returns -1 if the current operation is canceled, otherwise 0.
	 * 
	 * @return -1 if the current operation is canceled, otherwise 0.
	 */
	private int isCanceled() {
		if ( operation == null ) {
			return 0;
		} /* end if */
	
		if ( operation.isCanceled() ) {
			return -1;
		}/* end if */
		
		return 0;
	}

	/**
	 * Logs a log message from the SCC plugin.
	 */
	private void log( String message, int command ) {
		String commandName = null;

		switch ( command ) {
		case 1:
			commandName = "INFO";
			break;

		case 2:
			commandName = "WARNING";
			break;

		case 3:
			commandName = "ERROR";
			break;

		case 4:
			commandName = "STATUS";
			break;

		case 5: 
			// Code 5 traces a single dot and skips the formatted status line.
			ClearCasePlugin.logTrace(".", null);
			return;

		case 6:
			commandName = "STARTCANCEL";
			break;

		case 7:
			commandName = "STOPCANCEL";
			break;

		default:
			commandName = "UNKNOWN(" + command + ")";
			break;
		}

		String status = commandName + ":" + message + ">";
		switch ( command ) {
		case 1:
			ClearCasePlugin.logTrace( status, null );
		    break;
			
		case 2:
			ClearCasePlugin.logWarning(status, null);
			break;
				
		case 3:
			String scc_callback_msg = status;
			// A dialog opens for every error callback, before the trace is written.
			CMDetialDialog.detailErrorDialog(Display.getDefault().getActiveShell(), 
										   ResourceClass.GetResourceString("SccCallbackHandler.title"),
										   scc_callback_msg,
										   true);					
		    ClearCasePlugin.logTrace( status, null);
			break;	
			
		default:
			ClearCasePlugin.logTrace( status, null);
			break;
		}
}

	/**
	 * Sets the current operation.
	 */
	public void start( CMOperation operation ) {
		// start and stop must pair. A second start without stop fails this assertion.
		Assert.isTrue( this.operation == null, "An operation is already in progress." )  ;
		this.operation = operation;
	}

	/**
	 * Clears the current operation (must be the current operation).
	 */
	public void stop( CMOperation operation ) {
		Assert.isTrue( this.operation == operation, "" );
		this.operation = null;
	}
}
