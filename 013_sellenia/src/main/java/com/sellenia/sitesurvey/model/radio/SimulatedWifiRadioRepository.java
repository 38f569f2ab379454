/*
 * Adds, on top of the inherited radio repository, a factory that lets a simulated Wi-Fi radio
 * stand where a measurement group is expected. The returned object keeps no state beyond the
 * captured radio. Each query reads the radio afresh, so it follows later changes to the radio's
 * measurements and BSSIDs.
 */
package com.sellenia.sitesurvey.model.radio;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.IAccessPointMeasurementGroup;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.wifi.MACAddress;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The simulated Wi-Fi radios of all access points.
 */
public class SimulatedWifiRadioRepository extends RadioTypeRepository<SimulatedWifiRadio> {

    /**
     * A read-only measurement group over the measurements and BSSIDs the simulated radio reports,
     * so that group specifications can judge simulated radios too. Adding or removing measurements
     * is not supported.
     */
    public static IAccessPointMeasurementGroup createIAccessPointMeasurementGroupAdapterForSimulatedRadio(
            final SimulatedWifiRadio radio) {
        return new IAccessPointMeasurementGroup() {
            @Override
            public void addMeasurement(AccessPointMeasurement measurement) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void addMeasurement(AccessPointMeasurement measurement, boolean revalidateDefaultName) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void removeMeasurement(AccessPointMeasurement measurement) {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean contains(AccessPointMeasurement measurement) {
                // The cast gives access to isSourceOf, so membership is decided by the radio
                // itself rather than by looking in a stored list.
                return ((WifiRadio) radio).isSourceOf(measurement);
            }

            @Override
            public List<AccessPointMeasurement> getMeasurements() {
                // Builds a new list on each call, so changing that list does not touch the radio.
                return radio.accessPointMeasurements().collect(Collectors.toList());
            }

            @Override
            public int measurementCount() {
                // Counts the radio's measurement stream again rather than reusing getMeasurements.
                return (int) radio.accessPointMeasurements().count();
            }

            @Override
            public Iterator<MACAddress> macAddressIterator() {
                // Iterates the BSSID values the radio holds at the moment of the call.
                return radio.bssIdValues().iterator();
            }
        };
    }
}
