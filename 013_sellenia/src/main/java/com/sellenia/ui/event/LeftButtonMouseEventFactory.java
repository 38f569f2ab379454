/*
 * Produces primary-button JavaFX mouse events for MouseEventGenerator, with a single click by
 * default, and leaves building each event to the inherited createEvent.
 */
package com.sellenia.ui.event;

import javafx.scene.input.MouseButton;

final class LeftButtonMouseEventFactory extends MouseEventFactory {

    final MouseEventGenerator generator;

    public LeftButtonMouseEventFactory(MouseEventGenerator generator) {
        this(generator, 1);
    }

    public LeftButtonMouseEventFactory(MouseEventGenerator generator, int clickCount) {
        super(generator, clickCount);
        this.generator = generator;
    }

    @Override
    public javafx.scene.input.MouseEvent create(int x, int y) {
        // Only the button is fixed here; the coordinates and click count go through createEvent.
        return createEvent(x, y, MouseButton.PRIMARY);
    }

}
