/*
 * Turns a coverage area into a drawable element. The area's points are mapped through the
 * transform given at construction and joined into a closed path. That path gets a translucent
 * cerulean fill only while the area is not completed. It is then outlined twice: a wide dashed
 * cerulean stroke, then a thin dashed white stroke, added in that order.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.transform.Transform;
import com.sellenia.sitesurvey.color.Palette;
import com.sellenia.sitesurvey.model.coverage.CoverageArea;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.ui.graphics.CompositeGraphicsElement;
import com.sellenia.ui.graphics.FillShapeElement;
import com.sellenia.ui.graphics.GraphicsElement;
import com.sellenia.ui.graphics.ShapeElement;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.util.Iterator;

public class DefaultCoverageAreaGraphicsElementFactory implements CoverageAreaGraphicsElementFactory {

  private static final Color FILL_COLOR = Palette.translucent(Palette.CERULEAN);
  /**
   * Width 2 with a dash pattern of 6 on and 14 off, so the pattern repeats every 20 units.
   */
  private static final BasicStroke INNER_STROKE =
      new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1f, new float[] { 6, 14 }, 0f);
  private static final Color INNER_STROKE_COLOR = Palette.WHITE;
  /**
   * Width 5 with 10 on and 10 off, starting 2 units into the pattern; its period of 20 matches the
   * inner stroke's.
   */
  private static final BasicStroke OUTER_STROKE =
      new BasicStroke(5, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1f, new float[] { 10, 10 }, 2f);
  private static final Color OUTER_STROKE_COLOR = Palette.CERULEAN;

  private final Transform transform;

  public DefaultCoverageAreaGraphicsElementFactory(final Transform transform) {
    this.transform = transform;

  }

  @Override
  public GraphicsElement create(final CoverageArea coverageArea) {
    final GeneralPath path = new GeneralPath();

    // The inner while loop drains the iterator, so the outer loop runs at most once. An area with
    // no points yields an empty path. For points A, B, C the path is moveTo A, lineTo B, lineTo C,
    // then closes back to A.
    for (final Iterator<AreaPoint> pointIterator = coverageArea.getArea().areaPointIterator(); pointIterator.hasNext();) {
      final Point<Double> start = transform.transform(pointIterator.next().getPoint());
      path.moveTo(start.getX(), start.getY());

      while (pointIterator.hasNext()) {
        final Point<Double> point = transform.transform(pointIterator.next().getPoint());
        path.lineTo(point.getX(), point.getY());
      }
      path.closePath();
    }

    final CompositeGraphicsElement result = new CompositeGraphicsElement();
    // The fill is dropped once the area is completed, leaving only the two outlines.
    if (!coverageArea.isCompleted()) {
      result.add(new FillShapeElement(path, FILL_COLOR));
    }
    result.add(new ShapeElement(path, OUTER_STROKE_COLOR, OUTER_STROKE));
    result.add(new ShapeElement(path, INNER_STROKE_COLOR, INNER_STROKE));
    return result;
  }
}
