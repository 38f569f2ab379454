/*
 * Builds the JavaFX pieces shown for measurement selections in a combo box: a painter for the
 * closed box's label and a graphic for each menu row. Rows for a multi-color selection show color
 * indicators that pick a color and close the popup, while other rows show a star that toggles the
 * network in the shared model. The popup must be passed in through setPopup before any indicator
 * is clicked, since click handlers read the field at that moment.
 */
package com.sellenia.sitesurvey.ui.selection;

import com.sellenia.sitesurvey.brand.ThemeSvgIcon;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointColorCircle;
import com.sellenia.sitesurvey.ui.accesspoint.SelectableAccessPointColorIndicator;
import com.sellenia.sitesurvey.ui.combobox.SelectedItemLabelPainter;
import com.sellenia.support.ApColorSelection;
import com.sellenia.support.MeasurementSelection;
import com.sellenia.support.MultiColorSelection;
import com.sellenia.support.SsidSelection;

import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.shape.SVGPath;
import javafx.scene.shape.Shape;
import javafx.stage.Popup;

public class MeasurementSelectionCellFactory {

    /**
     * Longest SSID text the label painter shows; the controller also uses it as the menu item text
     * limit.
     */
    public static final int SSID_DISPLAY_MAX_LENGTH = 32;

    private static final ThemeSvgIcon MY_NETWORK_ICON = ThemeSvgIcon.STAR_SOLID;
    private static final ThemeSvgIcon NOT_MY_NETWORK_ICON = ThemeSvgIcon.STAR_OUTLINE;

    /**
     * Diameter given to the color indicators; the label painter uses 0.8 of it, giving 8.
     */
    private static final double COLOR_CIRCLE_SIZE = 10;
    private static final double ICON_SIZE = 16;

    final MeasurementSelectionModel measurementSelectionModel;
    final BaseObjectSelection<MeasurementSelection> measurementSelection;

    Popup popup;

    public MeasurementSelectionCellFactory(
        MeasurementSelectionModel measurementSelectionModel,
        BaseObjectSelection<MeasurementSelection> measurementSelection
    ) {
        this.measurementSelectionModel = measurementSelectionModel;
        this.measurementSelection = measurementSelection;
    }

    public Node getNode(MeasurementSelection item) {
        return new MeasurementSelectionListCell(item).getNode();
    }

    public SelectedItemLabelPainter<MeasurementSelection> createCustomLabelPainter() {
        return (pane, label, item) -> {
            // Clears first so each repaint rebuilds the row instead of adding to earlier children;
            // the growing filler pushes any icon to the right end.
            pane.getChildren().clear();
            Region filler = new Region();
            HBox.setHgrow(filler, Priority.ALWAYS);
            pane.getChildren().addAll(label, filler);

            String ssid = "-";
            if (item != null) {
                String tempSsid = item.toString();
                // A 40-character name shows its first 32 characters, a 5-character one is kept
                // whole; a null item shows "-" and gets no icon.
                ssid = tempSsid.substring(0, Math.min(SSID_DISPLAY_MAX_LENGTH, tempSsid.length()));
            }
            label.setText(ssid);

            if (item instanceof ApColorSelection) {
                pane.getChildren().add(
                    new AccessPointColorCircle(((ApColorSelection) item).getColor().orElse(null), COLOR_CIRCLE_SIZE * 0.8)
                );
            } else if (item != null && item.isStarrable()) {
                // The unknown-SSID text maps to an empty label before the star lookup.
                String iconLabel = item.toString().equals(SsidSelection.UNKNOWN_SSID_PRESENTATION) ? "" : item.toString();
                Shape icon = getStarIcon(iconLabel);
                pane.getChildren().add(icon);
            }
        };
    }

    public void setPopup(Popup popup) {
        this.popup = popup;
    }

    Shape getStarIcon(String network) {
        // The filled star marks names the model reports as my network, the outline all others.
        ThemeSvgIcon icon = measurementSelectionModel.isMyNetwork(network) ? MY_NETWORK_ICON : NOT_MY_NETWORK_ICON;

        SVGPath icons = icon.getSvgPath();
        // Scale is ICON_SIZE over the icon's max size, so an icon with max size 32 is drawn at
        // 0.5.
        double scaleRatio = ICON_SIZE / icon.getMaxSize();
        icons.setScaleX(scaleRatio);
        icons.setScaleY(scaleRatio);
        icons.setTranslateY(0);

        return icons;
    }

    class MeasurementSelectionListCell {
        /**
         * Root node handed out by getNode: a VBox of color rows, or an HBox holding the star.
         */
        private Pane starOrColorContainer;

        public MeasurementSelectionListCell(MeasurementSelection item) {
            if (item instanceof MultiColorSelection) {
                MultiColorSelection multiColorSelection = (MultiColorSelection) item;
                starOrColorContainer = new VBox();
                HBox hbox = new HBox();
                starOrColorContainer.getChildren().add(hbox);

                int i = 0;
                // Each color becomes an indicator, checked when it equals the radio specification;
                // clicking it selects the color in the combo model and the multi-color selection,
                // then hides the popup.
                for (ApColorSelection colorSelection : multiColorSelection.getSelectedColorSelections()) {
                    SelectableAccessPointColorIndicator.Icon selectedIcon = (colorSelection.equals(multiColorSelection.getRadioSpecification()))
                        ? SelectableAccessPointColorIndicator.Icon.CHECK : SelectableAccessPointColorIndicator.Icon.NONE;
                    SelectableAccessPointColorIndicator colorIndicator = new SelectableAccessPointColorIndicator(COLOR_CIRCLE_SIZE, selectedIcon, colorSelection);
                    colorIndicator.getStyleClass().add("selected-color-hover-button");
                    colorIndicator.setOnMouseClicked(event -> {
                        measurementSelection.select(colorSelection);
                        multiColorSelection.setSelection(colorSelection);
                        popup.hide();
                    });
                    i += 1;

                    // at most nine color indicators per row
                    if (i == 9) {
                        // The counter restarts and a new HBox is appended, so rows stack in the
                        // VBox and the current indicator goes into the new row.
                        i = 0;
                        hbox = new HBox();
                        starOrColorContainer.getChildren().add(hbox);
                    }

                    hbox.getChildren().add(colorIndicator);
                }

            } else {
                String label = item.toString().equals(SsidSelection.UNKNOWN_SSID_PRESENTATION) ? "" : item.toString();
                Shape icon = getStarIcon(label);
                // Items that cannot be starred still get a star, only hidden; an invisible JavaFX
                // node still takes its layout space.
                icon.setVisible(item.isStarrable());
                starOrColorContainer = new HBox(icon);

                // Toggles on press and consumes the event so it does not travel on to parent
                // nodes.
                starOrColorContainer.setOnMousePressed(event -> {
                    measurementSelectionModel.toggleMyNetworkSelection(label);
                    event.consume();
                });
            }
        }

        public Node getNode() {
            return starOrColorContainer;
        }
    }
}
