/*
 * Keeps the association mode option in step with the display settings and the WLAN adapter combo
 * box. start registers one listener on the association mode model, the active measurement
 * selection proxy, the survey repository and the heatmap type selection, and any update from these
 * runs configureAssociation. That method reads the selected mode and writes its name into the
 * display settings when this controller holds the application's association mode variable. It then
 * disables the adapter combo while the mode is MEASURED. start only registers listeners, so the
 * combo state is not applied until the first update or an explicit configureAssociation call.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.heatmap.options.servicearea.AssociationMode;
import com.sellenia.sitesurvey.heatmap.options.servicearea.AssociationModeModel;
import com.sellenia.sitesurvey.heatmap.options.servicearea.AssociationModeOption;
import com.sellenia.sitesurvey.heatmap.typeselection.HeatmapTypeSelection;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.capacity.RepositoryListenerFactory;
import com.sellenia.sitesurvey.ui.selection.MeasurementSelectionModel;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.visualization.options.VisualizationVariableDefinition;

import javafx.scene.control.ComboBox;

public class AssociationModeController {
    private final MeasurementSelectionModel measurementSelectionModel;
    private final SurveyRepository surveyRepository;
    private final HeatmapTypeSelection heatmapTypeSelection;
    /**
     * Variable this controller serves; it is compared with
     * ApplicationVisualizationVariables.ASSOCIATION_MODE to decide whether the chosen mode is
     * written to the display settings.
     */
    private final VisualizationVariableDefinition associationModeVariable;

    public AssociationModeController(SurveyRepository surveyRepository,
                                     MeasurementSelectionModel measurementSelectionModel,
                                     HeatmapTypeSelection heatmapTypeSelection,
                                     VisualizationVariableDefinition associationModeVariable) {
        this.surveyRepository = surveyRepository;
        this.measurementSelectionModel = measurementSelectionModel;
        this.heatmapTypeSelection = heatmapTypeSelection;
        this.associationModeVariable = associationModeVariable;
    }

    public VisualizationVariableDefinition getVisualizationVariableDefinition() {
        return associationModeVariable;
    }


    /**
     * Control the enabled state of the component based
     * on the selected association mode
     */
    public void start(ComboBox<WlanAdapter> wlanAdapterCombo, AssociationModeOption associationModeOption, CurrentDisplaySettings currentDisplaySettings) {
        final AssociationModeModel associationModeModel = associationModeOption.getAssociationModeModel();

        // One listener instance is shared by all four sources, so a change from any of them
        // re-applies both the settings and the combo state.
        final UpdateListener associationOptionStateListener = () -> configureAssociation(wlanAdapterCombo, associationModeOption, currentDisplaySettings);

        associationModeModel.addUpdateListener(associationOptionStateListener);
        measurementSelectionModel.getActiveMeasurementSelectionProxy().addUpdateListener(associationOptionStateListener);
        // The repository takes its own listener type, so the update listener is wrapped by the
        // factory before it is registered.
        surveyRepository.addListener(RepositoryListenerFactory.createListenerFor(associationOptionStateListener));
        heatmapTypeSelection.addSelectionUpdateListener(associationOptionStateListener);
    }

    /**
     * Public so callers can apply the current mode at once, since start only reacts to later
     * updates; settings are written before the combo is changed.
     */
    public void configureAssociation(ComboBox<WlanAdapter> wlanAdapterCombo, AssociationModeOption associationModeOption, CurrentDisplaySettings currentDisplaySettings) {
        final AssociationModeModel associationModeModel = associationModeOption.getAssociationModeModel();
        final AssociationMode activeAssociationMode = associationModeModel.getSelectedItem();
        updateAssociationSettings(currentDisplaySettings, activeAssociationMode);
        updateAssocationControl(wlanAdapterCombo, associationModeOption, activeAssociationMode);
    }

    private void updateAssociationSettings(CurrentDisplaySettings currentDisplaySettings, AssociationMode activeAssociationMode) {
        // Stored as the enum constant name, e.g. MEASURED becomes the string "MEASURED".
        final String newAssociationModeValue = activeAssociationMode.name();
        // Only the controller built with the application's association mode variable writes to the
        // shared display settings; other instances only update their combo.
        if (associationModeVariable.equals(ApplicationVisualizationVariables.ASSOCIATION_MODE)) {
            currentDisplaySettings.setAssociationMode(newAssociationModeValue);
        }
    }

    private void updateAssocationControl(ComboBox<WlanAdapter> wlanAdapterCombo, AssociationModeOption associationModeOption, AssociationMode activeAssociationMode) {
        boolean enabledState = true;
        // Only MEASURED turns the combo off; every other mode falls into default and leaves
        // enabledState true, and the combo is then disabled with the negated flag.
        switch (activeAssociationMode) {
            case MEASURED:
                enabledState = false;
                break;
            default:
                break;
        }
        wlanAdapterCombo.setDisable(!enabledState);
    }
}
