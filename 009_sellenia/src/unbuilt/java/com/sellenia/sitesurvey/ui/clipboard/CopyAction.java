/*
 * A copy menu action whose enabled state follows the copy helper. The helper's listeners call
 * setEnabledStateTo, which stores the flag and schedules a refresh on the JavaFX thread. Running
 * the action delegates to the helper.
 */
package com.sellenia.sitesurvey.ui.clipboard;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.DisableableAction;

import java.util.function.Consumer;

import javafx.beans.value.ObservableBooleanValue;
import javafx.event.ActionEvent;

public class CopyAction extends DisableableAction implements Enableable {

    public CopyAction(CopyHelper copyHelper, ObservableBooleanValue actionDisableProperty) {
        super(Messages.getString("CopyAction.Name"), actionDisableProperty);
        this.copyHelper = copyHelper;

        setAccelerator(ShortcutKeyUtility.getKeyCodeCombination(ShortcutKeyUtility.ActionName.COPY));
        setGraphic(ThemeIcon.COPY.getImageView());

        // Field initialisers run before this body, so isEnabled is false here, and an empty
        // selection schedules no refresh.
        setEnabledStateTo(!copyHelper.getHandleSystem().isSelectionEmpty());
        copyHelper.addUpdateListeners(this);
    }

    @Override
    public void setEnabledStateTo(boolean newState) {
        if (isEnabled != newState) {
            isEnabled = newState;
            JavaFXUtil.runLaterInJfxThread(this::updateEnabledState);
        }
    }

    @Override
    public void updateEnabledState() {
        setDisabled(
                actionDisabledProperty().get() || !isEnabled
        );
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return event -> copyHelper.actionPerformed();
    }

    private final CopyHelper copyHelper;
    private boolean isEnabled = false;
}
