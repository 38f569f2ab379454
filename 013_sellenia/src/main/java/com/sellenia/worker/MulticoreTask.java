package com.sellenia.worker;

import com.sellenia.progress.SingleTaskProgressListener;

import java.util.Collection;
import java.util.Optional;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.log4j.Logger;

/**
 * A utility class to run tasks (consumers) in multiple worker threads.
 * The execution of multiple tasks is started from {@link #forEachParallel} function,
 * which blocks the execution until all the tasks have been processed.
 *
 * Each worker thread has its own workspace object, of which type is decided
 * by the workspaceProvider parameter. These workspaces can be consulted for
 * the gathered data after all tasks are completed.
 *
 * @param <TASK_ITEM> Type of task items
 * @param <WORKER_WORKSPACE> Type of per worker workspace objects.
 */
public class MulticoreTask<TASK_ITEM, WORKER_WORKSPACE> {

    private static Logger logger = Logger.getLogger("com.sellenia.worker");

    private final int numberOfWorkers;
    private final ConcurrentLinkedQueue<TASK_ITEM> workList;
    private final MulticoreTaskWorker<TASK_ITEM, WORKER_WORKSPACE>[] workers;
    private Optional<SingleTaskProgressListener> progressListener = Optional.empty();

    /**
     * Default constructor for task manager.
     *
     * @param workList List of items that need processing
     * @param workspaceProvider Provider for worker specific workspaces, Do not return same object twice.
     * @param maxNumberOfProcessors maximum number of processors to use for this task regardless
     * of how many processors are available.
     */
    public MulticoreTask(final Collection<TASK_ITEM> workList, final MulticoreTaskWorkerWorkspaceProvider<WORKER_WORKSPACE> workspaceProvider, final int maxNumberOfProcessors) {
        this(workList, workspaceProvider, Optional.of(maxNumberOfProcessors));
    }

    /**
     * Default constructor for task manager.
     *
     * @param workList List of items that need processing
     * @param workspaceProvider Provider for worker specific workspaces, Do not return same object twice.
     */
    public MulticoreTask(final Collection<TASK_ITEM> workList, final MulticoreTaskWorkerWorkspaceProvider<WORKER_WORKSPACE> workspaceProvider) {
        this(workList, workspaceProvider, Optional.empty());
    }


    /**
     * A constructor for task manager.
     *
     * @param workList List of items that need processing
     * @param workspaceProvider Provider for worker specific workspaces, Do not return same object twice.
     * @param maxNumberOfProcessors maximum number of processors to use for this task
     * regardless of how many processors are available.
     */
    public MulticoreTask(final Collection<TASK_ITEM> workList, final MulticoreTaskWorkerWorkspaceProvider<WORKER_WORKSPACE> workspaceProvider, final Optional<Integer> maxNumberOfProcessors) {
        this(workList, workspaceProvider, maxNumberOfProcessors, Optional.empty());
    }

    /**
     * A constructor for task manager.
     *
     * @param workList List of items that need processing
     * @param workspaceProvider Provider for worker specific workspaces, Do not return same object twice.
     * @param maxNumberOfProcessors maximum number of processors to use for this task
     * regardless of how many processors are available.
     * @param threadNamePrefix prefix for the worker thread names, followed by "-" and the thread number
     */
    public MulticoreTask(final Collection<TASK_ITEM> workList, final MulticoreTaskWorkerWorkspaceProvider<WORKER_WORKSPACE> workspaceProvider,
        final Optional<Integer> maxNumberOfProcessors, final Optional<String> threadNamePrefix) {

        if (maxNumberOfProcessors.isPresent()) {
            if (maxNumberOfProcessors.get() < 1) {
                throw new IllegalArgumentException("maxNumberOfProcessors must be positive non-zero value:" + maxNumberOfProcessors);
            }

            logger.info("Max number of processors for task is limited to " + maxNumberOfProcessors.get());
            // Never more workers than items, processors or the cap. Example: 10 items, 8
            // processors and a cap of 4 give 4 workers. An empty work list gives zero workers, and
            // nothing runs.
            numberOfWorkers = Math.min(Math.min(workList.size(), Runtime.getRuntime().availableProcessors()), maxNumberOfProcessors.get());
        } else {
            numberOfWorkers = Math.min(workList.size(), Runtime.getRuntime().availableProcessors());
        }

        // The items are copied into one concurrent queue, and every worker is handed this same
        // queue.
        this.workList = new ConcurrentLinkedQueue<>(workList);

        workers = new MulticoreTaskWorker[numberOfWorkers];

        // Initialize workers and workspaces
        for (int i = 0; i < workers.length; i++) {
            final Optional<String> threadName = threadNamePrefix.isPresent() ? Optional.ofNullable(threadNamePrefix.get() + "-" + i) : Optional.empty();
            // The provider is called once per worker, so it must hand out distinct objects or the
            // workers would share state.
            workers[i] = new MulticoreTaskWorker<>(threadName, this.workList, workspaceProvider.createWorkspace());
        }

    }

    /**
     * Set the progress listener. This provides a simple way to track progress of the job.
     *
     * @param progressListener
     * @return
     */
    public MulticoreTask<TASK_ITEM, WORKER_WORKSPACE> setProgressListener(final Optional<SingleTaskProgressListener> progressListener) {
        // A null or empty argument leaves any earlier listener in place. A listener cannot be
        // cleared this way.
        if  (progressListener != null && progressListener.isPresent()) {
            this.progressListener = Optional.ofNullable(progressListener.get());
        }
        return this;
    }

    /**
     * Support progress tracking for each worker.
     * @param cancelProgressSupport - returns <code>true</code> if progress tracking is canceled.
     */
    public MulticoreTask<TASK_ITEM, WORKER_WORKSPACE> setCancelProgressSupport(final Supplier<Boolean> cancelProgressSupport) {
        // This applies only to the workers created in the constructor.
        for (int i = 0; i < workers.length; i++) {
            workers[i].attachCancelProgressSupport(cancelProgressSupport);
        }
        return this;
    }

    public MulticoreTask<TASK_ITEM, WORKER_WORKSPACE> forEachParallel(final BiConsumer<TASK_ITEM, WORKER_WORKSPACE> consumer) {

        Optional<ProgressLoggingConsumer<TASK_ITEM, WORKER_WORKSPACE>> progressLoggingConsumer = Optional.empty();
        if (progressListener.isPresent()) {
            // Computed before the threads start, while the queue still holds every item. Example:
            // 10 items over 4 workers rounds 2.5 up to 3. With zero workers, 0.0/0 is NaN, which
            // rounds to 0.
            final int expectedTotalForSingleThread = (int) Math.round((double) workList.size() / workers.length);
            progressLoggingConsumer = Optional.of(new ProgressLoggingConsumer<>(consumer, expectedTotalForSingleThread, progressListener.get()));
        }

        // Attach consumers to workers
        for (int i = 0; i < workers.length; i++) {
            // Only worker 0 reports progress, and its expected share stands in for the whole job.
            if (progressListener.isPresent() && i == 0) { // Registers progress listening to first thread only, as others should be about same and tend to finish at about same time
                workers[0].attachConsumer(progressLoggingConsumer.get());
            } else {
                workers[i].attachConsumer(consumer);
            }
        }

        // Start the workers in separate threads
        for (int i = 0; i < workers.length; i++) {
            workers[i].start();
        }

        // Wait for threads to finish
        for (int i = 0; i < workers.length; i++) {
            // An interrupt here is only printed and the loop moves on to the next worker, so that
            // worker may still be running when this returns.
            try {
                workers[i].join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (progressListener.isPresent()) {
            // Runs only after every join has returned.
            progressLoggingConsumer.get().cleanup();
        }

        return this;
    }

    /**
     * Visits the workspaces in worker order. The gathered data is complete only after
     * forEachParallel has returned.
     */
    public void forEachWorkerWorkspace(final Consumer<WORKER_WORKSPACE> consumer) {
        for (int i = 0; i < workers.length; i++) {
            consumer.accept(workers[i].getWorkspace());
        }
    }

}
