/*
 * Moves interference updates and listener changes onto one dedicated worker thread, then passes
 * each update to every registered listener. Registration, removal, clearing and dispatch all go
 * through runInDetectionManagerThread, so queued calls run in submission order; calls made on the
 * worker thread itself run inline. The constructor registers a listener that logs each event at
 * debug level. Once dispose has run, later submissions are dropped.
 */
package com.sellenia.sitesurvey.interference;

import com.sellenia.commons.log.Log;
import com.sellenia.sitesurvey.model.interferer.InterferenceDetectionEvent;
import com.sellenia.wifi.FrequencyBand;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class InterferenceDetectionManager
    implements InterferenceDetectionListener
{

  private static final Log LOG =
      Log.get(InterferenceDetectionManager.class);

  /**
   * Set by the thread factory when the executor creates its worker on the first submission. Until
   * then it is null, so no caller matches it and every task is queued.
   */
  private Thread detectionManagerThread = null;
  private final ExecutorService detectionManagerService =
      Executors.newSingleThreadExecutor(runnable -> {
        detectionManagerThread =
            new Thread(runnable, "InterferenceDetectionManagerThread");
        return detectionManagerThread;
      });

  private final List<InterferenceDetectionListener>
      interferenceDetectionListeners = new CopyOnWriteArrayList<>();

  public InterferenceDetectionManager()
  {
    addListener((events, band) -> {
      for (InterferenceDetectionEvent interferenceDetectionEvent : events)
      {
        if (LOG.isDebugEnabled())
        {
          LOG.debug("%s", interferenceDetectionEvent.toString());
        }
      }
    });
  }

  public void addListener(InterferenceDetectionListener listener)
  {
    runInDetectionManagerThread(
        () -> interferenceDetectionListeners.add(listener));
  }

  public void removeListener(InterferenceDetectionListener listener)
  {
    runInDetectionManagerThread(
        () -> interferenceDetectionListeners.remove(listener));
  }

  public void removeAllListeners()
  {
    runInDetectionManagerThread(interferenceDetectionListeners::clear);
  }

  /**
   * If we are already running in the InterferenceDetection Manager thread, we
   * can run immediately. Otherwise, we must submit the task to the
   * detectionManagerService.
   */
  public void runInDetectionManagerThread(Runnable task)
  {
    // Check if we are running in the Manager Thread
    if (Thread.currentThread().equals(detectionManagerThread))
    {
      task.run();
      return;
    }
    // Otherwise, execute it in the thread that owns detectionManagerService
    try
    {
      detectionManagerService.submit(task);
    }
    catch (RejectedExecutionException executionException)
    {
      // no-op
    }
  }

  @Override
  public void interferersUpdated(List<InterferenceDetectionEvent> interferers,
      FrequencyBand band)
  {
    runInDetectionManagerThread(() -> {
      // The copy-on-write list iterates over a snapshot, so a listener that adds or removes
      // listeners during its callback changes the list inline without disturbing this loop.
      for (InterferenceDetectionListener interferenceDetectionListener : interferenceDetectionListeners)
      {
        interferenceDetectionListener.interferersUpdated(interferers, band);
      }
    });
  }

  public void dispose()
  {
    // shutdown still runs the tasks already queued but rejects new ones, and
    // runInDetectionManagerThread swallows that rejection. The clear below runs on the calling
    // thread, not the worker.
    detectionManagerService.shutdown();
    interferenceDetectionListeners.clear();
  }
}
