/*
 * A first-in first-out OperationQueue over a LinkedList whose own monitor guards each
 * modification. removeNext blocks until insert supplies an item. Operations that report isPossible
 * false when taken are dropped, not requeued, and the caller keeps waiting.
 */
package com.sellenia.activity;

import java.util.LinkedList;
import java.util.ListIterator;

public class OperationList implements OperationQueue {

    private final LinkedList<Operation> operations = new LinkedList<Operation>();

    public boolean isEmpty() { return operations.isEmpty(); }

    public int size() { return operations.size(); }

    public Operation removeNext() {
        Operation operation = null;
        while (operation == null) {
            synchronized (operations) {
                if (operations.isEmpty()) {
                    // An interrupt is swallowed and the loop goes on waiting.
                    try {operations.wait();}
                    catch (InterruptedException e) {}
                } else {
                    operation = operations.removeFirst();
                    if (!operation.isPossible())
                        operation = null;
                    // Passes the wake-up on, since insert's notify wakes only one waiter and other
                    // consumers may be waiting for items still in the list.
                    operations.notify();
                }
            }
        }
        return operation;
    }

    public void insert(Operation operation) {

        // Checked only when assertions are enabled.
        assert operation != null;
        
        synchronized (operations) {
            operations.addLast(operation);
            operations.notify();
        }
    }

    public void delete(Operation operation) {
        synchronized (operations) {
            // Removes the first element equal to the argument, if there is one.
            operations.remove(operation);
        }
    }

    /**
     * Lists the operations numbered from 1 in queue order.
     */
    public String toString() {
        synchronized (operations) {
            ListIterator<Operation> eventIter = operations.listIterator();
            StringBuilder buf = new StringBuilder();
            
            int num = 0;
            while (eventIter.hasNext()) {
                num ++;
                Operation event = eventIter.next();
                buf.append(" " + num + ". " + event.toString());
            }
            return buf.toString();
        }
        
    }
}
