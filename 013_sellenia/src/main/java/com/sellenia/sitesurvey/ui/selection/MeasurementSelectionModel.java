/*
 * Holds the four fixed measurement selections offered to the user (all measurements, my access
 * point, its NotMeasurementSelection wrapper, and the selected access points) and tracks which one
 * is active. The active one is kept as the target of the shared SwitchableMeasurementSelection
 * proxy. select swaps that target and notifies the listeners added through
 * addSelectionUpdateListener. The constructor points the proxy at the allow-all selection, so
 * every model starts with that option active whatever the proxy held before. The option getters
 * return the same instances that are stored in the list.
 */
package com.sellenia.sitesurvey.ui.selection;

import com.sellenia.accesspoint.AllowAllMeasurementSelection;
import com.sellenia.accesspoint.MeasurementSelection;
import com.sellenia.accesspoint.NotMeasurementSelection;
import com.sellenia.accesspoint.SwitchableMeasurementSelection;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MeasurementSelectionModel implements MeasurementSelectionOptions {

    private final MeasurementSelection allowAllMeasurementSelection;
    private final MeasurementSelection notMyAccessPointSelection;

    private final SwitchableMeasurementSelection activeMeasurementSelectionProxy;
    private final MeasurementSelection selectedAccessPointsSelection;
    private final List<MeasurementSelection> selections;
    private final UpdateSupport updateSupport = new UpdateSupport();


    private final MeasurementSelection myAccessPointSelection;
    public MeasurementSelectionModel(SwitchableMeasurementSelection activeMeasurementSelectionProxy,
                                     MeasurementSelection myAccessPointSelection,
                                     MeasurementSelection selectedAccessPointsSelection) {
        this.activeMeasurementSelectionProxy = activeMeasurementSelectionProxy;
        this.myAccessPointSelection = myAccessPointSelection;
        this.allowAllMeasurementSelection = new AllowAllMeasurementSelection();
        // Built from the passed my-access-point selection, so it always refers to that same
        // instance.
        this.notMyAccessPointSelection = new NotMeasurementSelection(myAccessPointSelection);
        this.selectedAccessPointsSelection = selectedAccessPointsSelection;
        // The fixed list order is what the combo box shows, and index 0, the allow-all selection,
        // becomes the initial active one.
        selections = Arrays.asList(
                allowAllMeasurementSelection,
                myAccessPointSelection,
                notMyAccessPointSelection,
                selectedAccessPointsSelection);
        activeMeasurementSelectionProxy.setSelection(selections.get(0));
    }

    public List<MeasurementSelection> getSelections() {
        // Returns a copy, so callers can change their list without touching the model's options.
        return new ArrayList<>(selections);
    }

    @Override
    public MeasurementSelection getMyAccessPointSelection() {
        return myAccessPointSelection;
    }
    @Override
    public MeasurementSelection getNotMyAccessPointSelection() {
        return notMyAccessPointSelection;
    }
    @Override
    public MeasurementSelection getSelectedAccessPointsSelection() {
        return selectedAccessPointsSelection;
    }

    public void select(MeasurementSelection selection) {
        // Selecting the already active selection, compared with equals, neither changes the proxy
        // nor fires an update. This stops the controller's model and settings listeners from
        // re-triggering each other.
        if (isSelected(selection)) {
            return;
        }
        activeMeasurementSelectionProxy.setSelection(selection);
        updateSupport.stateUpdated();
    }
    public void addSelectionUpdateListener(UpdateListener selectionUpdateListener) {
        updateSupport.addUpdateListener(selectionUpdateListener);
    }
    @Override
    public MeasurementSelection getAllMeasurementsSelection() {
        return allowAllMeasurementSelection;
    }

    public boolean isSelectedAccessPointsSelectionSelected() {
        return isSelected(getSelectedAccessPointsSelection());
    }

    public boolean isSelected(MeasurementSelection measurementSelection) {
        // Compares with the equals of the proxy's current target, not by identity.
        return activeMeasurementSelectionProxy.getSelection().equals(measurementSelection);
    }

    public SwitchableMeasurementSelection getActiveMeasurementSelectionProxy() {
        return activeMeasurementSelectionProxy;
    }
}
