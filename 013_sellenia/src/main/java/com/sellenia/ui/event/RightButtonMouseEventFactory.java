/*
 * Produces secondary-button JavaFX mouse events with one click and no popup trigger on mouse up,
 * unless a constructor asks otherwise; the inherited createEvent builds each event.
 */
package com.sellenia.ui.event;

import javafx.scene.input.MouseButton;

final class RightButtonMouseEventFactory extends MouseEventFactory {
    final MouseEventGenerator generator;

    public RightButtonMouseEventFactory(MouseEventGenerator generator) {
        this(generator, 1);
    }

    public RightButtonMouseEventFactory(MouseEventGenerator generator, int clicks) {
        this(generator, clicks, false);
    }

    /**
     * rightClickWithPopupTriggerOnMouseUpAt is the shown caller that passes true here.
     */
    public RightButtonMouseEventFactory(MouseEventGenerator generator,
                                        int clicks,
                                        boolean popupTriggerOnMouseUp) {
        super(generator, clicks, popupTriggerOnMouseUp);
        this.generator = generator;
    }

    @Override
    public javafx.scene.input.MouseEvent create(int x, int y) {
        return createEvent(x, y, MouseButton.SECONDARY);
    }
}
