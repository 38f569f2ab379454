/*
 * Closure that casts each object it receives to WorkItemListener and calls handle with the stored
 * SetupOwner.
 */
package com.sellenia.tracking;

import org.apache.commons.collections.Closure;

class ListenerNotifier
implements Closure {
    final SetupOwner target;

    ListenerNotifier(SetupOwner target) {
        this.target = target;
    }

    public void execute(Object obj) {
        ((WorkItemListener)obj).handle(this.target);
    }
}
