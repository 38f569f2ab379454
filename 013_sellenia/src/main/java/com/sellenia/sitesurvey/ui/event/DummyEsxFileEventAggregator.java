/*
 * Aggregator whose every method only logs. Events are neither queued nor delivered, subscribers
 * are not stored, and hasPendingEvents always reports false.
 */
package com.sellenia.sitesurvey.ui.event;

import org.apache.log4j.Logger;

public class DummyEsxFileEventAggregator implements OpenFileEventAggregator {
    private static final Logger LOG = Logger.getLogger(DummyEsxFileEventAggregator.class);

    @Override // com.sellenia.sitesurvey.ui.event.OpenFileEventAggregator
    public void receive(OpenEsxFileEvent event) {
        // The event's toString is called for the log line, so a null event throws here.
        LOG.info("Received file event" + event.toString());
    }

    @Override // com.sellenia.sitesurvey.ui.event.OpenFileEventAggregator
    public void subscribe(OpenFileEventSubscriber subscriber) {
        LOG.info("Subscribed to " + subscriber.toString());
    }

    @Override // com.sellenia.sitesurvey.ui.event.OpenFileEventAggregator
    public void unSubscribe(OpenFileEventSubscriber subscriber) {
        LOG.info("Unsubscribed the subscriber " + subscriber.toString());
    }

    @Override // com.sellenia.sitesurvey.ui.event.OpenFileEventAggregator
    public void publish(OpenEsxFileEvent event) {
        LOG.info("published event " + event.toString());
    }

    @Override // com.sellenia.sitesurvey.ui.event.OpenFileEventAggregator
    public boolean hasPendingEvents() {
        // Nothing is ever stored, so there is never a pending event.
        return false;
    }
}
