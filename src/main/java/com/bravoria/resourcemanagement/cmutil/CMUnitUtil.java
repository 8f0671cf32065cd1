/*
 * Selects and tests CMUnit collections against IFilter predicates. getUnitsLike copies matching
 * units, and optionally non-matching ones, into caller vectors, stopping after numToReturn
 * matches. hasUnitsLike answers whether no unit, every unit, or at least one unit matches under a
 * FilterType, and can optionally remove the matched or unmatched units from the source. Both walk
 * either a UnitStatusCache model by model or a Vector from last to first. The static counters are
 * reset at the start of each public call and read by the helpers, so overlapping calls would share
 * them.
 */
package com.bravoria.resourcemanagement.cmutil;

import com.bravoria.resourcemanagement.cmframework.CMUnit;

import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.core.resources.IResource;

public class CMUnitUtil {

	/**
	 * Running tallies for the current call; hasDone reads them once the walk has finished.
	 */
	protected static int cntMatched = 0 ;
	protected static int cntNotMatched = 0 ; 
	
	/**
	 * Lets hasTest remove a unit from whichever collection is being walked, without knowing its
	 * type.
	 */
	public interface IRemover
	{
		void remove(Object o); 
	}
	
	/**
	 * Typesafe enumeration: the private constructor means these three instances are the only
	 * values, and they are compared by identity.
	 */
	public static final class FilterType
	{
		private FilterType() {} 
		
		public static final FilterType ALL 			= new FilterType() ;
		public static final FilterType NONE 		= new FilterType() ;
		public static final FilterType ATLEASTONE 	= new FilterType() ; 		
	}
	
	/**
	 * A filter on units; init hands it data before use.
	 */
	public static abstract class Filter implements IFilter
	{
		public abstract boolean accept(CMUnit unit);

		public abstract void init(Object initData);

		/**
		 * Casts to CMUnit before delegating to accept, so any other object type throws
		 * ClassCastException.
		 */
		public boolean filter(Object o)
		{
			return accept((CMUnit)o);
		}
	}

	/**
	 * Shared, stateless filter instances, each casting its argument to CMUnit. The variants ending
	 * in F pass true to the same CMUnit check that the others call with false.
	 */
	public static final class Filters
	{
		public static final IFilter Controlled = new IFilter() 
		{
			public boolean filter(Object o) 
			{
				CMUnit unit = (CMUnit)o ;
				return unit.isControlled(false) ;
			}
		} ; 
		
		public static final IFilter ControlledF = new IFilter() 
		{
			public boolean filter(Object o) 
			{
				CMUnit unit = (CMUnit)o ;
				return unit.isControlled(true) ;
			}
		} ; 
		
		public static final IFilter NotControlled = new IFilter() 
		{
			public boolean filter(Object o) 
			{
				CMUnit unit = (CMUnit)o ;
				return ! unit.isControlled(false) ;
			}
		} ; 
		
		public static final IFilter NotControlledF = new IFilter() 
		{
			public boolean filter(Object o) 
			{
				CMUnit unit = (CMUnit)o ;
				return ! unit.isControlled(true) ;
			}
		} ; 
		
		public static final IFilter ModelConnected = new IFilter() 
		{
			public boolean filter(Object o) 
			{
				CMUnit unit = (CMUnit)o ;
				return unit.isModelConnected() ;
			}
		} ; 
		
		public static final IFilter CheckedOut = new IFilter() 
		{
			public boolean filter(Object o) 
			{
				CMUnit unit = (CMUnit)o ;
				return unit.isCheckedOut(false) ;
			}
		} ; 
		
		public static final IFilter Hijacked = new IFilter() 
		{
			public boolean filter(Object o) 
			{
				CMUnit unit = (CMUnit)o ;
	
				return unit.isHijacked() ;
			}
		} ; 
		
		public static final IFilter CheckedIn = new IFilter() 
		{
			public boolean filter(Object o) 
			{
				CMUnit unit = (CMUnit)o ;
	
				return unit.isCheckedIn() ;
			}
		} ; 
		
		public static final IFilter IsDerived = new IFilter() 
		{
			public boolean filter(Object o) 
			{
				CMUnit unit = (CMUnit)o ;
				
				// if this resource or any of its parents are derived then the resource is also derived 
				boolean isDerivedResource = false;	
				IResource resourceToTest = unit.getResource();
				// The walk stops when getParent returns null, which happens above the workspace
				// root, so every ancestor is checked.
				while (resourceToTest!=null)
				{
					if (resourceToTest.isDerived()==true)
					{
						isDerivedResource = true;
						break;
					}
					resourceToTest = resourceToTest.getParent();
				}
				return isDerivedResource;
			}
		} ; 
		
		public static final IFilter UnknownStatus = new IFilter()
		{
			public boolean filter(Object o) 
			{
				CMUnit unit = (CMUnit)o ;
				return unit.isStatusUnknown();
			}
		} ;
		
		public static final IFilter NotUnknownStatus = new IFilter()
		{
			public boolean filter(Object o) 
			{
				CMUnit unit = (CMUnit)o ;
				return !unit.isStatusUnknown();
			}
		} ;
		
		public static final IFilter InValidStatus = new IFilter()
		{
			public boolean filter(Object o) 
			{
				CMUnit unit = (CMUnit)o ;
				return unit.isInvalidStatus();
			}
		} ;
		
		public static final IFilter ResourceDoesNotExist = new IFilter()
		{
			public boolean filter(Object o) 
			{
				CMUnit unit = (CMUnit)o ;
				return ( ! unit.doesResourceExist() );
			}
		} ;
		
		/**
		 * Matches units that have no connected model, which are to be left out of a query.
		 */
		public static final IFilter NotNoConnection = new IFilter()
		{
			public boolean filter(Object o) 
			{
				CMUnit unit = (CMUnit)o ;
				return unit.getCMModel() == null || ! unit.isModelConnected();
			}
		} ;
		
		public static final IFilter ResourceInRobotJFolder = new IFilter()
		{
			public boolean filter(Object o) 
			{
				CMUnit unit = (CMUnit)o ;
				return unit.isResourceInRobotJFolder();
			}
		} ;
	} ; 
	
	/**
	 * Returns true once cntMatched reaches numToReturn. For example, with 2 the walk stops right
	 * after the second match. Because cntMatched is already 1 after the first match, a numToReturn
	 * of 0 or below never matches the count, so every unit is scanned.
	 */
	static private boolean getTest(Object o, IFilter filter, int numToReturn, 
			Vector matched, Vector discarded, boolean returnDiscarded)
	{
		boolean done = false ; 
		if ( filter.filter(o) )
		{
			cntMatched++ ; 
			matched.addElement(o); 
			
			if (cntMatched == numToReturn)
			{
				done = true ; 
			}
		}
		else
		{
			if (returnDiscarded)
				discarded.addElement(o); 
		}
		return done ;
	}
	
	public static void getUnitsLike(UnitStatusCache models, IFilter filter, int numToReturn, 
			Vector matched, Vector discarded, boolean returnDiscarded)
	{
		boolean done = false ; 
		cntMatched = 0 ; 
		
		if (matched == null)
			matched = new Vector() ;
		
		if ((discarded == null) && (returnDiscarded))
			discarded = new Vector() ; 
		
		Enumeration e = models.elements() ; 
		while ( ! done && e.hasMoreElements() )
		{
			UnitStatusCache.CMModel model = (UnitStatusCache.CMModel)e.nextElement() ; 
			Enumeration u = model.elements() ; 
			while (u.hasMoreElements() && !done)
			{
				CMUnit unit = (CMUnit)u.nextElement() ; 
				done = getTest(unit, filter, numToReturn, matched, discarded, returnDiscarded) ; 
			}
		}
	}

	public static void getUnitsLike(Vector units, IFilter filter, int numToReturn, 
			Vector matched, Vector discarded, boolean returnDiscarded)
	{
		boolean done = false ; 
		cntMatched = 0 ; 
		
		if (matched == null)
			matched = new Vector() ;
			
		if ((discarded == null) && (returnDiscarded))
			discarded = new Vector() ; 
		
		// Walks from the last index to the first, so matched receives units in reverse order.
		for (int i = (units.size()-1) ; (i >= 0) && ! done; i--)
		{
			CMUnit unit = (CMUnit)units.elementAt(i) ; 
			done = getTest(unit, filter, numToReturn, matched, discarded, returnDiscarded) ; 
		}
	}

	/**
	 * An empty collection leaves both counters at 0, so it counts as true for both NONE and ALL,
	 * and as false for ATLEASTONE.
	 */
	static private boolean hasDone(FilterType scope)
	{
		if (scope == FilterType.NONE)
		{
			if (cntMatched == 0)
				return true ; 
		}
		else if (scope == FilterType.ALL)
		{
			if (cntNotMatched == 0) 
				return true ; 
		}
		else if (scope == FilterType.ATLEASTONE)
		{
			if (cntMatched > 0)
				return true ; 
		}
		return false ; 
	}
	
	/**
	 * Only ATLEASTONE ends the walk early, at the first match; NONE and ALL need the whole
	 * collection counted. With discard set, removeMatched picks whether matching or non-matching
	 * units are removed.
	 */
	static private boolean hasTest(Object o, FilterType scope, 
			boolean discard, boolean removeMatched, IFilter filter, IRemover remover)
	{
		boolean done = false ; 
		if ( filter.filter(o) )
		{
			cntMatched++ ;
			if (scope == FilterType.ATLEASTONE)
				done = true ; 

			if (discard && removeMatched)
				remover.remove(o) ;
		}
		else
		{
			cntNotMatched++ ; 
			if (discard && !removeMatched)
				remover.remove(o) ;
		}
		return done ; 
	}
	
	public static boolean hasUnitsLike(final UnitStatusCache models, IFilter filter, 
			FilterType scope, boolean discard, boolean removeMatched)
	{
		boolean done = false ; 
		cntNotMatched = 0 ; 
		cntMatched = 0 ; 
		Enumeration e = models.elements() ; 
		while ( ! done && e.hasMoreElements() )
		{
			UnitStatusCache.CMModel model = (UnitStatusCache.CMModel)e.nextElement() ; 
			Enumeration u = model.elements() ; 
			while (u.hasMoreElements() && !done)
			{
				final CMUnit unit = (CMUnit)u.nextElement() ; 
				// A new remover bound to the cache is created for each unit; it removes the unit
				// from the whole UnitStatusCache rather than from the model being enumerated.
				done = hasTest(unit, scope, discard, removeMatched, filter, new IRemover()
				{
					public void remove(Object o)
					{
						models.remove((CMUnit)o) ;
					}
				}) ; 
			}
		}
		return hasDone(scope) ;
	}
	
	public static boolean hasUnitsLike(final Vector units, IFilter filter, 
			FilterType scope, boolean discard, boolean removeMatched)
	{
		boolean done = false ; 
		cntNotMatched = 0 ; 
		cntMatched = 0 ;
		
		// Walking backwards means removeElement on the current unit only shifts indexes that have
		// already been visited, so no unit is skipped.
		for (int i = (units.size()-1) ; (i >= 0) && ! done; i--)
		{
			final CMUnit unit = (CMUnit)units.elementAt(i) ; 
			done = hasTest(unit, scope, discard, removeMatched, filter, new IRemover()
			{
				public void remove(Object o)
				{
					units.removeElement((CMUnit)o) ;
				}
			}) ; 
		}
		return hasDone(scope) ;
	}
}
