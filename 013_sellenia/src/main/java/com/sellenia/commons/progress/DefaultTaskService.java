/*
 * Keeps started tasks in a list ordered by start time and relays their progress, messages and
 * completion to registered listeners. Each Task holds the shared context, whose callbacks route
 * back into this service. Completion removes tasks by key, and updates compute an overall 0 to 100
 * figure from the oldest task's subtask sizes. The task list is guarded by lock, while listeners
 * live in a copy-on-write list that is read without it.
 */
package com.sellenia.commons.progress;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public class DefaultTaskService implements TaskService {

  private final Object lock = new Object();
  /**
   * Ordered oldest first: start and executeTask append, current reads the last element, and
   * updateTask reads the first.
   */
  private final LinkedList<Task> tasks = new LinkedList<>();
  private final List<TaskListener> listenerList = new CopyOnWriteArrayList<>();
  private final TaskContext context = new TaskContext() {
    @Override
    public void complete(Task task) {
      completeTask(task);
    }

    @Override
    public void update(Task task, int min, int max, int current, String message) {
      updateTask(task, min, max, current, message);
    }

    @Override
    public void updateMessage(Task task, String message) {
      updateTaskMessage(task, message);
    }
  };

  @Override
  public Task start(final Object taskId, String title) {
    return start(taskId, title, Collections.emptyMap());
  }

  /**
   * Listeners are notified after the lock is released, so other threads touching the task list are
   * not held up while listeners run.
   */
  public Task start(Object key, String description, Map<Object, Double> subtaskSizes) {
    final Task task = new Task(key, description, subtaskSizes, context);
    synchronized (lock) {
      tasks.add(task);
    }
    for (TaskListener each : listenerList) {
      each.taskStarted(task);
    }
    return task;
  }

  @Override
  public Task current() {
    synchronized (lock) {
      if (tasks.isEmpty()) {
        return null;
      }
      return tasks.peekLast();
    }
  }

  @Override
  public void addListener(TaskListener listener) {
    listenerList.add(listener);
  }

  @Override
  public void executeTask(Object key, String description, Executor executor, Runnable runnable,
      Map<Object, Double> subtaskRelativeSizes) {
    final Task task = new Task(key, description, subtaskRelativeSizes, context);
    synchronized (lock) {
      tasks.add(task);
    }
    // Listeners hear taskStarted before the task is handed on, so taskCompleted comes after it
    // even with a same-thread executor; execute runs outside the lock.
    for (TaskListener each : listenerList) {
      each.taskStarted(task);
    }
    executor.execute(new Runnable() {
      @Override
      public void run() {
        try {
          runnable.run();
        } finally {
          task.complete();
        }
      }
    });
  }

  /**
   * Removes every queued task whose key equals this task's key, so tasks sharing a key all go at
   * once; a queued task with a null key makes equals throw NullPointerException.
   */
  private void completeTask(Task task) {
    synchronized (lock) {
      Iterator<Task> iterator = tasks.iterator();
      while (iterator.hasNext()) {
        if (iterator.next().getKey().equals(task.getKey())) {

          iterator.remove();
        }
      }
    }
    for (TaskListener each : listenerList) {
      each.taskCompleted(task);
    }
  }

  private void updateTask(Task task, int min, int max, int current, String message) {
    synchronized (lock) {
      // Overall progress is measured against the first, oldest task's subtask sizes; with no
      // queued task, getFirst throws NoSuchElementException. Unlike start and complete, listeners
      // here run while the lock is held.
      int progress = tasks.getFirst().currentProgress(task, min, max, current);
      for (TaskListener each : listenerList) {
        each.taskUpdated(task, min, max, current, message);
        each.totalUpdated(0, 100, progress, message);
      }
    }
  }

  private void updateTaskMessage(Task task, String message) {
    synchronized (lock) {
      for (TaskListener each : listenerList) {
        each.taskMessageUpdated(task, message);
      }
    }
  }

}
