/*
 * Action whose event handler ignores every event; the no-argument form gives it an empty name.
 */
package com.sellenia.ui.action;

import com.sellenia.ui.util.BaseAction;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

import javax.swing.Icon;

public class NoOpAction extends BaseAction
{
    public NoOpAction()
    {
        super("");
    }
    
    public NoOpAction(String name)
    {
        super(name);
    }

    public NoOpAction(String name, Icon icon)
    {
        super(name);
    }

    @Override
    public Consumer<ActionEvent> eventHandler()
    {
        // The lambda takes the event and does nothing with it.
        return (ActionEvent) -> {};
    }
    
}
