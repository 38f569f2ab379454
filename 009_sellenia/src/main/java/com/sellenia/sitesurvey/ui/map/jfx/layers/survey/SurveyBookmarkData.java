/*
 * Snapshot of one bookmark for the map layer: it implements LayerObjectData so the layer can file
 * it by map id and match it by id.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.survey;

import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectData;
import com.sellenia.survey.model.entity.ID;

import java.util.Objects;

import javafx.geometry.Point2D;

/**
 * A survey bookmark as the bookmark layer draws it: its id, its map and its map point, taken at
 * construction. Equal by id.
 */
public class SurveyBookmarkData implements LayerObjectData {

    private final ID id;
    private final ID mapId;
    private final Point2D point;

    public SurveyBookmarkData(SurveyBookmark surveyBookmark) {
        this.id = surveyBookmark.getId();
        // Reads the bookmark's position and map in a chain, so a bookmark without a position or
        // map fails here with NullPointerException.
        this.mapId = surveyBookmark.getPosition().getMap().getId();
        this.point = new Point2D(surveyBookmark.getPosition().getPoint().getX(), surveyBookmark.getPosition().getPoint().getY());
    }

    @Override
    public ID getId() {
        return id;
    }

    @Override
    public ID getMapId() {
        return mapId;
    }

    public Point2D getPoint() {
        return point;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object obj) {
        // Only the id is compared, so a snapshot taken after the bookmark moved equals the older
        // one; adding it to a HashSet that already holds the old one keeps the old one.
        return obj != null && getClass() == obj.getClass() && Objects.equals(id, ((SurveyBookmarkData) obj).id);
    }
}
