/*
 * Builds middle-button events; callers must give a click count, as there is no one-argument
 * constructor, and the popup flag defaults to false unless the three-argument form sets it.
 */
package com.sellenia.ui.event;

import javafx.scene.input.MouseButton;

final class MiddleButtonMouseEventFactory extends MouseEventFactory {

    public MiddleButtonMouseEventFactory(MouseEventGenerator generator,
            int clickCount) {
        this(generator, clickCount, false);
    }

    public MiddleButtonMouseEventFactory(MouseEventGenerator generator,
            int clickCount, boolean popupTrigger) {
        super(generator, clickCount, popupTrigger);
    }

    @Override
    public javafx.scene.input.MouseEvent create(int x, int y) {
        return createEvent(x, y, MouseButton.MIDDLE);
    }
}
