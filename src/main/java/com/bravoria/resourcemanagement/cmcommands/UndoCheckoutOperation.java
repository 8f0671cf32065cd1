package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.resourcemanagement.cmframework.CMException;
import com.bravoria.resourcemanagement.cmscc.ICMImplementor;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

/**
 * This class will create the Undo CheckOut Command Object for the CheckOut architecture
 *
 */
public class UndoCheckoutOperation extends CMOperation implements java.lang.Runnable {

	/**
	 * UndoCheckoutOperation constructor.
	 * @param um the units to undo the checkout of
	 */

	public UndoCheckoutOperation(UnitStatusCache um) {
		super(um);
	}
	/**
	 * @see com.bravoria.resourcemanagement.cmcommands.CMOperation#execute(CMModel)
	 */
	protected boolean execute(UnitStatusCache.CMModel model) throws CMException  {
		ICMImplementor cm = model.getSettings().getImplementor();
		cm.uncheckout(model.getAllUnits(), model.getSettings());
		logExecute("Undo checkout ",model);
		return true;
	}

	/**
	 * @see com.bravoria.resourcemanagement.cmcommands.CMOperation#getResourcePrefix()
	 */
	public String getResourcePrefix() {
		// This prefix differs from the "undohijack" prefix of the sibling operation.
		return "undo";
	}


}
