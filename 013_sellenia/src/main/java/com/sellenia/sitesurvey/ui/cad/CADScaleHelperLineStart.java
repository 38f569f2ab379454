package com.sellenia.sitesurvey.ui.cad;

import com.opendesign.core.OdGePoint3d;
import com.opendesign.td.OdDbObjectId;

/**
 * Where a scale helper line starts: a point of an existing CAD line and the layer that line lies on.
 */
public class CADScaleHelperLineStart {

    private final OdGePoint3d startPoint;
    private final OdDbObjectId layerId;
    private final String layerName;

    public CADScaleHelperLineStart(OdGePoint3d startPoint, OdDbObjectId layerId, String layerName) {
        this.startPoint = startPoint;
        this.layerId = layerId;
        this.layerName = layerName;
    }

    public OdGePoint3d getStartPoint() {
        return startPoint;
    }

    public OdDbObjectId getLayerId() {
        return layerId;
    }

    public String getLayerName() {
        return layerName;
    }
}
