/*
 * Maps a pointer location to an access point map position. The point is first run through the
 * PointConverter, then turned into a Position by the map presentation model, and kept only if it
 * lies within the map image bounds.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.geometry2d.Point2D;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.tool.PointConverter;

public class AccessPointLocationAssociation {

    private final MapPresentationModel mapPresentationModel;
    private final PointConverter pointConverter;

    public AccessPointLocationAssociation(MapPresentationModel mapPresentationModel, PointConverter pointConverter) {
        this.mapPresentationModel = mapPresentationModel;
        this.pointConverter = pointConverter;
    }

    public Position getPosition(Point2D location) {
        location = pointConverter.convert(location);
        Position accessPointPosition = mapPresentationModel.createPosition(location.getX(), location.getY());

        if (mapPresentationModel.getMap().includesWithinMapImageBounds(accessPointPosition)) {
            return accessPointPosition;
        }
        // Outside the image, callers receive the NullPosition singleton rather than null.
        return NullPosition.INSTANCE;
    }
}
