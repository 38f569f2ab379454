/*
 * Menu action that pastes through PasteHelper when the clipboard has content and a map is
 * selected, and is shown disabled otherwise.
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

public class PasteAction extends DisableableAction implements Enableable {

  private final PasteHelper pasteHelper;
  /**
   * Last state pushed by the paste helper's listeners; it starts false, so a false initial state
   * in the constructor schedules no update.
   */
  private boolean isEnabled = false;

  public PasteAction(PasteHelper pasteHelper, ObservableBooleanValue disableProperty) {
    super(Messages.getString("PasteAction.Name"), disableProperty);
    this.pasteHelper = pasteHelper;
    setAccelerator(ShortcutKeyUtility.getKeyCodeCombination(ActionName.PASTE));
    setGraphic(new ImageView(IconManager.getIconAsJfxImage("paste_16x16.png")));
    // Enabled only when the clipboard has content and a map is selected.
    setEnabledStateTo(
        !EssClipboard.getInstance().isEmpty() && pasteHelper.getActiveMapSelection().hasMapSelected());
    pasteHelper.addUpdateListeners(this);
  }

  @Override
  public void setEnabledStateTo(boolean enabled) {
    // Only a change in state schedules work on the JavaFX thread, so repeated calls with the same
    // value cost nothing.
    if (isEnabled != enabled) {
      isEnabled = enabled;
      JavaFXUtil.runLaterInJfxThread(() -> updateEnabledState());
    }
  }

  @Override
  public void updateEnabledState() {
    // The shared disable property wins: the action stays disabled while that property is set, even
    // when isEnabled is true.
    boolean disable = this.actionDisabledProperty().get() || !isEnabled;
    setDisabled(disable);
  }

  @Override
  public Consumer<ActionEvent> eventHandler() {
    return event -> pasteHelper.actionPerformed();
  }
}
