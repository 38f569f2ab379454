/*
 * Worker thread that empties the shared queue with the current phase consumer and its own
 * workspace, then waits at the shared barrier, repeating until the shared ready flag is set.
 */
package com.sellenia.worker.phased;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;

import org.apache.log4j.Logger;

class MulticorePhasedTaskWorker<TASK_ITEM, WORKER_WORKSPACE> extends Thread{
	private static Logger logger = Logger.getLogger("com.sellenia.worker.phased");
	
	private final ConcurrentLinkedQueue<TASK_ITEM> workList;
	private final WORKER_WORKSPACE workspace;
	private java.util.function.BiConsumer<TASK_ITEM, WORKER_WORKSPACE> consumer;
	private CyclicBarrier barrier;
	private AtomicBoolean workReadyFlag;
	
	public MulticorePhasedTaskWorker(ConcurrentLinkedQueue<TASK_ITEM> workList, WORKER_WORKSPACE workspace, CyclicBarrier barrier, AtomicBoolean workReadyFlag){ 
		this.workList = workList;
		this.workspace = workspace;
		this.barrier = barrier;
		this.workReadyFlag = workReadyFlag;
	}
	
	protected void attachConsumer(java.util.function.BiConsumer<TASK_ITEM, WORKER_WORKSPACE> consumer) {
		this.consumer = consumer;
	}

		
	@Override
	public void run() {
		try {
			// The flag is checked after each barrier trip, so a STOP set in the barrier action
			// ends every worker in the same round.
			while (!workReadyFlag.get()) {
				doExecutePhase();
				barrier.await();
			}
		}
		catch(InterruptedException e) {
			logger.warn("Worker exception",e);		
		}
		catch(BrokenBarrierException p) {
			logger.warn("Worker exception",p);		
		}
		catch(RuntimeException r) {
			// Break the barrier so the other workers do not wait for this one.
			Thread.currentThread().interrupt();
			try {
				// With the interrupt status set, await throws at once and breaks the barrier, so
				// the waiting workers get BrokenBarrierException instead of blocking.
				barrier.await();
			}
			catch(InterruptedException | BrokenBarrierException ignored) {
			}
			throw r;
		}
	}
	


		
	private void doExecutePhase() {
		// Each poll removes one item atomically, so every queued item reaches exactly one worker.
		TASK_ITEM nextItem = workList.poll();
		while (nextItem != null) {
			consumer.accept(nextItem, getWorkspace());
			nextItem = workList.poll();
		}
	}

	protected WORKER_WORKSPACE getWorkspace() {
		return this.workspace;
	}

	
}
