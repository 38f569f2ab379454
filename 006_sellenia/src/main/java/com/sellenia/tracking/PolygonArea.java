/*
 * Holds a polygon with a numeric region id and the model service info it belongs to, all three set
 * once by the constructor.
 */
package com.sellenia.tracking;

import com.sellenia.geometry.Polygon;
import com.sellenia.positioning.analysis.DefaultModelServiceInfo;

public class PolygonArea {

    public long regionId;

    public Polygon polygon;


    final DefaultModelServiceInfo modelInfo;

    public PolygonArea(DefaultModelServiceInfo modelInfo, long regionId, Polygon polygon) {
        this.modelInfo = modelInfo;
        this.regionId = regionId;
        this.polygon = polygon;
    }

}
