/*
 * Holds a snapshot of one capacity-related area for labelling: a copy of the area, its ID, its
 * name and, for some user-defined areas, a recalculated size. The size is computed only when the
 * area is a UserDefinedArea with more than two points and a label anchor that is not NaN. It uses
 * the layer's repository to subtract exclusion areas, in the layer's current length unit.
 * CapacityAreaLabelLayer compares these snapshots with fresh repository data to decide which
 * labels to rebuild.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.survey.model.entity.ID;

import java.util.Collections;
import java.util.Optional;

class AreaDetail {
    /**
     * Empty for other area types, for areas with two or fewer points and for NaN anchors.
     */
    private final Optional<Integer> recalculatedAreaSize;
    private final ID id;
    private final String name;
    private final CapacityRelatedArea copyArea;
    private Point<Double> labelStartingPoint;
    final CapacityAreaLabelLayer layer;

    public AreaDetail(final CapacityAreaLabelLayer layer, CapacityRelatedArea originalArea) {
        this.layer = layer;
        // The layer later compares this copy's bounds with the repository's current bounds to
        // detect moved or reshaped areas.
        this.copyArea = originalArea.copyWithId(originalArea.getId());
        this.id = originalArea.getId();
        this.name = originalArea.getName();
        if (copyArea instanceof UserDefinedArea) {
            // Same label offset as the layer uses (x 5, y 20 pixels)
            this.labelStartingPoint = originalArea.getArea().getBounds().getUpperLeft().offset(
                    5.0, 20.0);
            // This is the same test createLabelData uses, so a size is computed exactly when the
            // label will show one.
            if ((originalArea.getArea().getPointCount() > 2) && !layer.isNan(this.labelStartingPoint)) {
                this.recalculatedAreaSize = Optional.of(this.layer.repo.getAreaSizeMinusExclusionAreas(Collections
                        .singletonList((UserDefinedArea) copyArea), this.layer.lengthUnitSelection.getLengthUnit()));
            }
            else {
                this.recalculatedAreaSize = Optional.empty();
            }
        }
        else {
            this.recalculatedAreaSize = Optional.empty();
        }
    }

    /**
     * Returns 0 when no size was computed, for example for an area with only two points.
     */
    public int getRecalculatedAreaSize() {
        return (this.recalculatedAreaSize.isPresent() ? this.recalculatedAreaSize.get() : 0);
    }

    public ID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public CapacityRelatedArea getCopyArea() {
        return copyArea;
    }

    @Override
    public String toString() {
        return "AreaDetail [recalculatedArea=" + recalculatedAreaSize + ", id=" + id + "]";
    }
}
