package com.sellenia.util.collections;

/** 
 * <p>
 * Basic ring list node implementation.
 * </p>
 */
public class RingListNode {
    private RingListNode next;
    private RingListNode prev;
    {
        // A new node is a ring of one that links to itself, so links are never null and disconnect
        // or add need no null checks.
        prev = this;
        next = this; 
    }
    
    /** 
     * Remove this node from the ring list it belong (if any) 
     * and make it a standalone ring list.
     */
    public void 
    disconnect() 
    {
        // Neighbours are joined before this node's own links are reset. On a lonely node both
        // writes target the node itself, so disconnecting it changes nothing.
        prev.next = next;
        next.prev = prev;
        next = this;
        prev = this;
    }
    
    /**
     * Add a node to the beginning of the list.
     */
    public void 
    addFront(RingListNode nextEntry) 
    {
        // Adding a node in front of itself is ignored. nextEntry is expected to be lonely, because
        // its old neighbours are not relinked here.
        if (nextEntry!=this) {
            nextEntry.next   = next;
            nextEntry.prev   = this;        
            next.prev        = nextEntry;
            next             = nextEntry;
        }
    }

    /** 
     * Add a node to the end of the list.
     */
    public void 
    addBack(RingListNode nextEntry) 
    {
        // Same precondition as addFront: nextEntry's previous ring is left pointing at it.
        nextEntry.next   = this;
        nextEntry.prev   = prev;
        prev.next        = nextEntry;
        prev             = nextEntry;
    }

    /** 
     * Take the node in front of this node off the list.
     */
    public RingListNode
    removeFront()
    {
        // On a lonely node next is this node, so the node disconnects and returns itself.
        RingListNode removed = next;
        removed.disconnect();
        return removed;
    }
    
    /** 
     * Take the node at the end of this list off the list.
     */
    public RingListNode
    removeBack() 
    {
        RingListNode removed = prev;
        removed.disconnect();
        return removed;
    }
    
    /** Get the node in front of this node or this, if the ring is empty. */
    public RingListNode 
    getNext()
    {
        return next;
    }
    
    /** Test if this ring is lonely. */
    public boolean
    isLonely()
    {
        return next == this;
    }
    
    /** Get the node at the end of the list or this, if the ring list is empty. */
    public RingListNode
    getPrev()
    {
        return prev;
    }
    
    /** Check that node has valid links. */
    public static boolean
    sanityCheck(RingListNode node) 
    {
        // Reports a broken link on stderr with a stack trace and returns false instead of
        // throwing.
        if (node.next.prev!=node) {
            System.err.println(
                "Node sanity check failed: node.next.prev!=node");
            Thread.dumpStack();
            return false;
        }
        if (node.prev.next!=node) {
            System.err.println(
                "Node sanity check failed: node.prev.next!=node");
            Thread.dumpStack();
            return false;
        }
        return true;
    }
}
