/*
 * Broadcasts each pushed value to every registered listener, and is itself a listener, so one
 * instance can be registered with another to forward values. Registering returns a handle whose
 * dispose undoes that registration.
 */
package com.sellenia.commons.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushUpdateSupport<T> implements PushUpdateListener<T> {

	public static interface Disposable {
		void dispose();
	}

	private final List<PushUpdateListener<T>> listeners = new CopyOnWriteArrayList<PushUpdateListener<T>>();

	/**
	 * The same listener may be added twice; it then receives each value twice, and one dispose or
	 * removeListener call drops just one entry.
	 */
	public Disposable addListener(final PushUpdateListener<T> listener) {
		this.listeners.add(listener);
		return new Disposable() {
			@Override
			public void dispose() {
				removeListener(listener);
			}
		};
	}

	public void removeListener(PushUpdateListener<T> listener) {
		this.listeners.remove(listener);
	}

	@Override
	public void updated(T newValue) {
		// Walks a snapshot of the list, so a listener changed mid-broadcast only sees the next
		// value.
		for (PushUpdateListener<T> each : this.listeners) {
			each.updated(newValue);
		}
	}

}
