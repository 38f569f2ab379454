package com.sellenia.sitesurvey.ui.map.jfx.layers.note;

import com.sellenia.sitesurvey.model.picturenote.PictureNote;
import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectData;
import com.sellenia.survey.model.entity.ID;

import java.util.Objects;

import javafx.geometry.Point2D;

/**
 * A picture note as the picture note layer draws it: its id, its map and its map point, copied at
 * construction. Equal by id.
 */
public class PictureNoteData implements LayerObjectData {

    private final ID id;
    private final ID mapId;
    private final Point2D point;

    public PictureNoteData(PictureNote pictureNote) {
        this.id = pictureNote.getId();
        this.mapId = pictureNote.getPosition().getMap().getId();
        this.point = new Point2D(pictureNote.getPosition().getPoint().getX(), pictureNote.getPosition().getPoint().getY());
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
        return obj != null && getClass() == obj.getClass() && Objects.equals(id, ((PictureNoteData) obj).id);
    }
}
