/*
 * Paste command bound to the PASTE shortcut that hands the work to a PasteHelper. It seeds its
 * enabled flag from clipboard content and map selection before registering with the helper.
 */
package com.sellenia.sitesurvey.ui.clipboard;

import static com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility.ActionName.PASTE;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.DisableableAction;

import java.util.function.Consumer;

import javafx.beans.value.ObservableBooleanValue;
import javafx.event.ActionEvent;

/**
 * Paste is enabled when the clipboard has content and a map is selected. The helper keeps this up
 * to date through setEnabledStateTo.
 */
public class PasteAction extends DisableableAction implements Enableable {

    private final PasteHelper pasteHelper;
    /**
     * Starts false, so only a first true from the constructor or helper schedules a UI update.
     */
    private boolean isEnabled = false;

    public PasteAction(PasteHelper pasteHelper, ObservableBooleanValue isTabVisible) {
        super(Messages.getString("PasteAction.Name"), isTabVisible);
        this.pasteHelper = pasteHelper;
        setAccelerator(ShortcutKeyUtility.getKeyCodeCombination(PASTE));
        setGraphic(ThemeIcon.PASTE.getImageView());
        setEnabledStateTo(!EssClipboard.getInstance().isEmpty() && pasteHelper.getActiveMapSelection().hasMapSelected());
        pasteHelper.addUpdateListeners(this);
    }

    @Override
    public void setEnabledStateTo(boolean enabled) {
        if (isEnabled != enabled) {
            isEnabled = enabled;
            // The disabled state is set later on the JavaFX thread, not in the caller's thread.
            JavaFXUtil.runLaterInJfxThread(this::updateEnabledState);
        }
    }

    @Override
    public void updateEnabledState() {
        // Stays disabled while the base action's disabled property is true, whatever the helper
        // reports.
        setDisabled(actionDisabledProperty().get() || !isEnabled);
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return (event) -> pasteHelper.actionPerformed();
    }
}
