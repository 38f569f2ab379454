/*
 * Holds the application's closed flag as a JavaFX property, false at start, so UI code can bind to
 * or observe it; the close and reopen requests flip it from the JavaFX thread.
 */
package com.sellenia.sitesurvey.exit;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public class ApplicationClosedState {
    private final BooleanProperty applicationClosed = new SimpleBooleanProperty(false);
    
    public void setApplictionClosed(boolean value) {
        applicationClosed.set(value);
    }

    /**
     * Returns the property typed as read-only, so observers can listen but cannot change the flag.
     */
    public ReadOnlyBooleanProperty applicationClosedProperty() {
        return applicationClosed;
    }
    
    public boolean isApplicationClosed() {
        return applicationClosed.get();
    }

}
