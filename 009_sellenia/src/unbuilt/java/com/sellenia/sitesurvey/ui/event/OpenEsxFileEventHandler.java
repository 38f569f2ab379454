/*
 * Logs an open-file event's path and passes the event to the aggregator's receive method, which
 * may queue it rather than deliver it at once.
 */
package com.sellenia.sitesurvey.ui.event;

import org.slf4j.LoggerFactory;

public class OpenEsxFileEventHandler {

    private final OpenFileEventAggregator aggregator;

    public OpenEsxFileEventHandler (OpenFileEventAggregator aggregator) {
        this.aggregator = aggregator;
    }

    public void publish (OpenEsxFileEvent event) {
        LoggerFactory.getLogger(getClass()).info("Event published" + event.getFilePath().toString());
        aggregator.receive(event);
    }
}
