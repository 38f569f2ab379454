/*
 * Builds a settings window for signal-prediction and coverage-visualization options stored as
 * shared properties on VisualizationTweakControls. The constructor appends rows to one VBox in a
 * fixed order: check boxes, integer text fields, enum combo boxes, sliders and two pairs of radio
 * buttons. Each row is bound both ways to its property, so edits apply at once and outside changes
 * are reflected back. Several rows are tied to shared visibility flags such as
 * pathLossExpVisibility, threeOffsetsVisibility and nativeAlgParamVisibility, and hide as those
 * flags change. The radio pairs use no ToggleGroup; instead, listeners on per-window boolean
 * properties make selecting one button clear the other, and they write the choice into the shared
 * enum property.
 */
package com.sellenia.sitesurvey.heatmap.updater.impl;

import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.visualization.VisualizationTweakControls;
import com.sellenia.visualization.VisualizationTweakControls.AP_MULTI_RADIO_OPT_STATE;
import com.sellenia.visualization.VisualizationTweakControls.PREDICTION_ALG_IMPL;
import com.sellenia.visualization.VisualizationTweakControls.PREDICTION_NORMALIZATION_TYPE;
import com.sellenia.visualization.VisualizationTweakControls.PROCESSOR_TYPE;
import com.sellenia.visualization.VisualizationTweakControls.PROPAGATION_MODEL;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.StringConverter;

public class VisualizationTweaks {

    private static final double MARGIN = 8;

    private static final double TIGHT_MARGIN = 4;

    /**
     * Root container for the window. Rows are appended in the constructor's call order and become
     * the scene root in show.
     */
    private final VBox vbox = new VBox();

    private VisualizationTweaks() {
        this.vbox.setPadding(new Insets(MARGIN, MARGIN, MARGIN, MARGIN));
        this.vbox.setFillWidth(true);
        this.vbox.setSpacing(MARGIN);

        // The three-argument addCheckBox adds a row that is always visible, which has the same
        // effect as passing Optional.empty as the next call does.
        addCheckBox(VisualizationTweakControls.allowShowMutualSignalsInFastCoverage,
                "Show AP-AP signals",
                "Shows AP-AP signals in fast coverage visualization");

        addCheckBox(VisualizationTweakControls.allowPartialReset,
                "Allow partial reseting",
                "If selected, e.g. Moving, adding, removing APs only recalculates affected APs.",
                Optional.empty());

        // Plain integer text fields with no range limit. See addIntegerField for how text that is
        // not a whole number is handled.
        addIntegerField("slotLimitMeasured", VisualizationTweakControls.maximumNumberOfAreaSlotsinMapMeasuredModel);
        addIntegerField("slotLimitHybrid", VisualizationTweakControls.maximumNumberOfAreaSlotsinMapHybridModel);

        addCheckBox(VisualizationTweakControls.useSmoothing,
                "Use signal prediction smoothing",
                "Walls cause big changes in predicted signals. Add smoothing to signal estimates");

        addCheckBox(VisualizationTweakControls.useTPCReportInformation,
                "Use reported TX power",
                "Use TX power from TPC report information elements, if available");

        addComboboxApMultiRadioOpt(VisualizationTweakControls.useAPMultiRadioOpt,
                "Use Multi Radio Same Height Optimization",
                "Calculating some parts of signal prediction only once for AP instead of separately for each radio",
                Optional.empty());
        addCheckBox(VisualizationTweakControls.useSortedWallSectorOpt,
                "Use sorted AP wall spatial index sectors",
                "Sorting walls based on distance to AP in each AP spatial index sector allows stopping prediction when signal goes below sensitivity level");

        addComboboxPropagationModel(VisualizationTweakControls.propagationModel,
                "Propagation model",
                "Propagation model",
                Optional.empty());

        // Fine-grained slider with ticks every 0.1 from 2 to 6, no minor ticks and snapping on, so
        // the exponent takes one of 41 values (2.0, 2.1 and so on up to 6.0). The row shows only
        // while pathLossExpVisibility is true.
        addSlider("Path loss exponent",
                VisualizationTweakControls.pathLossExp,
                2,
                6,
                0.1,
                0,
                true,
                Optional.of(VisualizationTweakControls.pathLossExpVisibility));

        addCheckBox(VisualizationTweakControls.forcePredictionNormalization,
                "Force prediction normalization",
                "Prediction normalization will not normaly be enabled for all adapters. This allows forcing the normalization to be used",
                Optional.empty());

        addComboboxPredictionNormalizationType(VisualizationTweakControls.predictionNormalizationTypeProperty,
                "Prediction normalization type",
                "How prediction normalization is implemented",
                Optional.empty());

        // The three per-band offset sliders share threeOffsetsVisibility, so they appear and
        // disappear together.
        addSlider(VisualizationTweakControls.predictionOffset2_4GHz, -20, 20,
                "Prediction offset (2.4GHz)", Optional.of(VisualizationTweakControls.threeOffsetsVisibility));
        addSlider(VisualizationTweakControls.predictionOffsetUNII1_5GHz, -20, 20,
                "Prediction offset (5GHz UNII1)", Optional.of(VisualizationTweakControls.threeOffsetsVisibility));
        addSlider(VisualizationTweakControls.predictionOffsetOther5GHz, -20, 20,
                "Prediction offset (5GHz UNII2->)", Optional.of(VisualizationTweakControls.threeOffsetsVisibility));

        addSlider(VisualizationTweakControls.predictedRssiSensitivity, -120, -80,
                "Prediction sensitivity limit dBm", Optional.empty());

        addSlider(VisualizationTweakControls.allowSignalsBelowSensitivityDeltaDB, 0, 20, "Allow signals below sensititivy delta DB", Optional.empty());

        addSlider(VisualizationTweakControls.maximumWallsCut, 1, 20, "Maximum walls cut", Optional.empty());
        // The explicit 1 sets the major tick unit. With one minor tick between major ticks, marks
        // fall every 0.5 across 0 to 10; snapping is off, so values in between are also allowed.
        addSlider(VisualizationTweakControls.minimumApDistance, 0, 10, 1,
                "Minimum distance to AP", Optional.empty());

        // Same overload with a step of 5: major ticks fall at -100, -95 and so on up to -20, and
        // the arrow keys move the value by 5.
        addSlider(VisualizationTweakControls.minimumSignalForEstimation, -100, -20, 5,
                "Minimum signal for estimation", Optional.empty());

        // The rows from here on are the algorithm pair and then the options shown only while
        // nativeAlgParamVisibility is true.
        addAlgorithmTypeToggleGroup(VisualizationTweakControls.predictionAlgImpl, "Propagator algorithm", Optional.empty());

        addCheckBox(VisualizationTweakControls.includeReflections,
                "Include reflections in prediction",
                "Including reflections improve the accuracy of prediction, but the computational time increases",
                Optional.of(VisualizationTweakControls.nativeAlgParamVisibility));

        addCheckBox(VisualizationTweakControls.includeDiffraction,
                "Include diffraction in prediction",
                "Including diffraction improves the accuracy of prediction, but the computational time increases ",
                Optional.of(VisualizationTweakControls.nativeAlgParamVisibility));

        // The processor row is bound as a whole (label and both buttons) to
        // nativeAlgParamVisibility.
        addProcessorTypeToggleGroup(VisualizationTweakControls.processorType, "Processing unit", Optional.of(VisualizationTweakControls.nativeAlgParamVisibility));
    }

    private void addCheckBox(BooleanProperty property,
                             String text,
                             String tooltip,
                             Optional<BooleanProperty> visibility) {
        CheckBox box = new CheckBox(text);
        // The box is set from the property first because bindBidirectional copies the box's state
        // into the property. Without this step, opening the window would write false into every
        // selected setting.
        box.setSelected(property.get());
        property.bindBidirectional(box.selectedProperty());
        if (visibility.isPresent()) {
            box.visibleProperty().bind(visibility.get());
        }
        box.setTooltip(new Tooltip(tooltip));
        this.vbox.getChildren().add(box);
    }

    private void addCheckBox(BooleanProperty property,
                             String text,
                             String tooltip) {

        CheckBox box = new CheckBox(text);
        box.setSelected(property.get());
        property.bindBidirectional(box.selectedProperty());
        box.setTooltip(new Tooltip(tooltip));
        this.vbox.getChildren().add(box);
    }

    /**
     * Offers every AP_MULTI_RADIO_OPT_STATE constant. The binding copies the shared value into the
     * combo box, and addCombobox then adds the label and the row.
     */
    private void addComboboxApMultiRadioOpt(ObjectProperty<AP_MULTI_RADIO_OPT_STATE> useApMultiRadioOpt,
            String text,
            String tooltip,
            Optional<BooleanProperty> visibility) {
        ComboBox combobox = new ComboBox<>();
        combobox.getItems().setAll(AP_MULTI_RADIO_OPT_STATE.values());
        combobox.getSelectionModel().select(useApMultiRadioOpt.get());
        combobox.valueProperty().bindBidirectional(useApMultiRadioOpt);
        if (visibility.isPresent()) {
            combobox.visibleProperty().bind(visibility.get());
        }
        addCombobox(combobox, text, tooltip, visibility);
    }

    private void addComboboxPredictionNormalizationType(ObjectProperty<PREDICTION_NORMALIZATION_TYPE> predictionNormalizationType,
                                                        String text,
                                                        String tooltip,
                                                        Optional<BooleanProperty> visibility) {
        ComboBox combobox = new ComboBox<>();
        combobox.getItems().setAll(PREDICTION_NORMALIZATION_TYPE.values());
        combobox.getSelectionModel().select(predictionNormalizationType.get());
        combobox.valueProperty().bindBidirectional(predictionNormalizationType);
        if (visibility.isPresent()) {
            combobox.visibleProperty().bind(visibility.get());
        }
        addCombobox(combobox, text, tooltip, visibility);
    }

    private void addProcessorTypeToggleGroup(ObjectProperty<VisualizationTweakControls.PROCESSOR_TYPE> processorTypeProperty,
            String text,
            Optional<BooleanProperty> visibility) {
        // These per-window flags start with CPU selected. The shared processor type is written
        // only when a flag turns true, so clearing a flag never writes the property.
        BooleanProperty gpuSelected = new SimpleBooleanProperty(false);
        BooleanProperty cpuSelected = new SimpleBooleanProperty(true);
        // Keep the two radio states and the shared processor type in sync
        gpuSelected.addListener(InvalidationListener -> {
            if (gpuSelected.get()) {
                cpuSelected.setValue(false);
                VisualizationTweakControls.processorType.set(VisualizationTweakControls.PROCESSOR_TYPE.GPU);
            }
        });
        cpuSelected.addListener(InvalidationListener -> {
            if (cpuSelected.get()) {
                gpuSelected.setValue(false);
                VisualizationTweakControls.processorType.set(VisualizationTweakControls.PROCESSOR_TYPE.CPU);
            }
        });
        // Listens on the static processorType, so a change made elsewhere selects the matching
        // button, and that flag's own listener then clears the other one. Values other than CPU
        // and GPU change nothing. A new listener is added each time a window is built.
        VisualizationTweakControls.processorType.addListener(InvalidationListener -> {
            if (VisualizationTweakControls.PROCESSOR_TYPE.CPU.equals(VisualizationTweakControls.processorType.get())) {
                cpuSelected.set(true);
            }
            else if (VisualizationTweakControls.PROCESSOR_TYPE.GPU.equals(VisualizationTweakControls.processorType.get())) {
                gpuSelected.set(true);
            }
        });

        // bindBidirectional gives the button gpuSelected's value, which is false at this point. If
        // the passed property already holds a GPU type, setting the button to true runs the
        // gpuSelected listener, which clears cpuSelected and writes GPU into processorType.
        RadioButton gpu = new RadioButton(PROCESSOR_TYPE.GPU.toString());
        gpu.selectedProperty().bindBidirectional(gpuSelected);
        if (processorTypeProperty.getValue().isGpu()) {
            gpu.selectedProperty().set(true);
        }
        RadioButton cpu = new RadioButton(PROCESSOR_TYPE.CPU.toString());
        cpu.selectedProperty().bindBidirectional(cpuSelected);
        // cpuSelected is still true unless GPU was chosen above, so for a CPU type this set
        // changes nothing and fires no listener. A type that is neither GPU nor CPU leaves CPU
        // shown without touching the property.
        if (processorTypeProperty.getValue().isCpu()) {
            cpu.selectedProperty().set(true);
        }
        List<RadioButton> buttons = new ArrayList<>();
        buttons.add(gpu);
        buttons.add(cpu);
        addToggleGroupBox(buttons, text, visibility);
    }

    private void addAlgorithmTypeToggleGroup(
        ObjectProperty<PREDICTION_ALG_IMPL> predictionAlgImpl, String text,
        Optional<BooleanProperty> visibility) {
        // CURRENT_ESS starts selected. The shared value is written only when a flag turns true.
        BooleanProperty currentEssSelectedProperty = new SimpleBooleanProperty(true);
        BooleanProperty experimentalSelectedProperty = new SimpleBooleanProperty(false);
        // Keep the two radio states and the shared algorithm choice in sync
        currentEssSelectedProperty.addListener(InvalidationListener -> {
            if (currentEssSelectedProperty.get()) {
                experimentalSelectedProperty.setValue(false);
                VisualizationTweakControls.predictionAlgImpl.set(VisualizationTweakControls.PREDICTION_ALG_IMPL.CURRENT_ESS);
            }
        });
        experimentalSelectedProperty.addListener(InvalidationListener -> {
            if (experimentalSelectedProperty.get()) {
                currentEssSelectedProperty.setValue(false);
                VisualizationTweakControls.predictionAlgImpl.set(VisualizationTweakControls.PREDICTION_ALG_IMPL.EXPERIMENTAL);
            }
        });
        // Mirrors outside changes of predictionAlgImpl into the flags. As with the processor pair,
        // the listener is added to the shared property each time a window is built.
        VisualizationTweakControls.predictionAlgImpl.addListener(InvalidationListener -> {
            if (VisualizationTweakControls.PREDICTION_ALG_IMPL.CURRENT_ESS.equals(VisualizationTweakControls.predictionAlgImpl.get())) {
                currentEssSelectedProperty.set(true);
            }
            else if (VisualizationTweakControls.PREDICTION_ALG_IMPL.EXPERIMENTAL.equals(VisualizationTweakControls.predictionAlgImpl.get())) {
                experimentalSelectedProperty.set(true);
            }
        });

        RadioButton currentEss = new RadioButton(VisualizationTweakControls.PREDICTION_ALG_IMPL.CURRENT_ESS.toString());
        currentEss.selectedProperty().bindBidirectional(currentEssSelectedProperty);
        // The choice depends on isNative, not on the exact constant. A non-native value keeps
        // CURRENT_ESS shown without writing the property. Any native value selects EXPERIMENTAL,
        // and its listener then stores EXPERIMENTAL in predictionAlgImpl.
        if (!predictionAlgImpl.getValue().isNative()) {
            currentEss.selectedProperty().set(true);
        }
        RadioButton experimental = new RadioButton(VisualizationTweakControls.PREDICTION_ALG_IMPL.EXPERIMENTAL.toString());
        experimental.selectedProperty().bindBidirectional(experimentalSelectedProperty);
        if (predictionAlgImpl.getValue().isNative()) {
            experimental.selectedProperty().set(true);
        }
        List<RadioButton> buttons = new ArrayList<>();
        buttons.add(currentEss);
        buttons.add(experimental);
        addToggleGroupBox(buttons, text, visibility);
    }

    /**
     * Wraps the label and the combo box in a padded row. Only the label's visibility is bound
     * here, because callers bind the combo box. A null tooltip means no tooltip is set.
     */
    private void addCombobox(ComboBox<?> combobox,
                             String text,
                             String tooltip,
                             Optional<BooleanProperty> visibility) {
        HBox hbox = new HBox();
        hbox.setPadding(new Insets(MARGIN, MARGIN, MARGIN, MARGIN));
        hbox.setFillHeight(true);
        hbox.setSpacing(MARGIN);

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

    /**
     * Unlike addCombobox, this binds visibility on the whole row, so the label and every button
     * hide together. The buttons follow the label in list order.
     */
    private void addToggleGroupBox(List<RadioButton> buttons,
                             String text,
                             Optional<BooleanProperty> visibility) {
        HBox hbox = new HBox();
        hbox.setPadding(new Insets(MARGIN, MARGIN, MARGIN, MARGIN));
        hbox.setFillHeight(true);
        hbox.setSpacing(MARGIN);

        Label label = new Label(text);
        if (visibility.isPresent()) {
            hbox.visibleProperty().bind(visibility.get());
        }
        hbox.getChildren().add(label);
        for (RadioButton button : buttons) {
            hbox.getChildren().add(button);
        }
        this.vbox.getChildren().add(hbox);
    }

    private void addComboboxPropagationModel(ObjectProperty<PROPAGATION_MODEL> propagationModelProperty,
                                             String text,
                                             String tooltip,
                                             Optional<BooleanProperty> visibility) {
        ComboBox combobox = new ComboBox<>();
        combobox.getItems().setAll(PROPAGATION_MODEL.values());
        combobox.getSelectionModel().select(propagationModelProperty.get());
        combobox.valueProperty().bindBidirectional(propagationModelProperty);
        if (visibility.isPresent()) {
            combobox.visibleProperty().bind(visibility.get());
        }
        addCombobox(combobox, text, tooltip, visibility);
    }

    /**
     * Default double slider: major ticks every 5 with one minor tick between them (marks every
     * 2.5), and no snapping.
     */
    private void addSlider(DoubleProperty controlValueProperty,
                           double min, double max,
                           String text) {
        addSlider(text, controlValueProperty, min, max, 5, 1, false, Optional.empty());
    }

    private void addSlider(DoubleProperty controlValueProperty,
            double min, double max,
            String text,
            Optional<BooleanProperty> visibility) {
        addSlider(text, controlValueProperty, min, max, 5, 1, false, visibility);
    }

    private void addSlider(DoubleProperty controlValueProperty,
            double min, double max, double majorTickUnitBlockIncrement,
            String text,
            Optional<BooleanProperty> visibility) {
        addSlider(text, controlValueProperty, min, max, majorTickUnitBlockIncrement, 1, false, visibility);
    }

    /**
     * Integer form: ticks every 1, no minor ticks and snapping on, so drags settle on whole
     * numbers.
     */
    private void addSlider(IntegerProperty controlValueProperty,
            int min, int max,
            String text,
            Optional<BooleanProperty> visibility) {
        addSlider(text, controlValueProperty, min, max, 1, 0, true, visibility);
    }

    private void addSlider(String text, DoubleProperty controlValueProperty,
            double min, double max,
            double majorTickUnitBlockIncrement, int minorTickCount,
            boolean snapToTicks,
            Optional<BooleanProperty> visibility) {
        // The slider starts at the property's current value. Values outside min..max are clamped
        // by the slider.
        Slider slider = new Slider(min, max, controlValueProperty.doubleValue());
        
        slider.setShowTickMarks(true);
        slider.setShowTickLabels(true);
        slider.setMajorTickUnit(majorTickUnitBlockIncrement);
        // The same number is used as the block increment, so the arrow keys move the value by one
        // major tick, for example 5 with the defaults.
        slider.setBlockIncrement(majorTickUnitBlockIncrement);
        slider.setSnapToTicks(snapToTicks);
        slider.setMinorTickCount(minorTickCount);
        // This binding is two-way: the shared property follows the slider, and the slider follows
        // the property when it is set elsewhere. The slider starts
        // at the property's current value, so opening the window leaves the property alone. The
        // exception is a value outside min..max: the slider clamps it, and the clamped value flows
        // into the property.
        controlValueProperty.bindBidirectional(slider.valueProperty());

        Label label = new Label(text);
        label.setLabelFor(slider);
        VBox textAndSlider = new VBox(TIGHT_MARGIN, label, slider);

        vbox.getChildren().add(textAndSlider);
        // Only the label and the slider are bound; their wrapping VBox stays visible and keeps its
        // space.
        if (visibility.isPresent()) {
            slider.visibleProperty().bind(visibility.get());
            label.visibleProperty().bind(visibility.get());
        }
    }

    private void addSlider(String text, IntegerProperty controlValueProperty,
            int min, int max,
            int majorTickUnitBlockIncrement,
            int minorTickCount,
            boolean snapToTicks,
            Optional<BooleanProperty> visibility) {
        Slider slider = new Slider(min, max, controlValueProperty.intValue());
        
        slider.setShowTickMarks(true);
        slider.setShowTickLabels(true);
        slider.setMajorTickUnit(majorTickUnitBlockIncrement);
        slider.setBlockIncrement(majorTickUnitBlockIncrement);
        slider.setSnapToTicks(snapToTicks);
        slider.setMinorTickCount(minorTickCount);
        // The slider's value is a double, and the IntegerProperty stores it through intValue,
        // which truncates: 4.9 would become 4. Snapping to ticks every 1 keeps drags on whole
        // numbers, so nothing is lost in practice.
        controlValueProperty.bindBidirectional(slider.valueProperty());

        Label label = new Label(text);
        label.setLabelFor(slider);
        VBox textAndSlider = new VBox(TIGHT_MARGIN, label, slider);

        vbox.getChildren().add(textAndSlider);
        if (visibility.isPresent()) {
            label.visibleProperty().bind(visibility.get());
            slider.visibleProperty().bind(visibility.get());
        }
    }

    private void addIntegerField(String text,
                                 IntegerProperty controlValueProperty) {
        Label label = new Label(text);
        TextField textField = new TextField();

        // Converts between the text and the Number property. toString turns 20 into "20" and
        // fromString parses the text back.
        StringConverter<Number> converter = new StringConverter<Number>() {

            @Override
            public String toString(Number object) {
                return object.toString();
            }

            @Override
            public Integer fromString(String string) {
                // Integer.parseInt accepts only a whole decimal number such as "-3". Empty text or
                // "2.5" throws NumberFormatException, so the property is not updated from that
                // text.
                return Integer.parseInt(string);
            }
        };
        // On binding, the property's value is written into the text field through toString; typed
        // text then flows back through fromString.
        Bindings.bindBidirectional(textField.textProperty(), controlValueProperty, converter);


        // This row has no visibility binding and always shows.
        HBox hbox = new HBox(TIGHT_MARGIN, label, textField);
        this.vbox.getChildren().add(hbox);
    }

    private void show() {

        // Wraps the shared VBox in a new Scene and Stage. It is reached only through
        // showTweaksWindow.
        Scene scene = new Scene(this.vbox);
        Stage stage = new Stage();
        stage.setScene(scene);
        stage.setTitle("Visualization tweaks");
        stage.show();
    }

    /**
     * Each call builds a fresh window and a new set of bindings to the shared properties. Only the
     * Stage work is deferred, because JavaFX requires a Stage to be created and shown on the
     * JavaFX application thread.
     */
    static void showTweaksWindow() {
        VisualizationTweaks tweaks = new VisualizationTweaks();
        JavaFXUtil.runLaterInJfxThread(tweaks::show);
    }
}
