/*
 * Combines publishing and receiving open-file events, and adds a query for whether any received
 * events are still pending.
 */
package com.sellenia.sitesurvey.ui.event;

public interface OpenFileEventAggregator
        extends OpenFileEventPublisher, OpenFileEventSubscriber {

    boolean hasPendingEvents();
}
