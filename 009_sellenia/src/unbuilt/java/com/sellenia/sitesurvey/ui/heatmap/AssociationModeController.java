/*
 * Keeps the stored association mode and the adapter combo box in step with the selected
 * AssociationMode. start registers one shared listener on four sources: the association mode
 * model, the active measurement selection, the survey repository and the heatmap type selection.
 * Every update reruns configureAssociation, which reads the selected mode once, writes its name
 * into CurrentDisplaySettings, then enables or disables the combo box.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.heatmap.options.servicearea.AssociationMode;
import com.sellenia.sitesurvey.heatmap.options.servicearea.AssociationModeModel;
import com.sellenia.sitesurvey.heatmap.options.servicearea.AssociationModeOption;
import com.sellenia.sitesurvey.heatmap.typeselection.HeatmapTypeSelection;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.capacity.RepositoryListenerFactory;
import com.sellenia.sitesurvey.ui.selection.MeasurementSelectionModel;
import com.sellenia.survey.model.adapter.WlanAdapter;

import javafx.scene.control.ComboBox;

public class AssociationModeController {

    /**
     * These three are used only as event sources in start; no state is read from them.
     */
    private final MeasurementSelectionModel measurementSelectionModel;
    private final HeatmapTypeSelection heatmapTypeSelection;
    private final SurveyRepository surveyRepository;


    public AssociationModeController(SurveyRepository surveyRepository,
                                     MeasurementSelectionModel measurementSelectionModel,
                                     HeatmapTypeSelection heatmapTypeSelection) {
        this.surveyRepository = surveyRepository;
        this.measurementSelectionModel = measurementSelectionModel;
        this.heatmapTypeSelection = heatmapTypeSelection;
    }

    /**
     * Synchronizes the association combo box with the state of the {@code AssociationModeModel} and
     * also keeps the setting in {@code CurrentDisplaySettings} up-to-date.
     */
    public void start(final ComboBox<WlanAdapter> hiddenControl, final AssociationModeOption associationModeOption,
                      final CurrentDisplaySettings currentDisplaySettings) {
        // start only registers listeners and applies nothing itself, so the control and settings
        // keep their current state until the first event fires. Calling start twice registers the
        // listener twice on each source.
        AssociationModeModel associationModeModel = associationModeOption.getAssociationModeModel();
        // One listener instance serves all sources, so any change triggers the same full
        // reconfiguration from the model's current selection.
        final UpdateListener updateListener = () -> configureAssociation(hiddenControl, associationModeOption, currentDisplaySettings);
        associationModeModel.addUpdateListener(updateListener);
        measurementSelectionModel.getActiveMeasurementSelectionProxy().addUpdateListener(updateListener);
        // RepositoryListenerFactory wraps the UpdateListener in a listener type that the
        // repository accepts.
        surveyRepository.addListener(RepositoryListenerFactory.createListenerFor(updateListener));
        heatmapTypeSelection.addSelectionUpdateListener(updateListener);
    }

    public void configureAssociation(final ComboBox<WlanAdapter> hiddenControl,
                                     final AssociationModeOption associationModeOption,
                                     final CurrentDisplaySettings currentDisplaySettings) {
        AssociationModeModel associationModeModel = associationModeOption.getAssociationModeModel();
        // A selected mode is expected. A null here throws NullPointerException in name() and in
        // the switch below.
        AssociationMode associationMode = associationModeModel.getSelectedItem();
        updateAssociationSettings(currentDisplaySettings, associationMode);
        updateAssocationControl(hiddenControl, associationMode);
    }

    private void updateAssociationSettings(CurrentDisplaySettings currentDisplaySettings,
                                           AssociationMode associationMode) {
        // Stores the enum constant's name, for example MEASURED becomes "MEASURED", so renaming a
        // constant changes the stored value.
        currentDisplaySettings.setAssociationMode(associationMode.name());
    }

    private void updateAssocationControl(ComboBox<WlanAdapter> hiddenControl,
                                         AssociationMode associationMode) {
        boolean hideAdapterList;

        // Only MEASURED disables the adapter combo box. Every other mode, including any added
        // later, falls to default and enables it.
        switch (associationMode) {
            case MEASURED:
                hideAdapterList = true;
                break;
            default:
                hideAdapterList = false;
                break;
        }


        hiddenControl.setDisable(hideAdapterList);
    }

}
