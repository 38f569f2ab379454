/*
 * Copies a geometry point and attaches a payload, a hit counter starting at zero and a
 * TriangleEdge cell that starts as null.
 */
package com.sellenia.tracking;

import com.sellenia.geometry.Point;

public class LabeledPoint extends Point 
{

    Object payload;
    int hits = 0;
    TriangleEdge cell = null;
    
    LabeledPoint(Point p, Object payload)
    {
        super(p);
        this.payload = payload ;
    }

    Object getPayload() 
    {
        return payload;
    }
}
