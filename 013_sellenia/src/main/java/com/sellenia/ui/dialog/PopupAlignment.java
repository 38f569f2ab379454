package com.sellenia.ui.dialog;

/**
 * Popup alignment options when showing popups relative to a PopupInvoker.
 */
public enum PopupAlignment {
    /**
     * The first word is the side of the invoker where the popup appears. The second is the
     * direction the popup extends along that side.
     */
    BELOW_CENTER, BELOW_LEFT, BELOW_RIGHT, ABOVE_CENTER, ABOVE_LEFT, ABOVE_RIGHT, LEFT_CENTER, LEFT_ABOVE,
    LEFT_BELOW, RIGHT_CENTER, RIGHT_ABOVE, RIGHT_BELOW
}
