/*
 * Opens a separate window of controls that drive the heatmap layer's rendering flags and tuning
 * values. The private constructor stacks one check box, spinner or slider per layer property in a
 * vertical box. Each control starts at the property's current value, and the property is then
 * bound to the control, so edits take effect immediately. showTweaksWindow builds the controls and
 * defers showing the stage to the JavaFX thread.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.heatmap;

import com.sellenia.ui.javafx.JavaFXUtil;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.Spinner;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class HeatmapTweaks {

    private static final double MARGIN = 8;
    private static final double TIGHT_MARGIN = 4;

    private final VBox vbox = new VBox();

    /**
     * The call order sets the order of controls on screen. The ranges limit what can be entered:
     * steepness from 0 to 1000, sector count from 3 to 64 and point radius from 0 to 100.
     */
    private HeatmapTweaks(HeatmapLayer heatmapLayer) {
        vbox.setPadding(new Insets(MARGIN, MARGIN, MARGIN, MARGIN));
        vbox.setFillWidth(true);
        vbox.setSpacing(MARGIN);

        addCheckBox(heatmapLayer.reliefShading, "Relief shading", "Enable relief shading for triangulation-based heatmaps.");
        addCheckBox(heatmapLayer.useTriangleMesh, "Use triangle mesh", "Use triangle mesh to render fills.");
        addCheckBox(heatmapLayer.useTriangleMeshForContours, "Use triangle mesh for contours",
                "Use triangle mesh to render contours. Has an effect only if \"Use triangle mesh\" is enabled.");
        addCheckBox(heatmapLayer.useTriangleMeshForPoints, "Use triangle mesh for points",
                "Use triangle mesh to render points. The boundary strokes are also rendered with a mesh.");
        addCheckBox(heatmapLayer.debugTriangleMesh, "Debug triangle mesh",
                "Only render boundaries of fill triangles. Has an effect only if \"Use triangle mesh\" is enabled.");
        addSpinner(heatmapLayer.steepnessMultiplier, 0, 1000, "Steepness multiplier");
        addSpinner(heatmapLayer.pointMeshSectorCount, 3, 64, "Point sector count");
        addSlider(heatmapLayer.pointRadiusInPixels, 0, 100, "Point radius (pixels)");
    }

    private void addCheckBox(BooleanProperty property, String text, String tooltipText) {
        CheckBox checkBox = new CheckBox(text);
        // The check box is set from the property first, so the binding below keeps the current
        // value instead of forcing the check box default of false.
        checkBox.setSelected(property.get());
        // The binding is one way: from now on the property follows only the check box, and setting
        // the bound property elsewhere throws.
        property.bind(checkBox.selectedProperty());
        Tooltip tooltip = new Tooltip(tooltipText);
        checkBox.setTooltip(tooltip);
        vbox.getChildren().add(checkBox);
    }

    private void addSpinner(DoubleProperty doubleProperty, double min, double max, String text) {
        // The spinner starts at the property's current value and steps by 1.
        Spinner<Double> spinner = new Spinner<>(min, max, doubleProperty.doubleValue(), 1);
        bindSpinner(doubleProperty, spinner, text);
    }

    private void addSpinner(IntegerProperty integerProperty, int min, int max, String text) {
        Spinner<Integer> spinner = new Spinner<>(min, max, integerProperty.intValue(), 1);
        bindSpinner(integerProperty, spinner, text);
    }

    /**
     * Typing the property as Property of Number lets both double and integer properties share this
     * method, because the spinner's value is an observable of a Number subtype. Editable spinners
     * also accept typed input.
     */
    private <T extends Number> void bindSpinner(Property<Number> property, Spinner<T> spinner, String text) {
        property.bind(spinner.valueProperty());
        spinner.setEditable(true);
        spinner.setMaxWidth(Double.MAX_VALUE);
        Label label = new Label(text);
        label.setLabelFor(spinner);
        VBox vBox = new VBox(TIGHT_MARGIN, label, spinner);
        vbox.getChildren().add(vBox);
    }

    private void addSlider(DoubleProperty doubleProperty, double min, double max, String text) {
        // Major ticks fall every 5 units with one minor tick between them, and values do not snap.
        // For a range of 0 to 100, that gives labels at 0, 5 and so on up to 100, with minor ticks
        // at the halves.
        addSlider(text, doubleProperty, min, max, 5, 1, false);
    }

    private void addSlider(String headerText,
                           DoubleProperty doubleProperty,
                           double min,
                           double max,
                           double unit,
                           int minorTickCount,
                           boolean snapToTicks) {
        Slider slider = new Slider(min, max, doubleProperty.doubleValue());
        slider.setShowTickMarks(true);
        slider.setShowTickLabels(true);
        slider.setMajorTickUnit(unit);
        slider.setBlockIncrement(unit);
        slider.setSnapToTicks(snapToTicks);
        slider.setMinorTickCount(minorTickCount);

        doubleProperty.bind(slider.valueProperty());
        Label label = new Label(headerText);
        label.setLabelFor(slider);
        VBox vBox = new VBox(TIGHT_MARGIN, label, slider);
        vbox.getChildren().add(vBox);
    }

    private void show() {
        Scene scene = new Scene(vbox);
        Stage stage = new Stage();
        stage.setScene(scene);
        stage.setTitle("Heatmap tweaks");
        stage.show();
    }

    /**
     * The controls are built on the calling thread; only creating and showing the stage is
     * deferred to the JavaFX thread. Every call opens a new, independent window whose controls
     * bind the same layer properties again.
     */
    static void showTweaksWindow(HeatmapLayer heatmapLayer) {
        HeatmapTweaks heatmapTweaks = new HeatmapTweaks(heatmapLayer);
        JavaFXUtil.runLaterInJfxThread(heatmapTweaks::show);
    }
}
