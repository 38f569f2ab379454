/*
 * Describes a wall type: a key and a name, a colour string, thickness, total attenuation, and
 * lower and upper edge values. All are boxed and null until set.
 */
package com.sellenia.ess.model;

/**
 * Project file model (JSON component of an .esx project): WallType.
 */
public class WallType extends Base {
    private String key;
    private String name;
    /**
     * The colour is a raw string with no format check.
     */
    private String color;
    private Double thickness;
    private Double totalAttenuation;
    /**
     * lowerEdge and upperEdge are never compared, so lowerEdge may exceed upperEdge. No unit is
     * stated here for these values or for thickness and totalAttenuation.
     */
    private Double lowerEdge;
    private Double upperEdge;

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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Double getThickness() {
        return thickness;
    }

    public void setThickness(Double thickness) {
        this.thickness = thickness;
    }

    public Double getTotalAttenuation() {
        return totalAttenuation;
    }

    public void setTotalAttenuation(Double totalAttenuation) {
        this.totalAttenuation = totalAttenuation;
    }

    public Double getLowerEdge() {
        return lowerEdge;
    }

    public void setLowerEdge(Double lowerEdge) {
        this.lowerEdge = lowerEdge;
    }

    public Double getUpperEdge() {
        return upperEdge;
    }

    public void setUpperEdge(Double upperEdge) {
        this.upperEdge = upperEdge;
    }
}
