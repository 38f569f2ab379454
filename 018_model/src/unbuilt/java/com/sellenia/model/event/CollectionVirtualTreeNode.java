package com.sellenia.model.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Helper class which provides a common implementation for
 * methods for  @link{com.sellenia.model.event.VirtualTreeNode}
 * whose children originate from a (Java) Collection (this
 * includes Map objects as they create a key set which is a
 * virtual Collection of objects). 

 */
public abstract class CollectionVirtualTreeNode
    extends AbstractVirtualTreeNode
{
    
    /** 
     * Cache of child arrays, keyed by their parent node. 
     */
    protected Map childCache;
    
    /**
     * This abstract method provides the Iterator which points to the
     * collection which contains the nodes specified in the parameter. 
     *
     * @param n The node whose children will be returned by iteration
     * 
     * @return An iterator containing the children of the specified node
     */
    protected abstract Iterator getChildNodeIterator(Object n);
    
    /** 
     * Constructor for child cache.
     */
    public CollectionVirtualTreeNode() {
    	childCache = new HashMap();
    }

    /**
     * Returns the child of <i>n</i> at index <i>index</i> in the parent's 
     * child array.  <i>n</i> must be a node previously obtained from this 
     * data source. This should not return null if <i>index</i>
     * is a valid index for <i>n</i> (that is <i>index</i> >= 0 && 
     * <i>index</i> < getChildCount(<i>n</i>)).
     * 
     * @param n a node in the tree, obtained from this data source
     * @return the child of <i>n</i> at index <i>index</i>
     */
    public Object getChild(Object n, int index)
    {
        // Reads the cached snapshot without refreshing it. It is built on first access only. An
        // index outside the snapshot throws ArrayIndexOutOfBoundsException.
        return getChildrenFromCache(n)[index];
    }

    /**
     * Returns the number of children of <i>n</i>.  Returns 0 if the node
     * has no children.  <i>n</i> must be a node 
     * previously obtained from this data source. 
     * 
     * @param n a node in the tree, obtained from this data source
     * @return the number of children of the node <i>n</i>  
     */
    public int getChildCount(Object n)
    {
        // Every count call rebuilds the snapshot, so a following getChild sees the same children
        // as the count.
        setCache(n);
        return getChildrenFromCache(n).length; 
    }

    /**
     * Returns true if <i>n</i> is has no children.
     * This method will be invoked to determine whether the node should
     * display a "handle" that the user can click on.
	 * This implementation always returns false!
	 * Subclasses should override!
	 *
     * @param n a node in the tree, obtained from this data source
     * @return true if <i>node</i> has no children
     */
    public boolean isLeaf(Object n){
	    // Every node is reported as a non-leaf, so each one shows an expand handle even when it
	    // has no children.
	    return false;
    }

    /**
     * Returns the index of child in parent, or -1 if it is not a child.
	 *
     * @param n a note in the tree, obtained from this data source
     * @param child a candidate child
     * @return the index of child in n
     */
    public int getIndexOfChild(Object n, Object child){
	    // Matches by equals() against the cached snapshot. getIndices, by contrast, matches by
	    // identity.
	    return Arrays.asList(getChildrenFromCache(n)).indexOf(child);
    }

    /**
     * Returns the virtual parent of a given node, or null if
     * no virtual parent was set.
     */
    public Object getParent(Object n) {
        Object parent =  virtualParentProvider.getParent(n);
        return parent;
    }

    /**
     * Invoked after the change of children of a given parent.
     * The cache is refreshed and the change is dispatched to listeners.
	 *
     * @param parent the parent node
     * @param children the children changed
     */
    public void fireChildrenChanged(Object parent,
				    Object[] children) {
        setCache(parent);
        int[] indices = getIndices(parent, children);
        treeNodesChanged(parent,indices,Arrays.copyOf(children, indices.length));
    }

    /**
     * Invoked after the inserting of the children into a given parent.
     * The cache is refreshed and the change is dispatched to listeners.
	 *
     * @param parent the node where the insertion happened
     * @param children the inserted children
     */
    public void fireChildrenInserted(Object parent,
				     Object[] children) {
        setCache(parent);
        int[] indices = getIndices(parent, children);
        treeNodesInserted(parent,indices,Arrays.copyOf(children, indices.length));
    }

    /**
     * Invoked after the removal of the children from a given parent.
     * The cache is refreshed and the change is dispatched to listeners.
	 *
     * @param parent the node where the removal happened
     * @param children the removed children
     */
    public  void fireChildrenRemoved(Object parent,
				     Object[] children) {
        // Indices are taken before the refresh, while the removed children are still in the cached
        // snapshot. After setCache they would no longer be found.
        int[] indices = getIndices(parent, children);
        setCache(parent);
        treeNodesRemoved(parent,indices,Arrays.copyOf(children, indices.length));
    }

    /**
     * Invoked after the tree has drastically changed structure from a
     * given node down. Refreshes the cache of the node and notifies
     * listeners.
     *
     * @param node the node below which the structure changed
     */
    public void fireTreeStructureChanged(Object node) {
        setCache(node);
        treeStructureChanged(node);
    }
    
    private Object[] getChildrenFromCache(Object o) {
        Object[] children = (Object[])childCache.get(o);
        if (children == null) {
            setCache(o);
            children = (Object[])childCache.get(o);
        }
        return children;
    }
    
    /**
     * Rebuilds the snapshot from scratch by draining the iterator. An empty iterator caches an
     * empty array, never null.
     */
    private void setCache(Object o) {
        List l = new LinkedList();
        for (Iterator iter = getChildNodeIterator(o); iter.hasNext(); ) {
            l.add(iter.next());
        }
        Object[] children = l.toArray();
        childCache.put(o, children);
    }
    

    /**
     * Calculate the indices for an array of children of a parent.
     * 
     * @param parent The parent node.
     * @param children An array of childre nodes of <i>parent</i>.
     * 
     * @return an array of indices for <i>children</i> in <i>parent</i>
     */
    public int[] getIndices(Object parent, Object[] children) {
        
        Object[] childrenFromCache = getChildrenFromCache(parent);
        ArrayList l = new ArrayList(children.length);
        for (int i = 0; i < children.length; i++) {
            Object child = children[i];
            for (int j = 0; j < childrenFromCache.length; j++) {
                // Matched by identity (==), not equals(), and only the first occurrence counts.
                if (child == childrenFromCache[j]) {
                    l.add(new Integer(j));
                    break;
                }
            }
        }
        // Indices are sorted ascending and the children array is reordered to match, so
        // children [b, a] against cache [a, b] gives [0, 1] and children becomes [a, b].
        // Children not found in the snapshot get no index; only the first indices.length
        // entries of children are then matched.
        Collections.sort(l);
        
        int[] indices = new int[l.size()];
        for (int i = 0; i < l.size(); i++) {
            indices[i] = ((Integer) l.get(i)).intValue();
            children[i] = childrenFromCache[indices[i]];
        }
        
        return indices;
    }
    
}
