/*
 * Declares the selection of handles: replacing or extending it from arrays or iterators, toggling,
 * clearing, membership tests, streaming its members, deleting them when allowed, and registering
 * listeners for selection changes.
 */
package com.sellenia.sitesurvey.ui.handle;

import java.util.Collection;
import java.util.Iterator;
import java.util.stream.Stream;

public interface HandleSelection {

    void select(Handle... handles);
    void select(Iterator<? extends Handle> handles);
    
    void add(Iterator<? extends Handle> allHandles);
    void add(Handle... handles);

    void clear();

    boolean contains(Handle handle);
    boolean containsAll(Collection<Handle> collection);
    
    boolean isEmpty();
    
    Stream<Handle> handles();
    
    void delete();
    boolean canDelete();

    void addListener(HandleSelectionListener listener);
    void removeListener(HandleSelectionListener listener);
    
    void toggleHandles(Iterator<Handle> handles);
    
}
