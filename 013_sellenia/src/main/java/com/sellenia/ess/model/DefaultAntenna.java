/*
 * Holds one default-antenna entry: a UUID pointing at an antenna type, plus the FrequencyBand and
 * RadioTechnology it applies to. Each field starts null and changes only through its setter, which
 * stores the value without checks.
 */
package com.sellenia.ess.model;

import java.util.UUID;

/**
 * Project file model (JSON component of an .esx project): DefaultAntenna.
 */
public class DefaultAntenna {
    private UUID antennaTypeId;
    /**
     * FrequencyBand has exactly two constants, TWO and FIVE, and its fromValue returns null for
     * any other code.
     */
    private FrequencyBand frequencyBand;
    private RadioTechnology radioTechnology;

    public UUID getAntennaTypeId() {
        return antennaTypeId;
    }

    public void setAntennaTypeId(UUID antennaTypeId) {
        this.antennaTypeId = antennaTypeId;
    }

    public FrequencyBand getFrequencyBand() {
        return frequencyBand;
    }

    public void setFrequencyBand(FrequencyBand frequencyBand) {
        this.frequencyBand = frequencyBand;
    }

    public RadioTechnology getRadioTechnology() {
        return radioTechnology;
    }

    public void setRadioTechnology(RadioTechnology radioTechnology) {
        this.radioTechnology = radioTechnology;
    }
}
