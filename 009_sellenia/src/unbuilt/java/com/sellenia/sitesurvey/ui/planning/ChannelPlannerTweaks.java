/*
 * Builds one window of controls bound both ways to the static properties in
 * ChannelPlannerTweakControls: a combo box for the radio-disabling implementation and check boxes
 * for the brownfield options. The check boxes' visibility is tied to a local flag that a listener
 * on the implementation property updates from the chosen implementation's
 * isBrownfieldDisableRadios. The Stage is created in a task handed to the JavaFX thread, and
 * showTweaksWindow lazily creates the single instance and then queues show through the same
 * helper.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.planning.api.util.ChannelPlannerTweakControls;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Optional;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class ChannelPlannerTweaks {

    private static final double MARGIN = 8;
    /**
     * Created by the first showTweaksWindow call and reused, so the controls and the listener on
     * disableRadiosImpl are set up only once.
     */
    private static ChannelPlannerTweaks tweaks;
    
    private final VBox vbox = new VBox();
    /**
     * Null until the constructor's JavaFX task has run.
     */
    private Stage stage;
    
    private ChannelPlannerTweaks() {
        vbox.setPadding(new Insets(MARGIN, MARGIN, MARGIN, MARGIN));
        vbox.setFillWidth(true);
        vbox.setSpacing(MARGIN);

        // Starts true, so the brownfield check boxes are visible from the start and their
        // visibility is only recomputed once the implementation property changes after the
        // listener is added.
        BooleanProperty simulateActive = new SimpleBooleanProperty(true);
        
        addComboboxDisableRadiosImpl(ChannelPlannerTweakControls.disableRadiosImpl, "Disable radios implementation", "Allows selecting implementation we are using" , Optional.empty());

        addCheckBox(ChannelPlannerTweakControls.brownfieldDisableOnlySimulated, "Only simulated", "Should we disable only simulated or also measured APs", Optional.of(simulateActive));
        addCheckBox(ChannelPlannerTweakControls.brownfieldDisableAPs, "Disable APs", "Disable also complete APs", Optional.of(simulateActive));
        addCheckBox(ChannelPlannerTweakControls.brownfieldDisableRadios_2_4GHz, "Disable radions in 2.4GHz", "Disable individual radios in this band. Not used with Disable APs", Optional.of(simulateActive));
        addCheckBox(ChannelPlannerTweakControls.brownfieldDisableRadios_5GHz, "Disable radions in 5GHz", "Disable individual radios in this band. Not used with Disable APs", Optional.of(simulateActive));
        addCheckBox(ChannelPlannerTweakControls.brownfieldDisableRadios_6GHz, "Disable radions in 6GHz", "Disable individual radios in this band. Not used with Disable APs", Optional.of(simulateActive));
        addCheckBox(ChannelPlannerTweakControls.brownfieldUseLocationRFQuality, "Location RF quality", "Use location RF quality when selecting which APs/radios to disable", Optional.of(simulateActive));
        
        // A one-argument lambda matches an invalidation listener. It re-reads the current value,
        // so every change made through the bound combo box updates simulateActive and hides or
        // shows the brownfield check boxes.
        ChannelPlannerTweakControls.disableRadiosImpl.addListener((observable) -> {
            simulateActive.set(ChannelPlannerTweakControls.disableRadiosImpl.get().isBrownfieldDisableRadios());
        });

        Scene scene = new Scene(vbox);
        JavaFXUtil.runLaterInJfxThread(() -> {
            stage = new Stage();
            stage.setScene(scene);
            // With no modality the window does not block input to the other windows.
            stage.initModality(Modality.NONE);
            stage.setTitle("Channel planning tweaks");
        });
    }

    /**
     * Offers every implementation constant, shows the property's current value and binds combo and
     * property both ways. An optional condition hides the combo box here and the label in
     * addCombobox.
     */
    private void addComboboxDisableRadiosImpl(ObjectProperty<ChannelPlannerTweakControls.DisableRadiosImpl> disableRadiosImpl, String title, String tooltip, Optional<BooleanProperty> conditionToShow) {
        ComboBox<ChannelPlannerTweakControls.DisableRadiosImpl> cb = new ComboBox<>();
        cb.getItems().setAll(ChannelPlannerTweakControls.DisableRadiosImpl.values());
        cb.getSelectionModel().select(disableRadiosImpl.get());
        cb.valueProperty().bindBidirectional(disableRadiosImpl);

        if (conditionToShow.isPresent()) {
            cb.visibleProperty().bind(conditionToShow.get());
        }

        addCombobox(cb, title, tooltip, conditionToShow);
    }

    private void addCheckBox(BooleanProperty property, String title, String tooltip, Optional<BooleanProperty> conditionToShow) {
        CheckBox cb = new CheckBox(title);
        // The binding below copies the check box state into the property, so the check box is set
        // from the property first to keep its value.
        cb.setSelected(property.get());
        property.bindBidirectional(cb.selectedProperty());
        cb.setTooltip(new Tooltip(tooltip));

        vbox.getChildren().add(cb);

        if (conditionToShow.isPresent()) {
            cb.visibleProperty().bind(conditionToShow.get());
        }
    }

    /**
     * Puts the label and combo box in one padded row. A null tooltip is skipped. A hidden row
     * still takes up layout space.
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
            label.visibleProperty().bind(conditionToShow.get());
        }

        hbox.getChildren().add(label);
        hbox.getChildren().add(comboBox);
        
        vbox.getChildren().add(hbox);
    }
    
    /**
     * Must run on the JavaFX thread after the stage has been set.
     */
    private void show() {
        stage.show();
    }
    
    /**
     * Show is queued after construction, so it follows the task that creates the stage.
     */
    public static void showTweaksWindow() {
        if (tweaks == null) {
            tweaks = new ChannelPlannerTweaks();
        }
        JavaFXUtil.runLaterInJfxThread(() -> tweaks.show());
    }

}
