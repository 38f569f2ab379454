/*
 * Holds a chosen set of Wi-Fi and BLE radios, each with an optional explicit set of LSSIDs, and
 * turns that value into the internal active-access-point variables of a visualization updater
 * configuration. For each technology the handler uses the explicit LSSIDs when they are present.
 * When they are absent, it derives IDs by mapping every access point measurement of the chosen
 * radios through the matching UUID provider. For Wi-Fi, the diff variable gets the same set only
 * in the calibration-versus-test difference view and is cleared otherwise. For BLE, only the base
 * variable is set.
 */
package com.sellenia.sitesurvey.heatmap.options.type;

import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.sitesurvey.model.accesspoint.BleRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.VisualizationViewAsType;
import com.sellenia.visualization.options.LssidSetType;
import com.sellenia.visualization.options.LssidSetType.LssidSetValue;
import com.sellenia.visualization.options.NonParseableVisualizationVariableType;
import com.sellenia.visualization.options.NonParseableVisualizationVariableValue;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableValue;
import com.sellenia.wifi.FrequencyBand;

import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class TargetRadioSetType extends NonParseableVisualizationVariableType {

    /**
     * Built by the package-private constructor with no radios and no explicit LSSIDs, so the
     * handler takes the derive path for both technologies and configures empty ID sets.
     */
    public static final TargetRadioSetTypeValue EMPTY = new TargetRadioSetTypeValue();

    public static class Handler implements ApplicationVariableHandler {

        @Override
        public void configure(VisualizationVariableDefinition definition, VisualizationVariableValue value, HeatmapInputProvider provider, VisualizationUpdaterConfiguration configuration, VisualizationViewAsType type) {
            // The handler only works for values of this type; any other value type passed in
            // throws ClassCastException.
            TargetRadioSetTypeValue targetValue = (TargetRadioSetTypeValue) value;
            // True only for values made by createLssidSet. An explicit but empty LSSID set still
            // counts as present, so it is used as given and not replaced by derived IDs.
            if(targetValue.hasLssids(RadioTechnology.IEEE802_11)){
                Set<UUID> lssids = targetValue.getLssids(RadioTechnology.IEEE802_11);

                // Both checks must pass. Only this comparison view gives base and diff the same
                // set; every other view clears diff to LssidSetType.EMPTY.
                if(type.isDifference() && VisualizationViewAsType.CALIBRATION_SURVEYS_VERSUS_TEST_SURVEYS.equals(type)){
                    configuration.configure(VisualizationVariables.BASE_ACTIVE_ACCESS_POINTS_INTERNAL, new LssidSetValue(lssids));
                    configuration.configure(VisualizationVariables.DIFF_ACTIVE_ACCESS_POINTS_INTERNAL, new LssidSetValue(lssids));
                }else{
                    configuration.configure(VisualizationVariables.BASE_ACTIVE_ACCESS_POINTS_INTERNAL, new LssidSetValue(lssids));
                    configuration.configure(VisualizationVariables.DIFF_ACTIVE_ACCESS_POINTS_INTERNAL, LssidSetType.EMPTY);
                }
            } else {
                // No explicit LSSIDs: derive them from the measurements of the selected radios
                UUIDProvider accessPointMeasurementUUIDProvider = provider.getWifiIdData().getAccessPointMeasurementUUIDProvider();
                // Collecting into a set merges duplicate IDs. For example, two radios with 2 and 3
                // measurements give at most 5 IDs, and fewer if the provider maps some of them to
                // the same UUID.
                Set<UUID> ids = targetValue.getWifiRadios().stream()
                        .flatMap(WifiRadio::accessPointMeasurements)
                        .map(measurement -> accessPointMeasurementUUIDProvider.getId(measurement))
                        .collect(Collectors.toSet());

                LssidSetValue lssidValue = new LssidSetValue(ids);
                if(type.isDifference() && VisualizationViewAsType.CALIBRATION_SURVEYS_VERSUS_TEST_SURVEYS.equals(type)){
                    configuration.configure(VisualizationVariables.BASE_ACTIVE_ACCESS_POINTS_INTERNAL, lssidValue);
                    configuration.configure(VisualizationVariables.DIFF_ACTIVE_ACCESS_POINTS_INTERNAL, lssidValue);
                }else{
                    configuration.configure(VisualizationVariables.BASE_ACTIVE_ACCESS_POINTS_INTERNAL, lssidValue);
                    configuration.configure(VisualizationVariables.DIFF_ACTIVE_ACCESS_POINTS_INTERNAL, LssidSetType.EMPTY);
                }
            }

            // Bluetooth configures only the base variable. Its handling does not depend on the
            // view type.
            if(targetValue.hasLssids(RadioTechnology.BLUETOOTH)) {
                Set<UUID> lssids = targetValue.getLssids(RadioTechnology.BLUETOOTH);

                configuration.configure(VisualizationVariables.BASE_ACTIVE_BLE_INTERNAL, new LssidSetValue(lssids));

            } else {
                // IDs come from the BLE ID data, not the Wi-Fi one, so the two technologies use
                // separate UUID providers.
                UUIDProvider accessPointMeasurementUUIDProvider = provider.getBleIdData().getAccessPointMeasurementUUIDProvider();
                Set<UUID> ids = targetValue.getBleRadios().stream()
                        .flatMap(BleRadio::accessPointMeasurements)
                        .map(measurement -> accessPointMeasurementUUIDProvider.getId(measurement))
                        .collect(Collectors.toSet());

                LssidSetValue lssidValue = new LssidSetValue(ids);
                configuration.configure(VisualizationVariables.BASE_ACTIVE_BLE_INTERNAL, lssidValue);
            }
        }

    }

    public static class TargetRadioSetTypeValue extends NonParseableVisualizationVariableValue {

        private final Set<WifiRadio> wifiRadioSet;

        /**
         * An empty Optional means no explicit LSSIDs, which makes the handler derive them from
         * measurements. A present, possibly empty, set is used as is.
         */
        private final Optional<Set<UUID>> wifiLssidSet;

        private final Set<BleRadio> bleRadioSet;

        private final Optional<Set<UUID>> bleLssidSet;

        /**
         * Splits radios by isWlanRadio and isBluetooth; a radio that is neither is dropped. Each
         * cast relies on that flag matching the radio's subclass. Both LSSID options are left
         * empty, so the handler derives IDs.
         */
        public static TargetRadioSetTypeValue createRadioSet(Set<Radio> radios) {
            Set<WifiRadio> wifiRadios = radios.stream().filter(Radio::isWlanRadio).map(WifiRadio.class::cast).collect(Collectors.toSet());
            Set<BleRadio> bleRadios = radios.stream().filter(Radio::isBluetooth).map(BleRadio.class::cast).collect(Collectors.toSet());

            return new TargetRadioSetTypeValue(
                    wifiRadios,
                    Optional.empty(),
                    bleRadios,
                    Optional.empty());
        }

        /**
         * Optional.of throws NullPointerException when either LSSID set is null. The radio sets
         * are still kept, because getActiveFrequencyBands reads them.
         */
        public static TargetRadioSetTypeValue createLssidSet(
                Set<WifiRadio> wifiRadios,
                Set<UUID> wifiLssids,
                Set<BleRadio> bleRadios,
                Set<UUID> bleLssids) {
            return new TargetRadioSetTypeValue(
                    wifiRadios,
                    Optional.of(wifiLssids),
                    bleRadios,
                    Optional.of(bleLssids));
        }

        TargetRadioSetTypeValue() {
            this.wifiRadioSet = new HashSet<>();
            this.wifiLssidSet = Optional.empty();
            this.bleRadioSet = new HashSet<>();
            this.bleLssidSet = Optional.empty();
        }

        /**
         * Stores the given sets by reference without copying, so later changes the caller makes to
         * them show up in this value.
         */
        private TargetRadioSetTypeValue(
                Set<WifiRadio> wifiRadioSet,
                Optional<Set<UUID>> wifiLssidSet,
                Set<BleRadio> bleRadioSet,
                Optional<Set<UUID>> bleLssidSet) {
            this.wifiRadioSet = wifiRadioSet;
            this.wifiLssidSet = wifiLssidSet;
            this.bleRadioSet = bleRadioSet;
            this.bleLssidSet = bleLssidSet;
        }

        /**
         * A technology that is neither WLAN nor Bluetooth always reports false.
         */
        public boolean hasLssids(RadioTechnology technology) {
            if (technology.isWlan()) {
                return wifiLssidSet.isPresent();
            } else if (technology.isBluetooth()) {
              return bleLssidSet.isPresent();
            } else {
              return false;
            }
        }

        public Set<WifiRadio> getWifiRadios() {
            return wifiRadioSet;
        }

        public Set<BleRadio> getBleRadios() { return bleRadioSet; }

        /**
         * Returns an empty set both when no explicit set exists and for an unknown technology.
         * Callers must use hasLssids to tell an absent set from an explicit empty one.
         */
        public Set<UUID> getLssids(RadioTechnology technology) {
            if (technology.isWlan()) {
                if(wifiLssidSet.isPresent()) {
                    return wifiLssidSet.get();
                }
            } else if (technology.isBluetooth()) {
                if(bleLssidSet.isPresent()) {
                    return bleLssidSet.get();
                }
            }

            return Collections.emptySet();
       }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Combines the same four fields that equals compares, with the multiplier 31 and a
            // null-safe 0, so equal values give equal hash codes.
            result = prime * result + ((bleLssidSet == null) ? 0 : bleLssidSet.hashCode());
            result = prime * result + ((bleRadioSet == null) ? 0 : bleRadioSet.hashCode());
            result = prime * result + ((wifiLssidSet == null) ? 0 : wifiLssidSet.hashCode());
            result = prime * result + ((wifiRadioSet == null) ? 0 : wifiRadioSet.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Comparing exact classes means an instance of a subclass never equals an instance of
            // this class.
            if (getClass() != obj.getClass())
                return false;
            TargetRadioSetTypeValue other = (TargetRadioSetTypeValue) obj;
            if (bleLssidSet == null) {
                if (other.bleLssidSet != null)
                    return false;
            } else if (!bleLssidSet.equals(other.bleLssidSet))
                return false;
            if (bleRadioSet == null) {
                if (other.bleRadioSet != null)
                    return false;
            } else if (!bleRadioSet.equals(other.bleRadioSet))
                return false;
            if (wifiLssidSet == null) {
                if (other.wifiLssidSet != null)
                    return false;
            } else if (!wifiLssidSet.equals(other.wifiLssidSet))
                return false;
            if (wifiRadioSet == null) {
                if (other.wifiRadioSet != null)
                    return false;
            } else if (!wifiRadioSet.equals(other.wifiRadioSet))
                return false;
            return true;
        }

        @Override
        public String toString() {
            return "TargetRadioSetTypeValue [wifiRadioSet=" + wifiRadioSet + ", wifiLssidSet=" + wifiLssidSet + ", bleRadioSet=" + bleRadioSet + ", bleLssidSet=" + bleLssidSet + "]";
        }


        /**
         * Takes the frequency bands of all Wi-Fi and BLE radios together, drops bands that are not
         * known, and collapses duplicates. For example, two Wi-Fi radios on one band plus a BLE
         * radio yield at most two entries.
         */
        public Set<FrequencyBand> getActiveFrequencyBands() {

            return Stream.concat(getWifiRadios().stream(), getBleRadios().stream())
                    .map(radio -> radio.getFrequencyBand())
                    .filter(band -> band.isKnown())
                    .collect(Collectors.toSet());
        }
    }

}
