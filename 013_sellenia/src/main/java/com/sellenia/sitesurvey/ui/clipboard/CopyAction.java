/*
 * Copy action with a shortcut and icon whose enabled state is pushed in by listeners that
 * CopyHelper registers, and whose event handler delegates the copy to that helper.
 */
package com.sellenia.sitesurvey.ui.clipboard;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility.ActionName;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.DisableableAction;

import java.util.function.Consumer;

import javafx.beans.value.ObservableBooleanValue;
import javafx.event.ActionEvent;
import javafx.scene.image.ImageView;

public class CopyAction extends DisableableAction implements Enableable {

    private final CopyHelper copyHelper;

    /**
     * Cached result of the last enabling condition. It starts false, so the constructor's call
     * schedules a refresh only when the handle selection is non-empty.
     */
    private boolean isEnabled = false;

    public CopyAction(CopyHelper copyHelper, ObservableBooleanValue mapSelectionExists) {
        super(Messages.getString("CopyAction.Name"), mapSelectionExists);

        this.copyHelper = copyHelper;

        setAccelerator(ShortcutKeyUtility.getKeyCodeCombination(ActionName.COPY));
        setGraphic(new ImageView(IconManager.getIconAsJfxImage("copy_16x16.png")));
        // The initial state checks only the handle selection; the helper's full condition takes
        // over from the first listener update.
        setEnabledStateTo(!copyHelper.getHandleSystem().isSelectionEmpty());
        copyHelper.addUpdateListeners(this);
    }

    @Override
    public void setEnabledStateTo(boolean state) {
        // Only a change schedules work, so repeated equal updates queue no refresh; the refresh
        // itself runs later on the JavaFX thread.
        if (isEnabled != state) {
            this.isEnabled = state;
            JavaFXUtil.runLaterInJfxThread(() -> this.updateEnabledState());
        }
    }

    @Override
    public void updateEnabledState() {
        // Disabled when either the base class's disabled flag or the cached condition says so.
        setDisabled(actionDisabledProperty().get() || !isEnabled);
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return actionEvent -> copyHelper.actionPerformed();
    }
}
