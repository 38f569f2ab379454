/*
 * Base for ControlsFX actions whose handler comes from the subclass. The name-only constructor
 * installs eventHandler() as the action's handler. newEvent calls that handler directly with a
 * fresh ActionEvent, without firing the action.
 */
package com.sellenia.ui.util;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

import org.controlsfx.control.action.Action;

public abstract class BaseAction extends Action {

    public BaseAction(String name) {
        super(name);
        setEventHandler(eventHandler());
    }

    public BaseAction(Consumer<ActionEvent> actionHandler) {
        super(actionHandler);
    }

    public BaseAction(String text, Consumer<ActionEvent> actionHandler) {
        super(text, actionHandler);
    }

    public abstract Consumer<ActionEvent> eventHandler();

    public void newEvent() {
        eventHandler().accept(new ActionEvent());
    }
}
