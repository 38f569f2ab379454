/*
 * Holds the Wi-Fi and Bluetooth LE radios a visualization should draw, each technology optionally
 * narrowed by a set of lssid UUIDs. Static factories build it either from radios alone, with both
 * lssid filters absent, or from radios plus explicit lssid sets. Readers query lssids per
 * RadioTechnology, read the radio sets, or collect the known frequency bands of all radios.
 * Equality and hashing cover all four fields, so two values match only if both their radios and
 * their lssid filters agree.
 */
package com.sellenia.sitesurvey.heatmap.options.type;

import com.sellenia.sitesurvey.model.accesspoint.BleRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.visualization.options.NonParseableVisualizationVariableValue;
import com.sellenia.wifi.FrequencyBand;

import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class TargetRadioSetType$TargetRadioSetTypeValue extends NonParseableVisualizationVariableValue {

    private final Set<WifiRadio> wifiRadioSet;
    /**
     * Empty means no Wi-Fi lssid filter, which is not the same as a present but empty set;
     * hasLssids tells the two apart.
     */
    private final Optional<Set<UUID>> wifiLssidSet;
    private final Set<BleRadio> bleRadioSet;
    private final Optional<Set<UUID>> bleLssidSet; 
    
    public static TargetRadioSetType$TargetRadioSetTypeValue createRadioSet(Set<Radio> activeRadiosToDraw) {
        // Splits the mixed set using the radios' own type checks; a radio that is neither WLAN nor
        // Bluetooth ends up in neither set.
        Set<WifiRadio> wifiRadioSet = activeRadiosToDraw.stream().filter(Radio::isWlanRadio).map(WifiRadio.class::cast).collect(Collectors.toSet());
        Set<BleRadio> bleRadioSet = activeRadiosToDraw.stream().filter(Radio::isBluetooth).map(BleRadio.class::cast).collect(Collectors.toSet());
        return new TargetRadioSetType$TargetRadioSetTypeValue(wifiRadioSet, Optional.empty(), bleRadioSet, Optional.empty());
    }
    public static TargetRadioSetType$TargetRadioSetTypeValue createRadioSet(Set<WifiRadio> activeWifiRadios, Set<BleRadio> activeBleRadios) {
        // Keeps the caller's sets as given, without copying, so later changes to them show in this
        // value.
        return new TargetRadioSetType$TargetRadioSetTypeValue(activeWifiRadios, Optional.empty(), activeBleRadios, Optional.empty());
    }

    public static TargetRadioSetType$TargetRadioSetTypeValue createLssidSet(Set<WifiRadio> activeWifiRadios, Set<UUID> activeWifiLssids, Set<BleRadio> activeBleRadios, Set<UUID> activeBleLssids) {
        return new TargetRadioSetType$TargetRadioSetTypeValue(activeWifiRadios, Optional.of(activeWifiLssids), activeBleRadios, Optional.of(activeBleLssids));
    }

    /**
     * Package-private default with empty radio sets and no lssid filters.
     */
    TargetRadioSetType$TargetRadioSetTypeValue() {
        wifiRadioSet = new HashSet<>();
        wifiLssidSet = Optional.empty();
        bleRadioSet = new HashSet<>();
        bleLssidSet = Optional.empty(); 
    }
    
    private TargetRadioSetType$TargetRadioSetTypeValue(Set<WifiRadio> wifiRadioSet, Optional<Set<UUID>> wifiLssidSet, Set<BleRadio> bleRadioSet, Optional<Set<UUID>> bleLssidSet) {
        this.wifiRadioSet = wifiRadioSet;
        this.wifiLssidSet = wifiLssidSet;
        this.bleRadioSet = bleRadioSet;
        this.bleLssidSet = bleLssidSet; 
    }
    /**
     * Reports whether a filter exists, not whether it has entries; a technology that is neither
     * WLAN nor Bluetooth gives false.
     */
    public boolean hasLssids(RadioTechnology techn) {
        if (techn.isWlan()) {
            return wifiLssidSet.isPresent();
        } else if (techn.isBluetooth()) {
            return bleLssidSet.isPresent();
        } else {
            return false;
        }
    }

    
    public Set<WifiRadio> getWifiRadios() {
        return wifiRadioSet;
    }
    public Set<BleRadio> getBleRadios() {
        return bleRadioSet;
    }

    /**
     * An absent filter and an unsupported technology both give the immutable empty set, so callers
     * must check hasLssids to tell them apart.
     */
    public Set<UUID> getLssids(RadioTechnology techn) {
        if (techn.isWlan()) {
            if (wifiLssidSet.isPresent()) {
                return wifiLssidSet.get();
            }
        } else if (techn.isBluetooth()) {
            if (bleLssidSet.isPresent()) {
                return bleLssidSet.get();
            }
        }
        return Collections.emptySet();
    }
    
    @Override
    public int hashCode() {
        // Folds the four fields with multiplier 31; when all four hash to 0, as with the default
        // constructor, the result is 31^4 = 923521.
        final int prime = 31;
        int result = 1;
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
        // Exact class comparison, so an instance of a subclass never equals an instance of this
        // class.
        if (getClass() != obj.getClass())
            return false;
        TargetRadioSetType$TargetRadioSetTypeValue other = (TargetRadioSetType$TargetRadioSetTypeValue) obj;
        // Optional equality compares the wrapped sets, so Optional.of(an empty set) is not equal
        // to Optional.empty().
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
        return "TargetRadioSetTypeValue [wifiRadioSet=" + wifiRadioSet + ", wifiLssidSet=" + wifiLssidSet + ", bleRadioSet=" + bleRadioSet
                + ", bleLssidSet=" + bleLssidSet + "]";
    }
    public Set<FrequencyBand> getActiveFrequencyBands() {
        // Merges both radio kinds and keeps only known bands; the set collapses radios that share
        // a band, so three radios on one band give a single entry.
        Set<FrequencyBand> ret = Stream.concat(
                getWifiRadios().stream(), 
                getBleRadios().stream()
                ).map(s -> s.getFrequencyBand()).filter(s -> s.isKnown()).collect(Collectors.toSet());
        return ret;
    }

}
