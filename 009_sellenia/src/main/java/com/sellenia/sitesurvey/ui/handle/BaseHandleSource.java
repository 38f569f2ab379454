/*
 * Handle source backed by a HandlePolicy. findAll asks the policy for every handle, while find and
 * findAt filter that full set in memory against a specification. It also keeps a list of listeners
 * that fireHandlesUpdated notifies; this class never calls that method itself, so owners or
 * subclasses fire it when handles change.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.position.EqualPositionSpecification;
import com.sellenia.survey.model.map.Position;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaseHandleSource implements HandleSource {

    /**
     * Protected so subclasses can reach it; duplicate listeners are allowed, and removeListener
     * drops only the first matching occurrence.
     */
    protected List<HandleSourceListener> listenerList = new ArrayList<HandleSourceListener>();
    private final HandlePolicy policy;

    public BaseHandleSource(HandlePolicy policy) {
        this.policy = policy;
    }

    @Override
    public HandlePolicy getPolicy() {
        return this.policy;
    }

    @Override
    public Iterator<Handle> findAll() {
        return this.policy.allHandles();
    }

    @Override
    public Iterator<Handle> findAt(Position position) {
        // A raw cast adapts the position specification to Specification<Handle>.
        return find((Specification) new EqualPositionSpecification(position));
    }

    @Override
    public Iterator<Handle> find(Specification<Handle> specification) {
        List<Handle> result = new ArrayList<Handle>();
        // Goes through findAll, so a subclass that overrides findAll also changes what find and
        // findAt search.
        for (Handle handle : Elements.of(findAll())) {
            if (specification.matches(handle)) {
                result.add(handle);
            }
        }
        return result.iterator();
    }

    @Override
    public void addListener(HandleSourceListener listener) {
        this.listenerList.add(listener);
    }

    @Override
    public void removeListener(HandleSourceListener listener) {
        this.listenerList.remove(listener);
    }

    public void fireHandlesUpdated() {
        for (HandleSourceListener listener : this.listenerList) {
            listener.handlesUpdated();
        }
    }
}
