/*
 * Holds a snapshot of an attenuation area for a map layer. The constructor copies the ids of the
 * area, its map and its type, converts the outline to JavaFX points, and picks a label anchor from
 * the polygon's centroid. Equality and hashing use the id alone.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.attenuationarea;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectData;
import com.sellenia.survey.model.entity.ID;

import java.util.List;
import java.util.stream.Collectors;

import javafx.geometry.Point2D;

public class AttenuationAreaData implements LayerObjectData {

    private final ID id;
    private final ID mapId;
    private final ID typeId;

    private final List<Point2D> area;

    private final Point2D labelPosition;

    public AttenuationAreaData( AttenuationArea attenuationArea ) {
        this.id = attenuationArea.getId();
        this.mapId = attenuationArea.getMap().getId();
        this.typeId = attenuationArea.getType().getId();

        // Keeps the outline's vertices in their original order as Point2D values; getArea returns
        // this same list.
        this.area = attenuationArea.getArea().points()
                .map( pt -> new Point2D( pt.getX(), pt.getY() ) )
                .collect( Collectors.toList() );

        Point<Double> centroid = attenuationArea.getArea().asPolygon().centroid();
        // The centroid is used only if neither coordinate is NaN and neither is exactly 0.0. For
        // example, (0.0, 5.0) is rejected. Otherwise labelPosition is null, so callers must check
        // for null.
        if ( !Double.isNaN( centroid.getX() ) && !Double.isNaN( centroid.getY() ) && centroid.getX() != 0.0 && centroid.getY() != 0.0 ) {
            this.labelPosition = new Point2D( centroid.getX(), centroid.getY() );
        }
        else {
            this.labelPosition = null;
        }
    }

    @Override
    public ID getId() {
        return id;
    }


    @Override
    public ID getMapId() {
        return mapId;
    }

    public ID getTypeId() {
        return typeId;
    }

    public List<Point2D> getArea() {
        return area;
    }

    public Point2D getLabelPosition() {
        return labelPosition;
    }


    /**
     * Built from the id only, matching equals; two snapshots of the same area are equal even if
     * their outlines differ.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ( ( id == null ) ? 0 : id.hashCode() );
        return result;
    }

    @Override
    public boolean equals( Object obj ) {
        if ( this == obj ) {
            return true;
        }
        if ( obj == null ) {
            return false;
        }
        if ( getClass() != obj.getClass() ) {
            return false;
        }
        AttenuationAreaData other = (AttenuationAreaData) obj;
        if ( id == null ) {
            if ( other.id != null ) {
                return false;
            }
        }
        else if ( !id.equals( other.id ) ) {
            return false;
        }
        return true;
    }

}
