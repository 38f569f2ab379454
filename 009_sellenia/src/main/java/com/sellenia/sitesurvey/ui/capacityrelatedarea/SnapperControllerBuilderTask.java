/*
 * Gathers snapping geometry for the selected map into a Snapper.Builder, which SnapperController
 * then builds on its builder thread. The constructor reads the selected map once and caches its
 * id, width and height. With no selection these stay null and 0.0, and addMap adds nothing. addMap
 * reads the capacity, attenuation and hole repositories for each layer the controller reports
 * visible, and turns each area's outline into segments. addAngles can also add a fan of rays
 * around a point, and any segment touching a point in the SnapperExclusion is dropped.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.IncompleteArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.Snapper;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.Map;

import java.util.List;

class SnapperControllerBuilderTask {
    private final SnapperExclusion exclusion;
    /**
     * SnapperController.queue reads this after addMap and addAngles have run, and hands it to the
     * build thread.
     */
    final Snapper.Builder builder;
    @SuppressWarnings("FieldCanBeLocal")
    private final double height;
    @SuppressWarnings("FieldCanBeLocal")
    private final double width;
    private final com.sellenia.survey.model.map.Map map;
    private final ID mapId;
    final SnapperController controller;

    SnapperControllerBuilderTask(SnapperController controller) {
        this(controller, new SnapperExclusion());
    }

    SnapperControllerBuilderTask(SnapperController controller, SnapperExclusion exclusion) {
        this.controller = controller;
        final ActiveMapSelection selection = controller.getActiveMapSelection();
        this.exclusion = exclusion;
        builder = new Snapper.Builder();
        // The id and the map come from the same selection, so a null selection leaves both null,
        // and addMap then returns before any repository is asked for areas.
        mapId = selection.getSelectedObject() != null ? selection.getSelectedObject().getId() : null;
        map = selection.getSelectedObject();
        width = map != null ? map.getWidth() : 0.0;
        height = map != null ? map.getHeight() : 0.0;
    }

    void addMap() {
        if (map== null) return;

        addMapAreasUnchecked();
        addMapBounds();
    }

    private void addMapAreasUnchecked() {
        addMapCapacityAreas();
        addMapAttenuationAreas();
        addMapHoles();
    }

    /**
     * A hidden layer adds nothing; when the controller has no layer controller registered it
     * reports the layer visible, so its areas are included.
     */
    private void addMapCapacityAreas() {
        if (controller.isAreaLayerVisible()) {
            controller.domain
                .getCapacityRelatedAreaRepository()
                .getAreasForMap(mapId)
                .forEach(this::addArea)
            ;
        }
    }

    private void addMapAttenuationAreas() {
        if (controller.isAttenuationLayerVisible()) {
            controller.domain
                .getAttenuationAreaRepository()
                .getAreasForMap(mapId)
                .forEach(this::addArea)
            ;
        }
    }

    private void addMapHoles() {
        if (controller.isHoleLayerVisible()) {
            controller.domain
                .getHoleInFloorRepository()
                .getAreasForMap(mapId)
                .forEach(this::addArea)
            ;
        }
    }

    private void addArea(IncompleteArea area) {
        addLocalArea(area);
        addRemoteBounds(area);
        addRemotePoints(area);
    }

    private void addLocalArea(IncompleteArea area) {
        addSegments(area);
    }

    private void addSegments(IncompleteArea area) {
        final List<AreaPoint> points = area.getPoints();
        final int size = points.size();
        // Consecutive points form open edges: 4 points give segments 0-1, 1-2 and 2-3, while 0 or
        // 1 points give none here.
        for (int i = 1; i < size; i++) {
            addSegment(points.get(i - 1), points.get(i));
        }
        // A completed area also closes its ring, so the same 4 points add 3-0, for 4 segments in
        // all.
        if (area.isCompleted()) {
            addSegment(points.get(size - 1), points.get(0));
        }
    }

    private void addSegment(AreaPoint itA, AreaPoint itB) {
        // The whole segment is skipped if either end is excluded, so excluding one vertex drops
        // both edges that meet at it.
        if (isExcluded(itA)) return;
        if (isExcluded(itB)) return;

        builder.addSegment(itA, itB);
    }

    private void addPoints(IncompleteArea area) {
        for (AreaPoint point : area.getPoints()) {
            addPoint(point);
        }
    }


    private boolean isExcluded(AreaPoint area) {
        return exclusion.isExcluded(area);
    }

    private void addPoint(AreaPoint point) {
        if (isExcluded(point)) return;
        builder.addPoint(point);
    }

    private void addRemoteBounds(IncompleteArea area) {
        // snapping to remote bounds is disabled
    }

    private void addMapBounds() {
        // snapping to map bounds is disabled
    }

    private void addHorizontalLine(final double lineModelPointY) {
        builder.addLineString(
            0.0, lineModelPointY,
            width, lineModelPointY
        );
    }

    private void addVerticalLine(final double lineModelPointX) {
        builder.addLineString(
            lineModelPointX, 0.0,
            lineModelPointX, height
        );
    }

    private void addRemotePoints(IncompleteArea area) {
        // snapping to remote points is disabled
    }

    private void addRadialLines(
        final double modelPointX,
        final double modelPointY,
        final int lineCount
    ) {
        // Points outside the map rectangle get no rays; points lying on its edges count as inside.
        if (modelPointX < 0.0) return;
        if (modelPointX > width) return;

        if (modelPointY < 0.0) return;
        if (modelPointY > height) return;

        // The map diagonal is the ray length, so a ray from any point inside the map reaches past
        // the far edge: a 30 by 40 map gives length 50.
        final double segmentLength = Math.sqrt(
            (width * width) + (height * height)
        );

        for (int i = 0; i < lineCount; i += 1) {
            // Angles are evenly spaced in radians: with 24 lines each step is 15 degrees, so i = 6
            // points along +y at 90 degrees.
            final double angle = 2 * i * Math.PI / lineCount;
            final double nextX = modelPointX + segmentLength * Math.cos(angle);
            final double nextY = modelPointY + segmentLength * Math.sin(angle);
            builder.addLineString(
                modelPointX, modelPointY,
                nextX, nextY
            );
        }
    }

    /**
     * Fans 24 evenly spaced rays out of the point; a point off the map adds none.
     */
    void addAngles(Point<Double> point) {
        addRadialLines(
            point.getX(),
            point.getY(),
            24
        );

    }

}
