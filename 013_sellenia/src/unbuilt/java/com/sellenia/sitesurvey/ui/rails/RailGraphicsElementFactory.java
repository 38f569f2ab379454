/*
 * Declares the graphics elements needed to draw rails and open spaces: rail segments and points,
 * snap and split indications, ghost rails, open space shapes, links from a position to a polygon,
 * and inter-map rails. Each method only returns a GraphicsElement, and the implementation decides
 * how it looks.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.Polygon;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpace;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.graphics.GraphicsElement;

import java.util.Iterator;

public interface RailGraphicsElementFactory extends RectangularGraphicsFactory {

    GraphicsElement createRailSegmentGraphicsElement(
            Position start, Position end);

    GraphicsElement createRailPointGraphicsElement(
            Position railPoint);

    GraphicsElement createSnapToPointIndication(Position position);

    GraphicsElement createSplitIndication(Position position);

    GraphicsElement createGhostRailGraphics(Position start, Position end);

    GraphicsElement createSnapToRailIndication(Position position);

    GraphicsElement createOpenSpaceGraphics(
            OpenSpace openSpace, boolean isShowingArea);

    /**
     * This overload builds the shape from raw polygon points and an explicit validity flag,
     * without needing an OpenSpace.
     */
    GraphicsElement createOpenSpaceGraphics(
            Iterator<Point<Double>> polygonPoints, boolean valid);

    GraphicsElement createLinkGraphics(Position p1, Polygon p2);

    GraphicsElement createInterMapRailGraphics(Point<Double> railPoint);

}
