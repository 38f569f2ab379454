/*
 * Combo-box model for the data-rate mode that also resolves the automatic choice to a concrete
 * mode through a controller's observable property. The UpdateSupport is registered as a listener
 * on the base class, and outside listeners are added to it. It is also fired when the controller's
 * resolved mode changes while automatic is selected. A controller must be attached first, because
 * the property reference stays null until then.
 */
package com.sellenia.sitesurvey.heatmap.options.datarate;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.ui.combobox.SelectableComboBoxBase;
import com.sellenia.sitesurvey.ui.heatmap.SiteSurveyDomainAutomaticDataRateModeController;

import java.util.ArrayList;

import javafx.beans.value.ObservableObjectValue;

public class DataRateModeModel extends SelectableComboBoxBase<DataRateMode>
{
    private static final ArrayList<DataRateMode> initialOptions = new ArrayList<>();
    private static final DataRateMode DATARATE_AUTOMATIC = DataRateMode.AUTOMATIC;
    private static final DataRateMode DATARATE_MEASURED = DataRateMode.MEASURED;
    private static final DataRateMode DATARATE_SIMULATED = DataRateMode.SIMULATED;
    /**
     * Fixed once, when this class initializes; a suffix set later through
     * setAutomaticDescriptionEnding does not change them. With labels A and S this gives "A (S)".
     */
    public static final String AUTOMATIC_SIMULATED_DESCRIPTION = DATARATE_AUTOMATIC.describe()
            + " (" + DATARATE_SIMULATED.describe() + ")";
    public static final String AUTOMATIC_MEASURED_DESCRIPTION = DATARATE_AUTOMATIC.describe()
            + " (" + DATARATE_MEASURED.describe() + ")";

    private final UpdateSupport updateSupport = new UpdateSupport();

    private ObservableObjectValue<DataRateMode> automaticDataRateModeProperty;
    /**
     * This stays true until a controller is attached.
     */
    private boolean isSimulatedDataRateMode = true;

    static  {
        initialOptions.add(DATARATE_AUTOMATIC);
        initialOptions.add(DATARATE_MEASURED);
        initialOptions.add(DATARATE_SIMULATED);
    }

    public DataRateModeModel()
    {
        super(initialOptions);
        setSelectedItem(DataRateMode.SIMULATED);
        // Calls super explicitly because this class overrides addUpdateListener to add to
        // updateSupport; without super, the support would be registered with itself.
        super.addUpdateListener(updateSupport);
    }

    public void setDomainAutomaticDataRateModeController(SiteSurveyDomainAutomaticDataRateModeController controller)
    {
        automaticDataRateModeProperty = controller.automaticDataRateModeProperty();
        // Sets the cached flag right away, so the resolved description is correct before the
        // property first changes.
        isSimulatedDataRateMode();
        controller.automaticDataRateModeProperty().addListener((obs, old, nValue) -> {
            isSimulatedDataRateMode();
            // Notifies only while automatic is selected, since otherwise the resolved mode does
            // not affect what the selection means.
            if (getSelectedItem().isAutomaticDataRateMode() ) {
                updateSupport.stateUpdated();
            }
        });
    }

    @Override
    public void addUpdateListener(UpdateListener listener)
    {
        updateSupport.addUpdateListener(listener);
    }

    public DataRateMode getSelectedDataRateMode()
    {
        return getSelectedItem();
    }

    public boolean isSelected(DataRateMode dataRateMode)
    {
        return dataRateMode.equals(getSelectedDataRateMode());
    }

    public DataRateMode getSelectedDataRateModeResolved()
    {
        DataRateMode selectedItem = getSelectedItem();
        if (selectedItem.isAutomaticDataRateMode()) {
            return getResolvedDataRateMode();
        }
        return selectedItem;
    }

    public DataRateMode getResolvedDataRateMode()
    {
        return automaticDataRateModeProperty.get();
    }

    private void isSimulatedDataRateMode()
    {
        isSimulatedDataRateMode = automaticDataRateModeProperty.get().equals(DATARATE_SIMULATED);
    }

    public String getResolvedAutomaticDataRateModeDescription()
    {
        return isSimulatedDataRateMode ?
         AUTOMATIC_SIMULATED_DESCRIPTION : AUTOMATIC_MEASURED_DESCRIPTION;
    }
}
