/*
 * Base class for source-control operations that run over every model in a UnitStatusCache.
 * execute() picks a progress mechanism from the ClearCase version and the static cancelable flag,
 * then hands this Runnable to it. run() registers with SccCallbackHandler and calls the subclass's
 * execute(model) for each model until the operation is canceled, re-querying each model's status
 * even after a failure. It then stops the progress mechanism and the handler. Subclasses supply
 * execute(model) and getResourcePrefix, which selects the localized start messages.
 */
package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.CMException;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmscc.SccCallbackHandler;
import com.bravoria.resourcemanagement.cmui.ClearCaseDialogProgressMechanism;
import com.bravoria.resourcemanagement.cmui.DefaultProgressMechanism;
import com.bravoria.resourcemanagement.cmui.DialogProgressMechanism;
import com.bravoria.resourcemanagement.cmui.ProgressMechanism;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.text.MessageFormat;
import java.util.Enumeration;

import org.eclipse.core.resources.IResource;

public abstract class CMOperation implements Runnable {
	
	private ProgressMechanism progressMechanism;
	private UnitStatusCache cache;
	private String comment;
	
	/**
	 * Static, so the flag is shared by every operation. It affects only later execute() calls, and
	 * only when the ClearCase version is not 4.2.
	 */
	private static boolean cancelable = false;

	public CMOperation(UnitStatusCache unitCache, String comment) {
		setModel(unitCache);
		setComment(comment);
	}
	
	public CMOperation(UnitStatusCache list) {
		setModel(list);
	}

	public final void execute() {
		// The unit count sets both the start message and the total given to the progress
		// mechanism.
		int units = cache.sizeUnits();
		String startMessage = getStartMessage(units);
		RSCMService service = (RSCMService)ClearCasePlugin.getCMService();
		String version = service.getClearCaseVersion();
		// Version exactly "4.2" always gets the ClearCase dialog, whatever the cancelable flag
		// says.
		if(version.compareTo("4.2")==0){
			progressMechanism = new ClearCaseDialogProgressMechanism(startMessage, units);
		}
		else if (cancelable) {
			progressMechanism = new DialogProgressMechanism(startMessage, units);
		}
		else {
			progressMechanism = new DefaultProgressMechanism(startMessage, units);
		}
		
		// progressMechanism is assigned before this call, and isCanceled, message, start and stop
		// all rely on it.
		progressMechanism.execute(this);
	}
	
	protected abstract boolean execute(UnitStatusCache.CMModel model) throws CMException;
	
	protected String getComment() {
		return comment;
	}
	
	public abstract String getResourcePrefix();

	/**
	 * For example, 5 units with prefix add formats the add.start.plural message with 5 as its
	 * argument; 0 or 1 unit uses the add.start text unformatted.
	 */
	private String getStartMessage(int units) {
		String startMessage = null;
		if (units > 1) {
			Object[] parms = new Object[] {new Integer(units)};
			String message = ResourceClass.GetResourceString(getResourcePrefix() + ".start.plural"); //$NON-NLS-1$
			MessageFormat mf = new MessageFormat(message);
			startMessage = mf.format(parms);
		}
		else {
			startMessage = ResourceClass.GetResourceString(getResourcePrefix() + ".start"); //$NON-NLS-1$
		}
		return startMessage;
	}
	
	/**
	 * A missing mechanism counts as canceled, so run() invoked without execute() first processes
	 * no models.
	 */
	public synchronized boolean isCanceled() {
		if (progressMechanism == null)
			return true;
		
		return progressMechanism.isCanceled();
	}
	
	/**
	 * Writes a trace line such as: Added 3 units from model "Proj". The count comes from
	 * model.size().
	 */
	protected final void logExecute(String action, UnitStatusCache.CMModel model) {
		IResource project = (IResource)model.getRootUnit();
		String projectName = project.getName();
		ClearCasePlugin.logTrace(action + model.size() + " units from model \"" + projectName + "\"", null);
	}
	
	/**
	 * percentDone is ignored, and the message is dropped when no mechanism exists yet.
	 */
	public void message(String msg, int percentDone) {
		if (progressMechanism != null)
			progressMechanism.message(msg);
	}
	
	/**
	 * Errors are logged, not rethrown, so a failed status query does not stop the loop in run.
	 */
	private void queryStatus(UnitStatusCache.CMModel model) {
		try {
			model.getSettings().getImplementor().queryStatus(model.getAllUnits(), model.getSettings());
		} catch (CMException cme) {
			ClearCasePlugin.logError(cme.getMessage(), cme);
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// The callback handler is started before any model runs and stopped only after progress
		// has stopped.
		SccCallbackHandler scc = SccCallbackHandler.getInstance();
		scc.start(this);
		
		// Cancellation is checked before each model, so a model already in progress finishes
		// before the loop ends.
		for(Enumeration e = cache.elements(); !isCanceled() && e.hasMoreElements();) {
			UnitStatusCache.CMModel model = (UnitStatusCache.CMModel)e.nextElement();
			boolean success = false;
			try {
				success = execute(model);
			}
			catch (CMException cme) {
				ClearCasePlugin.logError(cme.getMessage(), cme);
			}
			queryStatus(model);
		}
		
		stop();
		scc.stop(this);
	}
	
	public static void setCancelable(boolean cancelable) {
		CMOperation.cancelable = cancelable;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public void setModel(UnitStatusCache unitCache) {
		cache = unitCache;
	}
	
	public void start() {
		if (progressMechanism != null)
			progressMechanism.start();
	}
	
	public void stop() {
		if (progressMechanism != null)
			progressMechanism.stop();
	}
}
