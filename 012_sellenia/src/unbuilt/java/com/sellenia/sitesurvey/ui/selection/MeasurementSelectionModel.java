/*
 * Holds the fixed set of measurement filters a user can choose from and switches the active one
 * through a shared proxy. The set is built once from four filters: allow-all, the given
 * my-access-point filter, its negation and the selected-access-points filter. Allow-all is made
 * active at construction. Each select call updates the proxy first and then notifies listeners.
 */
package com.sellenia.sitesurvey.ui.selection;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.selection.ActiveMeasurementSelectionProxy;
import com.sellenia.sitesurvey.selection.AllowAllMeasurementSelection;
import com.sellenia.sitesurvey.selection.MeasurementSelection;
import com.sellenia.sitesurvey.selection.NotMyAccessPointSelection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MeasurementSelectionModel {

    private final AllowAllMeasurementSelection allowAllMeasurementSelection;
    private final MeasurementSelection notMyAccessPointSelection;
    private final ActiveMeasurementSelectionProxy activeMeasurementSelectionProxy;
    private final MeasurementSelection selectedAccessPointsSelection;
    /**
     * Fixed order: allow-all, mine, not-mine, selected access points; index 0 is the default
     * choice.
     */
    private final List<MeasurementSelection> selections;
    private final UpdateSupport updateSupport = new UpdateSupport();
    private final MeasurementSelection myAccessPointSelection;

    public MeasurementSelectionModel(ActiveMeasurementSelectionProxy activeMeasurementSelectionProxy,
                                     MeasurementSelection myAccessPointSelection, MeasurementSelection filteredAccessPointsSelection,
                                     MeasurementSelection selectedAccessPointsSelection) {
        this.activeMeasurementSelectionProxy = activeMeasurementSelectionProxy;
        this.myAccessPointSelection = myAccessPointSelection;
        this.allowAllMeasurementSelection = new AllowAllMeasurementSelection();
        // The not-mine filter is built from the same my-access-point filter that is passed in, so
        // both depend on that one object.
        this.notMyAccessPointSelection = new NotMyAccessPointSelection(myAccessPointSelection);
        this.selectedAccessPointsSelection = selectedAccessPointsSelection;
        this.selections = Arrays.asList((MeasurementSelection) allowAllMeasurementSelection, myAccessPointSelection, notMyAccessPointSelection,
                selectedAccessPointsSelection);
        // The proxy starts on allow-all before any listener can be registered, so no update is
        // sent for this first choice.
        activeMeasurementSelectionProxy.setMeasurementSelection(selections.get(0));
    }

    public List<MeasurementSelection> getSelections() {
        // Returns a fresh copy, so callers can change their list without touching the fixed set.
        return new ArrayList<MeasurementSelection>(selections);
    }

    public MeasurementSelection getMyAccessPointSelection() {
        return myAccessPointSelection;
    }

    public MeasurementSelection getSelectedAccessPointsSelection() {
        return selectedAccessPointsSelection;
    }

    /**
     * The argument is not checked against the offered set, and listeners are told only after the
     * proxy already holds the new filter.
     */
    public void select(MeasurementSelection selectedMeasurementSelection) {
        activeMeasurementSelectionProxy.setMeasurementSelection(selectedMeasurementSelection);
        updateSupport.stateUpdated();
    }

    public void addSelectionUpdateListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }

    public AllowAllMeasurementSelection getAllMeasurementsSelection() {
        return allowAllMeasurementSelection;
    }

    public boolean isSelectedAccessPointsSelectionSelected() {
        // Compares the proxy's current filter with the selected-access-points filter using equals.
        return activeMeasurementSelectionProxy.getSelectedMeasurementSelection().equals(getSelectedAccessPointsSelection());
    }
}
