/*
 * Adds units to source control one model at a time. CMOperation.run calls execute for each model,
 * which passes all of that model's units, the shared comment and the keep-checked-out flag to the
 * model's ICMImplementor.
 */
package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.resourcemanagement.cmframework.CMException;
import com.bravoria.resourcemanagement.cmscc.ICMImplementor;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

public class AddOperation extends CMOperation implements Runnable {

	private boolean keepCheckedout;
	
	public AddOperation(UnitStatusCache unitCache, String comment, boolean keepCheckedout) {
		super(unitCache, comment);
		setKeepCheckedout(keepCheckedout);
	}
	/**
	 * Returns true once the implementor's add returns. A model with no implementor throws
	 * CMException, which CMOperation.run logs before going on to the next model.
	 */
	protected boolean execute(UnitStatusCache.CMModel model) throws CMException {
		ICMImplementor cm = model.getSettings().getImplementor();
		if (cm != null) {
			cm.add(model.getAllUnits(), getComment(), keepCheckedout, model.getSettings());
			logExecute("Added ", model);
			return true;
		}
		else 
			throw new CMException("Cannot add to source control if the model is not connected to a source control tool!");
	}
	
	public String getResourcePrefix() {
		// Gives the localized start-message keys add.start and add.start.plural.
		return "add";
	}

	public void setKeepCheckedout(boolean keepCheckedout) {
		this.keepCheckedout = keepCheckedout;
	}
}
