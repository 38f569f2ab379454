package com.sellenia.sitesurvey.scanner;

import com.sellenia.commons.event.Observable;

/**
 * A thin and lean interface that only handles the question: is an interface available for active survey?
 * We leave the detections of *which* interface is available to the implementations.
 */
public interface QueryInterfaceAvailableForActiveSurvey {

    public boolean hasInterfaceAvailableForActiveSurvey();

    /**
     * Event observers are notified through when the availability answer may have changed.
     */
    Observable getUpdatedEvent();
}
