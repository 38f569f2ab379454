/*
 * Holds one alignment axis's ID and its point on each map where it has a position, converted to
 * JavaFX Point2D values so the layer can find where to draw the axis for the current map. Its map
 * ID is always NullID, so layers file every axis under that one key instead of per map.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.alignment;

import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectData;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullID;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javafx.geometry.Point2D;

public class AlignmentAxisData implements LayerObjectData
{
    private final ID id;

    private final Map<ID, Point2D> positionsByMap;

    public AlignmentAxisData(AlignmentAxis projection)
    {
        this.id = projection.getId();
        this.positionsByMap = new HashMap<>();
        // If two positions share a map ID, the later one overwrites the earlier, so at most one
        // point per map is kept.
        projection.allMapPositions().forEachRemaining(pos ->
                positionsByMap.put(pos.getMap().getId(), new Point2D(pos.getPoint().getX(), pos.getPoint().getY())));
    }
    
    public AlignmentAxisData(ID pointId, Map<ID, Point2D> positionsByFloor)
    {
        this.id = pointId;
        // The caller's map is stored as given, not copied, so later changes to it show through
        // here.
        this.positionsByMap = positionsByFloor;
    }

    @Override
    public ID getId()
    {
        return id;
    }

    @Override
    public ID getMapId()
    {
        return NullID.INSTANCE;
    }
    
    public Optional<Point2D> getPositionForMap(ID mapId)
    {
        // Empty when the axis has no position on the given map.
        return Optional.ofNullable(positionsByMap.get(mapId));
    }
    
}
