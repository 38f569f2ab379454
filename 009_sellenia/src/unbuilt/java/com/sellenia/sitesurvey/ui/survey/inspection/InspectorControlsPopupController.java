/*
 * Holds the shared content of the inspector options popup and builds button panels that open it.
 * The content is a padded visible options box that can nest a hidden options box. Each
 * getPopupButtonPanelCopy call makes a new PopupPanelController over the same optionsPane, with a
 * copy of the zoom toggle button before it if one was registered. When a popup is requested, the
 * hidden box is nested into the visible one only if meta was pressed.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.sellenia.sitesurvey.ui.heatmap.PopupPanelController;
import com.sellenia.sitesurvey.ui.heatmap.PopupRequest;
import com.sellenia.ui.dialog.PopupAlignment;

import java.util.function.Consumer;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 *  Contains pop-up panel controller and this can create copies of pop-up panel component.
 */
public class InspectorControlsPopupController {

    public static final double OPTIONS_GAP = 10.0;

    /**
     * Padding applies to the visible options box only; the hidden box sits inside it and gets none
     * of its own.
     */
    private static final double OPTIONS_PADDING = 24.0;
    private static final double BUTTON_PANEL_SPACING = 5.0;

    private final VBox optionsPane;
    private final VBox hiddenOptionsPane;
    private final Consumer<PopupRequest> hiddenOptionsShowConsumer;
    private SurveyInspectorZoomToggleView zoomToggleView;
    private VBox spectrumPopupOptionsBox;

    public InspectorControlsPopupController() {
        this.optionsPane = createOptions(false);
        this.hiddenOptionsPane = createOptions(true);
        this.hiddenOptionsShowConsumer = createHiddenOptionsShowConsumer();
    }

    /**
     * When fillOptions is true the box is left unpadded; in both cases children are spaced 10
     * apart.
     */
    private VBox createOptions(boolean fillOptions) {
        VBox optionsBox = new VBox(OPTIONS_GAP);
        if (!fillOptions) {
            optionsBox.setPadding(new Insets(OPTIONS_PADDING));
        }
        return optionsBox;
    }

    private Consumer<PopupRequest> createHiddenOptionsShowConsumer() {
        return popupRequest -> {
            // Removing the box first means that opening the popup with meta more than once never
            // adds the same node to the children list twice, which JavaFX rejects.
            this.optionsPane.getChildren().remove(this.hiddenOptionsPane);
            // Without meta the hidden options stay detached, so the FPS switch from
            // InspectorControls appears only in a popup opened with meta pressed.
            if (popupRequest.isMetaPressed()) {
                this.optionsPane.getChildren().add(this.hiddenOptionsPane);
            }
            // This forces the popup to resize
            this.optionsPane.setPrefHeight(1);
            this.hiddenOptionsPane.setPrefHeight(1);
            popupRequest.getOpenPopupCallback().run();
        };
    }

    public void addToOptions(Node options) {
        this.optionsPane.getChildren().add(options);
    }

    public void addZoomToggleView(SurveyInspectorZoomToggleView zoomToggleView) {
        this.zoomToggleView = zoomToggleView;
    }

    /**
     * @return Returns a popup panel button with pop-up controls.
     */
    public HBox getPopupButtonPanelCopy() {
        PopupPanelController popupPanelController = new PopupPanelController(this.optionsPane,
                                                                             PopupAlignment.BELOW_LEFT,
                                                                             this.hiddenOptionsShowConsumer,
                                                                             false);
        ToggleButton popupButton = popupPanelController.getButton();
        // Negative infinity is Region.USE_PREF_SIZE, so the button never shrinks below its
        // preferred width.
        popupButton.setMinWidth(Double.NEGATIVE_INFINITY);
        HBox buttonPanel = new HBox(BUTTON_PANEL_SPACING);
        buttonPanel.setAlignment(Pos.TOP_RIGHT);
        buttonPanel.setPadding(new Insets(5,10,0,10));
        buttonPanel.setPickOnBounds(false);
        // The zoom button is added only if addZoomToggleView was called before this copy was made.
        if (this.zoomToggleView != null) {
            buttonPanel.getChildren().add(this.zoomToggleView.createButtonCopy());
        }
        buttonPanel.getChildren().add(popupButton);
        return buttonPanel;
    }

    /**
     * The box is also appended to the visible options, after anything added earlier.
     */
    public void setSpectrumPopupOptionsBox(VBox spectrumPopupOptionsBox) {
        this.spectrumPopupOptionsBox = spectrumPopupOptionsBox;
        addToOptions(this.spectrumPopupOptionsBox);
    }

    public VBox getSpectrumPopupOptionsBox() {
        return this.spectrumPopupOptionsBox;
    }

    public VBox getHiddenOptionsBox() {
        return this.hiddenOptionsPane;
    }
}
