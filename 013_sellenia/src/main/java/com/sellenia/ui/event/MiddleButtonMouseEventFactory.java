/*
 * Produces middle-button JavaFX mouse events; callers choose the click count and, optionally,
 * whether the popup trigger fires on mouse up, and the inherited createEvent builds each event.
 */
package com.sellenia.ui.event;

import javafx.scene.input.MouseButton;

final class MiddleButtonMouseEventFactory extends MouseEventFactory {

    final MouseEventGenerator generator;

    public MiddleButtonMouseEventFactory(MouseEventGenerator generator, int clicks) {
        // The popup trigger on mouse up stays off unless it is asked for.
        this(generator, clicks, false);
    }

    public MiddleButtonMouseEventFactory(MouseEventGenerator generator,
                                         int clicks,
                                         boolean popupTriggerOnMouseUp) {
        super(generator, clicks, popupTriggerOnMouseUp);
        this.generator = generator;
    }

    @Override
    public javafx.scene.input.MouseEvent create(int x, int y) {
        return createEvent(x, y, MouseButton.MIDDLE);
    }
}
