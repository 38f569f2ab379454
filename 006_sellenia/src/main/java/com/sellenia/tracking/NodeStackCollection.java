/*
 * Holds a fixed number of BlockStacks created up front. clearAll empties each stack in place.
 * allMatch reports whether every stacked element, which must be a PooledNode, passes the
 * predicate; it stops at the first failure and is true when all stacks are empty.
 */
package com.sellenia.tracking;

import com.sellenia.util.collections.BlockStack;

import java.util.Iterator;

public class NodeStackCollection {

	public BlockStack[] stacks;

	public NodeStackCollection(int size) {
		stacks = new BlockStack[size];
		for (int i = 0; i < size; ++i) {
			stacks[i] = new BlockStack();
		}
	}

	public void clearAll() {
		for (int i = 0; i < stacks.length; ++i) {
			stacks[i].clear();
		}
	}

	public boolean allMatch(ParticlePredicate cost) {
		for (int i = 0; i < stacks.length; ++i) {
			Iterator byIndex = stacks[i].iterator();
			for (PooledNode lowerBoundMinute; byIndex.hasNext();) {
				lowerBoundMinute = (PooledNode) byIndex.next();
				if (!cost.test(lowerBoundMinute)) {
					return false;
				}
			}
		}
		return true;
	}
}
