/*
 * Wraps a replaceable measurement selection and adds 2 GHz and 5 GHz switches for access point
 * measurements. Listeners register on this wrapper. A single forwarder relays the wrapped
 * selection's updates to them, and it is also fired directly when the bands or the wrapped
 * selection change. Access point specifications come back band-filtered, with the flags read from
 * this object at match time. BLE matching goes through a delegate that always consults the current
 * wrapped selection and ignores the bands.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;

/**
 * A selection wrapper allows enabling/disabling 2 GHz and 5 GHz measurements on top of
 * the wrapped measurement selection.
 */

public class SwitchableMeasurementSelection implements MeasurementSelection {

    /**
     * Package-visible so that the forwarder can fire it.
     */
    UpdateSupport updateSupport = new UpdateSupport();
    MeasurementSelection selection;
    /**
     * A single instance is kept so it can be unregistered from the old selection when another is
     * set.
     */
    private UpdateListener forwarder;
    /**
     * Both bands start enabled, so known 2 and 5 GHz channels initially pass the band check.
     */
    boolean twoGhzEnabled = true;
    boolean fiveGhzEnabled = true;

    public SwitchableMeasurementSelection(MeasurementSelection selection) {
        // The forwarder must exist before setSelection, which registers it and fires an update.
        forwarder = new SelectionUpdateForwarder(this);
        setSelection(selection);
    }

    public boolean isTwoGhzEnabled() {
        return twoGhzEnabled;
    }

    public void selectBands(boolean twoGhzEnabled, boolean fiveGhzEnabled) {
        storeBands(twoGhzEnabled, fiveGhzEnabled);
        // Fired through the forwarder, so listeners hear a band change the same way as a change of
        // the wrapped selection.
        forwarder.stateUpdated();
    }

    /**
     * updates the flags without also sending updates
     * (which would happen in selectBands())
     */
    public void storeBands(boolean twoGhzEnabled, boolean fiveGhzEnabled) {
        // The flags are read at match time, so specifications already handed out see the change
        // even though no update is fired.
        this.twoGhzEnabled = twoGhzEnabled;
        this.fiveGhzEnabled = fiveGhzEnabled;
    }


    public boolean isFiveGhzEnabled() {
        return fiveGhzEnabled;
    }

    public void setSelection(MeasurementSelection selection) {
        // Null only on the first call, from the constructor; after that the old selection stops
        // triggering updates here.
        if (this.selection != null) {
            this.selection.removeUpdateListener(forwarder);
        }
        this.selection = selection;
        // A null selection fails here with a NullPointerException.
        selection.addUpdateListener(forwarder);
        forwarder.stateUpdated();
    }

    @Override
    public Specification<AccessPointMeasurement> getAccessPointSpecification() {
        // The raw type lets the inner specification be passed as the untyped filter.
        Specification inner = selection.getAccessPointSpecification();
        return new BandFilteredSpecification(this, inner);
    }

    @Override
    public void addUpdateListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }

    @Override
    public void removeUpdateListener(UpdateListener listener) {
        updateSupport.removeUpdateListener( listener );
    }

    public MeasurementSelection getSelection() {
        return selection;
    }

    @Override
    public String getDescription() {
        return selection.getDescription();
    }

    @Override
    public Specification<BleDeviceMeasurement> getBleSpecification() {
        // A new delegate per call; each one reads the selection field on every match.
        return new BleSpecificationDelegate( this );
    }

}
