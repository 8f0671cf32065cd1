package com.bravoria.resourcemanagement.cmutil;

import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmservices.CMOpFlags;

import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

/**
 * This class converts between typedef classes
 * 
 * 
 */
public class CMTypeConverter
{

    /**
     * Returns the existing workspace resource at a file system location, or null.
     */
    public static IResource getResourceFromPath(String location)
    {
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        IResource res = root.getContainerForLocation(new Path(location));
        if (res == null || !res.exists())
            res = root.getFileForLocation(new Path(location));
        return (res != null && res.exists()) ? res : null;
    }
    
    /**
     * Converts a UnitStatusCache into a Vector of IResource.
     * 
     * @param uSC the cache to convert
     * @return Vector
     */
    public static Vector getVectorFromUSCache(UnitStatusCache uSC)
    {
        // Holds one resource per unit, in model order. No duplicates are removed.
        Vector v = new Vector();
        
        // Extract as many resources are possible from the cache 
        Enumeration e = uSC.elements();
        
        // Loop to obtain the set of CMModels
        while (e.hasMoreElements())
        {
            // CMModel is in hierarchy and all units get inserted into the 
            // same vector --so it is "flattened" to a single vector of resources 
            UnitStatusCache.CMModel model = (UnitStatusCache.CMModel) e.nextElement();
            Vector vTemp = model.getAllUnits();
            Enumeration e2 = vTemp.elements();
            
            // Loop to obtain each CMUnit
            while (e2.hasMoreElements())
            {
                CMUnit uTemp = (CMUnit) e2.nextElement();
                // Add IResource to the destination Vector
                v.add(uTemp.getResource());
            }
        }
        
        return v;
    }
    
    /**
     * Converts a Vector of IResources into UnitStatusCache object.
     * 
     */
    public static UnitStatusCache getUSCacheFromVector(Vector vec)
    {
        // Accepts IResource elements and one level of nested Vectors. Anything else, including
        // deeper nesting, is skipped without error.
        UnitStatusCache uSC = new UnitStatusCache();
        
        Enumeration e = vec.elements();
        Vector v = new Vector();
        
        //loop to obtain the resource from the vector
        while (e.hasMoreElements())
        {
            Object o = e.nextElement();
            if (o instanceof IResource)
            {
                IResource resource = (IResource) o;
                // Create a new CMUnit object from the resource
                CMUnit u = new CMUnit(resource);
                // Add CMUnit object to the destination Vector
                v.add(u);
            }
            else if (o instanceof Vector) // One level of nested resources
            {
                // Only IResource elements of the inner vector become units, and all other elements
                // are dropped.
                Vector v2 = (Vector) o;
                Enumeration e2 = v2.elements();
                while (e2.hasMoreElements())
                {
                    // Create a new CMUnit object from the resource
                    Object o2 = e2.nextElement();
                    if (o2 instanceof IResource)
                    {
                        IResource resource = (IResource) o2;
                        CMUnit u = new CMUnit(resource);
                        // Add CMUnit object to the destination Vector
                        v.add(u);
                    }
                    else if (o instanceof CMOpFlags) { // Flags are ignored
                        
                    }
                }
            }
        }
        
        // Add all the units in the Vector to the UnitStatusCache 
        uSC.addUnits(v);
        // An empty vector, or one with no resources, yields an empty cache.
        return uSC;
    }
    
}
