/*
 * Creates a PlaneGraphBuilder per Long timestamp key for an ExpandingMap, sharing the owner's edge
 * info provider and worker queue; non-Long keys fail the cast.
 */
package com.sellenia.tracking;

import com.sellenia.util.collections.ExpandingMap;

class PlaneGraphBuilderFactory implements ExpandingMap.ValueFactory {
    final PlaneOwner owner;

    PlaneGraphBuilderFactory(PlaneOwner owner) {
        this.owner = owner;
    }

    public PlaneGraphBuilder create(Long timestamp) {
        return new PlaneGraphBuilder(owner, timestamp, owner.edgeInfoProvider, owner.workerQueue);
    }

    public Object createValueForKey(Object target) {
        return create((Long)target);
    }
}
