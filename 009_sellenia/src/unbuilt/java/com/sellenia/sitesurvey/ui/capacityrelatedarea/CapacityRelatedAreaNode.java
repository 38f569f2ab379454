/*
 * A JavaFX group that draws one capacity-related area as a closed path, plus a red line when one
 * boundary segment is invalid. Each updateFrom call releases the previous path, line and listener,
 * rebuilds the path from the area data and replaces the children. Stroke widths come from shared
 * DoubleProperty objects bound into the shapes, so changing one restyles every node using it. For
 * user-defined areas, a listener keeps the dash pattern in step with the width. equals and
 * hashCode use only the area id.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectNode;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.javafx.JavaFXStyle;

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
  /**
   * RGB components are 0 to 255 and the last value is opacity from 0 to 1.
   */
  private static final Color COMPLETED_AREA_FILL_COLOR = Color.rgb(44, 62, 80, .05);
  private static final Color COMPLETED_AREA_BOUNDARY_COLOR = Color.rgb(44, 62, 80, 1);
  private static final Color INCOMPLETE_AREA_FILL_COLOR = Color.rgb(52, 152, 219, 0.2);
  private static final Color INVALID_BORDER_COLOR = Color.RED;

  /**
   * Taken from the construction data and never changed by updateFrom; it is the sole basis of
   * equals and hashCode.
   */
  private final ID id;
  private final DoubleProperty strokeWidthExclusion;
  private final DoubleProperty strokeWidthUserDefined;
  private final ImagePattern exclusionAreaImagepattern;
  private final DoubleProperty strokeWidthInvalid;

  /**
   * The shapes and listener currently in use are held so unbindListeners can detach them from the
   * shared width properties.
   */
  private Path currentPath = null;
  private Line currentInvalidLine = null;
  private ChangeListener<Number> currStrokeWidthListener = null;
  
  public CapacityRelatedAreaNode(CapacityRelatedAreaData capacityRelatedAreaData, DoubleProperty strokeWidthExclusion,
      DoubleProperty strokeWidthUserDefined, DoubleProperty strokeWidthInvalid,
      ImagePattern exclusionAreaImagepattern) {

    this.strokeWidthExclusion = strokeWidthExclusion;
    this.strokeWidthUserDefined = strokeWidthUserDefined;
    this.strokeWidthInvalid = strokeWidthInvalid;
    this.exclusionAreaImagepattern = exclusionAreaImagepattern;

    id = capacityRelatedAreaData.getId();
  }

  /**
   * Without this, a discarded path would stay bound to the shared widths, and the listener would
   * keep it reachable from strokeWidthUserDefined. A repeated call does nothing because every
   * field is nulled.
   */
  public void unbindListeners() {
    if (currentPath != null) {
      currentPath.strokeWidthProperty().unbind();
      currentPath.setFill(null);
      currentPath = null;
    }
    if (currentInvalidLine != null) {
      currentInvalidLine.strokeWidthProperty().unbind();
      currentInvalidLine = null;
    }

    if (currStrokeWidthListener != null) {
      strokeWidthUserDefined.removeListener(currStrokeWidthListener);
      currStrokeWidthListener = null;
    }
  }

  public void updateFrom(CapacityRelatedAreaData capacityRelatedAreaData, boolean selected, boolean colored) {
    unbindListeners();
    currentPath = createViewFor(capacityRelatedAreaData, selected, colored);
    getChildren().clear();
    // The invalid line is added after the path, so JavaFX draws it on top.
    if (capacityRelatedAreaData.isInvalidBoundary()) {
      currentInvalidLine = createViewForInvalidBoundary(capacityRelatedAreaData, currentPath);
      getChildren().addAll(currentPath, currentInvalidLine);
    } else {
      getChildren().add(currentPath);
    }
  }

  /**
   * If a single segment is invalid and it is the closing segment, a red line is drawn between the
   * data's start and end coordinates. If a single segment is invalid but it is not the closing
   * one, the returned Line is left unpositioned and unstyled. Otherwise the whole path is stroked
   * red; bind then replaces the width binding set earlier.
   */
  private Line createViewForInvalidBoundary(CapacityRelatedAreaData capacityRelatedAreaData, Path currentPath) {
    Line invalidLine = new Line();
    if (capacityRelatedAreaData.isInvalidSingleBoundary()) {
      if (capacityRelatedAreaData.isClosingLineSegment()) {
        invalidLine.setStartX(capacityRelatedAreaData.getStartX());
        invalidLine.setStartY(capacityRelatedAreaData.getStartY());
        invalidLine.setEndX(capacityRelatedAreaData.getEndX());
        invalidLine.setEndY(capacityRelatedAreaData.getEndY());
        invalidLine.setStroke(INVALID_BORDER_COLOR);
        invalidLine.strokeWidthProperty().bind(strokeWidthInvalid);
      }
    } else {
      currentPath.setStroke(INVALID_BORDER_COLOR);
      currentPath.strokeWidthProperty().bind(strokeWidthInvalid);
    }
    return invalidLine;
  }

  private Path createViewFor(CapacityRelatedAreaData capacityRelatedAreaData, boolean selected, boolean colored) {
    // A new Affine is the identity transform, so point coordinates pass through unchanged.
    Affine affine = new Affine();
    Path path = new Path();
    Iterator<AreaDataPoint> iter = capacityRelatedAreaData.getAreaPoints().iterator();
    // With no points the path has no elements, but it is still styled and shown.
    if (iter.hasNext()) {
      AreaDataPoint areaPoint = iter.next();
      Point2D nextPoint = affine.transform(new Point2D(areaPoint.getX(), areaPoint.getY()));
      path.getElements().add(new MoveTo(nextPoint.getX(), nextPoint.getY()));

      while (iter.hasNext()) {
        areaPoint = iter.next();
        nextPoint = affine.transform(new Point2D(areaPoint.getX(), areaPoint.getY()));
        path.getElements().add(new LineTo(nextPoint.getX(), nextPoint.getY()));
      }

      // ClosePath joins the last point back to the first, so the point list need not repeat its
      // first point.
      path.getElements().add(new ClosePath());
    }
    setPathColorsAndEffects(capacityRelatedAreaData, path, colored, selected);

    return path;
  }

  private void setPathColorsAndEffects(CapacityRelatedAreaData capacityRelatedAreaData, Path path, boolean colored,
      boolean selected) {
    path.strokeWidthProperty().bind(
      capacityRelatedAreaData.isExclusionArea() ?
      strokeWidthExclusion :
      strokeWidthUserDefined
    );
      
    if (selected) {
      path.setStroke(JavaFXStyle.COLOR_SELECTED);
    } else {
      // For user-defined areas the boundary color is the darkened area color (or the default),
      // brightened again here.
      path.setStroke(capacityRelatedAreaData.isExclusionArea() ? 
      CapacityAreaLayer.UNSELECTED_EXCLUSION_AREA_BORDER_COLOR : getColorForAreaBoundary(capacityRelatedAreaData).brighter());
    }

    if (capacityRelatedAreaData.isExclusionArea()) {
      path.setFill(exclusionAreaImagepattern);
    } else {
      path.setFill(getColorForArea(colored, capacityRelatedAreaData));
      // Dash and gap follow the current width: at width 10 the dash is 1 and the gap 12.5.
      path.getStrokeDashArray().add(strokeWidthUserDefined.get()/10.0);
      path.getStrokeDashArray().add(strokeWidthUserDefined.get() * 1.25);
      // Updates the same two entries whenever the user-defined width changes, so dashes keep their
      // proportions.
      currStrokeWidthListener = (obs, oldVal, newVal) -> {
        path.getStrokeDashArray().set(0, newVal.doubleValue()/10.0);
        path.getStrokeDashArray().set(1, newVal.doubleValue() * 1.25);
      };
      strokeWidthUserDefined.addListener(currStrokeWidthListener);
      path.setStrokeLineCap(StrokeLineCap.ROUND);
      path.setStrokeLineJoin(StrokeLineJoin.ROUND);
    }
    // MULTIPLY blending darkens the map beneath rather than painting over it.
    path.setBlendMode(BlendMode.MULTIPLY);
  }

  private Color getColorForArea(boolean colored, CapacityRelatedAreaData capacityRelatedAreaData) {
    if (colored) {
      // The colored flag needs a color to be present, because Optional.get throws otherwise.
      // Color.valueOf parses the stored web color string, and the fill keeps its RGB at 0.25
      // opacity.
      Color areaFillColor = Color.valueOf(capacityRelatedAreaData.getColor().get());
      return new Color(areaFillColor.getRed(), areaFillColor.getGreen(), areaFillColor.getBlue(), 0.25);
    }
    if (!capacityRelatedAreaData.isCompleted()) {
      return INCOMPLETE_AREA_FILL_COLOR;
    }
    return COMPLETED_AREA_FILL_COLOR;
  }
  
  private Color getColorForAreaBoundary(CapacityRelatedAreaData capacityRelatedAreaData) {
    if (capacityRelatedAreaData.getColor().isPresent()) {
      Color areaBoundaryColor = Color.valueOf(capacityRelatedAreaData.getColor().get());
      // Forces full opacity before darkening; without a stored color the default completed
      // boundary color is darkened instead.
      return new Color(areaBoundaryColor.getRed(), areaBoundaryColor.getGreen(), areaBoundaryColor.getBlue(), 1).darker();
    }
    return COMPLETED_AREA_BOUNDARY_COLOR.darker();
  }

  @Override
  public Node getNode() {
    return this;
  }

  /**
   * Hashes the id alone, consistent with equals, so nodes for the same area collide in hash sets
   * and maps.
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
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Exact class comparison means a subclass instance never equals a plain node, even with the
    // same id.
    if (getClass() != obj.getClass()) {
      return false;
    }
    CapacityRelatedAreaNode other = (CapacityRelatedAreaNode) obj;
    if (id == null) {
      return other.id == null;
    } else {
        return id.equals(other.id);
    }
  }
}
