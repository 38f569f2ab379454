/*
 * Outcome of importing one floor: a state plus a message to display.
 */
package com.sellenia.sitesurvey.ui.project.wcsimport;

public interface ImportStatus {
    State getState();

    String getMessage();

    public enum State {
        Imported,
        NotImported,
        ImportFailed,
        ImportCancelled;
    }
}
