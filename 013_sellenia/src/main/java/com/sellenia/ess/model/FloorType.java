/*
 * Names a floor type by key and name and gives it one attenuationPerMeter value and an isDefault
 * flag; all four are nullable and stored unchecked.
 */
package com.sellenia.ess.model;

/**
 * Project file model (JSON component of an .esx project): FloorType.
 */
public class FloorType extends Base {
    private String key;
    private String name;
    private Double attenuationPerMeter;
    private Boolean isDefault;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getAttenuationPerMeter() {
        return attenuationPerMeter;
    }

    public void setAttenuationPerMeter(Double attenuationPerMeter) {
        this.attenuationPerMeter = attenuationPerMeter;
    }

    /**
     * Returns the boxed flag, so an unset value comes back as null rather than false.
     */
    public Boolean isIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }
}
