/*
 * Observer for task start, completion, progress and message events, plus an overall progress
 * figure.
 */
package com.sellenia.commons.progress;

public interface TaskListener {

  void taskStarted(Task task);

  void taskCompleted(Task task);

  void taskUpdated(Task task, int min, int max, int current, String message);

  void taskMessageUpdated(Task task, String message);

  void totalUpdated(int min, int max, int progress, String message);
}
