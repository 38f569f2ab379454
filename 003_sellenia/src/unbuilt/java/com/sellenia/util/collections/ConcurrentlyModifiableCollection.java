/*
 * Keeps a list that can be changed while it is being read, without disturbing the reads. contains,
 * find, forEachElement, toArray and removeAll read between startIterating and stopIterating. While
 * any read is active, add, remove and clear work on a copy, newElements. When the last read ends,
 * the copy becomes the live list and blocked readers are woken. A per-thread depth counter lets a
 * thread that is already reading, for example from inside a closure, start a nested read without
 * waiting.
 */
package com.sellenia.util.collections;

import java.util.ArrayList;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.Predicate;

public class ConcurrentlyModifiableCollection {

	private ArrayList elements = new ArrayList();
	private ArrayList newElements = new ArrayList();
	/**
	 * Counts active reads across all threads. changed means newElements holds the pending
	 * contents.
	 */
	private int iterating = 0;
	private boolean changed = false;
	/**
	 * Per-thread nesting count, kept in an int[1] so it can be bumped in place.
	 */
	private final ThreadLocal<int[]> depth = new ThreadLocal<int[]>() {
		@Override
		protected int[] initialValue() {
			return new int[1];
		}
	};

	public ConcurrentlyModifiableCollection() {
	}

	public boolean isEmpty() {
		return size() == 0;
	}

	public int size() {
		synchronized (this) {
			// During a read with pending changes, the size reflects the pending contents.
			if (iterating > 0 && changed) {
				return newElements.size();
			} else {
				return elements.size();
			}
		}
	}

	public int add(Object element) {
		synchronized (this) {
			if (iterating > 0) {
				// The first change during a read copies the live list, and later changes apply to
				// that copy.
				if (!changed) {
					newElements.addAll(elements);
					changed = true;
				}
				newElements.add(element);
				return newElements.size();
			} else {
				elements.add(element);
				return elements.size();
			}
		}
	}

	public int remove(Object element) {
		synchronized (this) {
			if (iterating > 0) {
				if (!changed) {
					newElements.addAll(elements);
					changed = true;
				}
				// Returns the new size, or -1 when the element was not present.
				return newElements.remove(element) ? newElements.size() : -1;
			} else {
				return elements.remove(element) ? elements.size() : -1;
			}
		}
	}

	public void clear() {
		synchronized (this) {
			if (iterating > 0) {
				// Marks changed even though the copy is empty, so the swap publishes an empty
				// list.
				newElements.clear();
				changed = true;
			} else {
				elements.clear();
			}
		}
	}

	public boolean contains(Object element) {
		startIterating();
		boolean found = false;
		try {
			// Reads without the lock, because writers divert to newElements while iterating > 0,
			// which leaves elements untouched.
			found = elements.contains(element);
		} catch (Exception e) {
			e.printStackTrace();
		}
		stopIterating();
		return found;
	}

	public Object find(Predicate predicate) {
		startIterating();
		Object found = null;
		try {
			for (int i = 0; i < elements.size(); i++) {
				Object obj = elements.get(i);
				if (predicate.evaluate(obj)) {
					found = obj;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		stopIterating();
		return found;
	}

	public void forEachElement(Closure closure) {
		startIterating();
		try {
			for (int i = 0; i < elements.size(); i++) {
				closure.execute(elements.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		stopIterating();
	}

	public Object[] toArray(Object[] arr) {
		startIterating();
		try {
			arr = elements.toArray(arr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		stopIterating();
		return arr;
	}

	public Object[] removeAll() {
		startIterating();
		Object[] arr = null;
		try {
			synchronized (this) {
				// The nested clear() sees iterating > 0, so it empties the pending copy, and
				// stopIterating then publishes that empty list. Returns null rather than an empty
				// array.
				ArrayList cur = changed ? newElements : elements;
				arr = cur.isEmpty() ? null : cur.toArray();
				clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		stopIterating();
		return arr;
	}

	private void startIterating() {
		synchronized (this) {
			int[] d = depth.get();
			// Only a thread that is not already reading waits for pending changes. A nested read
			// must proceed, because the change cannot be published until the outer read ends.
			while (changed && d[0] == 0) {
				try {
					wait();
				} catch (Exception e) {
				}
			}
			iterating++;
			d[0]++;
		}
	}

	private void stopIterating() {
		synchronized (this) {
			depth.get()[0]--;
			// The last reader swaps the lists, clears the old one so it can be reused as the next
			// copy, and wakes the readers blocked in startIterating.
			if (--iterating == 0 && changed) {
				ArrayList tmp = elements;
				elements = newElements;
				newElements = tmp;
				newElements.clear();
				changed = false;
				notifyAll();
			}
		}
	}

}
