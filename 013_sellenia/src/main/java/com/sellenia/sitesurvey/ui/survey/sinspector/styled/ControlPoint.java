/*
 * Holds one point of a styled path: whether the path moves to it rather than drawing to it, its
 * position, a Bézier control point, and the owning path.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector.styled;

import javafx.geometry.Point2D;

class ControlPoint {

    final boolean move;
    final Point2D point;
    final Point2D bezierControlPoint;
    final StyledPath styledPath;

    public ControlPoint(StyledPath styledPath, boolean move, Point2D point, Point2D bezierControlPoint) {
        this.styledPath = styledPath;
        this.move = move;
        this.point = point;
        this.bezierControlPoint = bezierControlPoint;
    }

}
