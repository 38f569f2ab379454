/*
 * Contract for registering and removing subscribers and for sending an open-file event to them.
 */
package com.sellenia.sitesurvey.ui.event;

public interface OpenFileEventPublisher {

    void subscribe(OpenFileEventSubscriber subscriber);

    void unSubscribe(OpenFileEventSubscriber subscriber);

    void publish(OpenEsxFileEvent event);
}
