package com.sellenia.model.wall.detection.cad.layer;

import com.sellenia.geometry2d.Point2D;

/**
 * The path elements of one CAD layer, as the wall detection reads them: each path's SVG text, its segments and their
 * types, its length and the points along it.
 */
public interface CadPaths {

    /**
     * The type of one segment of a path; absolute and relative forms are not told apart.
     */
    enum PathSegType {
        MOVETO, LINETO, LINETO_HORIZONTAL, LINETO_VERTICAL, CLOSEPATH, ARC, CURVETO_CUBIC, CURVETO_CUBIC_SMOOTH,
        CURVETO_QUADRATIC, CURVETO_QUADRATIC_SMOOTH, UNKNOWN
    }

    int getNumberOfPaths();

    String getPathXML(int index);

    int getNumPathSegments(int index);

    PathSegType getPathSegType(int index, int pathSegmentIndex);

    float getTotalLenght(int index);

    Point2D getPointAt(int index, float lenght);

    int getPathSegAtLength(int path, float length);
}
