/*
 * Checks out all units of a cached model through the implementor held in the model's settings,
 * passing the operation's comment, then logs the checkout.
 */
package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.resourcemanagement.cmframework.CMException;
import com.bravoria.resourcemanagement.cmscc.ICMImplementor;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

public class CheckoutOperation extends CMOperation implements Runnable {

	public CheckoutOperation(UnitStatusCache cache, String comment) {
		super(cache, comment);
	}
	
	protected boolean execute(UnitStatusCache.CMModel model) throws CMException {
		boolean status = false;
			
		ICMImplementor cm = model.getSettings().getImplementor();
			
		// If checkout throws CMException, it propagates, so nothing is logged and true is never
		// returned.
		cm.checkout(model.getAllUnits(), getComment(), model.getSettings());
							
		// Reached only after checkout returns normally.
		status = true;
		logExecute("Checked out ", model);
	
		return status;
	}
	
	public String getResourcePrefix() {
		return "checkout";
	}
	
}
