package com.sellenia.sitesurvey.ui.progress;

import com.sellenia.commons.concurrency.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.SwingUtilities;

/**
 * Takes the progress events from the {@link ProgressEventQueue} in a
 * separate thread and {@link SwingUtilities#invokeLater(Runnable) hands}
 * them to the given {@link ProgressEventDispatcher} in the Swing event
 * dispatching thread.
 * Use {@link #shutdown()} to release all resources.
 */
public class AWTProgressEventConsumer {

  private final ProgressEventQueue queue;
  /**
   * Set by start and cleared by stop; the worker loop reads it before each take.
   */
  private boolean active;
  final ProgressEventDispatcher view;
  private final ExecutorService executor;


  public AWTProgressEventConsumer(ProgressEventQueue queue, ProgressEventDispatcher view) {
    this.queue = queue;
    this.view = view;
    executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("Progress Event Queue"));
  }

  public void start() {
    active = true;

    // Work in separate thread
    executor.execute(new Runnable() {
      @Override
      public void run() {
        work();
      }
    });
  }

  public void stop() {
    active = false;
  }

  public void shutdown() {
    executor.shutdownNow();
  }

  /**
   * Runs on the single executor thread, and events reach the Swing thread in queue order. active
   * is checked only between events. An InterruptedException from take is swallowed and the loop
   * continues while active is true.
   */
  void work() {
    while (active) {
      try {
        deliver(queue.take());
      } catch (InterruptedException exception) {
        // ignore
      }
    }
  }

  private void deliver(final ProgressEvent event) {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        view.dispatch(event);
      }
    });
  }

}
