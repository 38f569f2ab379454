/*
 * Redo menu action that calls redo on the shared command history. Its disabled state is recomputed
 * whenever the history or the active tool changes, and each recompute is run on the JavaFX thread.
 * The redo itself is submitted to the domain executor.
 */
package com.sellenia.sitesurvey.ui.edit;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.ui.map.jfx.layers.crop.CropTool;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.support.CommandHistory;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.tool.ToolContext;
import com.sellenia.ui.util.DisableableAction;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

import javafx.beans.value.ObservableBooleanValue;
import javafx.event.ActionEvent;

public class RedoAction extends DisableableAction {

    private final CommandHistory commandExecutor;

    /**
     * Redo runs through this executor, not on the thread that handled the menu event.
     */
    private final Executor domainExecutor;

    private final ToolContext toolContext;

    public RedoAction(
            CommandHistory commandExecutor,
            Executor domainExecutor,
            ToolContext toolContext,
            ObservableBooleanValue applicationDisabledProperty) {

        super(
                Messages.getString("EditRedoAction.Title"),
                applicationDisabledProperty);
        this.commandExecutor = commandExecutor;
        this.domainExecutor = domainExecutor;
        this.toolContext = toolContext;
        setGraphic(ThemeIcon.TOPBAR_REDO.getImageView());
        setAccelerator(
                ShortcutKeyUtility.getKeyCodeCombination(ShortcutKeyUtility.ActionName.EDIT_REDO));
        initListeners();
        // Sets the initial state right away instead of waiting for the first history or tool
        // update.
        updateEnabledState();
    }

    /**
     * Both listeners defer to the JavaFX thread before updating, since setDisabled changes what
     * the menu shows.
     */
    private void initListeners() {
        commandExecutor.addUpdateListener(
                (UpdateListener) () -> JavaFXUtil.runLaterInJfxThread(
                        () -> updateEnabledState()));
        toolContext.addActiveToolUpdateListener(
                () -> JavaFXUtil.runLaterInJfxThread(
                        () -> updateEnabledState()));
    }

    @Override
    public void updateEnabledState() {
        // With no tool context the disabled state is left as it is.
        if (toolContext != null) {
            // Disabled if the application is locked, the crop tool is active, or there is nothing
            // to redo; for example, unlocked with the edit tool active and canRedo true leaves it
            // enabled.
            setDisabled(actionDisabledProperty().get()
                    || toolContext.getTool() instanceof CropTool
                    || !commandExecutor.canRedo());
        }
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return event -> {
            domainExecutor.execute(() -> {
                // Checked again on the executor, since the history can change between the click
                // and this task running.
                if (commandExecutor.canRedo()) {
                    commandExecutor.redo();
                }
            });
        };
    }
}
