/*
 * Reads numeric rows through LineParser, turning the first two numbers of each row into a Point.
 * The points are sorted by Point's natural ordering and wrapped in a GeneralCurve.
 */
package com.sellenia.math.util;

import com.sellenia.geometry.Point;
import com.sellenia.math.curve.Curve;
import com.sellenia.math.curve.GeneralCurve;
import com.sellenia.util.text.LineParser;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;

public class CurveLoader {
    
    
    public static Curve loadCurve(File file) throws IOException {
        LinkedList<Point> points = new LinkedList<Point>();
        LineParser parser = new LineParser(file);
        double[] pair;
        while ((pair = parser.nextDoubleArray()) != null) {
            points.add(new Point(pair[0], pair[1]));
        }
        Collections.sort(points);
        return new GeneralCurve(points);
    }
   
}
