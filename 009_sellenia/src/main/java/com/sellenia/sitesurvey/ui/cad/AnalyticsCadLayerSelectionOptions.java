/*
 * Immutable value holding a layer's name, description, type and attenuation, written to and read
 * from JSON by Gson under the short keys shown and also Java-serializable. Equality and the hash
 * code both use all four fields and accept null in each, so two instances that carry the same
 * values compare equal.
 */
package com.sellenia.sitesurvey.ui.cad;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AnalyticsCadLayerSelectionOptions implements Serializable {
    private static final long serialVersionUID = -5251256423132397393L;


    /**
     * Bracketed constants. Nothing in this class checks type against them, so the constructor
     * accepts any string or null.
     */
    public static final String TYPE_HIDDEN = "[HIDDEN]";
    public static final String TYPE_VISIBLE = "[VISIBLE]";

    @SerializedName("name")
    private final String name;

    @SerializedName("desc")
    private final String desc;

    @SerializedName("type")
    private final String type;

    /**
     * Boxed Double, so the value may be null, for example when the JSON has no "att" key.
     */
    @SerializedName("att")
    private final Double attenuation;

    public AnalyticsCadLayerSelectionOptions(String name, String desc, String type, Double attenuation) {
        this.name = name;
        this.desc = desc;
        this.type = type;
        this.attenuation = attenuation;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getType() {
        return type;
    }

    public Double getAttenuation() {
        return attenuation;
    }

    /**
     * Mixes the fields with 31 in the order desc, name, type, attenuation, and a null field adds
     * 0. This matches equals, so equal instances always hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((desc == null) ? 0 : desc.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        result = prime * result + ((attenuation == null) ? 0 : attenuation.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AnalyticsCadLayerSelectionOptions other = (AnalyticsCadLayerSelectionOptions) obj;
        if (desc == null) {
            if (other.desc != null)
                return false;
        } else if (!desc.equals(other.desc))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (type == null) {
            if (other.type != null)
                return false;
        } else if (!type.equals(other.type))
            return false;
        if (attenuation == null) {
            if (other.attenuation != null)
                return false;
        } else if (!attenuation.equals(other.attenuation))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "AnalyticsCadLayerSelectionOptions [name=" + name + ", desc=" + desc + ", type=" + type + ", attenuation="
                + attenuation + "]";
    }

}
