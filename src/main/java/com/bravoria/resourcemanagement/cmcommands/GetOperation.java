package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.resourcemanagement.cmframework.CMException;
import com.bravoria.resourcemanagement.cmscc.ICMImplementor;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

/**
 * Operation for Get action.
 */
public class GetOperation
	extends CMOperation
	implements Runnable {

	/**
	 * Constructor for GetOperation.
	 * @param cache the input units.
	 */
	public GetOperation(UnitStatusCache cache) {
		super(cache);
	}
	
	/**
	 * Gets the units of the model through its implementor.
	 */
	protected boolean execute(UnitStatusCache.CMModel model) throws CMException {
		
		// Hands all of the model's units and its settings to the model's own implementor. A
		// failure arrives as CMException, and success always returns true.
		ICMImplementor cm = 
			model.getSettings().getImplementor();
			
		cm.get(model.getAllUnits(), model.getSettings());
		logExecute("Get ",model);

		return true;
	}

	/**
	 * Prefix of the resource strings of this operation.
	 */
	public String getResourcePrefix() {
		// Resource strings of this operation are looked up under the "get" prefix.
		return "get";
	}

}
