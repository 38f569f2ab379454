package com.sellenia.activity;

import com.sellenia.util.filter.Filter;

/**
 * Queue that takes care of actually performing the operations in WorkerEngine(s)
 * or somewhere else.
 * It processes operations inserted by {@link #add}.
 *
 */
public interface WorkerQueue {

	/**
	 * Put a Runnable operation into this WorkerQueue.
	 * Also may be denied for whatever reason, the most
	 * likely reason might be that the worker queue doesn't
	 * have space for any more operations.
	 * @return true if operation was accepted.
	 */
	public boolean add(Runnable op);

    /**
     * Set the operation filter that decides which operations
     * should be procesed in this queue.
     */
    public void setOperationFilter(Filter filter);


	/**
	 * Instructs this WorkerQueue to stop accepting new orders.
	 * Once stop success, it releases all resources.
	 */
	public void stop();

	/**
	 * Has this WorkerQueue been stopped.
	 */
	public boolean isStopped();

	/**
	 * Method to count the current load of this WorkerQueue.
	 * @return a fractional between [0 1] with a good evaluation
	 * of this WorkerQueue's average load at this point of time.
	 */
    public double getLoad();

    /** 
     * Get the size of this worker queue.
     */
    public int getSize();

    /**
     * Set speed limit on this worker queue.
     */
    public void setSpeedLimit(int value, int ms);

    /**
     * Set size limit on this worker queue.
     * If limit is reached, WorkerQueue can be optionally blocked
     * or new tasks ignore depending on the value of "block".
     */
    public void setSizeLimit(int limit, boolean block);

    /** Get size limit on this queue */
    public int getSizeLimit();

    /**
     * The worker queue may, at times, be overloaded. That is, there is too much load for what the worker queue
     * can handle, and therefore WorkerQueue needs to block for a while before all
     * jobs are processed. 
     */
    public boolean isOverloaded();

    /**
     * Check if the add method is allowed to block. If so, appropriate tolerances have to be adjusted in
     * callers timeouts etc. However, in general, the worker queue should not choose to block..
     */
    public boolean addingMayBlock();

}
