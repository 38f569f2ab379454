/*
 * Menu action that undoes the most recent command in the CommandHistory. The undo itself runs on
 * the domain executor. The enabled state is recomputed on the JavaFX thread whenever the history
 * or the active tool changes. The action is disabled while the action-disabled property is true,
 * while the crop tool is active, or when there is nothing to undo.
 */
package com.sellenia.sitesurvey.ui.edit;

import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.ui.map.jfx.layers.crop.CropTool;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.tool.ToolContext;
import com.sellenia.ui.util.DisableableAction;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

import javafx.beans.value.ObservableBooleanValue;
import javafx.event.ActionEvent;

public class UndoAction extends DisableableAction {
    /**
     * Despite its name, this holds the CommandHistory.
     */
    private final CommandHistory commandExecutor;
    private final Executor domainExecutor;
    private final ToolContext toolContext;
    /**
     * Looked up once when the class loads and shared by every instance.
     */
    private static final String TITLE = Messages.getString("EditUndoAction.Title");

    public UndoAction(CommandHistory commandHistory, Executor domainExecutor, ToolContext toolContext, ObservableBooleanValue applicationLockedProperty) {
        super(TITLE, applicationLockedProperty);
        this.commandExecutor = commandHistory;
        this.domainExecutor = domainExecutor;
        this.toolContext = toolContext;
        setGraphic(IconManager.getIconAsImageView("topbar-icon-undo.png"));
        setAccelerator(ShortcutKeyUtility.getKeyCodeCombination(ShortcutKeyUtility.ActionName.EDIT_UNDO));
        // Listeners are registered first, and the next call sets the state for the history as it
        // stands at construction.
        initListeners();
        updateEnabledState();
    }

    private void initListeners() {
        // Both callbacks go through runLaterInJfxThread, so setDisabled runs on the JavaFX thread
        // whatever thread fires the update.
        this.commandExecutor.addUpdateListener((UpdateListener) () -> {
            JavaFXUtil.runLaterInJfxThread(this::updateEnabledState);
        });
        this.toolContext.addActiveToolUpdateListener(() -> {
            JavaFXUtil.runLaterInJfxThread(this::updateEnabledState);
        });
    }

    @Override // com.sellenia.ui.util.DisableableAction
    public void updateEnabledState() {
        if (this.toolContext != null) {
            // Example: not locked, tool is not a CropTool, canUndo() false gives disabled. All
            // three must be clear to enable.
            setDisabled(actionDisabledProperty().get() || (this.toolContext.getTool() instanceof CropTool) || !this.commandExecutor.canUndo());
        }
    }

    @Override // com.sellenia.ui.util.DisableableAction
    public Consumer<ActionEvent> eventHandler() {
        return event -> {
            this.domainExecutor.execute(() -> {
                // canUndo is checked again on the domain executor, so undo runs only if the
                // history still allows it when the task runs, not only when it was clicked.
                if (this.commandExecutor.canUndo()) {
                    this.commandExecutor.undo();
                }
            });
        };
    }
}
