/*
 * Maps each kind of coordinate-system validation result to a 3D status as a visitor. Every visit
 * overload forwards to the toStatus overload for the same result type. Most results map to shared
 * ThreeDeeStatus constants. Scale errors instead get a new status whose text names the map
 * currently selected in the owning FloorService.
 */
package com.sellenia.accesspoint;

import com.sellenia.locale.Messages;
import com.sellenia.modelservice.util.CoordinateSystemValidator;

class ValidationStatusVisitor implements CoordinateSystemValidator.ValidationResultVisitor<ThreeDeeStatus> {
    final FloorService context;

    ValidationStatusVisitor(FloorService context) {
        this.context = context;
    }

    /**
     * A new status is built on every call because its text includes the selected map's name, which
     * can change between calls.
     */
    public ThreeDeeStatus toStatus(CoordinateSystemValidator.ErrorsInScale errorsInScale) {
        // Names the floor by its map (floors have no name of their own): the active map, not any
        // floor carried by the result.
        return ThreeDeeStatus.createNotOk(Messages.getString("DefaultBuildingService.CheckDistanceBetweenAlignmentPointDescription"), String.format(Messages.getString("DefaultBuildingService.CheckDistanceBetweenAlignmentPointHtmlDescription"), this.context.mapSelection.getSelectedObject().getName()));
    }

    public ThreeDeeStatus toStatus(CoordinateSystemValidator.Unorthogonal unorthogonal) {
        return ThreeDeeStatus.UNORTHOGONAL_ALIGNMENT;
    }

    public ThreeDeeStatus toStatus(CoordinateSystemValidator.Disconnected disconnected) {
        return ThreeDeeStatus.ALIGNMENT_MISSING;
    }

    public ThreeDeeStatus toStatus(CoordinateSystemValidator.LowAccuracy lowAccuracy) {
        return ThreeDeeStatus.LOW_ACCURACY;
    }

    public ThreeDeeStatus toStatus(CoordinateSystemValidator.DefaultValidationResult result) {
        // Only INITIALIZATION_ERROR maps to ALIGNMENT_AXIS_ON_LINE. Any other status on a default
        // result counts as OK.
        return result.status.equals(CoordinateSystemValidator.CSStatus.INITIALIZATION_ERROR) ? ThreeDeeStatus.ALIGNMENT_AXIS_ON_LINE : ThreeDeeStatus.OK;
    }

    /**
     * The result's own type picks which visit overload runs. Each overload only delegates.
     */
    public ThreeDeeStatus visit(CoordinateSystemValidator.DefaultValidationResult result) {
        return this.toStatus(result);
    }

    public ThreeDeeStatus visit(CoordinateSystemValidator.LowAccuracy lowAccuracy) {
        return this.toStatus(lowAccuracy);
    }

    public ThreeDeeStatus visit(CoordinateSystemValidator.Disconnected disconnected) {
        return this.toStatus(disconnected);
    }

    public ThreeDeeStatus visit(CoordinateSystemValidator.Unorthogonal unorthogonal) {
        return this.toStatus(unorthogonal);
    }

    public ThreeDeeStatus visit(CoordinateSystemValidator.ErrorsInScale errorsInScale) {
        return this.toStatus(errorsInScale);
    }
}
