package com.sellenia.sitesurvey.exit;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * Holds one JavaFX boolean flag, false at start, that the close and reopen requests set. UI code
 * can observe it through the read-only property.
 */
public class ApplicationClosedState {
    private final BooleanProperty applicationClosed = new SimpleBooleanProperty(false);


    public void setApplicationClosed(boolean closed) {
        applicationClosed.set(closed);
    }

    /**
     * Exposes a read-only view so observers can bind or listen, while changes go through
     * setApplicationClosed.
     */
    public ReadOnlyBooleanProperty applicationClosedProperty() {
        return applicationClosed;
    }

    public boolean isApplicationClosed() {
        return applicationClosed.get();
    }

}
