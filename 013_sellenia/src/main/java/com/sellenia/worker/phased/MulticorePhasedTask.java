/*
 * Runs a repeating sequence of phases over a fixed list of items on a pool of worker threads, each
 * with its own workspace. In parallel phases the workers drain a shared queue, and each item goes
 * to whichever worker polls it. Controlled phases run on one thread over all workspaces and return
 * CONTINUE or STOP. executeUntilReady starts the workers. Between parallel phases the barrier
 * action advances the shared phase index, runs the next controlled phases and refills the queue,
 * and a STOP sets the ready flag that ends every worker loop.
 */
package com.sellenia.worker.phased;

import com.sellenia.worker.MulticoreTaskWorkerWorkspaceProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.log4j.Logger;

public class MulticorePhasedTask<TASK_ITEM, WORKER_WORKSPACE> {
	private static Logger logger = Logger.getLogger("com.sellenia.worker.phased");

	
	/**
	 * STOP ends the whole run; CONTINUE moves on to the next phase.
	 */
	public enum TASK_CONTROL {CONTINUE, STOP};
	
	/**
	 * Phases run in registration order and wrap around after the last one, so the sequence repeats
	 * until a controlled phase returns STOP.
	 */
	private final List<TaskPhase> taskPhaseList = new ArrayList<>();
	private final int numberOfWorkers;

	private final Collection<TASK_ITEM> workTaskList;
	private final MulticorePhasedTaskWorker<TASK_ITEM, WORKER_WORKSPACE>[] workers;
	private final AtomicBoolean taskReadyFlag = new AtomicBoolean(false);
	private final CyclicBarrier barrier;
	private final ConcurrentLinkedQueue<TASK_ITEM> workQueue; 
	private final Collection<WORKER_WORKSPACE> workerWorkspaces;
	
	/**
	 * Touched only by the thread calling executeUntilReady before the workers start, or by the
	 * barrier action, which runs while the other workers wait at the barrier.
	 */
	private int nextPhaseIndex = 0;

	public MulticorePhasedTask(Collection<TASK_ITEM> workList, MulticoreTaskWorkerWorkspaceProvider<WORKER_WORKSPACE> workspaceProvider, int maxNumberOfProcessors) {
		this(workList, workspaceProvider, Optional.of(maxNumberOfProcessors));
	}
	
	public MulticorePhasedTask(Collection<TASK_ITEM> workList, MulticoreTaskWorkerWorkspaceProvider<WORKER_WORKSPACE> workspaceProvider) {
		this(workList, workspaceProvider, Optional.empty());
	}
	
	public MulticorePhasedTask(Collection<TASK_ITEM> workList, MulticoreTaskWorkerWorkspaceProvider<WORKER_WORKSPACE> workspaceProvider, Optional<Integer> maxNumberOfProcessors) {
		try {
			if (logger.isTraceEnabled()) logger.trace("MulticorePhasedTask<init> start maxNumberOfProcessors:"+maxNumberOfProcessors);
			if (maxNumberOfProcessors.isPresent()) {
				if (maxNumberOfProcessors.get() < 1) {
					throw new IllegalArgumentException("maxNumberOfProcessors must be positive non-zero value:" + maxNumberOfProcessors);
				}
				logger.info("Max number of processors for task is limited to "+maxNumberOfProcessors.get());
			}
			final int maxSystemCpuCount = Runtime.getRuntime().availableProcessors();
			final int maxCpuCount = maxNumberOfProcessors.isPresent() ? Math.min(maxNumberOfProcessors.get(), maxSystemCpuCount) : maxSystemCpuCount;
			// For example, 10 items, 8 CPUs and a limit of 4 give min(10, min(4, 8)) = 4 workers,
			// and 3 items give 3; an empty list still gets one worker.
			final int taskCount = Math.max(1,workList.size());
			this.numberOfWorkers = Math.min(taskCount, maxCpuCount);
			this.workTaskList = Collections.unmodifiableCollection(workList);
			// The queue holds its own copy, so a duplicated item is processed once per occurrence;
			// ConcurrentLinkedQueue rejects null elements, so a list containing null throws here.
			this.workQueue = new ConcurrentLinkedQueue<>(workList);
			// The barrier action runs on the last arriving worker, before any waiting worker is
			// released.
			this.barrier = new CyclicBarrier(numberOfWorkers, new ControlledTaskRunnable());
			this.workers = (MulticorePhasedTaskWorker<TASK_ITEM, WORKER_WORKSPACE>[])new MulticorePhasedTaskWorker[numberOfWorkers];
			// Workspaces are kept by identity in this set, so controlled phases see one entry
			// per worker.
			final Set<WORKER_WORKSPACE> workspaceSet = Collections.newSetFromMap(new IdentityHashMap<>());
			for (int i=0;i<workers.length;i++){
				// If the provider returns the same instance twice, the set keeps it once, while
				// forEachWorkerWorkspace still visits it once per worker.
				final WORKER_WORKSPACE w = workspaceProvider.createWorkspace();
				this.workers[i] = new MulticorePhasedTaskWorker<>(workQueue, w, barrier, taskReadyFlag);
				workspaceSet.add(w);
			}
			this.workerWorkspaces = Collections.unmodifiableCollection(workspaceSet);
		}
		finally {
			if (logger.isTraceEnabled()) logger.trace("MulticorePhasedTask<init> end");
		}

	}
	
	private void reloadWorkQueue() {
		try {
			if (logger.isTraceEnabled()) logger.trace("reloadWorkQueue start");
			if (logger.isTraceEnabled()) logger.trace("workTaskList.size:"+workTaskList.size());
			// Appends; every worker has polled the queue empty before the barrier trips, so
			// afterwards the queue holds each item once again.
			workQueue.addAll(workTaskList);
			if (logger.isTraceEnabled()) logger.trace("workQueue.size:"+workQueue.size());
		}
		finally {
			if (logger.isTraceEnabled()) logger.trace("reloadWorkQueue end");
		}
	}
	
	public MulticorePhasedTask<TASK_ITEM, WORKER_WORKSPACE> forEachParallelPhase(BiConsumer<TASK_ITEM, WORKER_WORKSPACE> consumer) {
		try {
			if (logger.isTraceEnabled()) logger.trace("forEachParallelPhase start");
			taskPhaseList.add(new ParallelTaskPhase<>(consumer));
			return this;
		}
		finally {
			if (logger.isTraceEnabled()) logger.trace("forEachParallelPhase end");
		}
	}
	
	
	public MulticorePhasedTask<TASK_ITEM, WORKER_WORKSPACE> controlledPhase(Function<Collection<WORKER_WORKSPACE>,TASK_CONTROL> consumer) {
		try {
			if (logger.isTraceEnabled()) logger.trace("controlledPhase start");
			taskPhaseList.add(new ControlledTaskPhase<>(consumer));
			return this;
		}
		finally {
			if (logger.isTraceEnabled()) logger.trace("controlledPhase end");
		}
	}
	
	/**
	 * At least one phase must be registered, or the index lookup throws. If a leading controlled
	 * phase returns STOP, the workers never start. Thread.start can succeed only once, so a second
	 * call that reaches the start loop throws IllegalThreadStateException.
	 */
	public MulticorePhasedTask<TASK_ITEM, WORKER_WORKSPACE> executeUntilReady() {
		if (this.executeNextControlledPhases()) {
			return this;
		}
		setParallelPhaseConsumer();
		
		for (int i=0;i<workers.length;i++) {
			workers[i].start();
		}
	 	for (int i=0;i<workers.length;i++) {
			try {
				workers[i].join();
			}
			catch(InterruptedException ie) {
				logger.warn("MulticorePhasedTask was interrupted",ie);
			}
		}
		return this;
	}
	
	
	
	private void setParallelPhaseConsumer(){
		try {
			if (logger.isTraceEnabled()) logger.trace("setParallelPhaseConsumer start nextPhaseIndex:"+nextPhaseIndex);
			// The index stays on this parallel phase; the barrier action steps past it.
			final TaskPhase nextPhase = taskPhaseList.get(nextPhaseIndex);
			if (!nextPhase.isParallel()) {
				throw new IllegalStateException("Can't set consumers of non parallel task for thread");
			}
			final ParallelTaskPhase<TASK_ITEM, WORKER_WORKSPACE> phase = (ParallelTaskPhase<TASK_ITEM, WORKER_WORKSPACE>)nextPhase;
			
			// Workers read the consumer without locking; it is set before start or inside the
			// barrier action, and both happen-before the workers' next read.
			for (int i=0;i<workers.length;i++) {
				workers[i].attachConsumer(phase.getConsumer());
			}
		}
		finally {
			if (logger.isTraceEnabled()) logger.trace("setParallelPhaseConsumer end nextPhaseIndex:"+nextPhaseIndex);
		}

	}
	
	
	/**
	 * Returns false on reaching a parallel phase, leaving the index on it, or true after a STOP.
	 * The index moves past every controlled phase it runs, including one that stops or throws. If
	 * no parallel phase is registered, it loops until some controlled phase returns STOP.
	 */
	private boolean executeNextControlledPhases() {
		try {
			if (logger.isTraceEnabled()) logger.trace("executeNextControlledPhases start nextPhaseIndex:"+nextPhaseIndex);
			while (true) {
				final TaskPhase nextPhase = taskPhaseList.get(nextPhaseIndex);
				if (nextPhase.isParallel()) {
					return false;
				} 
				else {
					try {
						@SuppressWarnings("unchecked")
						final ControlledTaskPhase<TASK_ITEM, WORKER_WORKSPACE> phase = (ControlledTaskPhase<TASK_ITEM, WORKER_WORKSPACE>)nextPhase;
						
						if (logger.isTraceEnabled()) logger.trace("executing controlled phase next nextPhaseIndex:"+nextPhaseIndex);
						// Example: phases [P0, C1, C2] with the index at 1. C1 continues and the
						// index becomes 2; C2 stops, the flag is set, the index wraps to 0 and
						// true is returned.
						if (TASK_CONTROL.STOP.equals(phase.getConsumer().apply(workerWorkspaces))) {
							taskReadyFlag.set(true);	
							if (logger.isTraceEnabled()) logger.trace("task is set to ready");
							return true;
						}
					}
					finally {
						nextPhaseIndex = (nextPhaseIndex + 1) % taskPhaseList.size();
					}
				}
			}
		}
		finally {
			if (logger.isTraceEnabled()) logger.trace("executeNextControlledPhases end nextPhaseIndex:"+nextPhaseIndex);
		}

	}

	// Barrier action: runs once all workers finished a parallel phase and prepares the next one
	private class ControlledTaskRunnable implements Runnable {
		@Override
		public void run() {
			try {
				if (logger.isTraceEnabled()) logger.trace("ControlledTaskRunnable.run start");
				nextPhaseIndex = (nextPhaseIndex + 1) % taskPhaseList.size();
				// On STOP the queue stays empty, and each worker leaves its loop once await
				// returns.
				if (executeNextControlledPhases()) {
					return;
				}
				setParallelPhaseConsumer();
				// The refill follows the consumer swap and runs before the barrier releases
				// anyone, so no worker takes an item with the previous consumer.
				reloadWorkQueue();
			}
			finally {
				if (logger.isTraceEnabled()) logger.trace("ControlledTaskRunnable.run end");
			}


		}
	}
	
	private static abstract class TaskPhase{
		private final boolean bParallel;

		public TaskPhase(boolean bParallel) {
			this.bParallel = bParallel;
		}
		
		public boolean isParallel() {
			return bParallel;
		}
	}

	private static class ParallelTaskPhase<TASK_ITEM, WORKER_WORKSPACE> extends TaskPhase{
		private final BiConsumer<TASK_ITEM, WORKER_WORKSPACE> consumer;
		
		public ParallelTaskPhase(BiConsumer<TASK_ITEM, WORKER_WORKSPACE> consumer) {
			super(true);
			this.consumer = consumer;
		}
			
		public BiConsumer<TASK_ITEM, WORKER_WORKSPACE> getConsumer(){
			return consumer;
		}
	}
	
	private static class ControlledTaskPhase<TASK_ITEM, WORKER_WORKSPACE> extends TaskPhase{
		private final Function<Collection<WORKER_WORKSPACE>, TASK_CONTROL> consumer;
		
		public ControlledTaskPhase(Function<Collection<WORKER_WORKSPACE>,TASK_CONTROL> consumer) {
			super(false);
			this.consumer = consumer;
		}
		
		public Function<Collection<WORKER_WORKSPACE>,TASK_CONTROL> getConsumer(){
			return consumer;
		}
	}
	
	/**
	 * Takes no lock, so the values are consistent only after executeUntilReady has joined the
	 * workers.
	 */
	public void forEachWorkerWorkspace(Consumer<WORKER_WORKSPACE> consumer) {
		try {
			if (logger.isTraceEnabled()) logger.trace("forEachWorkerWorkspace start");
			for (int i=0;i<workers.length;i++) {
				consumer.accept(workers[i].getWorkspace());
			}
		}
		finally {
			if (logger.isTraceEnabled()) logger.trace("forEachWorkerWorkspace end");
		}
	}
	

}
