/*
 * Compares two objects only by null state and element count: arrays by length, Iterables and
 * Iterators by counting how many elements they yield, and any other type passes without a check. A
 * mismatch throws ComparisonException, which carries the given name.
 */
package com.sellenia.modelservice.testing;

import java.util.Iterator;
import java.util.Set;

public class CountingComparator implements ObjectComparator {

	@Override
	public void compare(Object left, Object right) throws ComparisonException {
		compare("", left, right);
	}

	@Override
	public void compare(String name, Object left, Object right) throws ComparisonException {
		// Two nulls count as equal; only a one-sided null is an error.
		if (left == null && right == null) {
			return;
		}
		if (left == null) {
			throw new ComparisonException(name, "left object is null");
		}
		if (right == null) {
			throw new ComparisonException(name, "right object is null");
		}
		// Dispatch depends only on left's type; right is cast to match it, so a right of another
		// kind throws ClassCastException instead of ComparisonException.
		if (left instanceof Object[]) {
			handleArrays(name, (Object[]) left, (Object[]) right);
			return;
		}
		if (left instanceof Iterable) {
			handleIterables(name, (Iterable) left, (Iterable) right);
			return;
		}
		if (left instanceof Iterator) {
			handleIterator(name, (Iterator) left, (Iterator) right);
			return;
		}
		if (left instanceof Set) {
			handleSet(name, (Set) left, (Set) right);
			return;
		}
		// TODO: we could handle other data types also like maps as well?
	}

	private void handleSet(String name, Set left, Set right) throws ComparisonException {
		if (left.size() != right.size()) {
			throw new ComparisonException(name, "wrong sizes. Left: " + left.size() + " Right: " + right.size());
		}
	}

	/**
	 * Counting consumes both iterators, so callers cannot reuse them afterwards; for example, 3
	 * elements against 2 gives "wrong sizes. Left: 3 Right: 2".
	 */
	private void handleIterator(String name, Iterator leftIterator, Iterator rightIterator)
			throws ComparisonException {
		int leftSize = 0;
		while (leftIterator.hasNext()) {
			leftIterator.next();
			leftSize++;
		}
		int rightSize = 0;
		while (rightIterator.hasNext()) {
			rightIterator.next();
			rightSize++;
		}
		if (leftSize != rightSize) {
			throw new ComparisonException(name, "wrong sizes. Left: " + leftSize + " Right: " + rightSize);
		}
	}

	private void handleIterables(String name, Iterable leftIterable, Iterable righttIterable) throws ComparisonException {
		handleIterator(name, leftIterable.iterator(), righttIterable.iterator());
	}

	private void handleArrays(String name, Object[] left, Object[] right) throws ComparisonException {
		if (left.length != right.length) {
			throw new ComparisonException(name,
					"Different item counts. Left: " + left.length + " Right: " + right.length);
		}
	}

}
