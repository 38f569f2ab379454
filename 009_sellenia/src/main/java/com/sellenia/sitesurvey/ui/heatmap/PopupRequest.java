/*
 * Carries a click's modifier-key state and a callback that opens a popup, so that a request
 * consumer can decide whether and when to open it; PopupPanelController builds one per click on a
 * closed panel.
 */
package com.sellenia.sitesurvey.ui.heatmap;

public class PopupRequest {

    private final boolean isMetaPressed;
    private final Runnable openPopupCallback;

    public PopupRequest(boolean isMetaPressed, Runnable openPopupCallback) {
        this.isMetaPressed = isMetaPressed;
        this.openPopupCallback = openPopupCallback;
    }

    public boolean isMetaPressed() {
        return isMetaPressed;
    }

    public Runnable getOpenPopupCallback() {
        return openPopupCallback;
    }
}
