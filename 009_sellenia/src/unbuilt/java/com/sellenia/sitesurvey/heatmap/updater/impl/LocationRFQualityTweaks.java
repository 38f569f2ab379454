/*
 * Builds a small window of controls that edit shared location-quality settings held as static
 * properties of LocationRFQualityTweakControls. The constructor stacks one analyzer combo box and
 * four metric check boxes into a single VBox. Each control is bound both ways to its shared
 * property, so edits in the window apply at once and changes made elsewhere show up in the
 * controls. The four check boxes are shown only while metricConfigurationVisibilityProperty is
 * true. showTweaksWindow builds the tree and then hands show to JavaFXUtil.runLaterInJfxThread,
 * which puts the VBox into a new Scene and Stage.
 */
package com.sellenia.sitesurvey.heatmap.updater.impl;

import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.visualization.LocationRFQualityTweakControls;
import com.sellenia.visualization.LocationRFQualityTweakControls.LocationRFAreaStateAnalyzerImpl;

import java.util.Optional;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class LocationRFQualityTweaks {

    private static final double MARGIN = 8;

    private static final double TIGHT_MARGIN = 4;

    /**
     * Root container for the window. Every add method appends here in call order, so the order of
     * the constructor's calls is the on-screen order, and show makes this VBox the scene root.
     */
    private final VBox vbox = new VBox();

    private LocationRFQualityTweaks() {
        this.vbox.setPadding(new Insets(MARGIN, MARGIN, MARGIN, MARGIN));
        this.vbox.setFillWidth(true);
        this.vbox.setSpacing(MARGIN);

        // Passing Optional.empty keeps the analyzer row visible at all times, while the metric
        // check boxes below follow the shared visibility flag.
        addComboboxLocationRFAreaStateAnalyzerImpl(LocationRFQualityTweakControls.analyzerImpl,
                "LQ Analyzer",
                "Location quality analyzer implementation",
                Optional.empty());

        addCheckBox(LocationRFQualityTweakControls.useMaxDistProperty,
                "Max distance",
                "Metric gives value for max distance with rssi higher than limit",
                LocationRFQualityTweakControls.metricConfigurationVisibilityProperty);

        addCheckBox(LocationRFQualityTweakControls.useLocalMaxDistToAvgDistShareProperty,
                "LocalMaxDistToAvgDistShare",
                "Metric gives value for local max distance divided by average distance",
                LocationRFQualityTweakControls.metricConfigurationVisibilityProperty);

        addCheckBox(LocationRFQualityTweakControls.useLocalMedianToMapMedianShareProperty,
                "LocalMedianToMapMedian",
                "Metric gives value for local median distance divided by map median distance",
                LocationRFQualityTweakControls.metricConfigurationVisibilityProperty);

        addCheckBox(LocationRFQualityTweakControls.useMaxLOSDistProperty,
                "maxLOSDist",
                "Metric gives value for maximum LOS distance",
                LocationRFQualityTweakControls.metricConfigurationVisibilityProperty);
    }

    /**
     * Shorthand for a visibility flag that must be given. Optional.of throws NullPointerException
     * if visibility is null.
     */
    private void addCheckBox(BooleanProperty property,
                             String text,
                             String tooltip,
                             BooleanProperty visibility) {
        addCheckBox(property, text, tooltip, Optional.of(visibility));
    }

    private void addCheckBox(BooleanProperty property,
                             String text,
                             String tooltip,
                             Optional<BooleanProperty> visibility) {
        CheckBox box = new CheckBox(text);
        // The box is set from the property first because bindBidirectional copies the box's
        // current state into the property. Without this step, opening the window would reset the
        // setting to false, the state of a new, unselected box.
        box.setSelected(property.get());
        property.bindBidirectional(box.selectedProperty());

        box.setTooltip(new Tooltip(tooltip));
        this.vbox.getChildren().add(box);
        if (visibility.isPresent()) {
            // A hidden box still keeps its place in the VBox layout, so hidden rows leave a gap
            // rather than collapsing.
            box.visibleProperty().bind(visibility.get());
        }
    }

    private void addComboboxLocationRFAreaStateAnalyzerImpl(ObjectProperty<LocationRFAreaStateAnalyzerImpl> analyzerImpl,
                                                            String text,
                                                            String tooltip,
                                                            Optional<BooleanProperty> visibility) {
        // Lists every constant of LocationRFAreaStateAnalyzerImpl. Here the binding copies the
        // shared property into the combo box value, so the select call just before it only mirrors
        // that value.
        ComboBox combobox = new ComboBox<>();
        combobox.getItems().setAll(LocationRFAreaStateAnalyzerImpl.values());
        combobox.getSelectionModel().select(analyzerImpl.get());
        combobox.valueProperty().bindBidirectional(analyzerImpl);
        if (visibility.isPresent()) {
            combobox.visibleProperty().bind(visibility.get());
        }
        addCombobox(combobox, text, tooltip, visibility);
    }

    private void addCombobox(ComboBox<?> combobox,
                             String text,
                             String tooltip,
                             Optional<BooleanProperty> visibility) {
        // Wraps the label and the combo box in a padded row. Only the label's visibility is bound
        // here, because callers bind the combo box themselves; the row container itself stays
        // visible.
        HBox hbox = new HBox();
        hbox.setPadding(new Insets(MARGIN, MARGIN, MARGIN, MARGIN));
        hbox.setFillHeight(true);
        hbox.setSpacing(MARGIN);

        // A null tooltip leaves the combo box without one, but the label is still added.
        if (tooltip != null) {
            combobox.setTooltip(new Tooltip(tooltip));
        }
        Label label = new Label(text);
        if (visibility.isPresent()) {
            label.visibleProperty().bind(visibility.get());
        }
        hbox.getChildren().add(label);
        hbox.getChildren().add(combobox);
        this.vbox.getChildren().add(hbox);
    }

    private void show() {

        Scene scene = new Scene(this.vbox);
        Stage stage = new Stage();
        stage.setScene(scene);
        stage.setTitle("Location RF Quality tweaks");
        stage.show();
    }

    /**
     * Each call builds a new, independent window. The controls are created on the caller's thread,
     * and only the Stage work is passed on, because JavaFX requires a Stage to be created and
     * shown on the JavaFX application thread.
     */
    static void showTweaksWindow() {
        LocationRFQualityTweaks tweaks = new LocationRFQualityTweaks();
        JavaFXUtil.runLaterInJfxThread(tweaks::show);
    }
}
