/*
 * Builds synthetic key-pressed events for Control, Shift, Enter and Space and hands each straight
 * to the tool context's keyPressed; no key-released events are sent and no modifier state is kept
 * between calls.
 */
package com.sellenia.ui.event;

import com.sellenia.ui.tool.ToolContext;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class KeyEventGenerator {

    private final ToolContext toolContext;

    public KeyEventGenerator(ToolContext toolContext) {
        this.toolContext = toolContext;
    }

    public void pressControl() {
        // The four trailing flags are shift, control, alt and meta in that order, so this event
        // reports control held; source, target and character are null.
        toolContext.keyPressed(new KeyEvent(null, null,
                KeyEvent.KEY_PRESSED,
                null,
                "ctrl",
                KeyCode.CONTROL,
                false,
                true,
                false,
                false));
    }

    public void pressShift() {
        // Here only the shift flag is set.
        toolContext.keyPressed(new KeyEvent(null, null,
                KeyEvent.KEY_PRESSED,
                null,
                "shift",
                KeyCode.SHIFT,
                true,
                false,
                false,
                false));
    }

    public void pressEnter() {
        toolContext.keyPressed(new KeyEvent(null, null,
                KeyEvent.KEY_PRESSED,
                null,
                "enter",
                KeyCode.ENTER,
                false,
                false,
                false,
                false));
    }

    public void pressSpace() {
        toolContext.keyPressed(new KeyEvent(null, null, KeyEvent.KEY_PRESSED, null, "space", KeyCode.SPACE, false, false, false, false));
    }
}
