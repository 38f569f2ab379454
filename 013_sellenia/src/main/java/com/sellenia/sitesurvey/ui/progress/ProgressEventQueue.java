package com.sellenia.sitesurvey.ui.progress;

import com.sellenia.concurrency.ProgressCancellationHandle;
import com.sellenia.concurrency.ProgressListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Simple progress event recorder called in a working thread.
 * It records the progress events happening in the working thread so
 * that they can be {@link AWTProgressEventConsumer delivered} in the
 * AWT event dispatch thread.
 */
public class ProgressEventQueue implements ProgressListener {

  /**
   * Unbounded, so add never blocks the reporting thread. Events wait until the consumer thread
   * takes them.
   */
  private BlockingQueue<ProgressEvent> eventQueue = new LinkedBlockingQueue<ProgressEvent>();

  @Override
  public synchronized void taskStarted(Object taskId, String name, String message,
      ProgressCancellationHandle handle) {
    eventQueue.add(new TaskStartedEvent(taskId, name, message, handle));
  }

  @Override
  public synchronized void taskUpdated(Object taskId, int min, int max, int value, String message) {
    eventQueue.add(new TaskUpdatedEvent(taskId, min, max, value, message));
  }

  @Override
  public synchronized void taskCompleted(Object taskId) {
    eventQueue.add(new TaskCompletedEvent(taskId));
  }

  /**
   * Moves all queued events into the list and returns it. An empty queue leaves the list
   * unchanged.
   */
  public List<ProgressEvent> drainTo(List<ProgressEvent> list) {
    eventQueue.drainTo(list);
    return list;
  }

  public List<ProgressEvent> drainToNewList() {
    // The size is only an initial capacity; events added meanwhile are still drained.
    return drainTo(new ArrayList<ProgressEvent>(eventQueue.size()));
  }

  /**
   * Blocks until an event is available, and throws InterruptedException if the waiting thread is
   * interrupted.
   */
  public ProgressEvent take() throws InterruptedException {
    return eventQueue.take();
  }
}
