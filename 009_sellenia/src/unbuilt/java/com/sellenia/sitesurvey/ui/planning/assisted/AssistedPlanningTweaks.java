/*
 * Builds a JavaFX window of developer controls whose values are tied to static properties in
 * AssistedPlanningTweakControls, so a choice made here reaches whatever reads those properties.
 * The private constructor fills one VBox by calling the add helpers in a fixed order, which is the
 * window's top-to-bottom order. Combo boxes and check boxes are bound in both directions, and most
 * rows also bind their visibility to a matching visibility property. showTweaksWindow is the only
 * entry point: it builds a new instance and passes its show method to the JavaFX helper. Each call
 * therefore opens a separate window over the same shared properties.
 */
package com.sellenia.sitesurvey.ui.planning.assisted;

import com.sellenia.planning.api.util.AssistedPlanningTweakControls;
import com.sellenia.planning.api.util.RFOptimizationCriteria;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Optional;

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
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Each instance owns one VBox, which becomes the root of the scene made in show. A JavaFX node can
 * be the root of only one scene, so show runs once per instance; showTweaksWindow ensures this by
 * creating a new instance each time.
 */
public class AssistedPlanningTweaks {
    /**
     * Gap between a label and the spinner or slider stacked under it.
     */
    private static final double TIGHT_MARGIN = 4;
    /**
     * Padding and spacing used for the outer VBox and for each combo box row.
     */
    private static final double MARGIN = 8;
    private final VBox vbox;

    /**
     * Private, so instances come only from showTweaksWindow. The two combo boxes given
     * Optional.empty() are always visible; every other row shows or hides with its visibility
     * property.
     */
    private AssistedPlanningTweaks() {
        vbox = new VBox();
        vbox.setPadding(new Insets(MARGIN, MARGIN, MARGIN, MARGIN));
        vbox.setFillWidth(true);
        // Rows are added below in this order. The two debug check boxes share
        // isfbDebugStepVisibility, so they always show and hide together.
        vbox.setSpacing(MARGIN);
        // Toggle between ASSISTED_PLANNING_ALGORITHMs
        addComboboxAlgorithm(AssistedPlanningTweakControls.assistedPlanningAlgorithm,
                "Assisted planning algorith",
                "Defines used algorithm",
                Optional.empty());
        // Select location adjuster to use
        addComboboxLocationAdjustment(AssistedPlanningTweakControls.locationAdjuster,
                "Location adjuster",
                "AP placement algorithm",
                Optional.empty());
        // Select action selector to use for IMFB
        addComboboxIMFBActionSelector(AssistedPlanningTweakControls.imfbActionSelector,
                "Action selector for IMFB",
                "Defines used actionSelector",
                Optional.of(AssistedPlanningTweakControls.imfbActionSelectorVisibility));
        // Select action selector to use for ISFB
        addComboboxISFBActionSelector(AssistedPlanningTweakControls.isfbActionSelector,
                "Action selector for ISFB",
                "Defines used actionSelector",
                Optional.of(AssistedPlanningTweakControls.isfbActionSelectorVisibility));
        // Select area weighter implementation to use
        addComboboxAreaWeighter(AssistedPlanningTweakControls.areaWeighter,
                "Area weighter for IMFB/ISFB",
                "Defines used area weighter implementation",
                Optional.of(AssistedPlanningTweakControls.areaWeighterVisibility));
        // Should assisted planning also move/modify existing APs?
        addCheckBox(AssistedPlanningTweakControls.keepExistingAps,
                "Keep existing APs",
                "Allows improving existing plans",
                Optional.of(AssistedPlanningTweakControls.keepExistingApsVisibility));
        // Define optimization criteria
        addComboboxOptimizationCriteria(AssistedPlanningTweakControls.optimizationCriteria,
                "Optimization criteria",
                "Allows selecting what we are optimizing",
                Optional.of(AssistedPlanningTweakControls.optimizationCriteriaVisibility));

        // Gives the option to debug ISFB algorithm in a single step mode
        addCheckBox(AssistedPlanningTweakControls.isfbDebugStep,
                "Debug steps",
                "Stops the algorithm until relased",
                Optional.of(AssistedPlanningTweakControls.isfbDebugStepVisibility));
        // Gives the option to debug ISFB algorithm in a single step mode
        addCheckBox(AssistedPlanningTweakControls.isfbDebugActionStep,
                "Debug action steps",
                "Stops the algorithm until relased for add/remove",
                Optional.of(AssistedPlanningTweakControls.isfbDebugStepVisibility));


    }
    
    /**
     * Only the check box's own visibility is bound. A hidden box keeps its place in the layout,
     * because its managed property is left alone.
     */
    private void addCheckBox(BooleanProperty b, String label,
            String tooltip, Optional<BooleanProperty> visible) {
        CheckBox checkBox = new CheckBox(label);
        // The box must hold the property's value before binding, because b.bindBidirectional first
        // copies the argument's value into b. Without this line, b would be reset to the box's
        // default of false. Once bound, toggling the box updates b, and changing b updates the
        // box.
        checkBox.setSelected(b.get());
        b.bindBidirectional(checkBox.selectedProperty());
        checkBox.setTooltip(new Tooltip(tooltip));
        vbox.getChildren().add(checkBox);

        if (visible.isPresent()) {
            checkBox.visibleProperty().bind(visible.get());
        }
    }
    
    /**
     * Creates the algorithm row. Its items are every constant of the enum, in declaration order.
     */
    private void addComboboxAlgorithm(
            ObjectProperty<AssistedPlanningTweakControls.ASSISTED_PLANNING_ALGORITHM> algorithmUsed,
            String label, String tooltip, Optional<BooleanProperty> visible) {
        // Create combobox
        ComboBox<AssistedPlanningTweakControls.ASSISTED_PLANNING_ALGORITHM> comboBox = new ComboBox<>();

        comboBox.getItems().setAll(AssistedPlanningTweakControls.ASSISTED_PLANNING_ALGORITHM.values());
        comboBox.getSelectionModel().select(algorithmUsed.get());
        
        


        // Here the box's value property is the one being bound, so binding copies the shared
        // property's current value into the box. The select call above gives the same value. From
        // then on, changes flow both ways.
        comboBox.valueProperty().bindBidirectional(algorithmUsed);
        // The box's visibility is bound here and the label's in addCombobox, so both follow the
        // same property. The surrounding HBox stays visible and keeps its space.
        if (visible.isPresent()) {
            comboBox.visibleProperty().bind(visible.get());
        }

        addCombobox(comboBox, label, tooltip, visible);
    }

    /**
     * Same steps as addComboboxAlgorithm, for the LOCATION_ADJUSTER enum. It is called with
     * Optional.empty(), so this row is always shown.
     */
    private void addComboboxLocationAdjustment(ObjectProperty<AssistedPlanningTweakControls.LOCATION_ADJUSTER> locationAdjusterOnUi,
            String label, String tooltip, Optional<BooleanProperty> visible) {
        // Create combobox
        ComboBox<AssistedPlanningTweakControls.LOCATION_ADJUSTER> comboBox = new ComboBox<>();

        comboBox.getItems().setAll(AssistedPlanningTweakControls.LOCATION_ADJUSTER.values());
        comboBox.getSelectionModel().select(locationAdjusterOnUi.get());
        
        


        comboBox.valueProperty().bindBidirectional(locationAdjusterOnUi);
        if (visible.isPresent()) {
            comboBox.visibleProperty().bind(visible.get());
        }

        addCombobox(comboBox, label, tooltip, visible);
    }    
    
    /**
     * Same steps as addComboboxAlgorithm, for the IMFB_ACTION_SELECTOR enum. It is kept separate
     * because each enum needs its own typed ComboBox.
     */
    private void addComboboxIMFBActionSelector(
            ObjectProperty<AssistedPlanningTweakControls.IMFB_ACTION_SELECTOR> IMFBActionSelectorAlgorithmUsed,
            String label, String tooltip, Optional<BooleanProperty> visible) {
        // Create combobox
        ComboBox<AssistedPlanningTweakControls.IMFB_ACTION_SELECTOR> comboBox = new ComboBox<>();

        comboBox.getItems().setAll(AssistedPlanningTweakControls.IMFB_ACTION_SELECTOR.values());
        comboBox.getSelectionModel().select(IMFBActionSelectorAlgorithmUsed.get());
        


        comboBox.valueProperty().bindBidirectional(IMFBActionSelectorAlgorithmUsed);
        if (visible.isPresent()) {
            comboBox.visibleProperty().bind(visible.get());
        }

        addCombobox(comboBox, label, tooltip, visible);
    }
    
    /**
     * Same steps as addComboboxAlgorithm, for the ISFB_ACTION_SELECTOR enum.
     */
    private void addComboboxISFBActionSelector(
            ObjectProperty<AssistedPlanningTweakControls.ISFB_ACTION_SELECTOR> ISFBActionSelectorAlgorithmUsed,
            String label, String tooltip, Optional<BooleanProperty> visible) {
        // Create combobox
        ComboBox<AssistedPlanningTweakControls.ISFB_ACTION_SELECTOR> comboBox = new ComboBox<>();

        comboBox.getItems().setAll(AssistedPlanningTweakControls.ISFB_ACTION_SELECTOR.values());
        comboBox.getSelectionModel().select(ISFBActionSelectorAlgorithmUsed.get());
        


        comboBox.valueProperty().bindBidirectional(ISFBActionSelectorAlgorithmUsed);
        if (visible.isPresent()) {
            comboBox.visibleProperty().bind(visible.get());
        }

        addCombobox(comboBox, label, tooltip, visible);
    }    
    
    /**
     * Same steps for RFOptimizationCriteria, which comes straight from the planning API rather
     * than being nested in AssistedPlanningTweakControls.
     */
    private void addComboboxOptimizationCriteria(ObjectProperty<RFOptimizationCriteria> optimizationCriteria,
            String label, String tooltip, Optional<BooleanProperty> visible) {
        // Create combobox
        ComboBox<RFOptimizationCriteria> comboBox = new ComboBox<>();

        comboBox.getItems().setAll(RFOptimizationCriteria.values());
        comboBox.getSelectionModel().select(optimizationCriteria.get());
        
        


        comboBox.valueProperty().bindBidirectional(optimizationCriteria);
        if (visible.isPresent()) {
            comboBox.visibleProperty().bind(visible.get());
        }

        addCombobox(comboBox, label, tooltip, visible);
    }    

    /**
     * Same steps as addComboboxAlgorithm, for the AREA_WEIGHTER enum.
     */
    private void addComboboxAreaWeighter(
            ObjectProperty<AssistedPlanningTweakControls.AREA_WEIGHTER> areaWeighterReferenceOnUi,
            String label, String tooltip, Optional<BooleanProperty> visible) {
        // Create combobox
        ComboBox<AssistedPlanningTweakControls.AREA_WEIGHTER> comboBox = new ComboBox<>();

        comboBox.getItems().setAll(AssistedPlanningTweakControls.AREA_WEIGHTER.values());
        comboBox.getSelectionModel().select(areaWeighterReferenceOnUi.get());
        
        


        comboBox.valueProperty().bindBidirectional(areaWeighterReferenceOnUi);
        if (visible.isPresent()) {
            comboBox.visibleProperty().bind(visible.get());
        }

        addCombobox(comboBox, label, tooltip, visible);
    }        

    /**
     * Wraps the label and the box in a padded HBox and appends it to the window's VBox, so rows
     * appear in call order. Both row padding and spacing use MARGIN, which puts 8 between the
     * label and the box.
     */
    private void addCombobox(ComboBox<?> comboBox, String label, String tooltip, Optional<BooleanProperty> visible) {
        HBox hBox = new HBox();
        hBox.setPadding(new Insets(MARGIN, MARGIN, MARGIN, MARGIN));
        hBox.setFillHeight(true);
        hBox.setSpacing(MARGIN);

        
        // A null tooltip leaves the box without one. The label is not set as labelFor the box,
        // unlike the spinner and slider labels.
        if (tooltip != null) {
            comboBox.setTooltip(new Tooltip(tooltip));
        }        
        
        Label labelProp = new Label(label);
        // Binds the label to the same visibility property as its box, so the two hide together.
        if (visible.isPresent()) {
            labelProp.visibleProperty().bind(visible.get());
        }

        hBox.getChildren().add(labelProp);
        hBox.getChildren().add(comboBox);

        vbox.getChildren().add(hBox);


    }
    
    /**
     * The spinner runs from min to max, starts at the property's current value and steps by 1.0.
     * For example, min 0, max 10 and a current value of 2.5 step to 3.5, then 4.5.
     */
    private void addSpinner(DoubleProperty property, double min, double max, String label) {
        Spinner<Double> spinner = new Spinner<Double>(min, max, property.doubleValue(), 1.0);
        bindSpinner(property, spinner, label);
    }

    /**
     * Integer form with a step of 1. For example, min 1, max 5 and a current value of 3 step to 4
     * or 2.
     */
    private void addSpinner(IntegerProperty property, int min, int max, String label) {
        Spinner<Integer> spinner = new Spinner<Integer>(min, max, property.intValue(), 1);
        bindSpinner(property, spinner, label);
    }


    /**
     * This is a one-way binding: the property follows the spinner. While it is bound, the property
     * cannot be set from elsewhere, because setting a bound JavaFX property throws. Editable lets
     * the user type a value as well as use the arrows, and the unlimited max width lets the
     * spinner stretch across the window.
     */
    private <T extends Number> void bindSpinner(Property<Number> property, Spinner<T> spinner, String label) {
        property.bind(spinner.valueProperty());
        spinner.setEditable(true);
        spinner.setMaxWidth(Double.MAX_VALUE);
        Label labelProp = new Label(label);
        labelProp.setLabelFor(spinner);
        VBox vBox = new VBox(TIGHT_MARGIN, labelProp, spinner);
        vbox.getChildren().add(vBox);
    }
    

    /**
     * Short form with major ticks every 5, one minor tick between each pair, and no snapping. With
     * min 0 and max 20, labelled ticks sit at 0, 5, 10, 15 and 20, with minor ticks halfway at
     * 2.5, 7.5 and so on.
     */
    private void addSlider(DoubleProperty requirement, double min, double max,
            String label) {
        addSlider(label, requirement, min, max, 5, 1, false);
    }

    private void addSlider(
            String label,
            DoubleProperty property,
            double min,
            double max,
            double majorTickUnit,
            int minorTickCount,
            boolean snapToTicks) {
        // The slider starts at the property's current value, so the window opens showing the
        // current setting.
        Slider slider = new Slider(min, max, property.doubleValue());
        slider.setShowTickMarks(true);
        slider.setShowTickLabels(true);
        slider.setMajorTickUnit(majorTickUnit);
        // The block increment equals the major tick unit, so each keyboard step moves one major
        // tick, which is 5 in the short form.
        slider.setBlockIncrement(majorTickUnit);
        slider.setSnapToTicks(snapToTicks);
        slider.setMinorTickCount(minorTickCount);
        
        // One-way, as in bindSpinner: the property tracks the slider and can no longer be set
        // directly.
        property.bind(slider.valueProperty());

        Label labelProp = new Label(label);
        labelProp.setLabelFor(slider);

        VBox vBox = new VBox(TIGHT_MARGIN, labelProp, slider);
        vbox.getChildren().add(vBox);
    }

    /**
     * Creates a new Scene and Stage around the VBox. The stage gets no owner and no modality, so
     * it does not block other windows.
     */
    private void show() {
        Scene scene = new Scene(vbox);
        Stage stage = new Stage();
        stage.setScene(scene);
        stage.setTitle("Assisted planning tweaks");
        stage.show();
    }

    /**
     * Builds the controls on the calling thread and passes only show to
     * JavaFXUtil.runLaterInJfxThread. Every call opens another window. Because all windows bind
     * the same static properties in both directions, their combo boxes and check boxes stay in
     * step.
     */
    public static void showTweaksWindow() {
        AssistedPlanningTweaks tweaks = new AssistedPlanningTweaks();
        JavaFXUtil.runLaterInJfxThread(() -> tweaks.show());
    }
}
