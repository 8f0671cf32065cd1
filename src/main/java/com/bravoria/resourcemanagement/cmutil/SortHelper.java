package com.bravoria.resourcemanagement.cmutil;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;

/**
 * This class is a support class for sorting and collapsing
 * path lists. The class has no logging for error checking
 * or any other information.
 * 
 */
public class SortHelper {

	// Methods

	/**
	 * Sort and collapse the array. The list
	 * will be sorted in ascending order using the
	 * default locale based collator, and then
	 * collapsed with collapseArray.
	 */
	public String[] sortAndCollapseArray(String[] array) {
		
		// sortArray returns a new array, so the caller's array is not reordered.
		array = sortArray(array, true);
		return collapseArray(array);
	}
	
	/**
	 * Sorting helper class
	 * <p>
	 * To avoid changing the input array, the sorted order is
	 * computed as an index and a new array is filled in that order.
	 * @param items contains an string array that needs to be sorted.
	 * This array will not be changed or reordered.
	 * @param ascending is a flag indicating if the resulting list is to
	 * be sorted in Ascending order.
	 * @return values will return a String[] containing the sorted
	 * input strings in the specified order.
	 */
	public String[] sortArray(String[] items, boolean ascending) {

		int itemCount = items.length;
		int[] itemIndex = getSortedArrayIndex(items, ascending);
		String[] keys = new String[itemCount];

		for (int i=0; i<itemIndex.length; i++) {

			keys[i] = items[itemIndex[i]];
		}

		return keys;
	}

	/**
	 * Sorting helper class
	 * <p>
	 * To avoid changing the input array, tbe input parameter
	 * strings array will be copied to a temporary array and then
	 * sorted. The numbers corresponding to the indices of the
	 * sorted array is copied to an index which will return.
	 * @param items contains an string array that needs to be sorted.
	 * This array will not be changed or reordered.
	 * @param ascending is a flag indicating if the resulting list is to
	 * be sorted in Ascending order.
	 * @return values will return an int[] containing the numbers that
	 * correspond to the sorted order of the input array.
	 */
	public int[] getSortedArrayIndex(String[] items, boolean ascending) {

		// Items must not be null; Collator.compare throws on null.
		Collator collator = Collator.getInstance(Locale.getDefault());
		int itemCount = items.length;
		int[] itemIndex = new int[itemCount];
		String[] keys = new String[itemCount];

		for (int i=0; i<itemCount; i++) {

			itemIndex[i] = i;
			keys[i] = items[i];
		}
		
		// Insertion sort on indices: item i moves before the first earlier item it strictly sorts
		// ahead of, so equal items keep their input order. Example: {b, a, c} ascending gives {1,
		// 0, 2}.
		for (int i=1; i<itemCount; i++) {

			for (int j=0; j<i; j++) {

				int result = collator.compare(keys[itemIndex[i]], keys[itemIndex[j]]);

				if ((result<0 && ascending) || (result>0 && !ascending)) {

					int elem = itemIndex[i];
					
					for (int k=i; k>j; k--) {

						itemIndex[k] = itemIndex[k-1];
					}
					itemIndex[j] = elem;

					break;
				}
			}
		}

		return itemIndex;
	}

	/**
	 * This method will collapse the entries of the specified array
	 * that share a path prefix into a single entry. The list should
	 * already be sorted.
	 * @param keys in a sorted array
	 * @return an array of the collapsed keys
	 */
	public String[] collapseArray(String[] keys) {

		String keeper = "";
		ArrayList list = new ArrayList();

		for (int i=0; i<keys.length; i++) {

			String t = keys[i];

			// Only entries from i on are scanned, which is why input must be sorted. keeper ends
			// as the last entry that equals t or extends it with a path separator in the
			// remainder.
			for (int j=i; j<keys.length; j++) {

				if (keys[j].startsWith(t)) {

					String key = keys[j];

					if (key.length() > t.length()) {

						String ss = key.substring(t.length());

						if (ss.indexOf(File.separator) > -1) {

							keeper = key;
						}

					} else {

						keeper = key;
					}
				}
			}
			// Example with "/": {a, a/b, a/b/c, ab} gives {a/b/c, ab}. A repeated keeper is added
			// once, and an empty array gives an empty result.
			if (!list.contains(keeper)) {

				list.add(keeper);
			}
		}
		String[] arr = new String[list.size()];
		arr = (String[]) list.toArray(arr);

		return arr;
	}
}
