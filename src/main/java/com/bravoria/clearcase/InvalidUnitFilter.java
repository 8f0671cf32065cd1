package com.bravoria.clearcase;

import com.bravoria.resourcemanagement.cmutil.CMUnitUtil;
import com.bravoria.resourcemanagement.cmutil.IFilter;

/**
 * Accepts units whose resource does not exist or whose status is invalid.
 */

final class InvalidUnitFilter implements IFilter {
    /*
     * ( non-Javadoc)
     * 
     * @see IFilter#filter(java.lang.Object)
     */
    public boolean filter(Object o) {
        // Short-circuits, so the status filter is skipped when the resource does not exist.
        return CMUnitUtil.Filters.ResourceDoesNotExist.filter(o) || CMUnitUtil.Filters.InValidStatus.filter(o);
    } 
}
