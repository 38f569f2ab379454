/*
 * Orders elements of any Comparable type by their own compareTo, so code that needs a Comparator
 * can use natural order.
 */
package com.sellenia.commons.collections;

import java.io.Serializable;
import java.util.Comparator;

public class ComparableComparator<T extends Comparable<T>> implements Comparator<T>, Serializable {

	private static final long serialVersionUID = 0;

	public ComparableComparator() {
	}

	@Override
	public int compare(T o1, T o2) {
		return o1.compareTo(o2);
	}

}
