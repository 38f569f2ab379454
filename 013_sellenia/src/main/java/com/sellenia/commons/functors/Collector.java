/*
 * Closure that adds each value it receives to a collection, which callers then read back.
 */
package com.sellenia.commons.functors;

import java.util.Collection;
import java.util.LinkedList;

public class Collector<T> implements Closure<T> {

	private final Collection<T> collection;

	public Collector() {
		// With no argument it collects into a new LinkedList, keeping arrival order.
		this(new LinkedList<T>());
	}

	public Collector(Collection<T> collection) {
		this.collection = collection;
	}

	@Override
	public void execute(T param) {
		collection.add(param);
	}

	/**
	 * Returns the live collection, not a copy, so it also reflects later execute calls.
	 */
	public Collection<T> getCollection() {
		return collection;
	}

}
