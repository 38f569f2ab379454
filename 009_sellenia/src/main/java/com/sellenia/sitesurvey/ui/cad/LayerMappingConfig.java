/*
 * Gson root object that holds the ordered list of layer mappings under the JSON key "mappings".
 * Both constructors leave the field initialiser's list in place, so the list is never null for
 * objects they build. getMappings returns that internal list itself, so changes made through it
 * alter this config, its hash and its equality.
 */
package com.sellenia.sitesurvey.ui.cad;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LayerMappingConfig {

    @SerializedName("mappings")
    private final List<LayerMapping> mappings = new ArrayList<>();

    public LayerMappingConfig() {
        // For GSON
    }

    public LayerMappingConfig(List<LayerMapping> mappings) {
        // Copies the given elements into the owned list, so later changes to the argument list do
        // not reach this config.
        this.mappings.addAll(mappings);
    }

    public List<LayerMapping> getMappings() {
        return mappings;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // List.hashCode and List.equals depend on element order, so the same mappings in another
        // order give a different config.
        result = prime * result + ((mappings == null) ? 0 : mappings.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        LayerMappingConfig other = (LayerMappingConfig) obj;
        if (mappings == null) {
            if (other.mappings != null) {
                return false;
            }
        } else if (!mappings.equals(other.mappings)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "LayerMappingConfig [mappings=" + mappings + "]";
    }

}
