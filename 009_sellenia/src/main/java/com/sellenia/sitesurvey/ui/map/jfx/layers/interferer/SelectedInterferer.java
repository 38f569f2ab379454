/*
 * Identifies one selected interferer by its owning layer and interferer id, and also carries the
 * map id it was selected on. Equality decides which set events the layer fires.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.interferer;

import com.sellenia.survey.model.entity.ID;

class SelectedInterferer {

    /**
     * This field is not final yet is used in hashCode and equals, so changing it while the object
     * is in a hash set would lose it there.
     */
    ID id;
    ID mapId;

    final InterfererLayer layer;

    SelectedInterferer(InterfererLayer layer, ID id, ID mapId) {
        this.layer = layer;
        this.id = id;
        this.mapId = mapId;
    } 

    public ID getId() {
        return id;
    }

    public ID getMapId() {
        return mapId;        
    }

    private InterfererLayer getLayer() {
        return layer;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // For example, result = 31 * (31 + layer hash) + id hash, with 0 for a null id; mapId
        // plays no part, just as in equals.
        result = prime * result + getLayer().hashCode();
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        SelectedInterferer other = (SelectedInterferer) obj;
        if (!getLayer().equals(other.getLayer())) return false;
        if (id == null) {
            if (other.id != null) return false;
        }
        else if (!id.equals(other.id)) return false;
        return true;
    }
}
