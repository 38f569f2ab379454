/*
 * Holds the throughput mode chosen in a combo box, starting at AUTOMATIC, and sends change notices
 * through its own UpdateSupport. Listeners registered on this model go to that support. Selection
 * changes from the base class are forwarded into it, and so are changes of the domain's automatic
 * mode while AUTOMATIC is selected. setDomainAutomaticThroughputModeController must be called
 * before the automatic or resolved mode is read, since both read the controller's property.
 */
package com.sellenia.sitesurvey.heatmap.options.throughput;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.ui.combobox.SelectableComboBoxBase;
import com.sellenia.sitesurvey.ui.heatmap.SiteSurveyDomainAutomaticThroughputModeController;

import java.util.ArrayList;

public class ThroughputModeModel extends SelectableComboBoxBase<ThroughputMode> {

    /**
     * A shared option list in display order, filled once by the static block below.
     */
    private static final ArrayList<ThroughputMode> initialOptions = new ArrayList<>();
    private final UpdateSupport updateSupport = new UpdateSupport();
    private SiteSurveyDomainAutomaticThroughputModeController siteSurveyDomainAutomaticThroughputMode;

    static {
        initialOptions.add(ThroughputMode.AUTOMATIC);
        initialOptions.add(ThroughputMode.MEASURED);
        initialOptions.add(ThroughputMode.SIMULATED);
    }

    public ThroughputModeModel() {
        super(initialOptions);
        setSelectedItem(ThroughputMode.AUTOMATIC);
        // This calls super so the forwarder registers on the base class's own notifier. The
        // override below would instead add it to updateSupport and never see selection changes.
        super.addUpdateListener(() -> updateSupport.stateUpdated());
    }

    public void setDomainAutomaticThroughputModeController(
            SiteSurveyDomainAutomaticThroughputModeController siteSurveyDomainAutomaticThroughputMode) {
        this.siteSurveyDomainAutomaticThroughputMode = siteSurveyDomainAutomaticThroughputMode;

        // Changes of the automatic mode only matter while automatic mode is selected
        siteSurveyDomainAutomaticThroughputMode.automaticThroughputModeProperty().addListener((observable, oldValue, newValue) -> {
            if (getSelectedItem().isAutomaticThroughputMode()) {
                updateSupport.stateUpdated();
            }
        });
    }

    /**
     * Listeners go to updateSupport rather than the base class, so they also hear about
     * automatic-mode changes.
     */
    @Override
    public void addUpdateListener(UpdateListener updateListener) {
        updateSupport.addUpdateListener(updateListener);
    }

    public ThroughputMode getSelectedThroughputMode() {
        return getSelectedItem();
    }

    /**
     * Throws NullPointerException for a null argument, since equals is called on it.
     */
    public boolean isSelected (ThroughputMode throughputModeToTest){
        return throughputModeToTest.equals(getSelectedThroughputMode());
    }

    /**
     * Replaces AUTOMATIC with whatever mode the controller now reports. For example, with
     * AUTOMATIC selected and the controller holding MEASURED, the result is MEASURED.
     */
    public ThroughputMode getSelectedThroughputModeResolved() {
        ThroughputMode selected = getSelectedItem();
        if (selected.isAutomaticThroughputMode()) {
            return getAutomaticThroughputMode();
        }
        return selected;
    }

    public ThroughputMode getAutomaticThroughputMode() {
        return siteSurveyDomainAutomaticThroughputMode.automaticThroughputModeProperty().get();
    }
}
