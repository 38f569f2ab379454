/*
 * Callback a Task uses to report progress, message changes and its completion to its owning
 * service.
 */
package com.sellenia.commons.progress;

public interface TaskContext {
  void update(Task task, int min, int max, int current, String message);

  void updateMessage(Task task, String message);

  void complete(Task task);
}
