/*
 * Callback through which an open-file event is handed to a listener.
 */
package com.sellenia.sitesurvey.ui.event;

public interface OpenFileEventSubscriber {

    void receive(OpenEsxFileEvent event);
}
