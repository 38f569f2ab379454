/*
 * Holds one active task per thread in a ThreadLocal and pairs the task id with the listener that
 * receives its progress. Workers call start before running a task and end afterwards. Code inside
 * the task calls currentTask().taskUpdated(...) without knowing which worker runs it.
 */
package com.sellenia.concurrency;

public class Task {
    
    private static ThreadLocal<Task> currentTask = new ThreadLocal<Task>();

    private final ProgressListener progressListener;
    private final Object taskId;
    
    public static synchronized void start(Object aTask, ProgressListener aProgressListener) {
        if (isActive()) {
            throw new IllegalStateException("Only one task can be active per thread");
        }
        currentTask.set(new Task(aTask, aProgressListener));
    }
    
    public static boolean isActive() {
        return currentTask.get() != null;
    }
    
    public static synchronized void end() {
        currentTask.set(null);
    }
    
    public static synchronized Task currentTask() {
        Task task = currentTask.get();
        if (task == null) {
            // With no bound task a fresh no-op task with a null id is returned, so callers never
            // need a null check.
            return new Task(null, new NoOpProgressListener());
        }
        return task;
    }

    private Task(Object aTaskId, ProgressListener aProgressListener) {
        taskId = aTaskId;
        progressListener = aProgressListener;
    }

    public void taskUpdated(int value, int max, int millis, String description) {
        progressListener.taskUpdated(taskId, value, max, millis, description);
    }

    public static void reset() {
        currentTask.set(null);
    }
}
