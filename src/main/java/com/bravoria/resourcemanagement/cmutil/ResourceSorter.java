package com.bravoria.resourcemanagement.cmutil;

import com.bravoria.resourcemanagement.cmframework.CMUnit;

import java.text.Collator;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;

/**
 * Orders tree elements with all containers first, then leaves. Within each group, names follow the
 * default-locale Collator. A CMUnit is compared through its resource.
 */
public class ResourceSorter {

	/**
	 * Returns true if elementOne comes strictly before elementTwo
	 * Returns false if they are equal
	 * 
	 *
	 */
	public boolean compare(Object elementOne, Object elementTwo) {
		IResource r1 = null;
		IResource r2 = null;

		//the elements in the treeviewer can be CMUnits rather than IResources
		//so we should get the resources out of the CMUnits
		if (elementOne instanceof CMUnit) {
			r1 = ((CMUnit)elementOne).getResource();
		} else if (elementOne instanceof IResource) {
			r1 = (IResource)elementOne;
		} else
			return false;

		if (elementTwo instanceof CMUnit) {
			r2 = ((CMUnit)elementTwo).getResource();
		} else if (elementTwo instanceof IResource) {
			r2 = (IResource)elementTwo;
		} else
			return false;

		if (r1 instanceof IContainer && r2 instanceof IContainer)
			return compareNames(r1, r2) < 0 ? true : false;

		//when comparing a container with a leaf
		//container always wins
		if (r1 instanceof IContainer)
			return true;

		if (r2 instanceof IContainer)
			return false;

		//both are leaf elements
		return compareNames(r1, r2) < 0 ? true : false;
	}
	/**
	 * Returns a number reflecting the collation order of the two elements
	 * < 0 if resource1 is less than resource2
	 * = 0 if equal
	 * > 0 if resource1 is greater than resource2
	 */
	protected int compareNames(IResource resource1, IResource resource2) {
		return Collator.getInstance().compare(resource1.getName(), resource2.getName());

	}
	/**
	 * In-place quicksort over the inclusive range left..right. Because compare is strict, both
	 * scans stop at elements equal to the pivot, which keeps them inside the range. Equal elements
	 * may change order.
	 */
	private Object[] quickSort(Object[] sortedCollection, int left, int right) {
		int originalLeft = left;
		int originalRight = right;
		// The pivot value is copied first, so later swaps cannot change it.
		Object mid = sortedCollection[(left + right) / 2];
		do {
			while (compare(sortedCollection[left], mid)) {
				left++;
			}
			while (compare(mid, sortedCollection[right])) {
				right--;
			}
			if (left <= right) {
				Object tmp = sortedCollection[left];
				sortedCollection[left] = sortedCollection[right];
				sortedCollection[right] = tmp;
				left++;
				right--;
			}
		} while (left <= right);

		if (originalLeft < right) {
			sortedCollection = quickSort(sortedCollection, originalLeft, right);
		}
		if (left < originalRight) {
			sortedCollection = quickSort(sortedCollection, left, originalRight);
		}
		return sortedCollection;
	}
	/**
	 * Returns a sorted copy of the given elements; the given array is left unchanged.
	 * @param unSortedCollection the elements to sort
	 */
	public Object[] sort(Object[] unSortedCollection) {
		Object[] sortedCollection = new Object[unSortedCollection.length];
		System.arraycopy(unSortedCollection, 0, sortedCollection, 0, unSortedCollection.length);
		// Arrays of zero or one element are returned as the plain copy.
		if (sortedCollection.length > 1) {
			quickSort(sortedCollection, 0, sortedCollection.length - 1);
		}		
		return sortedCollection;		
	}

}
