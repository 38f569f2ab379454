/*
 * Describes a wall material by model id, name and attenuation factor, all fixed at construction.
 */
package com.sellenia.modelservice;

/**
 * A wall material and its attenuation in dB per metre.
 */
public class Material {

    private final long id;
    private final String name;
    private final double attenuationFactor;

    public Material(long id, String name, double attenuationFactor) {
        this.id = id;
        this.name = name;
        this.attenuationFactor = attenuationFactor;
    }

    /**
     * getID and getId return the same id field, so callers may use either spelling.
     */
    public long getID() {
        return id;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getAttenuationFactor() {
        return attenuationFactor;
    }
}
