/*
 * A cut menu action wired like the copy action. The cut helper's listeners set an enabled flag,
 * and a change of that flag schedules a refresh on the JavaFX thread. Running the action delegates
 * to the helper's cut command.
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

public class CutAction extends DisableableAction implements Enableable {

    public CutAction(CutHelper cutHelper, ObservableBooleanValue actionDisableProperty) {
        super(Messages.getString("CutAction.Name"), actionDisableProperty);

        setAccelerator(ShortcutKeyUtility.getKeyCodeCombination(ShortcutKeyUtility.ActionName.CUT));
        setGraphic(ThemeIcon.CUT.getImageView());

        this.cutHelper = cutHelper;

        // The starting state uses its own test: a non-empty selection, a selected map, or
        // supported selected handles, any one of these, enables the action. From the first
        // listener call onward, the helper's enablingCondition decides.
        setEnabledStateTo(!cutHelper.getHandleSystem().isSelectionEmpty() || cutHelper.getActiveMapSelection().hasMapSelected() || EssClipboardUtils.hasSupportedElements(this.cutHelper.getHandleSystem().selectedHandles()));
        this.cutHelper.addUpdateListeners(this);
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
        // Disabled when the shared disable property is true or the flag is off.
        setDisabled(
                actionDisabledProperty().get() || !isEnabled
        );
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return event -> cutHelper.actionPerformed();
    }

    private final CutHelper cutHelper;
    private boolean isEnabled = false;
}
