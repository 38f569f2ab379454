/*
 * Carries to a drop-down press filter whether the special action key was held, plus a callback
 * that opens the popup when run.
 */
package com.sellenia.sitesurvey.ui.heatmap;

public class DropDownPanelPopupRequest {

    private final boolean isMetaPressed;
    private final Runnable openPopupCallback;

    public DropDownPanelPopupRequest(boolean isMetaPressed, Runnable openPopupCallback) {
        this.isMetaPressed = isMetaPressed;
        this.openPopupCallback = openPopupCallback;
    }

    public boolean isMetaPressed() {
        return this.isMetaPressed;
    }

    public Runnable getOpenPopupCallback() {
        return this.openPopupCallback;
    }
}
