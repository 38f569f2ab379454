package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.FrequencyBand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The antenna type of a radio for each radio technology and frequency band (the default antennas of an access
 * point type).
 */
public class RadioAntennaTypes {

    private final Map<Key, AntennaType> antennaTypes = new LinkedHashMap<>();

    public static RadioAntennaTypes empty() {
        return new RadioAntennaTypes();
    }

    /**
     * The Bluetooth antenna named in an access point type file, on 2.4 GHz; the default antenna type when no
     * antenna of the list has the name.
     */
    public static RadioAntennaTypes getBluetoothAntennaTypes(String antennaName, List<AntennaType> antennaTypes,
                                                             AntennaType defaultAntennaType) {
        AntennaType bluetoothAntenna = defaultAntennaType;
        for (AntennaType each : antennaTypes) {
            if (each.getName().equals(antennaName)) {
                bluetoothAntenna = each;
            }
        }
        RadioAntennaTypes types = new RadioAntennaTypes();
        types.set(RadioTechnology.BLUETOOTH, FrequencyBand.TWO, bluetoothAntenna);
        return types;
    }

    public void set(RadioTechnology radioTechnology, FrequencyBand frequencyBand, AntennaType antennaType) {
        antennaTypes.put(new Key(radioTechnology, frequencyBand), antennaType);
    }

    public boolean contains(RadioTechnology radioTechnology, FrequencyBand frequencyBand) {
        return antennaTypes.containsKey(new Key(radioTechnology, frequencyBand));
    }

    /** Null when none is set for the pair. */
    public AntennaType get(RadioTechnology radioTechnology, FrequencyBand frequencyBand) {
        return antennaTypes.get(new Key(radioTechnology, frequencyBand));
    }

    public Collection<AntennaType> values() {
        return new ArrayList<>(antennaTypes.values());
    }

    public boolean isEmpty() {
        return antennaTypes.isEmpty();
    }

    /** Sets all antenna types of the other, replacing those set for the same pairs. */
    public void add(RadioAntennaTypes other) {
        antennaTypes.putAll(other.antennaTypes);
    }

    private static final class Key {
        private final RadioTechnology radioTechnology;
        private final FrequencyBand frequencyBand;

        private Key(RadioTechnology radioTechnology, FrequencyBand frequencyBand) {
            this.radioTechnology = radioTechnology;
            this.frequencyBand = frequencyBand;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Key)) {
                return false;
            }
            Key other = (Key) obj;
            return radioTechnology == other.radioTechnology && Objects.equals(frequencyBand, other.frequencyBand);
        }

        @Override
        public int hashCode() {
            return Objects.hash(radioTechnology, frequencyBand);
        }
    }
}
