/*
 * Declares one operation that turns a Polygon into a Triangulation.
 */
package com.sellenia.geometry.util;

import com.sellenia.geometry.Polygon;
import com.sellenia.geometry.Triangulation;

public interface Triangulator {
    public Triangulation getTriangulation(Polygon polygon);
}
