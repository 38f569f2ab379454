/*
 * Paste menu action that hands the work to a PasteHelper and keeps a local enabled flag, which the
 * helper updates through setEnabledStateTo. The constructor seeds the flag from two checks: the
 * shared clipboard is non-empty and a map is selected. It then registers with the helper. The flag
 * is combined with the base action's disabled property on the JavaFX thread.
 */
package com.sellenia.sitesurvey.ui.clipboard;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.DisableableAction;

import java.util.function.Consumer;

import javafx.beans.value.ObservableBooleanValue;
import javafx.event.ActionEvent;

public class PasteAtLocationAction extends DisableableAction implements Enableable {

    private final PasteHelper pasteHelper;

    private boolean isEnabled = false;

    public PasteAtLocationAction(PasteHelper pasteHelper, ObservableBooleanValue isTabVisible) {
        super(Messages.getString("PasteAtLocationAction.Name"), isTabVisible);
        this.pasteHelper = pasteHelper;
        setGraphic(ThemeIcon.PASTE.getImageView());
        setEnabledStateTo(!EssClipboard.getInstance().isEmpty() && pasteHelper.getActiveMapSelection().hasMapSelected());
        pasteHelper.addUpdateListeners(this);
    }

    @Override
    public void setEnabledStateTo(boolean enabled) {
        // Only a change schedules a UI update. Since the flag starts false, an initial false from
        // the constructor schedules nothing.
        if (isEnabled != enabled) {
            isEnabled = enabled;
            JavaFXUtil.runLaterInJfxThread(() -> updateEnabledState());
        }
    }

    @Override
    public void updateEnabledState() {
        setDisabled(actionDisabledProperty().get() || !isEnabled);
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return (event) -> pasteHelper.actionPerformed();
    }
}
