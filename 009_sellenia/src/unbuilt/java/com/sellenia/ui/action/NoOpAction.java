/*
 * Provides a named action whose event handler ignores every ActionEvent, for places that need an
 * action object with no effect.
 */
package com.sellenia.ui.action;

import com.sellenia.ui.util.BaseAction;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

/**
 * An action that doesn't do anything.
 */
public class NoOpAction extends BaseAction {

    public NoOpAction(String actionName) {
        super(actionName);
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return actionEvent -> { };
    }
}
