/*
 * Base for ControlsFX actions whose click handler either comes from the subclass through
 * eventHandler() or is passed in directly.
 */
package com.sellenia.ui.util;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

import org.controlsfx.control.action.Action;

public abstract class BaseAction extends Action {

    public BaseAction(String text) {
        super(text);
        // Runs before the subclass constructor body, so eventHandler() cannot rely on subclass
        // fields.
        setEventHandler(eventHandler());

    }

    public BaseAction(Consumer<ActionEvent> eventHandler) {
        super(eventHandler);
    }

    public BaseAction(String text, Consumer<ActionEvent> eventHandler) {
        super(text, eventHandler);
    }

    public abstract Consumer<ActionEvent> eventHandler();    
}
