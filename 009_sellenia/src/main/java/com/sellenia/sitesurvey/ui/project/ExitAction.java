/*
 * Wraps an application exit request as a UI action with a localized label, long text and keyboard
 * accelerator. Firing it through the event handler starts the exit with an empty cancel callback,
 * while handleAction lets a caller pass code to run if the exit is cancelled.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.exit.ApplicationExitRequest;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility.ActionName;
import com.sellenia.ui.util.BaseAction;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class ExitAction extends BaseAction {
    private final ApplicationExitRequest exitCommand;

    public ExitAction(ApplicationExitRequest exitCommand) {
        super(Messages.getString("ExitAction.Name"));
        this.exitCommand = exitCommand;
        this.setAccelerator(ShortcutKeyUtility.getKeyCodeCombination(ActionName.EXIT_APPLICATION));
        setLongText(Messages.getString("ExitAction.LongDescription"));
    }

    /**
     * The empty callback means a cancelled exit started from the menu or shortcut leads to no
     * further work.
     */
    private void doAction() {
        exitCommand.perform(() -> {
        });
    }

    public void handleAction(Runnable exitWasCanceledCallback) {
        exitCommand.perform(exitWasCanceledCallback);
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return eventHandler -> doAction();
    }

}
