/*
 * Immutable record of one path command: a move flag, the target point, and a curve control point
 * that is null for straight segments.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector.styled;

import javafx.geometry.Point2D;

class ControlPoint {

    final boolean move;
    final Point2D point;
    final Point2D bezierControlPoint;

    public ControlPoint(StyledPath styledPath, boolean move, Point2D point, Point2D bezierControlPoint) {
        this.move = move;
        this.point = point;
        this.bezierControlPoint = bezierControlPoint;
    }

}
