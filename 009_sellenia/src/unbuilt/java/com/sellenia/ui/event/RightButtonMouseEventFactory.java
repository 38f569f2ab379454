package com.sellenia.ui.event;

import javafx.scene.input.MouseButton;

/**
 * Produces secondary-button events. The popup trigger is off by default, and the generator turns
 * it on only in rightClickWithPopupTriggerOnMouseUpAt.
 */
final class RightButtonMouseEventFactory extends MouseEventFactory {

    public RightButtonMouseEventFactory(MouseEventGenerator generator) {
        this(generator, 1);
    }

    public RightButtonMouseEventFactory(MouseEventGenerator generator,
            int clickCount) {
        this(generator, clickCount, false);
    }

    public RightButtonMouseEventFactory(MouseEventGenerator generator,
            int clickCount, boolean popupTrigger) {
        super(generator, clickCount, popupTrigger);
    }

    @Override
    public javafx.scene.input.MouseEvent create(int x, int y) {
        return createEvent(x, y, MouseButton.SECONDARY);
    }
}
