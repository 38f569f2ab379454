/*
 * Describes one antenna type: a name, a directional flag, a FrequencyBand, vendor and model
 * strings, three wcs-prefixed strings, tilt and alignment numbers, two lists of AntennaGain
 * points, a maximum gain, a default Mounting and two nested enum choices, plus the id, legacy id
 * and status from Base. The two gain lists start empty while every other object field starts null,
 * and every setter stores its argument unchecked. AntennaGain supplies the angle-and-gain pairs
 * held in horizontalGains and elevationGains.
 */
package com.sellenia.ess.model;

import java.util.ArrayList;
import java.util.List;

public class AntennaType extends Base {
    private String name;
    private Boolean directional;
    private FrequencyBand frequencyBand;
    private String apVendor;
    private String apModel;
    private String wcsAccessPointModel;
    private String wcsAntennaName;
    private String wcsAntennaType;
    private Double defaultTilt;
    private Double horizontalAlignment;
    /**
     * Starts as an empty ArrayList, so a freshly built AntennaType returns a non-null list that
     * callers can add AntennaGain entries to directly; only setHorizontalGains(null) makes it
     * null.
     */
    private List<AntennaGain> horizontalGains = new ArrayList<>();
    private Double elevationAlignment;
    /**
     * Initialized the same way as horizontalGains; the two lists are separate objects, so adding
     * to one leaves the other unchanged.
     */
    private List<AntennaGain> elevationGains = new ArrayList<>();
    private Double manufacturerMaximumGain;
    private AntennaTechnologyEnum antennaTechnology;
    private Mounting defaultMounting;
    private ApCouplingEnum apCoupling;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getDirectional() {
        return directional;
    }

    public void setDirectional(Boolean directional) {
        this.directional = directional;
    }

    public FrequencyBand getFrequencyBand() {
        return frequencyBand;
    }

    public void setFrequencyBand(FrequencyBand frequencyBand) {
        this.frequencyBand = frequencyBand;
    }

    public String getApVendor() {
        return apVendor;
    }

    public void setApVendor(String apVendor) {
        this.apVendor = apVendor;
    }

    public String getApModel() {
        return apModel;
    }

    public void setApModel(String apModel) {
        this.apModel = apModel;
    }

    public String getWcsAccessPointModel() {
        return wcsAccessPointModel;
    }

    public void setWcsAccessPointModel(String wcsAccessPointModel) {
        this.wcsAccessPointModel = wcsAccessPointModel;
    }

    public String getWcsAntennaName() {
        return wcsAntennaName;
    }

    public void setWcsAntennaName(String wcsAntennaName) {
        this.wcsAntennaName = wcsAntennaName;
    }

    public String getWcsAntennaType() {
        return wcsAntennaType;
    }

    public void setWcsAntennaType(String wcsAntennaType) {
        this.wcsAntennaType = wcsAntennaType;
    }

    public Double getDefaultTilt() {
        return defaultTilt;
    }

    public void setDefaultTilt(Double defaultTilt) {
        this.defaultTilt = defaultTilt;
    }

    public Double getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void setHorizontalAlignment(Double horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    public List<AntennaGain> getHorizontalGains() {
        return horizontalGains;
    }

    /**
     * Replaces the list reference itself rather than copying entries, so the caller and this
     * object share one list afterwards.
     */
    public void setHorizontalGains(List<AntennaGain> horizontalGains) {
        this.horizontalGains = horizontalGains;
    }

    public Double getElevationAlignment() {
        return elevationAlignment;
    }

    public void setElevationAlignment(Double elevationAlignment) {
        this.elevationAlignment = elevationAlignment;
    }

    public List<AntennaGain> getElevationGains() {
        return elevationGains;
    }

    public void setElevationGains(List<AntennaGain> elevationGains) {
        this.elevationGains = elevationGains;
    }

    public Double getManufacturerMaximumGain() {
        return manufacturerMaximumGain;
    }

    public void setManufacturerMaximumGain(Double manufacturerMaximumGain) {
        this.manufacturerMaximumGain = manufacturerMaximumGain;
    }

    public AntennaTechnologyEnum getAntennaTechnology() {
        return antennaTechnology;
    }

    public void setAntennaTechnology(AntennaTechnologyEnum antennaTechnology) {
        this.antennaTechnology = antennaTechnology;
    }

    public Mounting getDefaultMounting() {
        return defaultMounting;
    }

    public void setDefaultMounting(Mounting defaultMounting) {
        this.defaultMounting = defaultMounting;
    }

    public ApCouplingEnum getApCoupling() {
        return apCoupling;
    }

    public void setApCoupling(ApCouplingEnum apCoupling) {
        this.apCoupling = apCoupling;
    }

    /**
     * Has no string code field and no fromValue method, unlike the enums in ApplicationProfile;
     * the only text form each constant has here is its name, as in valueOf("WIFI").
     */
    public static enum AntennaTechnologyEnum {
        WIFI, BLUETOOTH
    }

    /**
     * Same shape as AntennaTechnologyEnum: two constants and no code field, so Enum.valueOf is the
     * available lookup, and it throws IllegalArgumentException for an unknown name instead of
     * returning null.
     */
    public static enum ApCouplingEnum {
        INTERNAL_ANTENNA, EXTERNAL_ANTENNA
    }
}
