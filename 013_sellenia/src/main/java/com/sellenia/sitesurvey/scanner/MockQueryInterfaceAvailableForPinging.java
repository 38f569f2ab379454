/*
 * Answers the availability question from a settable flag, true at first; each setter call fires
 * the update event so observers can ask again.
 */
package com.sellenia.sitesurvey.scanner;

import com.sellenia.commons.event.Observable;
import com.sellenia.commons.event.UpdateSupport;

public class MockQueryInterfaceAvailableForPinging
        implements QueryInterfaceAvailableForActiveSurvey {

    private boolean mockHasPingInterface = true;

    private final UpdateSupport updatedEvent = new UpdateSupport();

    public boolean hasInterfaceAvailableForActiveSurvey() {
        return mockHasPingInterface;
    }

    public boolean isMockHasPingInterface() {
        return mockHasPingInterface;
    }

    public void setMockHasPingInterface(boolean mockHasPingInterface) {
        this.mockHasPingInterface = mockHasPingInterface;
        // Fires even when the new value equals the old one.
        updatedEvent.stateUpdated();
    }

    public Observable getUpdatedEvent() {
        return updatedEvent;
    }

}
