/*
 * Decides whether any signal source fits the tag's optional band and channel filters in the
 * current data context. It first checks simulated radios placed on the context's floors, then the
 * Wi-Fi and BLE measurements recorded in the matching surveys. The constructor turns the options
 * into filters once, and matches returns on the first radio or measurement that qualifies. When
 * the context is a measured radio, or an access point whose radios are all measured, the
 * measurement pass is narrowed to that radio's or access point's own measurements.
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

    private final DocxTagSegment tagSeg;

    private final FrequencyBandFilter bandFilter;
    private final IntegerSetFilter channelFilter;

    /**
     * A null value or an absent key leaves the matching filter null, so that criterion is not
     * applied; a value that is not a map raises an unknown-field-value error.
     */
    public DocxHasSignalsConditional(DocxTagSegment tagSeg, Object value) {
        this.tagSeg = tagSeg;
        if (value != null) {
            if (value instanceof Map) {
                Map map = (Map) value;
                if (map.containsKey(TAG_BAND)) {
                    bandFilter = new FrequencyBandFilter((String) map.get(TAG_BAND));
                } else {
                    bandFilter = null;
                }
                if (map.containsKey(TAG_CHANNEL)) {
                    channelFilter = new IntegerSetFilter((String) map.get(TAG_CHANNEL));
                } else {
                    channelFilter = null;
                }
            } else {
                throw DocxException.createUnknownFieldValue(tagSeg, "if",
                        TAG, value.toString());
            }
        } else {
            bandFilter = null;
            channelFilter = null;
        }
    }

    @Override
    public boolean matches(DocxConditionalContext context) {
        // Floors matching the context are widened to every map of their building, so a simulated
        // radio on another floor of the same building still counts. A map whose building is the
        // null building is added on its own.
        Set<com.sellenia.survey.model.map.Map> maps = new HashSet<>();
        Iterator<com.sellenia.survey.model.map.Map> mapIterator = context.getDataContext().getFloorsMatchingContext(tagSeg, null);
        while (mapIterator.hasNext()) {
            com.sellenia.survey.model.map.Map map = mapIterator.next();
            Building building = context.getDataContext().getDomain().getBuildingRepository().buildingForMap(map);
            if (building.isNull()) {
                maps.add(map);
            } else {
                maps.addAll(building.getAllMaps());
            }
        }
        Iterator<SimulatedRadio<?, ?>> radioIterator = context.getDataContext().getDomain()
                .getAccessPointRepository().simulatedRadios().iterator();
        while (radioIterator.hasNext()) {
            SimulatedRadio simulatedRadio = radioIterator.next();
            // Channels are read only from Wi-Fi radios, so when a channel filter is set, every
            // non-WLAN simulated radio is skipped before its position is checked.
            if (channelFilter != null && !simulatedRadio.isWlanRadio()) {
                continue;
            }
            Position radioPos = simulatedRadio.getOwner().getPosition();
            // A radio whose owner has an unknown position cannot be tied to a map, so it is
            // ignored.
            if (radioPos.isUnknown()) {
                continue;
            }
            if (maps.contains(radioPos.getMap())) {
                boolean isMatch = true;
                // The band test runs first and the channel test runs only if the band test passed,
                // so both must hold; the channel compared is the radio's primary channel number.
                if (bandFilter != null) {
                    isMatch = bandFilter.matches(simulatedRadio.getFrequencyBand());
                }
                if (isMatch && simulatedRadio.isWlanRadio() && channelFilter != null) {
                    isMatch = channelFilter.matches(((WifiRadio) simulatedRadio).getChannel().getPrimaryNumber());
                }
                if (isMatch) {
                    return true;
                }
            }
        }
        
        // Within a measured radio, or an access point with only measured radios, only their own
        // measurements qualify; otherwise every measurement in the matching surveys does.
        Set<AccessPointMeasurement> measuredWifiRadios = new HashSet<>();
        Set<BleDeviceMeasurement> measuredBleRadios = new HashSet<>();
        Radio measuredRadio = context.getDataContext().getRadio();
        AccessPoint measuredAP = context.getDataContext().getAccessPoint();
        // restricted covers the same two cases that the branches below fill: a measured context
        // radio, which takes precedence, or otherwise an access point with only measured radios. A
        // measured radio that is neither WLAN nor Bluetooth leaves both sets empty while
        // restricted stays true, so no measurement then qualifies.
        boolean restricted = measuredRadio != null && !measuredRadio.isSimulated()
                || measuredAP != null && measuredAP.hasOnlyMeasuredRadios();
        if (measuredRadio == null || measuredRadio.isSimulated()) {
            if (measuredAP != null && measuredAP.hasOnlyMeasuredRadios()) {
                measuredWifiRadios.addAll(measuredAP.accessPointMeasurements().collect(Collectors.toSet()));
                measuredBleRadios.addAll(measuredAP.bleDeviceMeasurements().collect(Collectors.toSet()));
            }
        } else {
            if (measuredRadio.isWlanRadio()) {
                measuredWifiRadios.addAll(((WifiRadio) measuredRadio).accessPointMeasurements().collect(Collectors.toSet()));
            } else if (measuredRadio.isBluetooth()) {
                measuredBleRadios.addAll(((BleRadio) measuredRadio).accessPointMeasurements().collect(Collectors.toSet()));
            }
        }

        // Surveys come from the data context; within each recording, Wi-Fi measurements are
        // scanned before BLE ones.
        Iterator<Survey> surveysIterator = context.getDataContext().getSurveysMatchingContext(null);
        while (surveysIterator.hasNext()) {
            Survey survey = surveysIterator.next();
            Recording recording = survey.getRecording();
            Iterator<AccessPointMeasurement> iterator = recording.listAllAccessPointMeasurements();
            while (iterator.hasNext()) {
                AccessPointMeasurement apMeas = iterator.next();
                if (restricted && !measuredWifiRadios.contains(apMeas)) {
                    continue;
                }
                boolean isMatch = true;
                if (bandFilter != null) {
                    // The band is derived from the measured channel through
                    // FrequencyBand.forChannel, and the channel filter compares the primary
                    // channel number.
                    isMatch = bandFilter.matches(FrequencyBand.forChannel(apMeas.getChannel()));
                }
                if (isMatch && channelFilter != null) {
                    isMatch = channelFilter.matches(apMeas.getChannel().getPrimaryNumber());
                }
                if (isMatch) {
                    return true;
                }
            }
            Iterator<BleDeviceMeasurement> bleApIterator = recording.getBlePart().listAllAccessPointMeasurements();
            while (bleApIterator.hasNext()) {
                BleDeviceMeasurement bleMeasurement = bleApIterator.next();
                // No channel is read from BLE measurements, so any channel filter excludes them
                // all. Otherwise they are treated as band TWO when a band filter is present.
                if (channelFilter != null || restricted && !measuredBleRadios.contains(bleMeasurement)) {
                    continue;
                }
                boolean isMatch = true;
                if (bandFilter != null) {
                    isMatch = bandFilter.matches(FrequencyBand.TWO);
                }
                if (isMatch) {
                    return true;
                }
            }
        }
        
        return false;
    }
}
