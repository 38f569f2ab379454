/*
 * Keeps a snapshot of an interferer's id, map, position, type description and band for drawing on
 * a map layer, plus a mutable selection flag. The map id is looked up in a map shared with whoever
 * built the data, and falls back to the map read at construction. Equality and hashing depend only
 * on the id.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.interferer;

import com.sellenia.geometry2d.Point2D;
import com.sellenia.sitesurvey.model.interferer.Interferer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectData;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.wifi.FrequencyBand;

import java.util.Map;

public class InterfererData implements LayerObjectData {

    /**
     * This is a shared reference, not a copy, so entries added to it after construction change
     * what getMapId returns.
     */
    private final Map<ID, ID> mapIdByInterfererId;
    private final FrequencyBand band;
    private final ID id;
    private final ID mapId;
    private final Point2D position;
    private final String name;
    private boolean isSelected;

    /**
     * Dereferences the interferer's position, its map and its point, so all three must be non-null
     * here. Name and coordinates are copied now and do not follow later changes to the interferer.
     */
    public InterfererData(Interferer interferer, Map<ID, ID> mapIdByInterfererId) {
        this.mapIdByInterfererId = mapIdByInterfererId;
        id = interferer.getId();
        mapId = interferer.getPosition().getMap().getId();
        position = new Point2D(interferer.getPosition().getPoint().getX(), interferer.getPosition().getPoint().getY());
        name = interferer.getType().describe();
        band = interferer.getBand();
    }

    @Override
    public String toString() {
        return "InterfererData [id=" + id + ", mapId=" + mapId + ", position=" + position + ", name=" + name
                + ", isSelected=" + isSelected + "]";
    }

    @Override
    public ID getId() {
        return id;
    }

    @Override
    public ID getMapId() {
        // A shared entry for this id wins; without one, the map id read at construction is
        // returned.
        return mapIdByInterfererId.getOrDefault(id, mapId);
    }

    public Point2D getPosition() {
        return position;
    }

    public String getName() {
        return name;
    }

    public FrequencyBand getBand() {
        return band;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses only the id, giving 31 + id.hashCode(), or 31 for a null id, which matches equals.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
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
        // Two datas with the same id are equal even if position, name, band or selection differ,
        // so a set keeps one per interferer.
        InterfererData other = (InterfererData) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        }
        else if (!id.equals(other.id))
            return false;
        return true;
    }
}
