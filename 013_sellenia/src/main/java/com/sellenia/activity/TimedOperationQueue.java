package com.sellenia.activity;

/**
 * Operations come out in compareTo order. Both implementations give null from findMin and
 * deleteMin when nothing is left. A true result from schedule means the element is now first,
 * which can shorten a consumer's wait.
 */
public interface TimedOperationQueue extends OperationQueue {
    
    /**
     * Method that returns, but doesn't remove, the first (with the
     * minimum key waiting) operation.
     * @return  the most urgent operation.
     */
    public abstract TimedOperation findMin();
    
    /**
     * Method that returns and removes the first operation. That is,
     * the operation with the minimum key.
     * @return the operation with the minimum key.
     */
    public abstract TimedOperation deleteMin();
    
    /**
	 * Method for rescheduling an old operation.
	 * 
	 * @param  oper is an operation already in the queue.
	 * @return  true, if operation was rescheduled before previously scheduled
	 *    one. False if cancelled or scheduled later.
     */
	public boolean reschedule(TimedOperation oper);

    /**
     * Method for scheduling a new event to be processed.
     * @param   element is an event that will be put to the right place in queue.
     * @return  true, if insertion causes a change
     * to the position of the first event.
     */
    public abstract boolean schedule(TimedOperation element);
    
    
    /**
     * Method for cancelling an operation already in this operationqueue.
     *
     * @param       oper is an operation earlier put into this queue.
     */
    public abstract void cancel(TimedOperation oper);
}
