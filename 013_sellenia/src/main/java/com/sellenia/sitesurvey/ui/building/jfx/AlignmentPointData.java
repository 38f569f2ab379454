package com.sellenia.sitesurvey.ui.building.jfx;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Position;

import java.util.Objects;
import java.util.Optional;

/**
 * Where an alignment axis crosses one map of the building view: the axis's id and name, and its
 * point on that map when the axis has a known position there. Equal by the axis id, so a newer
 * point replaces the older one in a map's set.
 */
public class AlignmentPointData {

    private final ID id;
    private final String name;
    private final Optional<Position> position;

    public AlignmentPointData(AlignmentAxis alignmentAxis, Optional<Position> position) {
        this.id = alignmentAxis.getId();
        this.name = alignmentAxis.getName();
        this.position = position;
    }

    public ID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean hasKnownPosition() {
        return position.isPresent();
    }

    /**
     * Only for a point with a known position.
     */
    public Point<Double> getPoint() {
        return position.get().getPoint();
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && getClass() == obj.getClass() && Objects.equals(id, ((AlignmentPointData) obj).id);
    }
}
