/*
 * Groups capacity values for one FrequencyBand: SSID and client counts, an rtsCtsEnabled flag, a
 * band steering value, and lists of AbgRate and McsRate entries. It extends Base. Every field
 * stays null until set, and no method checks ranges or links between fields.
 */
package com.sellenia.ess.model;

import java.util.List;

/**
 * Project file model (JSON component of an .esx project): NetworkCapacitySetting.
 */
public class NetworkCapacitySetting extends Base {
    private FrequencyBand frequencyBand;
    private Integer numberOfSsids;
    private Integer maxAssociatedClientsAmount;
    private Boolean rtsCtsEnabled;
    private Double bandSteering;
    private List<AbgRate> abgRates;
    private List<McsRate> mcsRates;

    public FrequencyBand getFrequencyBand() {
        return frequencyBand;
    }

    public void setFrequencyBand(FrequencyBand frequencyBand) {
        this.frequencyBand = frequencyBand;
    }

    public Integer getNumberOfSsids() {
        return numberOfSsids;
    }

    public void setNumberOfSsids(Integer numberOfSsids) {
        this.numberOfSsids = numberOfSsids;
    }

    public Integer getMaxAssociatedClientsAmount() {
        return maxAssociatedClientsAmount;
    }

    public void setMaxAssociatedClientsAmount(Integer maxAssociatedClientsAmount) {
        this.maxAssociatedClientsAmount = maxAssociatedClientsAmount;
    }

    /**
     * Returns a Boolean despite the is prefix. Unboxing a null result into boolean throws
     * NullPointerException.
     */
    public Boolean isRtsCtsEnabled() {
        return rtsCtsEnabled;
    }

    public void setRtsCtsEnabled(Boolean rtsCtsEnabled) {
        this.rtsCtsEnabled = rtsCtsEnabled;
    }

    public Double getBandSteering() {
        return bandSteering;
    }

    public void setBandSteering(Double bandSteering) {
        this.bandSteering = bandSteering;
    }

    public List<AbgRate> getAbgRates() {
        return abgRates;
    }

    public void setAbgRates(List<AbgRate> abgRates) {
        this.abgRates = abgRates;
    }

    /**
     * Both rate lists are returned by reference and are not created here, so they are null rather
     * than empty until a setter runs.
     */
    public List<McsRate> getMcsRates() {
        return mcsRates;
    }

    public void setMcsRates(List<McsRate> mcsRates) {
        this.mcsRates = mcsRates;
    }
}
