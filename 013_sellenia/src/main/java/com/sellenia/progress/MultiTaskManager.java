package com.sellenia.progress;

/**
 * Runs the progress of several tasks as one: each task is registered in the order it runs, with its
 * relative complexity, and reports through the listener it gets back.
 */
public interface MultiTaskManager {

    /**
     * @param taskClass identifies the kind of task.
     * @param taskDescription text shown for the task.
     * @param estimatedComplexity the task's weight relative to the other tasks.
     * @return the listener the task reports its progress to.
     */
    SingleTaskProgressListener registerTaskInOrder(Object taskClass, String taskDescription, double estimatedComplexity);

    /**
     * Starts the registered tasks, in the order they were registered.
     */
    void startTasksInOrder();
}
