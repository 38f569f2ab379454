package com.sellenia.util.math;

import com.sellenia.geometry.Point;
import com.sellenia.math.curve.Curve;
import com.sellenia.math.curve.GeneralCurve;
import com.sellenia.util.text.LineParser;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;

/**
 * Helper class for loading curves from disk
 * in the same format that curve editor supports.
 *  
 * @see com.sellenia.math.curve.Curve
 * @see com.sellenia.math.curve.GeneralCurve
 */
public class CurveLoader {

    /**
     * For now loading general curves is supported.
     * 
     * @param file
     * @return
     * @throws IOException
     */
    public static Curve loadCurve(File file) throws IOException {
        // Each data line needs at least two numbers: the first is x, the second y. Any further
        // values on the line are ignored.
        LinkedList points = new LinkedList();
        LineParser parser = new LineParser(file);
        double[] parts = null;
        while ((parts = parser.nextDoubleArray()) != null) {
            points.add(new Point(parts[0], parts[1]));
        }
        // Points are sorted with Point's own ordering before the curve is built, so the order of
        // lines in the file does not matter.
        Collections.sort(points);
        return new GeneralCurve(points);
    }
}
