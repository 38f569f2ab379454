/*
 * Collects the geometry that drawn points can snap to on the active map, and fills a
 * Snapper.Builder with it. The constructor reads the selected map once and keeps its id, width and
 * height, using 0 when no map is selected. addMap walks the area, attenuation and hole
 * repositories, skipping any layer reported hidden, and then adds the map rectangle. addAngles
 * adds rays around a cursor position. The controller publishes the filled builder and builds it on
 * another thread, so every addition must be made before the task is queued.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.IncompleteArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.Snapper.Builder;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.Map;

class BuilderTask {

    /**
     * Read by SnapperController.queue once the task is filled; only this task's methods add to it.
     */
    final Builder builder;
    final SnapperController controller;
    private final SnapperExclusion exclusion;
    private final ID mapId;
    private final Map map;
    /**
     * Snapshot taken at construction, so later changes to the map's size are not seen by this
     * task.
     */
    private final double width, height;


    /**
     * Uses a fresh SnapperExclusion, so the instance's rules decide which vertices are skipped.
     */
    BuilderTask(SnapperController controller) {
        this(controller, new SnapperExclusion());
    }


    BuilderTask(SnapperController controller, SnapperExclusion exclusion) {
        this.controller = controller;
        var mapSelection = controller.getActiveMapSelection();
        this.exclusion = exclusion;
        this.builder = new Builder();
        this.map = mapSelection.getSelectedObject();
        this.mapId = map != null ? map.getId() : null;
        this.width = map != null ? map.getWidth() : 0d;
        this.height = map != null ? map.getHeight() : 0d;
    }


    void addMap() {
        // With no map selected, addMap adds nothing, but addAngles can still be called afterwards.
        if (map == null) {
            return;
        }
        addMapAreasUnchecked();
        addMapBounds();
    }


    private void addMapAreasUnchecked() {
        addMapCapacityAreas();
        addMapAttenuationAreas();
        addMapHoles();
    }


    private void addMapCapacityAreas() {
        // isAreaLayerVisible returns true when no layer controller is registered, so areas are
        // included by default.
        if (!controller.isAreaLayerVisible()) {
            return;
        }
        var collection = controller.domain.getCapacityRelatedAreaRepository();
        var areas = collection.getAreasForMap(mapId);
        areas.forEach(this::addArea);
    }


    private void addArea(IncompleteArea area) {
        addLocalArea(area);
        addRemoteBounds(area);
        addRemotePoints(area);
    }


    private void addMapHoles() {
        if (!controller.isHoleLayerVisible()) {
            return;
        }
        var collection = controller.domain.getHoleInFloorRepository();
        var areas = collection.getAreasForMap(mapId);
        areas.forEach(this::addArea);
    }


    private void addMapAttenuationAreas() {
        if (!controller.isAttenuationLayerVisible()) {
            return;
        }
        var collection = controller.domain.getAttenuationAreaRepository();
        var areas = collection.getAreasForMap(mapId);
        areas.forEach(this::addArea);
    }


    // Snap to either the vertices or the edges of the area
    private void addLocalArea(IncompleteArea area) {
        var snapToVertexes = controller.snapOptionsModel.snapToPoints.getValue();
        var snapToSegments = controller.snapOptionsModel.snapToSegments.getValue();
        // Segments take priority: with both options on, only the edges are added and the vertices
        // are not added separately. With both options off, the outline adds nothing, but the
        // remote bounds and radial lines below can still apply.
        if (snapToVertexes && !snapToSegments) {
            addPoints(area);
        } else if (snapToSegments) {
            addSegments(area);
        }
    }


    private void addSegments(IncompleteArea area) {
        var points = area.getPoints();
        int size = points.size();
        // An open area with n points yields n-1 edges, for example 4 points give 3 edges.
        for (int offset = 1; offset < size; offset++) {
            var start = points.get(offset - 1);
            var end = points.get(offset);
            addSegment(start, end);
        }
        // A completed area gets the closing edge from the last point back to the first, so 4
        // points give 4 edges.
        if (area.isCompleted()) {
            var start = points.get(size - 1);
            var end = points.get(0);
            addSegment(start, end);
        }
    }


    private void addSegment(AreaPoint start, AreaPoint end) {
        // An edge is dropped if either endpoint is excluded, so a dragged vertex does not snap to
        // its own edges.
        if (isExcluded(start)) {
            return;
        }
        if (isExcluded(end)) {
            return;
        }
        builder.addSegment(start, end);
    }


    private void addPoints(IncompleteArea area) {
        for (var vertex : area.getPoints()) {
            addPoint(vertex);
        }
    }


    private boolean isExcluded(AreaPoint vertex) {
        return exclusion.isExcluded(vertex);
    }


    private void addPoint(AreaPoint snapPoint) {
        if (isExcluded(snapPoint)) {
            return;
        }
        builder.addPoint(snapPoint);
    }


    // Lines across the map through the edges of the area's bounding box
    private void addRemoteBounds(IncompleteArea area) {
        // Unlike local points and edges, these lines and the radial lines ignore the exclusion.
        if (!controller.snapOptionsModel.snapToRemoteBounds.getValue()) {
            return;
        }
        // For example, bounds from x 2 to 5 and y 1 to 3 give vertical lines at x=2 and x=5, each
        // running from y=0 to the map height, and horizontal lines at y=1 and y=3, each running
        // from x=0 to the map width.
        var areaRectangle = area.getArea().getBounds();
        var left = areaRectangle.getMinX();
        var top = areaRectangle.getMinY();
        var right = areaRectangle.getMaxX();
        var bott = areaRectangle.getMaxY();
        addVerticalLine(left);
        addVerticalLine(right);
        addHorizontalLine(top);
        addHorizontalLine(bott);
    }


    private void addMapBounds() {
        if (!controller.snapOptionsModel.snapToMapBounds.getValue()) {
            return;
        }
        // Assumes model coordinates start at 0,0 in the map's corner, as the full-width and
        // full-height lines also do.
        builder.addRectangle(0d, 0d, width, height);
    }


    private void addHorizontalLine(double posY) {
        // The array is a flat x1, y1, x2, y2 line string that spans the whole map width at this
        // height.
        var start = new double[]{0d, posY, width, posY};
        builder.addLineString(start);
    }


    private void addVerticalLine(double posX) {
        var start = new double[]{posX, 0d, posX, height};
        builder.addLineString(start);
    }


    // Radial lines around each vertex of the area
    private void addRemotePoints(IncompleteArea area) {
        if (!controller.snapOptionsModel.snapToRemotePoints.getValue()) {
            return;
        }
        // With 8 rays the angles are 45 degrees apart.
        final int radialLineCount = 8;
        for (var point : area.getPoints()) {
            var posX = point.getX();
            var posY = point.getY();
            addRadialLines(posX, posY, radialLineCount);
        }
    }


    private void addRadialLines(double posX, double posY, int count) {
        if (posX < 0 || posX > width) {
            // We should only need lines that could reach a point on this map
            return;
        }
        // A vertex with y outside the map also gets no rays.
        if (posY < 0 || posY > height) {
            return;
        }
        // No line needs to be any longer than the hypotenuse
        var lineLength = Math.sqrt(width * width + height * height);
        for (int offset = 0; offset < count; offset++) {
            // The angle is offset times 2π divided by count: with count 8 this gives 0°, 45° and
            // so on up to 315°. Offset 0 points along +x.
            var ray = offset * 2 * Math.PI / count;
            var otherX = posX + lineLength * Math.cos(ray);
            var otherY = posY + lineLength * Math.sin(ray);
            builder.addLineString(new double[]{posX, posY, otherX, otherY});
        }
    }


    // Radial lines around the given point
    void addAngles(Point<Double> cursorPosition) {
        if (!controller.snapOptionsModel.snapToAngles.getValue()) {
            return;
        }
        double posX = cursorPosition.getX();
        double posY = cursorPosition.getY();
        // 24 rays are spaced 15 degrees apart.
        addRadialLines(posX, posY, 24);
    }
}
