package com.bravoria.clearcase;

import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmutil.IFilter;

/**
 * Accepts units that are not checked in.
 */

final class NotCheckedInFilter implements IFilter {
    /**
     * @see IFilter#filter(Object)
     */
    public boolean filter(Object o) {
        // Any object that is not a CMUnit throws ClassCastException.
        CMUnit unit = (CMUnit) o;
        return !unit.isCheckedIn();
    }
}
