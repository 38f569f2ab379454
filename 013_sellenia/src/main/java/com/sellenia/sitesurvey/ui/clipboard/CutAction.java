/*
 * Cut action that mirrors the copy action's cached enabled state and JavaFX-thread refresh, and
 * delegates the work to CutHelper.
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

public class CutAction extends DisableableAction implements Enableable {

    private final CutHelper cutHelper;

    private boolean isEnabled = false;

    public CutAction(CutHelper cutHelper, ObservableBooleanValue mapSelectionExists) {
        super(Messages.getString("CutAction.Name"), mapSelectionExists);
        setAccelerator(ShortcutKeyUtility.getKeyCodeCombination(ActionName.CUT));
        setGraphic(new ImageView(IconManager.getIconAsJfxImage("cut_16x16.png")));

        this.cutHelper = cutHelper;
        // The starting state is an OR of three checks, so a selected map alone enables the action
        // at first. From the first listener update, the helper's stricter condition replaces it: a
        // map plus either a simulated radio or a supported handle.
        setEnabledStateTo(!cutHelper.getHandleSystem().isSelectionEmpty() ||
                cutHelper.getActiveMapSelection().hasMapSelected() ||
                EssClipboardUtils.hasSupportedElements(cutHelper.getHandleSystem().selectedHandles()));
        this.cutHelper.addUpdateListeners(this);
    }

    @Override
    public void setEnabledStateTo(boolean state) {
        // Only a change in state schedules a refresh, and updateEnabledState runs later on the
        // JavaFX thread.
        if (isEnabled != state) {
            this.isEnabled = state;
            JavaFXUtil.runLaterInJfxThread(this::updateEnabledState);
        }
    }

    @Override
    public void updateEnabledState() {
        // Stays disabled while the base class's flag is set, whatever the cached state.
        setDisabled(actionDisabledProperty().get() || !isEnabled);
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return actionEvent -> cutHelper.actionPerformed();
    }
}
