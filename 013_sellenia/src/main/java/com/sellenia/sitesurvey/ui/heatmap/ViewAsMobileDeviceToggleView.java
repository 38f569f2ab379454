/*
 * Builds a small icon toggle, wrapped in a BorderPane, that keeps the mobile-device offset flag of
 * a ViewOffsetManager in step in both directions. Selecting the toggle swaps its icon and writes
 * the flag to the manager, and changes to the manager's flag are mirrored back into the toggle's
 * selection. Changes to the selected adapter or to the surveys-allow-offset property decide
 * whether the toggle is enabled. Each click also sends the chosen mode to the analytics handler.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import static com.sellenia.ui.javafx.JavaFXUtil.runLaterInJfxThread;
import static com.sellenia.ui.util.ToolTipUtil.TOOLTIP_WIDTH_500;
import static com.sellenia.ui.util.ToolTipUtil.createHtmlTooltipJfx;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.cloud.event.ActionType;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.accesspoint.AnalyticsHandler;

import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;

public class ViewAsMobileDeviceToggleView {

    private static final Image TOGGLE_ICON = IconManager.getIconAsJfxImage("viewas.png");
    private static final Image TOGGLE_SELECTED_ICON = IconManager.getIconAsJfxImage("viewas-white.png");
    private static final String TOGGLE_TOOLTIP_TEXT = Messages.getString("ViewAsMobileDeviceToggleView.TooltipText");
    private static final double FIT_WIDTH = 15;
    private static final double FIT_HEIGHT = 15;

    private final BorderPane buttonPane;
    private final ToggleButton toggle;
    /**
     * Field initializers run before the constructor body, so both icon views already exist when
     * createToggleButton uses the unselected one.
     */
    private final ImageView toggleIconView = setupToggleIconView(TOGGLE_ICON);
    private final ImageView toggleSelectedIconView = setupToggleIconView(TOGGLE_SELECTED_ICON);
    private final ViewOffsetManager offsetManager;
    private final String tool = AnalyticsToolUsage.VIEW_AS_MOBILE.getTypeAsString();

    public ViewAsMobileDeviceToggleView(AnalyticsHandler analyticsHandler, ViewOffsetManager offsetManager) {
        this.offsetManager = offsetManager;
        this.toggle = createToggleButton();
        this.buttonPane = new BorderPane();
        this.buttonPane.setCenter(this.toggle);
        setupButtonTooltip();
        addListeners();

        // Report the selected view mode to analytics
        toggle.setOnAction(event -> {
            // A selected toggle reports the mobile mode, and an unselected one reports the
            // measured mode.
            String mode = toggle.isSelected() ? ActionType.MOBILE.getTypeAsString() : ActionType.MEASURED.getTypeAsString();
            analyticsHandler.onSelectionChanged(tool);
            analyticsHandler.onProjectSaved(tool, mode, null, null, null, null, null);
            analyticsHandler.onLabelChanged(tool);
        });
    }

    private void addListeners() {
        // A toggle change reaches the manager, and the manager listener below may echo it back.
        // The equality check in updateFromOffsetManagerState ends that round trip.
        toggle.selectedProperty().addListener((observable, oldValue, newValue) -> offsetToggled(newValue));
        offsetManager.getMobileDeviceOffsetProperty().addListener(
                (observable, oldValue, newValue) -> updateFromOffsetManagerState());
        offsetManager.getSelectedAdapterProperty().addListener((observable, oldValue, newValue) ->
                runLaterInJfxThread(() -> refreshToggleDisabling()));
        offsetManager.getSurveysAllowOffsetProperty().addListener((observable, oldValue, newValue) ->
                runLaterInJfxThread(() -> refreshToggleDisabling()));

        // Listeners only react to later changes, so the current manager state is applied once
        // here, on the JavaFX thread.
        runLaterInJfxThread(() -> {
            refreshToggleDisabling();
            updateFromOffsetManagerState();
        });
    }

    private void offsetToggled(boolean value) {
        // Only the icon swap is deferred to the JavaFX thread. The manager flag is set at once on
        // the calling thread.
        runLaterInJfxThread(() -> toggle.setGraphic(value ? toggleSelectedIconView : toggleIconView));
        offsetManager.setMobileDeviceOffset(value);
    }

    private void refreshToggleDisabling() {
        WlanAdapter adapter = offsetManager.getSelectedAdapterProperty().get();
        boolean surveysAllowOffset = offsetManager.getSurveysAllowOffsetProperty().get();
        // For example, a raw adapter with surveysAllowOffset false gives false, so the toggle is
        // deselected and disabled. An adapter that is neither offset nor raw, with surveys
        // allowing offset, is disabled but keeps its selection.
        boolean offsetAllowed = (adapter.isMobileDeviceOffset() || adapter.isRaw()) && surveysAllowOffset;
        if (!surveysAllowOffset) {
            toggle.setSelected(false);
        }
        toggle.setDisable(!offsetAllowed);
    }

    private void updateFromOffsetManagerState() {
        // The flag is read now, and the deferred task applies that captured value rather than
        // re-reading it later.
        boolean newValue = offsetManager.getMobileDeviceOffsetProperty().get();
        runLaterInJfxThread(() -> {
            if (newValue != toggle.isSelected()) {
                toggle.setSelected(newValue);
            }
        });
    }

    private ImageView setupToggleIconView(Image icon) {
        ImageView toggleIconView = new ImageView(icon);
        toggleIconView.setFitWidth(FIT_WIDTH);
        toggleIconView.setFitHeight(FIT_HEIGHT);
        toggleIconView.setSmooth(true);
        return toggleIconView;
    }

    private ToggleButton createToggleButton() {
        // The text is empty, so the button shows only the unselected icon as its graphic.
        ToggleButton button = new ToggleButton("", toggleIconView);
        button.getStyleClass().add("heatmap-toggle-button");
        button.setStyle("-fx-background-radius: 3 3 3 3");
        return button;
    }

    private void setupButtonTooltip() {
        Tooltip tooltip = createHtmlTooltipJfx(TOGGLE_TOOLTIP_TEXT, TOOLTIP_WIDTH_500);
        toggle.setTooltip(tooltip);
        // The same tooltip is installed on the pane, which is never disabled here, so it can still
        // appear while the toggle is disabled.
        Tooltip.install(buttonPane, tooltip);
    }

    public BorderPane getButtonPane() {
        return buttonPane;
    }

    public ToggleButton getButton() {
        return toggle;
    }
}
