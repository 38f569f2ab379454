/*
 * Contract for starting tasks, fetching the current one, running work on an executor as a tracked
 * task, and registering listeners.
 */
package com.sellenia.commons.progress;

import java.util.Map;
import java.util.concurrent.Executor;

public interface TaskService {

  Task start(Object taskId, String title);

  Task current();

  void executeTask(Object key, String description, Executor executor, Runnable runnable, Map<Object, Double> subtaskRelativeSizes);

  void addListener(TaskListener taskListener);
}
