package com.sellenia.sitesurvey.ui.wall.automaticwalldetectionutils;

import java.util.List;

/**
 * The wall detection service's answer as Gson reads it: a list of clusters, each a list of wall
 * segments in image pixels.
 */
public class AutomaticWallDetectionResult {

    public static class JsonSegments {
        private List<JsonWallSegment> segments;

        public List<JsonWallSegment> getSegments() {
            return segments;
        }
    }

    public static class JsonWallSegment {
        private double x1;
        private double y1;
        private double x2;
        private double y2;

        public double getX1() {
            return x1;
        }

        public double getY1() {
            return y1;
        }

        public double getX2() {
            return x2;
        }

        public double getY2() {
            return y2;
        }
    }
}
