/*
 * Draws one capacity-related area on a map layer as a JavaFX Group, made of a closed Path and, for
 * an invalid boundary, an extra red Line. updateFrom rebuilds the children from
 * CapacityRelatedAreaData each time it is called. The stroke widths are DoubleProperty objects
 * passed in from outside and possibly shared. Each rebuilt path therefore binds to them and, for
 * user-defined areas, registers a listener on strokeWidthUserDefined. unbindListeners must release
 * these before the old path is dropped. Equality and hashing use only the area ID, so two nodes
 * for the same area count as equal whatever they show.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectNode;
import com.sellenia.survey.model.entity.ID;

import java.util.Iterator;

import javafx.beans.property.DoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.effect.BlendMode;
import javafx.scene.paint.Color;
import javafx.scene.paint.ImagePattern;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.Line;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.shape.StrokeLineJoin;
import javafx.scene.transform.Affine;

public class CapacityRelatedAreaNode extends Group implements LayerObjectNode {

    private final static Color SELECTED_BORDER_COLOR = Color.rgb(240, 199, 119);
    private final static Color COMPLETED_AREA_FILL_COLOR = Color.rgb(44, 62, 80, 0.05);
    private final static Color COMPLETED_AREA_BOUNDARY_COLOR = Color.rgb(44, 62, 80, 1.0);
    private static final Color INCOMPLETE_AREA_FILL_COLOR = Color.rgb(52, 152, 219, 0.2);
    private static final Color INVALID_BORDER_COLOR = Color.RED;

    private final ID id;
    private final DoubleProperty strokeWidthExclusion;
    private final DoubleProperty strokeWidthUserDefined;
    private final ImagePattern exclusionAreaImagepattern;
    private final DoubleProperty strokeWidthInvalid;

    /**
     * These three fields track what the current view has bound or registered, so that the next
     * rebuild can release it.
     */
    private Path currentPath = null;
    private Line currentInvalidLine = null;
    private ChangeListener<Number> currStrokeWidthListener = null;
 
    public CapacityRelatedAreaNode(CapacityRelatedAreaData data, DoubleProperty strokeWidthExclusion, DoubleProperty strokeWidthUserDefined, DoubleProperty strokeWidthInvalid, ImagePattern exclusionAreaImagepattern) {
        this.strokeWidthExclusion = strokeWidthExclusion;
        this.strokeWidthUserDefined = strokeWidthUserDefined;
        this.strokeWidthInvalid = strokeWidthInvalid;
        this.exclusionAreaImagepattern = exclusionAreaImagepattern;
        id = data.getId();
    }

    /**
     * Unbinds the old path and line from the shared width properties and removes the dash
     * listener. Without this, discarded paths would stay bound and keep receiving width changes.
     * Each field is cleared, so a second call does nothing.
     */
    public void unbindListeners() {
        if(currentPath != null) {
            currentPath.strokeWidthProperty().unbind();
            currentPath.setFill(null);
            currentPath = null;
        }
        if(currentInvalidLine != null) {
            currentInvalidLine.strokeWidthProperty().unbind();
            currentInvalidLine = null;
        }
        if (currStrokeWidthListener != null) {
            strokeWidthUserDefined.removeListener(currStrokeWidthListener);
            currStrokeWidthListener = null;
        }
    }
    
    /**
     * The ordering matters: the old bindings are released before the new path, which binds again,
     * replaces them in the fields. An invalid boundary adds the Line after the path, so it is
     * drawn on top.
     */
    public void updateFrom(CapacityRelatedAreaData data, boolean selected, boolean hasActualMap) {
        unbindListeners();
        currentPath = createViewFor(data, selected, hasActualMap);
        getChildren().clear();
        if (data.isInvalidBoundary()) {
            currentInvalidLine = createViewForInvalidBoundary(data, currentPath);
            getChildren().addAll(currentPath, currentInvalidLine);
        } else {
            getChildren().add(currentPath);   
        }
    }

    /**
     * A single invalid boundary is only drawn when it is the closing segment; in that case the
     * Line spans the given start and end and gets the red stroke. Otherwise the Line is returned
     * with its default settings. When the boundary is not single, the whole path turns red
     * instead. Binding its width again replaces the earlier exclusion or user-defined binding.
     */
    private Line createViewForInvalidBoundary(CapacityRelatedAreaData data, Path path) {
        Line invalidLine = new Line();
        if (data.isInvalidSingleBoundary()) {
            if (data.isClosingLineSegment()) {
                invalidLine.setStartX(data.getStartX());
                invalidLine.setStartY(data.getStartY());
                invalidLine.setEndX(data.getEndX());
                invalidLine.setEndY(data.getEndY());
                invalidLine.setStroke(INVALID_BORDER_COLOR);
                invalidLine.strokeWidthProperty().bind(strokeWidthInvalid);
            }
        } else {
            path.setStroke(INVALID_BORDER_COLOR);
            path.strokeWidthProperty().bind(strokeWidthInvalid);
        }
        return invalidLine;
    }

    /**
     * The new Affine is the identity, so the point coordinates pass through unchanged. The first
     * point starts the path, each later point adds a LineTo, and ClosePath joins back to the
     * start. With no points the path has no elements but still receives fill and stroke.
     */
    private Path createViewFor(CapacityRelatedAreaData data, boolean selected, boolean hasActualMap) {
        Affine localToFX = new Affine();
        Path path = new Path();
        Iterator<AreaDataPoint> itAreaPoints = data.getAreaPoints().iterator();
        if (itAreaPoints.hasNext()) {
            AreaDataPoint firstPoint = itAreaPoints.next();

            Point2D point = localToFX.transform(new Point2D(firstPoint.getX(), firstPoint.getY()));
            path.getElements().add(new MoveTo(point.getX(), point.getY()));
            while (itAreaPoints.hasNext()) {
                AreaDataPoint point2 = itAreaPoints.next();
                Point2D point2D = localToFX.transform(new Point2D(point2.getX(), point2.getY()));
                path.getElements().add(new LineTo(point2D.getX(), point2D.getY()));
            }
            path.getElements().add(new ClosePath());
        }
        setPathEffects(data, path, hasActualMap);
        createBorderForSelectedUnselected(data, path, selected);
        return path;
    }

    /**
     * A selected exclusion area uses the light selected color and other selected areas use dark
     * orange. An unselected user-defined area takes the darkened boundary color made brighter
     * again.
     */
    private void createBorderForSelectedUnselected(CapacityRelatedAreaData data, Path path, boolean selected) {
        if (selected) {
            if (data.isExclusionArea()) {
                path.setStroke(SELECTED_BORDER_COLOR);
            } else {
                path.setStroke(Color.DARKORANGE);
            }
        } else {
            if (data.isExclusionArea()) {
                path.setStroke(CapacityAreaLayer.UNSELECTED_EXCLUSION_AREA_BORDER_COLOR);    
            } else {
                path.setStroke(getColorForAreaBoundary(data).brighter());
            }
        }
    }
    
    /**
     * A user-defined area gets a dashed border sized from its stroke width. For example, width 10
     * gives a dash of 1 and a gap of 12.5. The listener keeps those two entries in that ratio when
     * the width changes, and it is stored so unbindListeners can remove it. Round caps turn the
     * short dashes into dots. Multiply blending lets the map show through the fill.
     */
    private void setPathEffects(CapacityRelatedAreaData data, Path path, boolean hasActualMap) {

        if (data.isExclusionArea()) {
            path.strokeWidthProperty().bind(strokeWidthExclusion);
            path.setFill(exclusionAreaImagepattern);
        } else {
            path.strokeWidthProperty().bind(strokeWidthUserDefined);
            path.setFill(getColorForArea(hasActualMap, data));
            path.getStrokeDashArray().add(strokeWidthUserDefined.doubleValue() / 10);
            path.getStrokeDashArray().add(strokeWidthUserDefined.doubleValue() * 1.25);
            currStrokeWidthListener = (ChangeListener<Number>) (observable, oldValue, newValue) -> {
                path.getStrokeDashArray().set(0, newValue.doubleValue() / 10);
                path.getStrokeDashArray().set(1, newValue.doubleValue() * 1.25);
            };
            strokeWidthUserDefined.addListener(currStrokeWidthListener);
            path.setStrokeLineCap(StrokeLineCap.ROUND);
            path.setStrokeLineJoin(StrokeLineJoin.ROUND);
        }
        path.setBlendMode(BlendMode.MULTIPLY);
    }

    /**
     * With an actual map, the fill is the area's own color at 0.25 opacity. Without one, the fill
     * depends only on completion: translucent blue while drawing and a faint dark tint once
     * completed.
     */
    private Color getColorForArea(boolean hasActualMap, CapacityRelatedAreaData data) {
        if (hasActualMap) {
            javafx.scene.paint.Color areaColor = javafx.scene.paint.Color.valueOf(data.getColor().get());
            return new javafx.scene.paint.Color(areaColor.getRed(), areaColor.getGreen(), areaColor.getBlue(), 0.25);
        } else if (!data.isCompleted()) {
            return INCOMPLETE_AREA_FILL_COLOR;
        }
        return COMPLETED_AREA_FILL_COLOR;
    }
    
    /**
     * The area color is made fully opaque before it is darkened. Without a color, the darkened
     * completed-boundary color is used.
     */
    private Color getColorForAreaBoundary(CapacityRelatedAreaData data) {
        if (data.getColor().isPresent()) {
            javafx.scene.paint.Color areaColor = javafx.scene.paint.Color.valueOf(data.getColor().get());
            return new javafx.scene.paint.Color(areaColor.getRed(), areaColor.getGreen(), areaColor.getBlue(), 1).darker();
        }
        return COMPLETED_AREA_BOUNDARY_COLOR.darker();
    }
    
    @Override
    public Node getNode() {
        return this;
    }

    /**
     * Only id feeds the hash, matching equals: 31 + id.hashCode(), or 31 when id is null.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CapacityRelatedAreaNode other = (CapacityRelatedAreaNode) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }
}
