/*
 * Specifications that accept Wi-Fi and BLE measurements from surveys that are not generated, and
 * always accept simulated measurements. Measured ones are checked against two cached sets, which
 * are filled lazily at the first test after an invalidation. A repository listener invalidates the
 * cache on survey additions and removals, but not on updates. includeMeasurement and
 * excludeMeasurement edit the Wi-Fi set directly, for example when a measurement is swapped for
 * its frozen copy.
 */
package com.sellenia.support;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedBleRadioImpl;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadioImpl;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;

import java.util.HashSet;
import java.util.Set;

public class SurveyMeasurementSpecs implements MeasurementSpecifications {
    private final SurveyRepository surveyRepository;
    private final Set<AccessPointMeasurement> accessPointMeasurements = new HashSet<>();
    private final Set<BleDeviceMeasurement> bleDeviceMeasurements = new HashSet<>();
    /**
     * Starts false, so the first lookup of a measured measurement triggers a load.
     */
    private boolean loaded = false;
    
    public SurveyMeasurementSpecs(SurveyRepository surveyRepository) {
        this.surveyRepository = surveyRepository;
        // With false, survey updates do not clear the cache; only additions and removals do.
        surveyRepository.addListener(new InvalidatingListener<>(this, false));
    }
    
    public void invalidate() {
        loaded = false;
    }

    @Override
    public Specification<AccessPointMeasurement> getAccessPointSpecification() {
        return m -> isApSelected(m);
    }

    private boolean isApSelected(AccessPointMeasurement m) {
        // Simulated measurements are accepted before the load check, so they never trigger a
        // reload.
        if (SimulatedWifiRadioImpl.isSimulated(m)) {
            return true;
        }
        if (!loaded) {
            reloadMeasurements();
        }
        return accessPointMeasurements.contains(m);
    }

    @Override
    public Specification<BleDeviceMeasurement> getBleSpecification() {
        return m -> isBleSelected(m);
    }

    @Override
    public void includeMeasurement(AccessPointMeasurement m) {
        // The edit is lost on the next reload, because a reload clears and rebuilds the set;
        // before the first load that happens at the next lookup.
        accessPointMeasurements.add(m);
    }

    @Override
    public void excludeMeasurement(AccessPointMeasurement m) {
        accessPointMeasurements.remove(m);
    }

    private boolean isBleSelected(BleDeviceMeasurement m) {
        if (SimulatedBleRadioImpl.isSimulated(m)) {
            return true;
        }

        if (!loaded) {
            reloadMeasurements();
        }
        return bleDeviceMeasurements.contains(m);
    }

    private void reloadMeasurements() {
        // Both sets are cleared first, so measurements from removed surveys drop out.
        accessPointMeasurements.clear();
        bleDeviceMeasurements.clear();
        
        surveyRepository.stream().forEach(s -> {
            // Generated surveys are skipped entirely, so their measured measurements are never
            // selected.
            if (!s.isGenerated()) {
                surveyRepository.getWifiSupport().accessPointMeasurements(s)
                        .forEach(ap -> accessPointMeasurements.add(ap));
                surveyRepository.getBleSupport().accessPointMeasurements(s)
                        .forEach(ap -> bleDeviceMeasurements.add(ap));
            }
        });
        // Set only after both sets are filled.
        loaded = true;
    }
}
