/*
 * Supplies default behaviour for VirtualTreeNode implementations. By default nothing can be
 * edited, dragged or dropped, and value changes and drops are ignored, so a subclass overrides
 * only what it supports. Virtual parent links live in a VirtualParentProvider that subclasses
 * reach through a protected field. Five protected helpers each build one VirtualTreeNodeEvent with
 * this node as source and hand it to every registered listener in registration order; subclasses
 * call them after their children change.
 */
package com.sellenia.model.event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base class of @link{com.sellenia.model.event.VirtualTreeNode} implementations.
 * 
 * 
 */
public abstract class AbstractVirtualTreeNode implements VirtualTreeNode {
    
    /**
     * Listeners in registration order; addVirtualTreeNodeListener keeps each one at most once, as
     * judged by equals.
     */
    private List eventListeners = new ArrayList();
    
    /**
     * Protected so subclasses can read virtual parents directly; setVirtualParent and
     * unsetVirtualParent write through it.
     */
    protected VirtualParentProvider virtualParentProvider = new VirtualParentProvider();

    /**
     * A subclass that allows editing overrides this together with valueChanged, which otherwise
     * discards the new value.
     */
    public boolean isEditable(Object n) {
        return false;
    }
    
    public void valueChanged(Object n, Object v) {
    }

    /**
     * Drag and drop is off by default: isDraggable and isDropTarget return false and acceptDrop
     * does nothing.
     */
    public boolean isDraggable(Object n) {
        return false;
    }
    
    public boolean isDropTarget(Object n, Object dropped, Object parent) {
        return false;
    }

    public void acceptDrop(Object n, Object dropped, Object oldParent) {
    }
    
    /**
     * Sets a 'virtual parent' for a node. 
     * 
     * @param child the child node for which a parent is explicitly defined.
     * @param parent the parent node to be defined for child.
     * 
     * @see com.sellenia.model.event.VirtualParentProvider
     */
    public void setVirtualParent(Object child, Object parent) {
        virtualParentProvider.addParentForChild(child, parent);
    }
    
    /**
     * Removes a 'virtual parent' link from a node.
     * 
     * @param child the child node from which link is to be removed.
     * 
     * @see com.sellenia.model.event.VirtualParentProvider
     */
    public void unsetVirtualParent(Object child) {
        virtualParentProvider.removeParentOfChild(child);
    }
    
    // helper methods for dispatching events easily.
    
    protected void treeNodesChanged(Object parent,
	    	int[] childIndices, Object[] children) {
        
        VirtualTreeNodeEvent e = new VirtualTreeNodeEvent(this, 
                parent, childIndices, children);
		// Iterating a copy lets a listener add or remove listeners during dispatch without a
		// ConcurrentModificationException; a listener added during this dispatch first hears the
		// next event.
		List eventListenersCopy = new ArrayList(eventListeners);
        Iterator iter = eventListenersCopy.iterator(); 
        while (iter.hasNext()) {
            VirtualTreeNodeListener l = (VirtualTreeNodeListener)iter.next();
            l.treeNodesChanged(e);
        }
        
    }
    
    protected void treeNodesInserted(Object parent, 
	    	int[] childIndices, Object[] children) {
        
        VirtualTreeNodeEvent e = new VirtualTreeNodeEvent(this, 
                parent, childIndices, children);
		List eventListenersCopy = new ArrayList(eventListeners);
        Iterator iter = eventListenersCopy.iterator(); 
        while (iter.hasNext()) {
            VirtualTreeNodeListener l = (VirtualTreeNodeListener)iter.next();
            l.treeNodesInserted(e);
        }
        
    }

    protected void treeNodesRemoved(Object parent, 
    	    	int[] childIndices, Object[] children) {
        
        VirtualTreeNodeEvent e = new VirtualTreeNodeEvent(this, 
                parent, childIndices, children);
		List eventListenersCopy = new ArrayList(eventListeners);
        Iterator iter = eventListenersCopy.iterator(); 
        while (iter.hasNext()) {
            VirtualTreeNodeListener l = (VirtualTreeNodeListener)iter.next();
            l.treeNodesRemoved(e);
        }
        
    }

    /**
     * Structure changes carry only the root of the changed subtree, so listeners receive null
     * indices and children.
     */
    protected void treeStructureChanged(Object node) {
        
        VirtualTreeNodeEvent e = new VirtualTreeNodeEvent(this, 
                node, null, null);
		List eventListenersCopy = new ArrayList(eventListeners);
        Iterator iter = eventListenersCopy.iterator(); 
        while (iter.hasNext()) {
            VirtualTreeNodeListener l = (VirtualTreeNodeListener)iter.next();
            l.treeStructureChanged(e);
        }
        
    }

    /**
     * Reports a change to the node itself; like treeStructureChanged, it passes null indices and
     * children.
     */
    protected void treeNodeChanged(Object node) {
        
        VirtualTreeNodeEvent e = new VirtualTreeNodeEvent(this, node,
                null, null);
		List eventListenersCopy = new ArrayList(eventListeners);
        Iterator iter = eventListenersCopy.iterator(); 
        while (iter.hasNext()) {
            VirtualTreeNodeListener l = (VirtualTreeNodeListener)iter.next();
            l.treeNodeChanged(e);
        }
        
    }

    public void addVirtualTreeNodeListener(VirtualTreeNodeListener l) {
        
        // A listener already registered is not added again, so it is never notified twice for one
        // event.
        if (!eventListeners.contains(l)) {
            eventListeners.add(l);
        }
        
    }

    public void removeVirtualTreeNodeListener(VirtualTreeNodeListener l) {
        
        // Removing a listener that was never added leaves the list unchanged.
        eventListeners.remove(l);
        
    }

}
