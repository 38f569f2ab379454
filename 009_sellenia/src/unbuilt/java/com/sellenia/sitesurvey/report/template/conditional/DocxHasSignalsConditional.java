/*
 * Condition that is true when any signal source in scope passes the optional band and channel
 * filters. It first collects the maps in scope, then checks simulated radios placed on those maps.
 * After that it checks recorded Wi-Fi and BLE measurements from the surveys in context. When the
 * context points at a measured radio or access point, only that radio's or access point's
 * measurements are counted. It returns true at the first source that passes.
 */
package com.sellenia.sitesurvey.report.template.conditional;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.BleRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.Recording;
import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.reporting.FrequencyBandFilter;
import com.sellenia.sitesurvey.report.template.reporting.IntegerSetFilter;
import com.sellenia.survey.model.map.Position;
import com.sellenia.wifi.FrequencyBand;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class DocxHasSignalsConditional implements DocxConditional {

    public static final String TAG = "has-signals";
    public static final String TAG_BAND = "band";
    public static final String TAG_CHANNEL = "channel";

    /**
     * When null, any band is accepted.
     */
    private final FrequencyBandFilter bandFilter;
    /**
     * When null, any channel is accepted. When set, sources without a Wi-Fi channel are excluded:
     * non-WLAN simulated radios and every BLE measurement.
     */
    private final IntegerSetFilter channelFilter;
    private final DocxTagSegment tagSeg;

    @SuppressWarnings("unchecked")
    public DocxHasSignalsConditional(DocxTagSegment tagSeg, Object fieldValue) {
        this.tagSeg = tagSeg;

        // A null configuration means no filters, and a value that is not an object throws. Each of
        // "band" and "channel" is optional and read as a string.
        if (fieldValue != null) {
            if (!(fieldValue instanceof Map)) throw DocxException.createUnknownFieldValue(tagSeg, "if", TAG, fieldValue.toString());
            Map<String, Object> map = (Map<String, Object>) fieldValue;
            if (map.containsKey(TAG_BAND)) {
                this.bandFilter = new FrequencyBandFilter((String) map.get(TAG_BAND));
            } else {
                this.bandFilter = null;
            }

            if (map.containsKey(TAG_CHANNEL)) {
                this.channelFilter = new IntegerSetFilter((String) map.get(TAG_CHANNEL));
            } else {
                this.channelFilter = null;
            }
        } else {
            this.bandFilter = null;
            this.channelFilter = null;
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean matches(DocxConditionalContext context) {
        Set<com.sellenia.survey.model.map.Map> maps = new HashSet<>();
        Iterator<com.sellenia.survey.model.map.Map> mapsIt = context.getDataContext().getFloorsMatchingContext(tagSeg, null);
        while (mapsIt.hasNext()) {
            com.sellenia.survey.model.map.Map map = mapsIt.next();
            // A floor that belongs to a building adds every map of that building, so a radio on
            // another floor of the same building still counts. A floor with no building adds only
            // itself.
            Building building = context.getDataContext().getDomain().getBuildingRepository().buildingForMap(map);
            if (building.isNull()) {
                maps.add(map);
            } else {
                maps.addAll(building.getAllMaps());
            }
        }

        // Check simulated radios:
        Iterator<SimulatedRadio> simRadios = context.getDataContext().getNotGeneratedAndNotHiddenAccessPoints().stream()
            .flatMap(AccessPoint::radios)
            .filter(Radio::isSimulated)
            .map(SimulatedRadio.class::cast)
            .iterator();
        while (simRadios.hasNext()) {
            SimulatedRadio radio = simRadios.next();
            // Only WLAN radios have a channel to test, so a channel filter drops every other radio
            // here.
            if (channelFilter != null && !radio.isWlanRadio()) continue;
            if (!radio.isRadioEnabled()) continue; // don't count disabled radios
            Position pos = radio.getOwner().getPosition();
            // The radio's owner must have a known position on one of the collected maps.
            if (pos.isUnknown() || !maps.contains(pos.getMap())) continue;
            boolean selected = true;
            if (bandFilter != null) {
                selected = bandFilter.matches(radio.getFrequencyBand());
            }
            // The channel is compared by its primary number. For example, a radio whose primary
            // channel number is 36 passes only when the channel filter accepts 36.
            if (selected && radio.isWlanRadio() && channelFilter != null) {
                selected = channelFilter.matches(((WifiRadio) radio).getChannel().getPrimaryNumber());
            }
            if (selected) {
                return true;
            }
        }

        // Check if there are measurements for this radio
        Set<AccessPointMeasurement> wifiMeasurementSet = new HashSet<>();
        Set<BleDeviceMeasurement> bleMeasurementSet = new HashSet<>();
        Radio radio = context.getDataContext().getRadio();
        AccessPoint ap = context.getDataContext().getAccessPoint();
        // The restriction applies when the context radio is a measured one, or when the context
        // access point has only measured radios. If the context radio is WLAN, the BLE set stays
        // empty, so no BLE measurement passes. If it is Bluetooth, the Wi-Fi set stays empty. If
        // it is neither, no measurement passes at all.
        boolean restrictMeasurements = (radio != null && !radio.isSimulated()) || (ap != null && ap.hasOnlyMeasuredRadios());
        if (radio != null && !radio.isSimulated()) {
            if (radio.isWlanRadio()) {
                wifiMeasurementSet.addAll(((WifiRadio) radio).accessPointMeasurements().collect(Collectors.toSet()));
            } else if (radio.isBluetooth()) {
                bleMeasurementSet.addAll(((BleRadio) radio).accessPointMeasurements().collect(Collectors.toSet()));
            }
        } else if (ap != null && ap.hasOnlyMeasuredRadios()) {
            wifiMeasurementSet.addAll(ap.accessPointMeasurements().collect(Collectors.toSet()));
            bleMeasurementSet.addAll(ap.bleDeviceMeasurements().collect(Collectors.toSet()));
        }

        // Check real measurements including non-placed ones
        for (Iterator<Survey> surveysIt = context.getDataContext().getSurveysMatchingContext(null); surveysIt.hasNext(); ) {
            Recording recording = surveysIt.next().getRecording();
            for (Iterator<AccessPointMeasurement> it = recording.listAllAccessPointMeasurements(); it.hasNext(); ) {
                AccessPointMeasurement measurement = it.next();
                if (restrictMeasurements && !wifiMeasurementSet.contains(measurement)) continue;
                boolean selected = true;
                if (bandFilter != null) {
                    // The band is derived from the measured channel, and the channel filter then
                    // tests the same channel's primary number.
                    selected = bandFilter.matches(FrequencyBand.forChannel(measurement.getChannel()));
                }
                if (selected && channelFilter != null) {
                    selected = channelFilter.matches(measurement.getChannel().getPrimaryNumber());
                }
                if (selected) {
                    return true;
                }
            }

            for (Iterator<BleDeviceMeasurement> it = recording.getBlePart().listAllAccessPointMeasurements(); it.hasNext(); ) {
                BleDeviceMeasurement bleMeasurement = it.next();
                // A channel filter excludes every BLE measurement, because they carry no channel
                // here.
                if (channelFilter != null) continue;
                if (restrictMeasurements && !bleMeasurementSet.contains(bleMeasurement)) continue;
                boolean selected = true;
                if (bandFilter != null) {
                    // BLE measurements are tested against the filter as band FrequencyBand.TWO.
                    selected = bandFilter.matches(FrequencyBand.TWO);
                }
                if (selected) {
                    return true;
                }
            }
        }

        return false;
    }

}
