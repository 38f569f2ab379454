/*
 * Builds primary-button events for the generator; both constructors default to one click unless
 * given a count, and the popup trigger stays false because neither constructor passes it.
 */
package com.sellenia.ui.event;

import javafx.scene.input.MouseButton;

final class LeftButtonMouseEventFactory extends MouseEventFactory {

    public LeftButtonMouseEventFactory(MouseEventGenerator generator) {
        this(generator, 1);
    }

    public LeftButtonMouseEventFactory(MouseEventGenerator generator,
            int clickCount) {
        super(generator, clickCount);
    }

    @Override
    public javafx.scene.input.MouseEvent create(int x, int y) {
        return createEvent(x, y, MouseButton.PRIMARY);
    }
}
