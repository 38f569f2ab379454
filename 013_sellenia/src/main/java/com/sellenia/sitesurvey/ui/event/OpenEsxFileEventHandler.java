/*
 * Logs the file path of an open-file event, then hands the event to the aggregator's receive.
 */
package com.sellenia.sitesurvey.ui.event;

import org.apache.log4j.Logger;

public class OpenEsxFileEventHandler {
    private final OpenFileEventAggregator aggregator;

    public OpenEsxFileEventHandler(OpenFileEventAggregator aggregator) {
        this.aggregator = aggregator;
    }

    public void publish(OpenEsxFileEvent event) {
        Logger.getLogger(getClass()).info("Event published" + event.getFilePath().toString());
        // OpenEsxFileEventService queues the event here, while the logging aggregator only records
        // it.
        this.aggregator.receive(event);
    }
}
