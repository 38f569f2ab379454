/*
 * Pairs one Specification for Wi-Fi items of type T with one for BLE items of type U, so callers
 * can hand both filters around as a single value and read each back through getWifi or getBle. The
 * constructor stores both as given, with no null checks. The static factories build capsules whose
 * two specifications both come from FixedBooleanSpecification.alwaysMatch().
 */
package com.sellenia.sitesurvey.project.modelservice;

import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.ble.survey.recording.BleTrack;
import com.sellenia.sitesurvey.model.survey.recording.Track;

/**
 * Groups {@link Specification}s for {@link RadioTechnology Radio Technologies}.
 *
 */
public class RadioTechnologySpecificationCapsule<T, U> {

    private final Specification<T> wifiSpecification;

    private final Specification<U> bleSpecification;

    public RadioTechnologySpecificationCapsule(Specification<T> wifiSpecification, Specification<U> bleSpecification) {
        this.wifiSpecification = wifiSpecification;
        this.bleSpecification = bleSpecification;
    }

    public Specification<T> getWifi() {
        return wifiSpecification;
    }

    public Specification<U> getBle() {
        return bleSpecification;
    }

    @SuppressWarnings("unchecked")
    public static RadioTechnologySpecificationCapsule<Track, BleTrack> alwaysMatchSurveyTrack(){
        return new RadioTechnologySpecificationCapsule<Track, BleTrack>(FixedBooleanSpecification.alwaysMatch(), FixedBooleanSpecification.alwaysMatch());
    }

    /**
     * Same construction as alwaysMatchSurveyTrack, but typed for access point measurements and BLE
     * device measurements, so both filters pass whatever the alwaysMatch() specification decides.
     */
    public static RadioTechnologySpecificationCapsule<AccessPointMeasurement, BleDeviceMeasurement> selectAllAccessPointMeasurements(){
        return new RadioTechnologySpecificationCapsule<AccessPointMeasurement, BleDeviceMeasurement>(FixedBooleanSpecification.alwaysMatch(), FixedBooleanSpecification.alwaysMatch());
    }

}
