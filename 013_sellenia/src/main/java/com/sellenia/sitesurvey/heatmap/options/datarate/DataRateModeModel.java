/*
 * Combo-box model for choosing automatic, measured or simulated data rate, starting on simulated.
 * Once setDomainAutomaticDataRateModeController is called, the automatic choice resolves to the
 * controller's observable mode, and a boolean property tracks whether that mode is simulated. Base
 * selection changes, and automatic-mode changes made while automatic is selected, are relayed
 * through a private UpdateSupport to the listeners registered here. Anything that reads
 * automaticDataRateModeProperty needs the controller attached first, because the reference stays
 * null until then.
 */
package com.sellenia.sitesurvey.heatmap.options.datarate;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.ui.combobox.SelectableComboBoxBase;
import com.sellenia.sitesurvey.ui.heatmap.SiteSurveyDomainAutomaticDataRateModeController;

import java.util.ArrayList;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.beans.value.ObservableObjectValue;

public class DataRateModeModel extends SelectableComboBoxBase<DataRateMode> {

    private static final ArrayList<DataRateMode> initialOptions = new ArrayList<>();
    private static final DataRateMode DATARATE_AUTOMATIC = DataRateMode.AUTOMATIC;
    private static final DataRateMode DATARATE_MEASURED = DataRateMode.MEASURED;
    private static final DataRateMode DATARATE_SIMULATED = DataRateMode.SIMULATED;
    /**
     * Each description is the automatic mode's text followed by the resolved mode's text in
     * parentheses.
     */
    public static final String AUTOMATIC_SIMULATED_DESCRIPTION = DATARATE_AUTOMATIC.describe() + " (" + DATARATE_SIMULATED.describe() + ")";
    public static final String AUTOMATIC_MEASURED_DESCRIPTION = DATARATE_AUTOMATIC.describe() + " (" + DATARATE_MEASURED.describe()
            + ")";

    static {
        initialOptions.add(DATARATE_AUTOMATIC);
        initialOptions.add(DATARATE_MEASURED);
        initialOptions.add(DATARATE_SIMULATED);
    }

    private final UpdateSupport updateSupport = new UpdateSupport();
    private ObservableObjectValue<DataRateMode> automaticDataRateModeProperty;

    private boolean isSimulatedDataRateMode = true;
    /**
     * Starts true to match the initial SIMULATED selection until a controller supplies a real
     * automatic mode.
     */
    private SimpleBooleanProperty isSimulatedDataRateModeProperty = new SimpleBooleanProperty(isSimulatedDataRateMode);

    public DataRateModeModel() {
        super(initialOptions);
        setSelectedItem(DataRateMode.SIMULATED);
        // This calls super directly because the class overrides addUpdateListener; base selection
        // changes go into updateSupport, which then notifies the listeners added through the
        // override.
        super.addUpdateListener(updateSupport::stateUpdated);
    }

    public void setDomainAutomaticDataRateModeController(SiteSurveyDomainAutomaticDataRateModeController controller) {
        automaticDataRateModeProperty = controller.automaticDataRateModeProperty();
        // Syncs the flag with the controller's current value right away, rather than waiting for
        // the first change event.
        this.isSimulatedDataRateMode();
        controller.automaticDataRateModeProperty().addListener((observable, oldValue, newValue) -> {
            this.isSimulatedDataRateMode();
            // An automatic-mode change alters the effective mode only while automatic is selected,
            // so listeners are notified only in that case.
            if (getSelectedItem().isAutomaticDataRateMode()) {
                updateSupport.stateUpdated();
            }
        });
    }

    @Override
    public void addUpdateListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }

    public DataRateMode getSelectedDataRateMode() {
        return getSelectedItem();
    }

    public boolean isSelected(DataRateMode dataRateMode) {
        return dataRateMode.equals(getSelectedDataRateMode());
    }

    public DataRateMode getSelectedDataRateModeResolved() {
        DataRateMode selectedDataRateMode = getSelectedDataRateMode();
        // When the selected mode reports itself as automatic, the controller's current mode
        // replaces it; any other selection is returned as is.
        if (selectedDataRateMode.isAutomaticDataRateMode()) {
            selectedDataRateMode = getResolvedDataRateMode();
        }
        return selectedDataRateMode;
    }

    public DataRateMode getResolvedDataRateMode() {
        return automaticDataRateModeProperty.get();
    }

    /**
     * Despite its name this returns nothing: it recomputes the flag from the controller's mode and
     * writes it into the property, and JavaFX listeners fire only if the value actually changes.
     */
    private void isSimulatedDataRateMode() {
        isSimulatedDataRateMode = automaticDataRateModeProperty.get().equals(DATARATE_SIMULATED);
        isSimulatedDataRateModeProperty.set(isSimulatedDataRateMode);
    }

    public ObservableBooleanValue isSimulatedDataRateModeProperty() {
        return isSimulatedDataRateModeProperty;
    }

    /**
     * Reads the property, so before a controller is attached this yields the simulated
     * description.
     */
    public String getResolvedAutomaticDataRateModeDescription() {
        return isSimulatedDataRateModeProperty.get() ? AUTOMATIC_SIMULATED_DESCRIPTION : AUTOMATIC_MEASURED_DESCRIPTION;
    }
}
