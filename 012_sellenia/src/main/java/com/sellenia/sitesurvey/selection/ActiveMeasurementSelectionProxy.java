/*
 * Wraps a swappable MeasurementSelection so that listeners register once on the proxy and keep
 * getting updates across swaps. Calls for the specification and the HTML description go to
 * whichever selection is current. One internal listener is attached to the current delegate and
 * relays its updates through the proxy's own UpdateSupport. Each swap also fires an update,
 * because the effective specification may have changed.
 */
package com.sellenia.sitesurvey.selection;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;

public class ActiveMeasurementSelectionProxy implements MeasurementSelection {

    private UpdateSupport updateSupport = new UpdateSupport();
    private MeasurementSelection measurementSelection;
    /**
     * A single relay instance, kept in a field so that setMeasurementSelection can remove from the
     * old delegate exactly the listener it added.
     */
    private UpdateListener updateListener = new UpdateListener() {
            @Override
            public void stateUpdated() {
                updateSupport.stateUpdated();
            }
        };

    //--------------------------------------------------- Public Constructors ---------------------------------------

    public ActiveMeasurementSelectionProxy(MeasurementSelection initialMeasurementSelection) {
        setMeasurementSelection(initialMeasurementSelection);
    }

    // ------------------------------------------------------ Public methods ----------------------------------------

    public void setMeasurementSelection(MeasurementSelection measurementSelection) {
        // This is null only during the constructor call, when there is no earlier delegate to
        // detach from.
        if (this.measurementSelection != null) {
            this.measurementSelection.removeUpdateListener(updateListener);
        }

        this.measurementSelection = measurementSelection;
        // The argument must be non-null, because it is dereferenced here.
        measurementSelection.addUpdateListener(updateListener);
        // Tells the proxy's listeners that the delegate changed. When the constructor runs this,
        // no outside listener can be registered yet.
        updateListener.stateUpdated();
    }

    @Override
    public Specification<AccessPointMeasurement> getSpecification() {
        return measurementSelection.getSpecification();
    }

    @Override
    public void addUpdateListener(UpdateListener updateListener) {
        updateSupport.addUpdateListener(updateListener);
    }

    @Override
    public void removeUpdateListener(UpdateListener updateListener) {
        updateSupport.removeUpdateListener(updateListener);
    }

    public MeasurementSelection getSelectedMeasurementSelection() {
        return measurementSelection;
    }

    @Override
    public String getHTMLDescription() {
        return measurementSelection.getHTMLDescription();
    }
}
