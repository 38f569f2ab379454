/*
 * Undo menu action that calls undo on the shared command history. Its disabled state is recomputed
 * whenever the history or the active tool changes, and each recompute is run on the JavaFX thread.
 * The undo itself is submitted to the domain executor.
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

public class UndoAction extends DisableableAction {

    /**
     * Resolved once when the class initializes and shared by every instance, whereas the redo
     * title is looked up per construction.
     */
    private static final String TITLE = Messages.getString("EditUndoAction.Title");

    private final CommandHistory commandExecutor;

    /**
     * Undo runs through this executor, not on the thread that handled the menu event.
     */
    private final Executor domainExecutor;

    private final ToolContext toolContext;

    public UndoAction(
            CommandHistory commandExecutor,
            Executor domainExecutor,
            ToolContext toolContext,
            ObservableBooleanValue applicationDisabledProperty) {
        super(TITLE, applicationDisabledProperty);
        this.commandExecutor = commandExecutor;
        this.domainExecutor = domainExecutor;
        this.toolContext = toolContext;
        setGraphic(ThemeIcon.TOPBAR_UNDO.getImageView());
        setAccelerator(
                ShortcutKeyUtility.getKeyCodeCombination(ShortcutKeyUtility.ActionName.EDIT_UNDO));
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
            // to undo; for example, unlocked with the crop tool active stays disabled even when
            // canUndo is true.
            setDisabled(actionDisabledProperty().get()
                    || toolContext.getTool() instanceof CropTool
                    || !commandExecutor.canUndo());
        }
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return event -> {
            domainExecutor.execute(() -> {
                // Checked again on the executor, since the history can change between the click
                // and this task running.
                if (commandExecutor.canUndo()) {
                    commandExecutor.undo();
                }
            });
        };
    }
}
