/*
 * Builds a small JavaFX window of controls, each tied to a static property in
 * VisualizationTweakControls, so that changing a control changes the prediction and visualization
 * setting while the program runs. The private constructor lays out the controls in one VBox in a
 * fixed order, using helpers that create a control, seed it from the property's current value,
 * bind it and append it to the VBox. showTweaksWindow is the entry point: it builds the controls
 * and then has show create and display the Stage on the JavaFX thread. Sliders bind their property
 * one way, and text fields, check boxes and combo boxes bind both ways.
 */
package com.sellenia.sitesurvey.heatmap.updater.impl;

import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.visualization.VisualizationTweakControls;

import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.StringConverter;

/**
 * Provide tweaks that can be used to change prediction and visualization in
 * order to observe how these parameters affect the visualization
 */
public class VisualizationTweaks {
    /**
     * Outer padding and spacing in pixels; TIGHT_MARGIN (4) is the gap between a caption and its
     * control.
     */
    private static final double MARGIN = 8;
    private static final double TIGHT_MARGIN = MARGIN / 2;

    /**
     * Root of the window. Every add helper appends here, so controls appear in call order, and
     * because a node can be the root of only one Scene, each window needs its own
     * VisualizationTweaks.
     */
    private final VBox vbox = new VBox();

    private VisualizationTweaks() {
        vbox.setPadding(new Insets(MARGIN, MARGIN, MARGIN, MARGIN));
        vbox.setFillWidth(true);
        vbox.setSpacing(MARGIN);

        // The captions are the raw property names; these fields edit the slot limits for the
        // measured and hybrid models as whole numbers.
        addIntegerField("slotLimitMeasured", VisualizationTweakControls.maximumNumberOfAreaSlotsinMapMeasuredModel);
        addIntegerField("slotLimitHybrid", VisualizationTweakControls.maximumNumberOfAreaSlotsinMapHybridModel);
        addCheckBox(VisualizationTweakControls.useSmoothing,
                "Use signal prediction smoothing",
                "Walls cause big changes in predicted signals. " +
                        "Add smoothing to signal estimates");
        // Optional.empty keeps this combo always shown; only the three offset sliders below take a
        // visibility property.
        addComboboxApMultiRadioOpt(VisualizationTweakControls.useAPMultiRadioOpt,
                "Use Multi Radio Same Height Optimization",
                "Calculating some parts of signal prediction only once for AP instead of separately for each radio",
                Optional.empty());
        addCheckBox(VisualizationTweakControls.useSortedWallSectorOpt,
                "Use sorted AP wall spatial index sectors",
                "Sorting walls based on distance to AP in each AP spatial index sector allows " +
                        "stopping prediction when signal goes below sensitivity level");
        addCheckBox(VisualizationTweakControls.forcePredictionNormalization,
                "Force prediction normalization",
                "Prediction normalization will not normaly be enabled for all adapters. " +
                        "This allows forcing the normalization to be used");
        addComboboxPredictionNormalizationType(VisualizationTweakControls.predictionNormalizationTypeProperty,
                "Prediction normalization type",
                "How prediction normalization is implemented",
                Optional.empty());
        // All three offsets share threeOffsetsVisibility, so they appear and hide together; only
        // visible is bound, not managed, so hidden sliders keep their space in the layout.
        addSlider(VisualizationTweakControls.predictionOffset2_4GHz, -20, 20, "Prediction offset (2.4GHz)",
                Optional.of(VisualizationTweakControls.threeOffsetsVisibility));
        addSlider(VisualizationTweakControls.predictionOffsetUNII1_5GHz, -20, 20, "Prediction offset (5GHz UNII1)",
                Optional.of(VisualizationTweakControls.threeOffsetsVisibility));
        addSlider(VisualizationTweakControls.predictionOffsetOther5GHz, -20, 20, "Prediction offset (5GHz UNII2->)",
                Optional.of(VisualizationTweakControls.threeOffsetsVisibility));
    }

    private void addCheckBox(BooleanProperty property,
                             String caption,
                             String tooltip, Optional<BooleanProperty> visibility) {
        CheckBox cb = new CheckBox(caption);
        cb.setSelected(property.get());
        property.bindBidirectional(cb.selectedProperty());
        if (visibility.isPresent()) {
            cb.visibleProperty().bind(visibility.get());
        }
        cb.setTooltip(new Tooltip(tooltip));
        vbox.getChildren().add(cb);
    }
    private void addCheckBox(BooleanProperty property,
                             String caption,
                             String tooltip) {
        CheckBox cb = new CheckBox(caption);
        // Seed the box first: bindBidirectional copies the checkbox's value into the property when
        // the binding is made, so without this step the current setting would be overwritten with
        // the unchecked default.
        cb.setSelected(property.get());
        property.bindBidirectional(cb.selectedProperty());
        cb.setTooltip(new Tooltip(tooltip));
        vbox.getChildren().add(cb);
    }
    private void addComboboxApMultiRadioOpt(ObjectProperty<VisualizationTweakControls.AP_MULTI_RADIO_OPT_STATE> property,
                                String caption,
                                String tooltip,
                                Optional<BooleanProperty> visibility) {
        ComboBox<VisualizationTweakControls.AP_MULTI_RADIO_OPT_STATE> combobox = new ComboBox<VisualizationTweakControls.AP_MULTI_RADIO_OPT_STATE>();
        // Lists every enum constant, so new AP_MULTI_RADIO_OPT_STATE values appear here without
        // any change to this code.
        combobox.getItems().setAll(VisualizationTweakControls.AP_MULTI_RADIO_OPT_STATE.values());
        combobox.getSelectionModel().select(property.get());

        // The combo's value is bound to the property, so binding copies the property's value into
        // the combo and agrees with the selection made just above.
        combobox.valueProperty().bindBidirectional(property);

        if (visibility.isPresent()) {
            combobox.visibleProperty().bind(visibility.get());
        }

        // addCombobox wraps the combo and its caption in a padded row and binds the same
        // visibility to the label there.
        addCombobox(combobox, caption, tooltip, visibility);
    }
    private void addComboboxPredictionNormalizationType(ObjectProperty<VisualizationTweakControls.PREDICTION_NORMALIZATION_TYPE> property,
                                            String caption,
                                            String tooltip,
                                            Optional<BooleanProperty> visibility) {
        ComboBox<VisualizationTweakControls.PREDICTION_NORMALIZATION_TYPE> combobox = new ComboBox<VisualizationTweakControls.PREDICTION_NORMALIZATION_TYPE>();
        // Like the multi-radio combo, this offers all normalization types and starts on the
        // property's current one.
        combobox.getItems().setAll(VisualizationTweakControls.PREDICTION_NORMALIZATION_TYPE.values());
        combobox.getSelectionModel().select(property.get());

        combobox.valueProperty().bindBidirectional(property);

        if (visibility.isPresent()) {
            combobox.visibleProperty().bind(visibility.get());
        }

        addCombobox(combobox, caption, tooltip, visibility);
    }

    private void addCombobox(ComboBox<?> combo,
                            String caption,
                            String tooltip,
                            Optional<BooleanProperty> visibility) {
        HBox hbox = new HBox();
        hbox.setPadding(new Insets(MARGIN, MARGIN, MARGIN, MARGIN));
        hbox.setFillHeight(true);
        hbox.setSpacing(MARGIN);

        // A null tooltip leaves the combo without one instead of creating an empty Tooltip.
        if (tooltip != null) {
            combo.setTooltip(new Tooltip(tooltip));
        }

        Label label = new Label(caption);
        // Only the label and the combo follow visibility; the row itself stays visible and keeps
        // its padding.
        if (visibility.isPresent()) {
            label.visibleProperty().bind(visibility.get());
        }
        hbox.getChildren().add(label);
        hbox.getChildren().add(combo);
        vbox.getChildren().add(hbox);
    }

    private void addSpinner(DoubleProperty property,
                            double min, double max,
                            String caption) {
        Spinner<Double> spinner = new Spinner<>(min, max, property.doubleValue(), 1);
        bindSpinner(property, spinner, caption);
    }

    private void addSpinner(IntegerProperty property,
                            int min, int max,
                            String caption) {
        Spinner<Integer> spinner = new Spinner<>(min, max, property.intValue(), 1);
        bindSpinner(property, spinner, caption);
    }

    private <T extends Number> void bindSpinner(Property<Number> property,
                                                Spinner<T> spinner,
                                                String caption) {
        property.bind(spinner.valueProperty());
        spinner.setEditable(true);
        spinner.setMaxWidth(Double.MAX_VALUE);

        Label label = new Label(caption);
        label.setLabelFor(spinner);
        VBox vbox = new VBox(TIGHT_MARGIN, label, spinner);
        this.vbox.getChildren().add(vbox);
    }


    private void addSlider(DoubleProperty property,
                           double min, double max,
                           String caption, Optional<BooleanProperty> visibility) {
        // Offsets get a major tick every 5 with one minor tick between and no snapping. On -20..20
        // that labels -20, -15, …, 20 and puts minor marks at ±2.5, ±7.5 and so on, and keyboard
        // steps move by 5 because the block increment equals the major unit.
        addSlider(caption, property, min, max,
                5, 1, false, visibility);
    }

    private void addSlider(String caption,
                           DoubleProperty property,
                           double min, double max,
                           double majorTickUnit,
                           int minorTickCount,
                           boolean snapToTicks, Optional<BooleanProperty> visibility) {
        Slider slider = new Slider(min, max, property.doubleValue());
        slider.setShowTickMarks(true);
        slider.setShowTickLabels(true);

        slider.setMajorTickUnit(majorTickUnit);
        slider.setBlockIncrement(majorTickUnit);

        slider.setSnapToTicks(snapToTicks);
        slider.setMinorTickCount(minorTickCount);


        // One-way bind: the property now follows the slider and cannot be set directly while
        // bound, and a second tweaks window would rebind it to that window's slider.
        property.bind(slider.valueProperty());

        Label label = new Label(caption);
        label.setLabelFor(slider);
        VBox vbox = new VBox(TIGHT_MARGIN, label, slider);
        this.vbox.getChildren().add(vbox);

        if (visibility.isPresent()) {
            label.visibleProperty().bind(visibility.get());
            slider.visibleProperty().bind(visibility.get());
        }
    }

    private void addIntegerField(String caption, IntegerProperty property) {
        Label label = new Label(caption);
        TextField field = new TextField();
        // The property's int reaches the text through toString, and typed text reaches the
        // property through fromString.
        Bindings.bindBidirectional(field.textProperty(), property, new StringConverter<Number>() {
            @Override
            public Number fromString(String text) {
                // Only text that Integer.parseInt accepts, meaning an optional sign and decimal
                // digits within int range, converts; empty or partial input such as "-" yields no
                // number.
                return Integer.parseInt(text);
            }

            @Override
            public String toString(Number data) {
                return data.toString();
            }
        });
        // Caption and field sit side by side with the tight 4-pixel gap, unlike the stacked slider
        // layout.
        HBox hbox = new HBox(TIGHT_MARGIN, label, field);
        vbox.getChildren().add(hbox);
    }

    private void show() {
        // The Scene takes vbox as its root, so show must run only once per instance.
        Scene scene = new Scene(vbox);
        // The Stage is created here, and JavaFX requires Stage creation on its application thread,
        // which is why showTweaksWindow defers this method.
        Stage stage = new Stage();
        stage.setScene(scene);
        stage.setTitle("Visualization tweaks");
        stage.show();
    }

    static void showTweaksWindow() {
        // The controls are built on the caller's thread; only show, which creates the Stage, is
        // handed to JavaFXUtil.runLaterInJfxThread.
        VisualizationTweaks tweaks = new VisualizationTweaks();
        JavaFXUtil.runLaterInJfxThread(tweaks::show);
    }
}
