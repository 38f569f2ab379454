package com.sellenia.activity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Priority queue for timed operations, implemented as a binary heap.
 */

public class TimedOperationHeap implements TimedOperationQueue {
    
    /** Default initial capacity of the queue */
    public static final int DEFAULTMAXSIZE = 50;
    
    /** the elements of this queue */
    protected TimedOperation [] tree;
    /** the actual amount of elements in the queue does not include
	the header at the indice 0 */
    protected int size;
    
    
    /** Creates a new instance of TimedOperationHeap */
    public TimedOperationHeap() {
        // Slot 0 is never used, so the children of i are 2i and 2i+1 and its parent is i/2. The 51
        // slots hold up to 50 operations.
        tree = new TimedOperation [ DEFAULTMAXSIZE+1 ];
        size = 0;
    }
    
    public synchronized boolean isEmpty() {
        return size == 0;
    }
    
    synchronized public boolean isFull() {
        // Full when every slot except 0 is in use, e.g. size 50 with 51 slots.
        return size == tree.length - 1;
    }
    
    /**
     * Method that returns the size of this eventqueue.
     */
    public synchronized int size() {
        return size;
    }
    
    
    /**
     * Method that returns the first (with the minimum key waiting) event
     * but doesn't remove it.
     */
    public synchronized TimedOperation findMin() {
        if ( isEmpty() ) {
            return null;
        } else {
            return tree[1];
        }
    }
    
    /**
     * Method that returns and removes the first (with the
     * minimum key waiting) event.
     * Actually what we do here is call {@link TimedOperationHeap#deleteMin}
     */
    public Operation removeNext() {
        // Locking comes from deleteMin; this method itself holds no lock.
        return deleteMin();
    }
    
    /**
     * Method that returns and removes the first (with the
     * minimum key waiting) event.
     */
    synchronized public TimedOperation deleteMin() {
        if ( isEmpty() ) {
            return null;
        }
        TimedOperation smallest = tree[1];
        
        // With a single element the root is copied onto itself, and the size drop below leaves the
        // heap empty.
        tree [1] = tree [ size ]; // move last elem to root
        tree[1].setIndexInQueue(1); // indexinqueue updates to corresponding
        smallest.setIndexInQueue(-1); // removed element is no longer in the heap
        
        size--;
        
        int currentIndeks;
        
        int childIndeks;
        // sift the moved element down until heap order holds
        for( currentIndeks=1; 2*currentIndeks <= size; currentIndeks = childIndeks ) {
            childIndeks = 2 * currentIndeks; /* left child always exists here */
            
            // childIndeks == size means the left child is the last element and has no sibling.
            // Otherwise take the smaller child, so the node moved up is no larger than its
            // sibling.
            if ( childIndeks != size  // this ifstatement tells whether there is
            // a right child
		    && tree[childIndeks].compareTo(tree[ childIndeks + 1 ]) > 0 ) {
                childIndeks++; // notice that if condition didnt hold we don't get here
            }
            
            // compare tree[childIndex] with the currentIndex
            if ( tree[currentIndeks].compareTo( tree[childIndeks]) > 0 ) {
                // then we need to swap and continue downwards
                TimedOperation apu;
                apu = tree[currentIndeks];
                tree[currentIndeks] = tree[childIndeks];
                // Every move stores the new slot in the element, so cancel can reach it without
                // searching.
                tree[currentIndeks].setIndexInQueue(currentIndeks);
                tree[childIndeks] = apu;
                tree[childIndeks].setIndexInQueue(childIndeks);
            } else {
                // Equal keys stop the sift, so a tie is not pushed further down.
                break; // compareTo == 0 | -
            } // if
        } // for
        return smallest;
    }
    
    
    /**
     * Method for scheduling a new event to be processed.
     *
     * @param   element is an event that will be put to the right place in queue.
     * @return  true, if insertion causes a change to the position of minimum key.
     */
    synchronized public boolean schedule(TimedOperation element) {
        TimedOperation [] newArray;
        
        int hole; // indeksi tyhjälle reikäkierrokselle
        if ( isFull() ) {  // if for expanding the array
            // Doubling keeps slot 0 in use as the unused header: 51 slots become 102, room for 101
            // elements.
            newArray = new TimedOperation [ tree.length * 2 ];
            System.arraycopy(tree, 0, newArray, 0, tree.length);
            tree = newArray;
        }
        
        // deciding the right place for the element
        hole = ++size;
        // Strict < means an element equal to its parent stops below it and does not displace it.
        for(;hole > 1 && element.compareTo(tree[hole / 2 ]) < 0; hole /= 2)  {
            // 'swap' parent with the hole
            tree[hole] = tree[hole / 2];
            // The parent moved down gets its new index; the element's own index is set once it
            // lands.
            tree[hole].setIndexInQueue(hole); // update index
            // update hole's indeksi but don't update element's
        }
        tree[hole] = element; // actual insertion
        element.setIndexInQueue(hole); // update index
        // hole reaches 1 only when the heap was empty or the element is smaller than the old root.
        return hole == 1;  // did it result as a new minimum
        
    }
    
    /**
     * Method for cancelling an event already in this eventqueue.
     *
     * @param       event is an event earlier put into this queue.
     * @exception   RuntimeException is thrown: (1) event is not in the correct
     * bounds
     */
    synchronized public void cancel(TimedOperation event) {
        // Relies on the index kept current by schedule, deleteMin and this method; -1 marks an
        // element that is not in the heap.
        int indeksi = event.getIndexInQueue(); // indexinqueue if found
        
        if ( indeksi == -1  ) { // event not in heap
            throw new RuntimeException("Event not in eventQueue: " + indeksi +
					   " size: " + size );
        }
        if ( size + 1 < indeksi ) {
            // event claims to be in heap
            throw new RuntimeException("Event not in eventQueue: " + indeksi +
					   " size: " + size );
        }
        
        // Carries the event to the root by swapping with each ancestor, regardless of keys, e.g.
        // index 6 goes 6, 3, 1. Each parent moved down is no larger than the subtree it enters, so
        // order elsewhere still holds.
        while ( indeksi > 1) { // up to the root
            TimedOperation chng = tree[indeksi]; // change object
            tree[indeksi] = tree [ indeksi / 2 ]; // change parent to child's place
            tree[indeksi].setIndexInQueue(indeksi);
            indeksi = indeksi / 2;  // move upwards
            tree[indeksi] = chng; // set original object to its new place
            tree[indeksi].setIndexInQueue(indeksi);
        }
        // The event now sits at the root, so the ordinary removal takes it out and restores order.
        deleteMin();
    }
    
    synchronized public String toString() {
        return toString(1,"");
    }

    /**
     * Prints the tree turned on its side: right subtree above, the node, left subtree below. Each
     * level is indented six more characters.
     */
    synchronized private String toString(int root, String space) {
        if (root>size) {
            return "";
        } else {
            return toString(2*root+1,space+"     |")+"\n"+space+"--->"+
                   tree[root]+toString(2*root,space+"     |");
        }
    }
    
    public static void main(String[] args) {
        test2();
    }
    public static void test3() {
        // Keys 5, 10, 99, 200, 7, 50; the cancels hit an inner node (7), the root (5) and then 99.
        TimedOperation test = new TimedOperation(5) { public void perform() { } };
        TimedOperation test2 = new TimedOperation(10) { public void perform() { } };
        TimedOperation test3 = new TimedOperation(99) { public void perform() { } };
        TimedOperation test4 = new TimedOperation(200) { public void perform() { } };
        TimedOperation test5 = new TimedOperation(7) { public void perform() { } };
        TimedOperation test6 = new TimedOperation(50) { public void perform() { } };
        
        
        TimedOperationHeap queue = new TimedOperationHeap();
        queue.schedule(test);
        queue.schedule(test2);
        queue.schedule(test3);
        queue.schedule(test4);
        queue.schedule(test5);
        queue.schedule(test6);
        System.err.println("\nQueue initial state: "+queue);
        System.err.println("\nQueue after deleting "+test5);
        queue.cancel(test5);
        System.err.println(queue);
        System.err.println("\nQueue after deleting "+test);
        queue.cancel(test);
        System.err.println(queue);
        System.err.println("\nQueue after deleting "+test3);
        queue.cancel(test3);
        System.err.println(queue);
       
    }
    
    public static void test1() {
        TimedOperation test = new TimedOperation(5) { public void perform() { } };
        TimedOperation test2 = new TimedOperation(10) { public void perform() { } };
        TimedOperation test3 = new TimedOperation(99) { public void perform() { } };
        TimedOperation test4 = new TimedOperation(200) { public void perform() { } };
        TimedOperation test5 = new TimedOperation(7) { public void perform() { } };
        TimedOperation test6 = new TimedOperation(50) { public void perform() { } };
        TimedOperation test7 = new TimedOperation(2) { public void perform() { } };
            TimedOperation test8 = new TimedOperation(((long)(Math.random() * 1000))) { public void perform() { } };
            TimedOperation test9 = new TimedOperation(((long)(Math.random() * 1000))) { public void perform() { } };
            TimedOperation test10 = new TimedOperation(((long)(Math.random() * 1000))) { public void perform() { } };
            TimedOperation test11 = new TimedOperation(((long)(Math.random() * 1000))) { public void perform() { } };
        
        
        TimedOperationHeap queue = new TimedOperationHeap();
        queue.schedule(test);
        queue.schedule(test2);
        queue.schedule(test3);
        queue.schedule(test4);
        queue.schedule(test5);
        queue.schedule(test6);
        queue.schedule(test7);
            queue.schedule(test8);
            queue.schedule(test9);
            queue.schedule(test10);
            queue.schedule(test11);
        System.out.println("Queue initial state: "+queue);
        
        
        queue.cancel(test5);
        System.out.println("Queue after deleting test5");
        System.out.println(queue);
        System.out.println("Queue deleteMin: " +queue.deleteMin());
        System.out.println("Queue after deleting min");
        System.out.println(queue);
        
    }
    public static void test2() {
        
        // Between 100 and 399 random events. Those at odd positions are cancelled, so only the
        // even ones should remain.
        int amount = (int)(100 + Math.random() * 300);
        System.out.println("Amount of the events: "+amount);
        ArrayList<TimedOperation> deleteThese = new ArrayList<TimedOperation>(amount/2);
        ArrayList<TimedOperation> remaining = new ArrayList<TimedOperation>(amount/2);
        TimedOperation operation = null;
        TimedOperationHeap queue = new TimedOperationHeap();
        for ( int i=0; i<amount; i++ ) {
            operation = new TimedOperation(((long)(Math.random() * 1000))) { public void perform() { } };
            if ( i%2 != 0 ) {
                deleteThese.add(operation);
            } else {
                remaining.add(operation);
            }
            queue.schedule(operation);
        }
        System.out.println("deleteThese.size: "+deleteThese.size());
        System.out.println("remaining.size: "+remaining.size());
        System.out.println("Delete the deleteThese-objects");
        for ( Iterator<TimedOperation> i = deleteThese.iterator(); i.hasNext(); ) {
            
            queue.cancel(i.next());
        }
        System.out.println("Let's try to delete some with deleteMin");
        // Only kept events can come out of deleteMin here, so both printouts below should list the
        // same operations.
        remaining.remove( queue.deleteMin() );
        remaining.remove( queue.deleteMin() );
        remaining.remove( queue.deleteMin() );
        System.out.println("These should remain (the amount: "+remaining.size()+" : ");
        for ( Iterator<TimedOperation> i = remaining.iterator(); i.hasNext(); ) {
            
            TimedOperation e = i.next();
            System.out.println(e);
        }
        System.out.println("These did remain (the amount: "+queue.size()+" : ");
        System.out.println(queue);
        
    }

	@Override
	public boolean reschedule(TimedOperation element) {
		// Same as schedule: the element is inserted at its current key.
		return schedule(element);
	}
    
}
