/*
 * Keeps timed operations in a linked list sorted by their compareTo order and hands them out from
 * the head. Cancelling and rescheduling to a later time are lazy: the operation's flags and times
 * are changed, but its list entry is only dropped or moved when it reaches the head in findMin,
 * deleteMin or removeNext. Each operation's queued time is the time it was inserted for, and its
 * scheduled time is when it should really run, so an entry with a queued time earlier than its
 * scheduled time is stale. removeNext blocks on this object's monitor until the head is due, and
 * addToQueue calls notify whenever a new element becomes the head.
 */
package com.sellenia.activity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Class that implements the TimedOperationQueue as a linked list.
 */
public class TimedOperationList implements TimedOperationQueue {

    /**
     * Sorted by compareTo; may still hold cancelled or stale entries until they reach the head.
     */
    private final LinkedList<TimedOperation> operations;

    /**
     * When true, every operation logs to stderr and checks list order, and the process exits if
     * the order is broken.
     */
    private boolean debug = false;

    private String name = "";
    
    /** Creates a new instance of TimedOperationList */
    public TimedOperationList () {
        operations = new LinkedList<TimedOperation>();
    }
    
    public void setDebug(boolean d, String n) {
        debug = d;
        name = n;        
    }


    /**
     * Method that returns true if there aren't any events in the queue.
     */
    public boolean isEmpty() {
        // Counts cancelled and stale entries too, so a non-empty list can still yield nothing from
        // findMin or deleteMin.
        return operations.isEmpty();
    }

    /**
     * Method that returns the size of this eventqueue
     */
    public int size() {
        return operations.size();
    }
    


    /**
     * Method that returns, but doesn't remove, the first (with the
     * minimum key waiting) operation.
     */
    public synchronized TimedOperation findMin() {
        // Drops cancelled heads and moves stale heads to their later place until a valid head is
        // found; this changes the list even though nothing is returned as removed.
        while (!operations.isEmpty()) {
        	TimedOperation oper = operations.getFirst();
            if (!oper.isScheduled()) {
                // operation was cancelled
            	operations.removeFirst();
                oper.setQueued(false);
            }
            else if (oper.getQueuedTime() < oper.getScheduledTime()) {
                // operation was rescheduled
            	operations.removeFirst();
                oper.setQueued(false);
                // addToQueue re-sorts the entry by its current order, which may put it back at the
                // head if it is still the earliest.
                addToQueue(oper);
            }
            else {
                if (debug)
                    System.err.println(System.currentTimeMillis()+"\t"+name+": findMin returning "+oper);
                return oper;
            }
        }
        return null;
    }
    

    /**
     * Method that returns and removes the first operation. That is,
     * the operation with the minimum key.
     */
    public synchronized TimedOperation deleteMin() {
        while (!operations.isEmpty()) {
        	// Unlike removeNext, this does not compare with the current time, so a valid head is
        	// returned even if it is not yet due.
        	TimedOperation oper = operations.removeFirst();
            long t = oper.getQueuedTime();
            oper.setQueued(false);
            if (oper.isScheduled()) {
                // A queued time before the scheduled time means it was rescheduled later; the else
                // branch reinserts it, and a cancelled entry is simply dropped.
                if (t >= oper.getScheduledTime()) {
                    // it was not cancelled or rescheduled
                    oper.setScheduled(false);
                    if (debug) {
                        System.err.println(System.currentTimeMillis()+"\t"+name+": deleteMin returning "+oper);
                        checkQueue();
                    }
                    return oper;
                }
                else
                    addToQueue(oper);
            }
        }
        return null;
    }
    
    

    /**
     * Method that returns and removes the first operation. That is,
     * the operation with the minimum key. This method block the thread, if
     * the queue is 'empty' or if the next available event is not ready
     * to be performed (timestamp later than the current time).
     */
    public synchronized Operation removeNext() {
    	
        TimedOperation operation = null;
        do { // until not null
            try {
                // wait() releases the monitor, so schedule can insert and its notify wakes this
                // loop to look at the new head.
                if (operations.isEmpty() ) {
                    //no first event -> wait for someone to add more either events or something.
                    if (debug)
                        System.err.println(System.currentTimeMillis()+"\t"+name+": EMPTY!");
                    wait();
                }
                else {
                	TimedOperation next = operations.removeFirst();
                    if (!next.isScheduled()){
                        //the event was deleted -> do nothing
                        next.setQueued(false);
                        if (debug)
                            System.err.println(System.currentTimeMillis()+"\t"+name+": next "+next+" was cancelled");
                    }
                    else {
                        //event is available
                        long now = System.currentTimeMillis();
                        // For example, a head queued for 1500 with now at 1200 gives a delay of
                        // 300 ms.
                        long delay = next.getQueuedTime() - now;
                        if( delay > 0 ) {
                            //the time has not yet arrived for the next event
                            // wait until event's time or for someone to add something.
                            if (debug)
                                System.err.println(System.currentTimeMillis()+"\t"+name+": WAITING "+delay+" ms ("+next+")");
                            // Putting it back at the front keeps the sorted order, since it was
                            // just taken from the head.
                            operations.addFirst(next);
                            // Ends early if addToQueue notifies about a new earlier head; the loop
                            // then checks the head again.
                            wait(delay);
                        }
                        else {
                            // the time has arrived
                            operation = next;
                            operation.setQueued(false);
                            // Queued time has arrived but the scheduled time was moved later, e.g.
                            // queued 1000, scheduled 1500, now 1200: it is reinserted and the loop
                            // continues.
                            if (next.getScheduledTime() > now) { 
                                if (debug)
                                    System.err.println(System.currentTimeMillis()+"\t"+name+": operation "+operation+" is rescheduled, putting it back to queue");
                                addToQueue(operation);
                                operation = null;
                            }
                            else {
                                // proceed to return this event.
                                if (debug)
                                    System.err.println(System.currentTimeMillis()+"\t"+name+": operation "+next+" OK");
                                // Clearing scheduled marks it as handed out, so a later schedule
                                // call will mark it scheduled again.
                                operation.setScheduled(false);
                            }
                        }
                        
                    }
                }
            } catch (Exception e) {
                // Any exception, including an interrupt during wait, is only printed, and the loop
                // keeps waiting for an operation.
                e.printStackTrace();
            }
        } while (operation == null);
        
        if (debug) {
            System.err.println(System.currentTimeMillis()+"\t"+name+" returning "+operation);
            checkQueue();
        }
        return operation;
    }
    
    
    public synchronized boolean schedule(TimedOperation oper) {
        assert oper!=null;
        if (debug) {
            System.err.println(System.currentTimeMillis()+"\t"+name+": Scheduling operation "+oper);
            System.err.println("QUEUE before: "+this);
        }
        // Marks the operation scheduled if it was not, or if its target time is earlier than its
        // current scheduled time.
        if (!oper.isScheduled() || (oper.getTargetTime() < oper.getScheduledTime())) {
            oper.setScheduled(true);
        }
        
        boolean wasFirst = false;
        // An operation not yet in the list is inserted; one already in the list only moves when it
        // now runs earlier than the slot it holds, a later time being handled at the head.
        if ( !oper.isQueued() ) 
            wasFirst = addToQueue(oper);
        else if (oper.getQueuedTime() > oper.getScheduledTime()) {
            oper.setQueued(false);
            // Removes the old entry before reinserting so the list holds it once at its earlier
            // position.
            operations.remove(oper);
            wasFirst = addToQueue(oper);
        }
        if (debug) {
            System.err.println(System.currentTimeMillis()+"\t"+name+": Scheduled operation "+oper);
            if (!checkQueue()) {
                System.err.println("QUEUE after: "+this);
                System.exit(1);
            }
        }
        return wasFirst;
    }
    
	public synchronized boolean reschedule(TimedOperation oper) {
        assert oper!=null;
        if (debug) {
            System.err.println(System.currentTimeMillis()+"\t"+name+": Rescheduling operation "+oper);
        }
        // Clearing the flag first makes schedule always mark it scheduled again, whatever its
        // target time is.
        oper.setScheduled(false);
		return schedule(oper);
	}
    
    private synchronized boolean addToQueue(TimedOperation element) {
        // Only warns; the element is still inserted, so the caller must make sure it is not
        // already queued.
        if ( element.isQueued() ) 
            System.err.println("OPERATION ALREADY QUEUED: "+element);        
        element.setQueued(true);
        boolean wasFirst = false;
        try {
            if (operations.isEmpty() ) {
                operations.add(element);
                wasFirst = true;
            }
            else {
                TimedOperation left = null;
                TimedOperation right = null;
                ListIterator<TimedOperation> eventIter = operations.listIterator();
                boolean done = false;
                while (eventIter.hasNext() && !done ) {
                    left = right;
                    right = eventIter.next();
                    assert right!=null;
                    // Inserts before the first element that sorts strictly after it, so equal
                    // elements keep insertion order. E.g. list [5, 10] and new 7: 7 is not less
                    // than 5, then 7 < 10, so the iterator steps back and 7 goes between them, and
                    // wasFirst stays false because left is 5.
                    if ( element.compareTo(right) < 0 ) {
                        wasFirst = left==null;
                        eventIter.previous();
                        eventIter.add(element);
                        done = true;
                    }
                }
                // No later element was found, so it goes to the end and cannot be the new head
                // unless the list was empty.
                if ( !done ) {
                    operations.addLast(element);
                }
            }
            // A new head may be due earlier than the time a removeNext thread is waiting for, so
            // it is woken to recompute its delay; notify wakes only one waiting thread.
            if (wasFirst)
                notify();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if ( debug && !checkQueue() ) {
            printQueue();
            System.exit(1);
        }
        return wasFirst;
    }
    
    /**
     * Method for cancelling an operation already in this Operationqueue.
     *
     * @param       event is an operation earlier put into this queue.
     */
    public synchronized void cancel(TimedOperation event) {
        if (debug)
            System.err.println(System.currentTimeMillis()+"\t"+name+": Cancelling "+event);
        // Only clears the flag; the entry stays in the list until a head-reading method drops it.
        event.setScheduled(false);
    }
    
    /**
     * Always prints one line to stderr, whatever the debug flag: each entry's queued time relative
     * to now, ??? for entries not marked queued, C for cancelled and R for rescheduled later.
     */
    public synchronized boolean checkQueue() {
        boolean ok = true;
        long now = System.currentTimeMillis();
        System.err.print(now+"\tCHECK "+name+":");
        Iterator<TimedOperation> iter = operations.iterator();
        long prev = -1;
        while (iter.hasNext()) {
        	TimedOperation oper = iter.next();
            // The list is valid only if queued times never decrease from head to tail.
            if (prev > oper.getQueuedTime()) {
                ok = false;
            }
            prev = oper.getQueuedTime();
            if (oper.isQueued()) 
                System.err.print(" "+(oper.getQueuedTime()-now));
            else
                System.err.print(" ???");
            
            if (!oper.isScheduled()) 
                System.err.print("C");
            else if (oper.getScheduledTime() > oper.getQueuedTime())
                System.err.print("R");
        }
        System.err.println();
        if (!ok) 
            System.err.println("QUEUE CORRUPTED!!!");
        return ok;
    }
    

    public synchronized String toString() {
        ListIterator<TimedOperation> eventIter = operations.listIterator();
        StringBuilder buf = new StringBuilder();
        TimedOperation event;
        int num = 0;
        while ( eventIter.hasNext() ) {
            num++;
            event = eventIter.next();
            buf.append(" "+num+". "+event.toString());
        }
        return buf.toString();
    }
    
    public synchronized void printQueue() {
        ListIterator<TimedOperation> eventIter = operations.listIterator();
        TimedOperation event;
        int num = 0;
        while ( eventIter.hasNext() ) {
            num++;
            event = eventIter.next();
            System.err.println("  "+num+". "+event);
        }
    }
}
