package com.sellenia.model.event;

import java.util.Collection;

/**
 * Base class for @link{com.sellenia.model.event.VirtualTreeNode} 
 * implementations which need to listen for changes on a collection.
 * 
 */
public abstract class CollectionListeningVirtualTreeNode 
	    extends CollectionVirtualTreeNode {
    
    /** 
     * the listener through which the subclass implementation is notified
     * of modifications of the collection.
     */
    protected CollectionListener collectionListener;
    
    /**
     * Called when elements have been added; does nothing by default.
     */
    public void elementsAdded(Collection elements) {
    }
    
    /**
     * Called when elements have been removed; does nothing by default.
     */
    public void elementsRemoved(Collection elements) {
    }
    
    /**
     * Constructor which creates a generic listener.
     */
    public CollectionListeningVirtualTreeNode() {
    	super();
        // generic listener
        collectionListener = createCollectionListener();
    }

    /** 
     * Creates and returns a new collection listener which forwards
     * collection events as tree node events.
     * 
     * @return a newly created collection listener
     */
    private CollectionListener createCollectionListener() {
        
        CollectionListener l = new CollectionListener() {
            public void collectionChanged(CollectionEvent e) {
                // The changed collection itself is used as the parent node of the event.
                fireTreeStructureChanged(e.getCollection());
            }
            
            public void elementsAdded(CollectionEvent e) {
                CollectionListeningVirtualTreeNode.this.elementsAdded(
                        e.getElements());
            	CollectionListeningVirtualTreeNode.this.fireChildrenInserted(
                        e.getCollection(), e.getElements().toArray());
            }
     
            
            public void elementsRemoved(CollectionEvent e) {
                CollectionListeningVirtualTreeNode.this.elementsRemoved(
                        e.getElements());
            	CollectionListeningVirtualTreeNode.this.fireChildrenRemoved(
                        e.getCollection(), e.getElements().toArray());
            }

            // Retain and clear events are not mapped to tree events. Receiving either throws
            // UnsupportedOperationException.
            public void elementsRetained(CollectionEvent e) {
                throw new UnsupportedOperationException("WHo the heck is retaining?");
            }
            
            public void cleared(CollectionEvent e) {
                throw new UnsupportedOperationException();
            }
            
            public void elementsChanged(CollectionEvent e) {
        		fireChildrenChanged(e.getCollection(), e.getElements().toArray());
            }
        };
        
        return l;
    }

    /**
     * Returns the collection listener instance for registration purposes.
     * 
     * @return the collection listener instance of this class
     */
    public CollectionListener getCollectionListener() {
        return collectionListener;
    }
    

}
