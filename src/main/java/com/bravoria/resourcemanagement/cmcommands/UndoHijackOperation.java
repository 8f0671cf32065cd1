/*
 * Undoes hijacks on the units in a UnitStatusCache as a CMOperation: execute takes the implementor
 * from the model's settings, passes it all the model's units, logs the step and returns true.
 */
package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.resourcemanagement.cmframework.CMException;
import com.bravoria.resourcemanagement.cmscc.ICMImplementor;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

public class UndoHijackOperation extends CMOperation implements java.lang.Runnable {

	public UndoHijackOperation(UnitStatusCache um) {
		super(um);
	}
	/**
	 * @see com.bravoria.resourcemanagement.cmcommands.CMOperation#execute(CMModel)
	 */
	protected boolean execute(UnitStatusCache.CMModel model) throws CMException  {
		ICMImplementor cm = model.getSettings().getImplementor();
		// The whole unit list and the settings go over in one call, and a CMException from it
		// leaves execute before logExecute, so a failed undo writes no log entry.
		cm.undoHijack(model.getAllUnits(),model.getSettings());
		logExecute("Undo Hijack ", model);
        return true;
	}

	/**
	 * @see com.bravoria.resourcemanagement.cmcommands.CMOperation#getResourcePrefix()
	 */
	public String getResourcePrefix() {
		// Resource prefix for this operation, kept distinct from the "undo" prefix of the
		// undo-checkout operation.
		return "undohijack";
	}


}
