/*
 * Immutable value naming a radio's kind by WLAN band, antenna type, spatial stream count and
 * frequency band; equality and hashing use all four fields. The static factory builds instances
 * whose stream count is zero when streams are not specified.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.FrequencyBand;
import com.sellenia.wifi.WlanBand;

public class RadioType {
    
    private final WlanBand band;
    private final AntennaType antennaType;
    private final int spatialStreamCount;
    private final FrequencyBand frequencyBand;
    
    public RadioType(WlanBand band, AntennaType antennaType, int spatialStreamCount, FrequencyBand frequencyBand) {
        this.band = band;
        this.antennaType = antennaType;
        this.spatialStreamCount = spatialStreamCount;
        this.frequencyBand = frequencyBand;
    }
    
    /**
     * Delegates with a spatial stream count of 0 and is reached only through
     * createWithoutSpatialStreams.
     */
    private RadioType(WlanBand band, AntennaType antennaType, FrequencyBand frequencyBand) {
        this(band, antennaType, 0, frequencyBand);
    }
        
    public static RadioType createWithoutSpatialStreams(WlanBand band, AntennaType antennaType, FrequencyBand frequencyBand) {
        return new RadioType(band, antennaType, frequencyBand);
    }
    
    public WlanBand getBand() {
        return band;
    }
    
    public AntennaType getAntennaType() {
        return antennaType;
    }

    public int getSpatialStreamCount() {
        return spatialStreamCount;
    }

    public FrequencyBand getFrequencyBand() {
        return frequencyBand;
    }

    @Override
    public int hashCode() {
        // XORs the three object hashes with the raw stream count, which stays consistent with
        // equals; a null band, antenna type or frequency band throws NullPointerException here.
        return band.hashCode() ^ antennaType.hashCode() ^ spatialStreamCount ^ frequencyBand.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Compares exact classes, so an instance of a subclass never equals a plain RadioType,
        // even with the same four fields.
        if (obj.getClass() != this.getClass()) {
            return false;
        }
        final RadioType that = (RadioType) obj;
        return that.antennaType.equals(this.antennaType) && that.band.equals(this.band) && that.spatialStreamCount == this.spatialStreamCount && that.frequencyBand.equals(this.frequencyBand);
    }

    
}
