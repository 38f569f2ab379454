/*
 * Passes update events from the delegate selection on to the listeners registered with its owning
 * OverridableDataSourcePredicates.
 */
package com.sellenia.support;

import com.sellenia.commons.event.UpdateListener;

class OwnerUpdateListener implements UpdateListener {

    final OverridableDataSourcePredicates owner;

    OwnerUpdateListener(OverridableDataSourcePredicates owner) {
        this.owner = owner;
    }

    @Override
    public void stateUpdated() {
        owner.updateSupport.stateUpdated();
    }
}
