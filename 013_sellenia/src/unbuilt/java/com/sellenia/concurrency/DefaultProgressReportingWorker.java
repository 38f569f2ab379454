/*
 * Runs tasks on the given executor and broadcasts progress to registered listeners. Each submitted
 * task is wrapped, so listeners get taskStarted before it runs and taskCompleted after it, even
 * when it throws. Worker tasks receive the inner progressListener. Its updates, like the worker's
 * own listener methods, fan out to every listener in listenerList. awaitUntilDone queues an empty
 * task and blocks until the executor has run it.
 */
package com.sellenia.concurrency;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

import org.apache.log4j.Logger;

public class DefaultProgressReportingWorker implements
		ProgressReportingWorker {

	private final Executor executor;

	/**
	 * A copy-on-write list lets listeners be added while another thread iterates it to fire
	 * events, without locking.
	 */
	private final List<ProgressListener> listenerList = new CopyOnWriteArrayList<ProgressListener>();

	public DefaultProgressReportingWorker(Executor executor) {
		this.executor = executor;
	}

	/**
	 * Handed to tasks and used by the wrappers; it only forwards each event to listenerList.
	 */
	ProgressListener progressListener = new ProgressListener() {

		@Override
			public void taskCompleted(final Object taskObject) {
				fireTaskCompleted(taskObject);
			}

			@Override
			public void taskStarted(final Object taskObject,
					final String displayName,
					final String description,
					final ProgressCancellationHandle cancelHandle) {
				fireTaskStarted(taskObject, displayName, description, cancelHandle);
			}

			@Override
			public void taskUpdated(final Object taskObject,
					final int minimumValue, final int maximumValue,
					final int currentValue, final String statusMessage) {
				for (ProgressListener listener: listenerList) {
					listener.taskUpdated(taskObject, minimumValue, maximumValue, currentValue, statusMessage);
				}
			}
		};

		@Override
		public void run(final Runnable runnable,
				final String name, final String description,
				final ProgressCancellationHandle cancelHandle) {
			// The runnable itself is the task object listeners receive in both events.
			executor.execute(
					new Runnable() {
						@Override
					public void run() {

						try {
							progressListener.taskStarted(runnable, name, description, cancelHandle);
							
							runnable.run();

						} finally {
							// In finally so a listener that tracks started tasks sees each one
							// end, even when run throws.
							progressListener.taskCompleted(runnable);
					}
				}});
		}

		@Override
		public void run(final WorkerTask task,
				final String name, final String description,
				final ProgressCancellationHandle cancelHandle) {
			// The WorkerTask, not the adapter runnable, is the object listeners see, and the
			// adapter's toString returns the task's.
			run(task, new Runnable() {

				@Override
				public void run() {
					task.run(progressListener, cancelHandle);
				}

				@Override
				public String toString() {
					return task.toString();
				}

			}, name, description, cancelHandle);
		}

		private void run(final Object associatedObject,
				final Runnable runnable,
				final String name, final String description,
				final ProgressCancellationHandle cancelHandle) {
			executor.execute(
					new Runnable() {
						@Override
					public void run() {

							try {
								progressListener.taskStarted(associatedObject, name, description, cancelHandle);

								runnable.run();

							} finally {
								progressListener.taskCompleted(associatedObject);
							}
					}

					@Override
					public String toString() {
						return runnable.toString();
					}

				});
		}

		void fireTaskStarted(final Object task,
				final String name, final String description,
				ProgressCancellationHandle cancelHandle) {
			for (ProgressListener listener: listenerList) {
				listener.taskStarted(task, name, description, cancelHandle);
			}
		}

		@Override
		public void taskStarted(final Object task,
				final String name, final String description,
				ProgressCancellationHandle cancelHandle) {
			fireTaskStarted(task, name, description, cancelHandle);
		}

		void fireTaskCompleted(final Object task) {
			for (ProgressListener listener: listenerList) {
				listener.taskCompleted(task);
			}
		}

		@Override
		public void taskCompleted(final Object task) {
			fireTaskCompleted(task);
	}

	@Override
	public void taskUpdated(Object taskObject, int minimum, int maximum, int value, String statusMessage) {
		for (ProgressListener listener: listenerList) {
			listener.taskUpdated(taskObject, minimum, maximum, value, statusMessage);
		}
	}

		@Override
		public void addListener(ProgressListener listener) {
			listenerList.add(listener);
	}

	@Override
	public void awaitUntilDone() {
		// An empty task whose only purpose is to be queued behind earlier work.
		FutureTask<Void> future = new FutureTask<>(new Runnable() {

			@Override
			public void run() {
			}
		}, null);
		executor.execute(future);
		try {
			// Returns once the executor has run the empty task; with an executor that runs tasks
			// one at a time in submission order, every earlier task has then finished, while a
			// thread pool gives no such guarantee.
			future.get();
		} catch (InterruptedException e) {
			// An interrupt or a failure is logged, and the method then returns as if the work were
			// done.
			Logger.getLogger(getClass()).error("awaitUntilIdle interrupted", e);
		} catch (ExecutionException e) {
			Logger.getLogger(getClass()).error("awaitUntilIdle execution failed", e);
		}
	}
}
