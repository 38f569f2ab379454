/*
 * Snapshots a cable for map drawing: its id, the map of its first point, its point coordinates as
 * a path, and its color converted to JavaFX. The map id reported to the layer can be overridden
 * through a map shared with the repository listener that creates these objects, keyed by cable id.
 * Equality and hash code depend only on the id, so a fresh snapshot of a changed cable matches the
 * old one in sets and maps.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.cable;

import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectData;
import com.sellenia.survey.model.entity.ID;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.geometry.Point2D;
import javafx.scene.paint.Color;

public class CableData implements LayerObjectData {

    private final ID id;
    private final ID mapId;
    private final List<Point2D> path;
    /**
     * Held by reference, so entries added or removed elsewhere change what getMapId returns later.
     */
    private final Map<ID, ID> mapIdByCableId;
    private final Color color;

    public CableData(Cable cable, Map<ID, ID> mapIdByCableId) {
        this.mapIdByCableId = mapIdByCableId;
        this.id = cable.getId();
        mapId = cable.getFirstPointPosition().getMap().getId();
        path = cable.points()
                .map(cablePoint -> new Point2D(cablePoint.getPosition().getPoint().getX(), cablePoint.getPosition().getPoint().getY()))
                .collect(Collectors.toList());
        color = ColorUtils.convertAwtColorToJavaFXColor(cable.getColor());
    }

    @Override
    public ID getId() {
        return id;
    }

    @Override
    public ID getMapId() {
        // Prefers the map recorded for this cable id and falls back to the first point's map
        // captured at construction.
        return mapIdByCableId.getOrDefault(id, mapId);
    }

    public List<Point2D> getPath() {
        return path;
    }

    public Color getColor() {
        return color;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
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
        CableData other = (CableData) obj;
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }
    

}
