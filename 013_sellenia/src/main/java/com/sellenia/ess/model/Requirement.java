/*
 * Holds a requirement identified by a key and a name, a default flag, a NoiseTypeEnum value and a
 * list of Criterion entries. It extends Base, and every field starts null.
 */
package com.sellenia.ess.model;

import java.util.List;

/**
 * Project file model (JSON component of an .esx project): Requirement.
 */
public class Requirement extends Base {
    private String key;
    private String name;
    private Boolean isDefault;
    private NoiseTypeEnum noiseType;
    private List<Criterion> criteria;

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

    /**
     * The getter for the field isDefault is named isIsDefault. It returns a Boolean, so unboxing a
     * null result throws NullPointerException.
     */
    public Boolean isIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }

    public NoiseTypeEnum getNoiseType() {
        return noiseType;
    }

    public void setNoiseType(NoiseTypeEnum noiseType) {
        this.noiseType = noiseType;
    }

    public List<Criterion> getCriteria() {
        return criteria;
    }

    public void setCriteria(List<Criterion> criteria) {
        this.criteria = criteria;
    }

    public static enum NoiseTypeEnum {
        AUTOMATIC("AUTOMATIC"),
        MEASURED("MEASURED"),
        SIMULATED("SIMULATED");

        private final String value;

        NoiseTypeEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** The constant with the given code, or null for a code this model does not know. */
        public static NoiseTypeEnum fromValue(String value) {
            // Scans the constants in declaration order, calling equals on each stored code, so a
            // null argument never throws.
            for (NoiseTypeEnum each : values()) {
                if (each.value.equals(value)) {
                    return each;
                }
            }
            // Returned for any code other than "AUTOMATIC", "MEASURED" or "SIMULATED" in exactly
            // that case, including null.
            return null;
        }
    }
}
