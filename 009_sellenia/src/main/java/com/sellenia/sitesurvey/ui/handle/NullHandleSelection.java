/*
 * Handle selection that stays empty and ignores every change. Mutators, toggling and listener
 * registration do nothing, queries report no members, and deletion is never allowed.
 * NullHandleSystem hands out a new one from each getHandleSelection call.
 */
package com.sellenia.sitesurvey.ui.handle;

import java.util.Collection;
import java.util.Iterator;
import java.util.stream.Stream;

public class NullHandleSelection implements HandleSelection {

	@Override
	public void select(Handle... handles) {
	}

	@Override
	public void select(Iterator<? extends Handle> handles) {
	}

	@Override
	public void add(Iterator<? extends Handle> allHandles) {
	}

	@Override
	public void add(Handle... handles) {
	}

	@Override
	public void clear() {
	}

	@Override
	public boolean contains(Handle handle) {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return true;
	}

	@Override
	public Stream<Handle> handles() {
		return Stream.empty();
	}

	@Override
	public void delete() {
	}

	@Override
	public boolean canDelete() {
		return false;
	}

	@Override
	public void addListener(HandleSelectionListener listener) {
	}

	@Override
	public void removeListener(HandleSelectionListener listener) {
	}

	/**
	 * Returns false even for an empty collection, so callers cannot rely on an empty argument
	 * counting as contained.
	 */
	@Override
	public boolean containsAll(Collection<Handle> collection) {
		return false;
	}

	@Override
	public void toggleHandles(Iterator<Handle> handles) {
	}

}
