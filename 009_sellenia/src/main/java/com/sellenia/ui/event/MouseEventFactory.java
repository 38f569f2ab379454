/*
 * Base for factories that build synthetic mouse events for one button: subclasses pick the button
 * in create, and createEvent combines position, the click count and popup flag fixed at
 * construction, and modifier flags read from the generator.
 */
package com.sellenia.ui.event;

import javafx.scene.input.MouseButton;

public abstract class MouseEventFactory {

    /**
     * Shared with MouseEventGenerator, whose shift, control and command fields are read on every
     * createEvent call, so changing them between calls changes later events.
     */
    final MouseEventGenerator generator;

    private final int clickCount;
    private final boolean popupTrigger;

    public MouseEventFactory(MouseEventGenerator generator) {
        this(generator, 1);
    }

    public MouseEventFactory(MouseEventGenerator generator,
            int clickCount) {
        this(generator, clickCount, false);
    }

    public MouseEventFactory(MouseEventGenerator generator,
            int clickCount, boolean popupTrigger) {
        this.generator = generator;
        this.clickCount = clickCount;
        this.popupTrigger = popupTrigger;
    }

    protected javafx.scene.input.MouseEvent createEvent(int x,
            int y,
            MouseButton mouseButton) {
        // Always typed MOUSE_CLICKED; x and y serve as both scene and screen coordinates, only the
        // chosen button reports pressed, and alt is false.
        return new javafx.scene.input.MouseEvent(
                null,
                null,
                javafx.scene.input.MouseEvent.MOUSE_CLICKED,
                x, y, x, y,
                mouseButton,
                clickCount,
                generator.shiftDown,
                generator.ctrlDown,
                false,
                generator.commandDown,
                MouseButton.PRIMARY.equals(mouseButton),
                MouseButton.MIDDLE.equals(mouseButton),
                MouseButton.SECONDARY.equals(mouseButton),
                false,
                popupTrigger,
                false,
                null);
    }

    public abstract javafx.scene.input.MouseEvent create(int x, int y);
}
