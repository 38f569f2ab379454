/*
 * Abstract hook that decides, per mouse event, whether to suppress it.
 */
package com.sellenia.sitesurvey.ui.map.jfx;

import javafx.scene.input.MouseEvent;

public abstract class MouseEventSuppressor {

    public abstract boolean shouldSuppressMouseEvent(MouseEvent event);
}
