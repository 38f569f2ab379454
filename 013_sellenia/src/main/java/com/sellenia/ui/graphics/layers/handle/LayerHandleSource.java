/*
 * Wraps a handle source so it can be turned off: while inactive every query returns no handles and
 * the empty handle policy, and while active it passes queries to the wrapped source. Listeners are
 * registered on both the wrapped source and a local list, so they hear the wrapped source's
 * changes and also each change to the active state.
 */
package com.sellenia.ui.graphics.layers.handle;

import com.sellenia.commons.iterator.EmptyIterator;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.ui.handle.EmptyHandlePolicy;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.HandlePolicy;
import com.sellenia.sitesurvey.ui.handle.HandleSource;
import com.sellenia.sitesurvey.ui.handle.HandleSourceListener;
import com.sellenia.survey.model.map.Position;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LayerHandleSource implements HandleSource {
    
    private final HandleSource delegate;
    /**
     * Starts false, so a new wrapper hides its handles until setActive(true) is called.
     */
    private boolean active;
    /**
     * A copy-on-write list lets listeners add or remove listeners while handlesUpdated is being
     * sent to them.
     */
    private List<HandleSourceListener> listenerList = new CopyOnWriteArrayList<>();

    public LayerHandleSource(HandleSource delegate) {
        this.delegate = delegate;
    }
    
    /**
     * Listeners are told on every call, even when the state is the same, so they re-query and get
     * empty results or real handles.
     */
    public void setActive(boolean active) {
        this.active = active;
        for(HandleSourceListener listener : listenerList){
            listener.handlesUpdated();
        }
    }

    @Override
    public Iterator<Handle> find(Specification<Handle> specification) {
        if(active==false){
            return EmptyIterator.getInstance();
        }
        return delegate.find(specification);
    }

    @Override
    public Iterator<Handle> findAll() {
        if(active==false){
            return EmptyIterator.getInstance();
        }
        return delegate.findAll();
    }
    
    @Override
    public Iterator<Handle> findAt(Position position) {
        if(active==false){
            return EmptyIterator.getInstance();
        }
        return delegate.findAt(position);
    }

    @Override
    public HandlePolicy getPolicy() {
        if(active==false){
            return EmptyHandlePolicy.INSTANCE;
        }
        return delegate.getPolicy();
    }

    @Override
    public void addListener(HandleSourceListener listener) {
        // Registered on both sides; removeListener undoes both, and adding the same listener twice
        // leaves two entries in the local list.
        delegate.addListener(listener);
        listenerList.add(listener);
    }

    @Override
    public void removeListener(HandleSourceListener listener) {
        delegate.removeListener(listener);
        listenerList.remove(listener);
    }

}
