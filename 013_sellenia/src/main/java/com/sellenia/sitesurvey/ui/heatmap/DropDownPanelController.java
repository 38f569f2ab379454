/*
 * Pairs a button with a lightweight popup that shows the given content below the button's center.
 * Pressing the button opens the popup, either directly or, when a filter consumer is supplied, by
 * handing the filter a DropDownPanelPopupRequest whose callback opens the popup on a later JavaFX
 * pulse. The popup's showing property drives dropDownPanelOpen, which adds or removes the open
 * style class on the button, and each close records its time. Presses within 100 ms of a close are
 * ignored, so a press arriving just after the popup hides does not reopen it.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.ui.dialog.JfxPopupInvoker;
import com.sellenia.ui.dialog.LightweightPopupController;
import com.sellenia.ui.dialog.PopupAlignment;

import java.util.Optional;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.ObservableList;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Region;

public class DropDownPanelController {
    // Style class applied to the button while the drop down panel is open.
    private static final String DRODPOWN_MENU_OPEN_BUTTON_STYLE = "dropdown-menu-button-open";

    private Button button;
    private LightweightPopupController windowController;
    /**
     * Initialised to construction time, so presses in the first 100 ms after the controller is
     * built are also ignored.
     */
    private long lastPopupClose = System.nanoTime();
    /**
     * Mirrors the popup's showing state; its listener keeps the button's open style class in step.
     */
    private SimpleBooleanProperty dropDownPanelOpen = new SimpleBooleanProperty(false);

    public DropDownPanelController(String text, Region dropdownContent) {
        this(createButton(text), dropdownContent, Optional.empty());
    }

    public DropDownPanelController(Image image, Region dropdownContent) {
        this(createButton(image), dropdownContent, Optional.empty());
    }

    public DropDownPanelController(String text, Region dropdownContent, Consumer<DropDownPanelPopupRequest> onDropDownPressFilter) {
        this(createButton(text), dropdownContent, Optional.of(onDropDownPressFilter));
    }

    /**
     * All public constructors funnel here; the optional consumer is empty unless the filter
     * variant was used.
     */
    private DropDownPanelController(Button button, Region dropdownContent, Optional<Consumer<DropDownPanelPopupRequest>> onDropDownPress) {
        this.initializeButton(dropdownContent, button, onDropDownPress);
    }

    public LightweightPopupController getWindowController() {
        return this.windowController;
    }

    private void initializeButton(Region dropdownContent, Button button, Optional<Consumer<DropDownPanelPopupRequest>> onDropDownPress) {
        this.button = button;
        this.dropDownPanelOpen.addListener((obs, oldValue, newValue) -> {
            final ObservableList<String> buttonStyleClases = button.getStyleClass();
            if (newValue) {
                buttonStyleClases.add(DRODPOWN_MENU_OPEN_BUTTON_STYLE);
            } else {
                buttonStyleClases.remove(DRODPOWN_MENU_OPEN_BUTTON_STYLE);
            }
        });
        this.windowController = new LightweightPopupController(new JfxPopupInvoker(this.button), dropdownContent, PopupAlignment.BELOW_CENTER, 1.0, true);
        this.windowController.showingJfxProperty().addListener((obs, oldValue, newValue) -> {
            dropDownPanelOpen.set(newValue);
            if (!newValue) {
                // Only closing stamps the time; opening leaves lastPopupClose unchanged.
                lastPopupClose = System.nanoTime();
            }
        });
        this.button.setOnMousePressed(event -> {
            // The threshold is 100,000,000 ns, i.e. 100 ms; e.g. a press 40 ms after the popup hid
            // is dropped, one 150 ms after opens it.
            if (System.nanoTime() - lastPopupClose < 100_000_000) {
                // Ignore presses that come right after the popup was closed.
                return;
            }

            if (onDropDownPress.isPresent()) {
                // The filter receives whether the special action key is held and decides whether
                // and when to open the popup by running the callback; if it never runs the
                // callback, nothing opens.
                final DropDownPanelPopupRequest popupInvokationRequest = new DropDownPanelPopupRequest(ShortcutKeyUtility.isSpecialActionKeyDown(event), () -> {
                    // Show the popup on the next tick.
                    Platform.runLater(() -> windowController.show());
                });
                onDropDownPress.get().accept(popupInvokationRequest);
            }
            else {
                // Without a filter the popup opens right away inside the press handler.
                windowController.show();
            }
        });
    }

    public void hidePanel() {
        this.windowController.hide();
    }

    public void showPanel() {
        this.windowController.show();
    }

    public Button getButton() {
        return this.button;
    }

    private static Button createButton(Image image) {
        return new Button("", new ImageView(image));
    }

    private static Button createButton(String text) {
        return new Button(text);
    }
}
