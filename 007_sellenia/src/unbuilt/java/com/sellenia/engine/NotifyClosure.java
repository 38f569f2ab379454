/*
 * Closure that calls onResult on each ResultCallback it is executed with, passing the wrapped
 * positioning error cache as the result; any other object type throws ClassCastException.
 */
package com.sellenia.engine;

import org.apache.commons.collections.Closure;

class NotifyClosure implements Closure {
    final PositioningErrorCache target;

    NotifyClosure(PositioningErrorCache target) {
        this.target = target;
    }

    public void execute(Object object) {
        ((ResultCallback) object).onResult(target);
    }
}
