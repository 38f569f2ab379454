/*
 * Cancellation flag shared between the code that schedules coverage work and the worker that polls
 * it; once set it stays set.
 */
package com.sellenia.accesspoint;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

class CancelToken implements Supplier<Boolean> {
  private final AtomicBoolean cancelled = new AtomicBoolean(false);

  public Boolean isCancelled() {
    return this.cancelled.get();
  }
  public void cancel() {
    this.cancelled.set(true);
  }

  @Override
  public Boolean get() {
    return isCancelled();
  }
}
