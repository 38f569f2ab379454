/*
 * Builds a JavaFX popup for a legend tab, holding a contours checkbox plus any custom controls
 * from the LegendModel. The checkbox is filled from ContourVisibilityModel on the AWT thread and
 * set on the JavaFX thread. Changes go back to the model on the AWT thread, suppressed while
 * blockCtr is non-zero. showPopup finishes the layout and opens the popup. Hiding the popup,
 * including hiding caused by a legend visibility change, clears its contents, fires one last hide
 * update and drops all listeners. After that, showPopup returns early unless contents are added
 * again.
 */
package com.sellenia.sitesurvey.ui.heatmap.legend;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.ContourVisibilityModel;
import com.sellenia.ui.dialog.JfxPopupInvoker;
import com.sellenia.ui.dialog.LightweightPopupController;
import com.sellenia.ui.dialog.PopupAlignment;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Separator;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

/**
 * Contains the basic features of popup configuration menu, for the tabs in the JavaFX legend panel.
 */
public class LegendPopupMenu {

    protected static final Text TITLE_LEGEND_SETTINGS = new Text(Messages.getString("LegendPopupMenu.TitleLegendSettings")); //$NON-NLS-1$

    protected static final Text TITLE_ADVANCED_SETTINGS = new Text(Messages.getString("LegendPopupMenu.TitleAdvancedSettings")); //$NON-NLS-1$

    protected static final Text TITLE_LEGEND_RANGE_ADJUSTMENTS = new Text(Messages.getString("LegendPopupMenu.TitleLegendRangeAdjustments")); //$NON-NLS-1$

    protected static final double POPUP_DEFAULT_WIDTH = 180;

    protected static final double POPUP_WIDE_WIDTH = 460;

    protected static final double POPUP_CONTENT_GAP = 10;

    protected static final double OPTIONS_SIDE_PADDING = 40;

    protected static final double POPUP_DEFAULT_HEIGHT = 65;

    private static final Insets POPUP_CONTENT_PADDING = new Insets(20, 10, 20, 10);

    protected final LightweightPopupController popupController;

    protected final VBox popupContentsBox;

    protected final VBox basicOptionsBox;

    protected final VBox advancedOptionsBox;

    protected final GridPane basicOptionsGrid;

    /**
     * While non-zero, checkbox actions are not pushed to the contour model.
     */
    protected final AtomicInteger blockCtr = new AtomicInteger(0);

    private final ContourVisibilityModel contourVisibility;

    /**
     * Fires once each time the popup contents are cleared.
     */
    private final UpdateSupport popupHideSupport = new UpdateSupport();

    protected double optionsPopupWidth = POPUP_DEFAULT_WIDTH;

    protected double optionsPopupHeight = POPUP_DEFAULT_HEIGHT;

    protected boolean twoBasicOptionColumns;

    protected CheckBox contoursCheckBox;

    public LegendPopupMenu(Region owner, LegendModel legendModel, ContourVisibilityModel contourVisibility) {
        this.contourVisibility = contourVisibility;
        popupContentsBox = new VBox();
        popupContentsBox.setAlignment(Pos.TOP_CENTER);
        popupContentsBox.setPadding(POPUP_CONTENT_PADDING);
        popupContentsBox.getStyleClass().add("toolbar-configuration-panel"); //$NON-NLS-1$

        // Divide the basic vs advanced options:
        basicOptionsBox = new VBox(POPUP_CONTENT_GAP);
        basicOptionsBox.setAlignment(Pos.CENTER);
        popupContentsBox.getChildren().add(basicOptionsBox);
        advancedOptionsBox = new VBox(POPUP_CONTENT_GAP);
        advancedOptionsBox.setAlignment(Pos.CENTER);

        // Grid for the basic options:
        basicOptionsGrid = new GridPane();
        basicOptionsGrid.setPadding(new Insets(0, 0, 5, 45));
        basicOptionsGrid.setVgap(POPUP_CONTENT_GAP);
        basicOptionsGrid.setAlignment(Pos.CENTER_LEFT);

        createContoursCheckBox();
        basicOptionsBox.getChildren().add(contoursCheckBox);

        // Checks the property's current value; custom controls are added only if one is set at
        // construction.
        if (legendModel.customControlComponents().isNotNull().get()) {
            basicOptionsBox.getChildren().addAll(legendModel.customControlComponents().get());
        }

        popupController = new LightweightPopupController(new JfxPopupInvoker(owner), popupContentsBox, PopupAlignment.ABOVE_LEFT, 0,
                true);

        // Hide the popup when the legend is hidden/shown.
        ChangeListener<? super Boolean> visibilityListener = (observable, oldValue, newValue) -> popupController.hide();
        legendModel.isVisibleProperty().addListener(visibilityListener);

        // The order matters: clearPopup notifies the close listeners before removeCloseListeners
        // drops them, so each listener hears the hide once.
        popupController.showingJfxProperty().addListener((ChangeListener<Boolean>) (arg0, arg1, newValue) -> {
            if (!newValue) {
                // Clear the popup contents and listeners, when hiding the popup.
                clearPopup();
                removeCloseListeners();
                legendModel.isVisibleProperty().removeListener(visibilityListener);
            }
        });
    }

    private void createContoursCheckBox() {
        contoursCheckBox = new CheckBox(Messages.getString("LegendPopupMenu.Contours")); //$NON-NLS-1$
        // The model is read on the AWT thread and the result is applied on the JavaFX thread, so
        // the checkbox starts unselected until that round trip completes.
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            boolean visible = contourVisibility.isContoursVisible();
            JavaFXUtil.runLaterInJfxThread(() -> contoursCheckBox.setSelected(visible));
        });
        contoursCheckBox.setOnAction((event) -> {
            if (blockCtr.get() == 0) {
                contoursToModel();
            }
        });
    }

    protected void showPopup() {
        if (popupContentsBox.getChildren().isEmpty()) {
            return;
        }

        // The separator goes at index 1, between the first child (the basic options) and what
        // follows.
        if (popupContentsBox.getChildren().size() >= 2) {
            Separator sep = new Separator(Orientation.HORIZONTAL);
            double vPadding = 20;
            sep.setPadding(new Insets(vPadding, 0, vPadding, 0));
            popupContentsBox.getChildren().add(1, sep);
        }

        if (twoBasicOptionColumns) {
            // Add a spacer between the basic option columns
            Region region = new Region();
            region.setPrefWidth(50);
            basicOptionsGrid.add(region, 1, 0);
        }

        // Size fields are set before this call; changing them later has no effect until the next
        // show.
        popupContentsBox.setPrefSize(optionsPopupWidth, optionsPopupHeight);
        popupController.show();
    }

    protected LightweightPopupController getPopupController() {
        return popupController;
    }

    protected void clearPopup() {
        popupContentsBox.getChildren().clear();
        popupHideSupport.stateUpdated();
    }

    protected UpdateSupport getPopupHideUpdateSupport() {
        return popupHideSupport;
    }

    protected void addCloseListener(UpdateListener listener) {
        popupHideSupport.addUpdateListener(listener);
    }

    protected void removeCloseListeners() {
        popupHideSupport.removeAllListeners();
    }

    protected void contoursToModel() {
        // The checkbox value is read here on the JavaFX thread before the model is written on the
        // AWT thread.
        blockCtr.incrementAndGet();
        try {
            boolean contoursVisible = contoursCheckBox.isSelected();
            SwingUtilitiesSellenia.runInAwtThread(() -> contourVisibility.setContoursVisible(contoursVisible));
        } finally {
            blockCtr.decrementAndGet();
        }
    }
}
