/*
 * Owns a toggle button that opens and closes a lightweight popup around the given content. A click
 * on a closed panel either shows the popup directly or, when a request consumer was supplied,
 * hands it a PopupRequest whose callback shows the popup, so the consumer may delay or skip
 * opening. A click on an open panel hides it. The popup controller's showing property drives
 * popupPanelOpen, and the button's selected state follows it. In toggleable mode the button stays
 * selected while the popup is open. Otherwise it is deselected on every change. getButton lets the
 * button appear in a second place by handing out a stand-alone copy that forwards clicks to the
 * real button. Sizing, padding and anchor-point setters pass straight through to the popup
 * controller.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.ui.dialog.JfxPopupInvoker;
import com.sellenia.ui.dialog.LightweightPopupController;
import com.sellenia.ui.dialog.PopupAlignment;
import com.sellenia.ui.javafx.JavaFXStyle;

import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Cursor;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;

public class PopupPanelController {

    private final LightweightPopupController popupController;
    /**
     * Mirrors the popup controller's showing state; only the showing listener writes it, and
     * isOpen reads it.
     */
    private final SimpleBooleanProperty popupPanelOpen = new SimpleBooleanProperty(false);
    private final ToggleButton button;
    private final Consumer<PopupRequest> popupRequestConsumer;
    private final boolean toggleable;

    public PopupPanelController(Region popupContent,
                                PopupAlignment popupAlignment,
                                Consumer<PopupRequest> popupRequestConsumer,
                                boolean toggleable) {

        this.button = createButton(getIconImageView());
        this.toggleable = toggleable;

        // The popup is anchored to the button through a JfxPopupInvoker, and the negated
        // toggleable flag is passed as the final argument.
        this.popupController = new LightweightPopupController(
                new JfxPopupInvoker(button),
                popupContent,
                popupAlignment,
                ! toggleable);

        // Keeps popupPanelOpen and the button in step with the popup, whichever way it was opened
        // or closed; a closing popup always deselects the button.
        this.popupController.showingJfxProperty().addListener((observable, oldValue, newValue) -> {
            popupPanelOpen.set(newValue);
            if ( ! toggleable || ! newValue) {
                button.setSelected(false);
            }
        });
        this.popupRequestConsumer = popupRequestConsumer;
        // A mouse-click handler is used, so keyboard activation of the button does not reach
        // buttonClicked.
        button.setOnMouseClicked(e -> buttonClicked(e));
    }

    private void buttonClicked(MouseEvent e) {
        // The open test reads popupPanelOpen, not the button's selected state, which can lag or
        // differ in non-toggleable mode.
        if (!isOpen()) {
            if (popupRequestConsumer != null) {
                // The request records whether the special action key was held during this click,
                // and the consumer must run the callback for the popup to open.
                PopupRequest request = new PopupRequest(ShortcutKeyUtility.isSpecialActionKeyDown(e), this::showPopup);
                popupRequestConsumer.accept(request);
            } else {
                showPopup();
            }
        } else {
            hidePopup();
        }
    }

    private ImageView getIconImageView() {
        return ThemeIcon.ACTION.getToolSizedImageView();
    }

    public void setPopupMaxSize(Optional<Double> maxWidth, Optional<Double> maxHeight) {
        // An absent dimension is sent as 0.
        popupController.setPopupMaxSize(maxWidth.isPresent() ? maxWidth.get() : 0,
                                        maxHeight.isPresent() ? maxHeight.get() : 0);
    }

    public void setPopupInvokerPoint(double x, double y, PopupAlignment popupAlignment) {
        popupController.setPopupInvokerPoint(x, y, popupAlignment);
    }

    public void setPopupWidthPadding(double value) {
        popupController.setPopupWidthPadding(value);
    }

    public void setPopupHeightPadding(double value) {
        popupController.setPopupHeightPadding(value);
    }

    public ToggleButton getButton() {
        // A JavaFX node can have only one parent, so the original is handed out only while it is
        // unattached; later calls create a fresh button.
        if (button.getParent() == null) {
            return button;
        }
        ToggleButton thisButton = createButton(getIconImageView());

        // The copy forwards its clicks to the original, so buttonClicked and the popup state stay
        // with the original button.
        thisButton.setOnMouseClicked(e -> button.fireEvent(e));
        return thisButton;
    }

    private ToggleButton createButton(ImageView imageView) {
        ToggleButton button = new ToggleButton("", imageView);

        JavaFXStyle.styleButton(button, false);
        button.setCursor(Cursor.HAND);

        return button;
    }

    public SimpleBooleanProperty getPopupOpenProperty() {
        return popupPanelOpen;
    }

    public boolean isOpen() {
        return popupPanelOpen.get();
    }

    private void showPopup() {
        boolean okToShow = popupController.show();
        // The button is selected only in toggleable mode and only when show() reported success.
        button.setSelected(toggleable && okToShow);

    }

    /**
     * Deselecting the button is left to the showing listener, which reacts when the popup reports
     * it is hidden.
     */
    public void hidePopup() {
        popupController.hide();
    }

}
