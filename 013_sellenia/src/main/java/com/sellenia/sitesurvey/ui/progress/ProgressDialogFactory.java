package com.sellenia.sitesurvey.ui.progress;

import com.sellenia.concurrency.NestableProgressListener;
import com.sellenia.concurrency.ProgressListener;
import com.sellenia.ui.dialog.WindowContext;

/**
 * Creates {@link ProgressListener progress listeners} showing a
 * progress dialog with the option to cancel the current task.
 */
public class ProgressDialogFactory {

  private final WindowContext parent;

  public ProgressDialogFactory(WindowContext parent) {
    this.parent = parent;
  }

  /**
   * Creates new {@link ProgressListener} instances which record the collected
   * progress events and dispatch them one by one in a separate thread
   * using the Swing event queue.
   */
  public ProgressListener create() {
    // Each call wires its own queue, dialog view, controller and worker thread. The returned
    // listener writes into the queue, and the consumer feeds the controller from it on the Swing
    // thread.
    ProgressEventQueue queue = new ProgressEventQueue();
    ProgressDialogView view = new DefaultProgressDialogView(parent);
    ProgressDialogController controller = new ProgressDialogController(view);
    new AWTProgressEventConsumer(queue, controller).start();
    return new NestableProgressListener(queue);
  }
}
