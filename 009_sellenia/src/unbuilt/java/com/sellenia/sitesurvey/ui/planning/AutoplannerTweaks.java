/*
 * Builds one window of controls that are bound both ways to the static properties in
 * AutoplannerTweakControls, so picking a value in a control writes the property and outside
 * changes to a property show in its control. The constructor stacks combo boxes for the
 * enum-valued settings and check boxes for the debug flags in one VBox, then creates the Stage in
 * a task handed to the JavaFX thread. showTweaksWindow lazily creates the single instance and
 * hands the show call to the same helper, so showing depends on the stage-creating task having run
 * first. All rows are added with no visibility condition, so every control is always shown.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.planning.api.util.AreaValidationMethod;
import com.sellenia.planning.api.util.AutoplannerActionSelector;
import com.sellenia.planning.api.util.AutoplannerTweakControls;
import com.sellenia.planning.api.util.RFOptimizationCriteria;
import com.sellenia.ui.javafx.JavaFXUtil;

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

public class AutoplannerTweaks {

    /**
     * One spacing unit, used as the window's padding, the gap between rows and the padding and gap
     * inside each combo box row.
     */
    private static final double MARGIN = 8;
    /**
     * Created by the first showTweaksWindow call and reused afterwards, so later calls show the
     * same window instead of building and binding a second set of controls.
     */
    private static AutoplannerTweaks tweaks;
    
    private final VBox vbox = new VBox();
    /**
     * Assigned only inside the JavaFX task started by the constructor, so it is null until that
     * task has run.
     */
    private Stage stage;
    
    private AutoplannerTweaks() {
        vbox.setPadding(new Insets(MARGIN, MARGIN, MARGIN, MARGIN));
        vbox.setFillWidth(true);
        vbox.setSpacing(MARGIN);
        
        // Rows appear top to bottom in the order of these calls.
        addComboboxIterativeAutoplannerImpl(AutoplannerTweakControls.iterativeAutoplannerImpl, "Implementation", "Allows selecting implementation we are using" , Optional.empty());
        addComboboxOptimizationCriteria(AutoplannerTweakControls.optimizationCriteria, "Optimization criteria", "Allows selecting what we are optimizing" , Optional.empty());
        addComboboxAreaValidationMethod(AutoplannerTweakControls.areaValidationMethod, "Area validation method", "Method used for validating is requirements for area (capacity) are fulfilled" , Optional.empty());
        addComboboxAutoplannerActionSelector(AutoplannerTweakControls.actionSelector, "Action selector", "Method used for selecting actions in iterative process" , Optional.empty());

        addComboboxCapacityBasedRequirementImpl(AutoplannerTweakControls.capacityBasedRequirementImpl, "capacityEstimationMethod", "Allows selecting implementation used for calculating the number of radios we need" , Optional.empty());

        addCheckBox(AutoplannerTweakControls.debugStep, "Debug steps", "Stops the algorithm until relased", Optional.empty());
        addCheckBox(AutoplannerTweakControls.debugActionStep, "Debug action steps", "Stops the algorithm until relased for add/remove", Optional.empty());

        // The scene is built on the calling thread, but the Stage is created inside the JavaFX
        // task because JavaFX requires stages to be created on its application thread.
        Scene scene = new Scene(vbox);
        JavaFXUtil.runLaterInJfxThread(() -> {
            stage = new Stage();
            stage.setScene(scene);
            stage.setTitle("Autoplanner tweaks");
        });
    }
    
    /**
     * Offers every constant of the enum, shows the property's current value and then binds the
     * combo value and the property both ways. When a condition is given, the combo's visibility
     * follows it here, because addCombobox binds only the label.
     */
    private void addComboboxIterativeAutoplannerImpl(ObjectProperty<AutoplannerTweakControls.ItertiveAutoplannerImpl> iterativeAutoplannerImpl, String title, String tooltip, Optional<BooleanProperty> conditionToShow) {
        ComboBox<AutoplannerTweakControls.ItertiveAutoplannerImpl> cb = new ComboBox<>();
        cb.getItems().setAll(AutoplannerTweakControls.ItertiveAutoplannerImpl.values());
        cb.getSelectionModel().select(iterativeAutoplannerImpl.get());
        cb.valueProperty().bindBidirectional(iterativeAutoplannerImpl);

        if (conditionToShow.isPresent()) {
            cb.visibleProperty().bind(conditionToShow.get());
        }

        addCombobox(cb, title, tooltip, conditionToShow);

    }
    
    /**
     * Same pattern as the other combo box builders, for the capacity-based requirement
     * implementation.
     */
    private void addComboboxCapacityBasedRequirementImpl(ObjectProperty<AutoplannerTweakControls.CapacityBasedRequirementImpl> capacityBasedRequirementImpl, String title, String tooltip, Optional<BooleanProperty> conditionToShow) {
        ComboBox<AutoplannerTweakControls.CapacityBasedRequirementImpl> cb = new ComboBox<>();
        cb.getItems().setAll(AutoplannerTweakControls.CapacityBasedRequirementImpl.values());
        cb.getSelectionModel().select(capacityBasedRequirementImpl.get());
        cb.valueProperty().bindBidirectional(capacityBasedRequirementImpl);

        if (conditionToShow.isPresent()) {
            cb.visibleProperty().bind(conditionToShow.get());
        }

        addCombobox(cb, title, tooltip, conditionToShow);

    }

    /**
     * Adds the check box directly to the window with the title as its own text, so it has no
     * separate label row.
     */
    private void addCheckBox(BooleanProperty property, String title, String tooltip, Optional<BooleanProperty> conditionToShow) {
        CheckBox cb = new CheckBox(title);
        // bindBidirectional on the next line copies the argument's value into the caller, here the
        // check box state into the property. Setting the check box from the property first keeps
        // the property's current value from being overwritten.
        cb.setSelected(property.get());
        property.bindBidirectional(cb.selectedProperty());
        cb.setTooltip(new Tooltip(tooltip));

        vbox.getChildren().add(cb);

        if (conditionToShow.isPresent()) {
            cb.visibleProperty().bind(conditionToShow.get());
        }
    }
    
    /**
     * Same pattern, offering every optimization criterion.
     */
    private void addComboboxOptimizationCriteria(ObjectProperty<RFOptimizationCriteria> optimizationCriteria, String title, String tooltip, Optional<BooleanProperty> conditionToShow) {
        ComboBox<RFOptimizationCriteria> cb = new ComboBox<>();
        cb.getItems().setAll(RFOptimizationCriteria.values());
        cb.getSelectionModel().select(optimizationCriteria.get());
        cb.valueProperty().bindBidirectional(optimizationCriteria);
        
        if (conditionToShow.isPresent()) {
            cb.visibleProperty().bind(conditionToShow.get());
        }

        addCombobox(cb, title, tooltip, conditionToShow);
        
    }
    
    /**
     * Same pattern, offering every area validation method.
     */
    private void addComboboxAreaValidationMethod(ObjectProperty<AreaValidationMethod> areaValidationMethod, String title, String tooltip, Optional<BooleanProperty> conditionToShow) {
        ComboBox<AreaValidationMethod> cb = new ComboBox<>();
        cb.getItems().setAll(AreaValidationMethod.values());
        cb.getSelectionModel().select(areaValidationMethod.get());
        cb.valueProperty().bindBidirectional(areaValidationMethod);
        
        if (conditionToShow.isPresent()) {
            cb.visibleProperty().bind(conditionToShow.get());
        }

        addCombobox(cb, title, tooltip, conditionToShow);
    }
    
    /**
     * Same pattern, offering every action selector.
     */
    private void addComboboxAutoplannerActionSelector(ObjectProperty<AutoplannerActionSelector> actionSelector, String title, String tooltip, Optional<BooleanProperty> conditionToShow) {
        ComboBox<AutoplannerActionSelector> cb = new ComboBox<>();
        cb.getItems().setAll(AutoplannerActionSelector.values());
        cb.getSelectionModel().select(actionSelector.get());
        cb.valueProperty().bindBidirectional(actionSelector);
        
        if (conditionToShow.isPresent()) {
            cb.visibleProperty().bind(conditionToShow.get());
        }

        addCombobox(cb, title, tooltip, conditionToShow);
    }

    /**
     * Wraps a label and the given combo box in a padded horizontal row and appends it to the
     * window. A null tooltip leaves the combo box without one.
     */
    private void addCombobox(ComboBox<?> comboBox, String title, String tooltip, Optional<BooleanProperty> conditionToShow) {
        HBox hbox = new HBox();
        hbox.setPadding(new Insets(MARGIN, MARGIN, MARGIN, MARGIN));
        hbox.setFillHeight(true);
        hbox.setSpacing(MARGIN);

        if (tooltip != null) {
            comboBox.setTooltip(new Tooltip(tooltip));
        }
        Label label = new Label(title);

        if (conditionToShow.isPresent()) {
            // Hidden nodes still take part in layout, so a hidden row keeps its space in the
            // window.
            label.visibleProperty().bind(conditionToShow.get());
        }

        hbox.getChildren().add(label);
        hbox.getChildren().add(comboBox);
        
        vbox.getChildren().add(hbox);
    }
    
    /**
     * Must run on the JavaFX thread and after the constructor's task has set the stage.
     */
    private void show() {
        stage.show();
    }
    
    public static void showTweaksWindow() {
        if (tweaks == null) {
            tweaks = new AutoplannerTweaks();
        }
        // Handed to the JavaFX thread after construction, so it follows the task that creates the
        // stage.
        JavaFXUtil.runLaterInJfxThread(() -> tweaks.show());
    }

}
