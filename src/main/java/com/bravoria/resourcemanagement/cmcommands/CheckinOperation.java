/*
 * Checks in every unit of each model during CMOperation.run, passing the shared comment and the
 * keep-checked-out flag to the model's ICMImplementor.
 */
package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.resourcemanagement.cmframework.CMException;
import com.bravoria.resourcemanagement.cmscc.ICMImplementor;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

public class CheckinOperation extends CMOperation implements Runnable {

	private boolean keepCheckedout;
	
	public CheckinOperation(UnitStatusCache unitCache, String comment, boolean keepCheckedout) {
		super(unitCache, comment);
		setKeepCheckedout(keepCheckedout);
	}
	
	/**
	 * Calls the model's implementor directly. A CMException thrown by checkin propagates to
	 * CMOperation.run, which logs it and moves on to the next model.
	 */
	protected boolean execute(UnitStatusCache.CMModel model) throws CMException {
		ICMImplementor cm = model.getSettings().getImplementor();
		cm.checkin(model.getAllUnits(), getComment(), keepCheckedout, model.getSettings());
		logExecute("Checked in ", model);
		return true;
	}

	public String getResourcePrefix() {
		// Gives the localized start-message keys checkin.start and checkin.start.plural.
		return "checkin";
	}

	public void setKeepCheckedout(boolean keepCheckedout) {
		this.keepCheckedout = keepCheckedout;
	}
}
