/*
 * One-way cancellation flag backed by an AtomicBoolean: it starts false, cancel sets it for good,
 * and get lets pollers read it as a Supplier.
 */
package com.sellenia.support;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

class CancelFlag implements Supplier<Boolean> {
	private final AtomicBoolean cancelled = new AtomicBoolean(false);

	public Boolean isCancelled() {
		return cancelled.get();
	}

	public void cancel() {
		cancelled.set(true);
	}

	@Override
	public Boolean get() {
		return isCancelled();
	}
}
