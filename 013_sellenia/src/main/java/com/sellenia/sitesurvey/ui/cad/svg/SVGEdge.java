package com.sellenia.sitesurvey.ui.cad.svg;

import com.sellenia.geometry2d.Point2D;

/**
 * One straight edge of a polyline read from an exported SVG, with the layer it belongs to.
 */
public class SVGEdge {

    private final Point2D start;

    private final Point2D end;

    private final String layer;

    public SVGEdge(Point2D start, Point2D end, String layer) {
        this.start = start;
        this.end = end;
        this.layer = layer;
    }

    public Point2D getStart() {
        return start;
    }

    public Point2D getEnd() {
        return end;
    }

    public String getLayer() {
        return layer;
    }

    @Override
    public String toString() {
        return layer + ": " + start + " - " + end;
    }
}
