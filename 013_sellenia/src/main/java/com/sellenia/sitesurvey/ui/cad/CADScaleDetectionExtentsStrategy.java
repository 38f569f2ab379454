/*
 * Detects the map scale by adding a scale-line layer that starts at the centre of the drawing
 * extents, reading the line's length from that layer's SVG export and converting the length to a
 * Scale with getScalefromDbInsUnits. The layer is hidden once its length has been read.
 */
package com.sellenia.sitesurvey.ui.cad;

import com.sellenia.sitesurvey.ui.cad.oda.ODADatabaseUtils;
import com.sellenia.survey.model.map.scale.Scale;
import com.opendesign.td.OdDbDatabase;

import org.apache.log4j.Logger;

public class CADScaleDetectionExtentsStrategy extends CADScaleDetectionStrategy {

    private static final Logger LOGGER = Logger.getLogger(CADScaleDetectionExtentsStrategy.class);

    private static final String STRATEGY_NAME = "extents";

    public CADScaleDetectionExtentsStrategy(OdDbDatabase db, String cadFullPath, String mapScaleValueAndUnitLengthAsText) {
        super(db, cadFullPath, mapScaleValueAndUnitLengthAsText);
    }

    @Override
    public String getStrategyName() {
        return STRATEGY_NAME;
    }

    @Override
    Scale detectScale(double cadMapScaleValue) {
        // add new layer with new scale line starting at the extents center
        String scaleLayerName = "ess-scale-layer-"+STRATEGY_NAME;
        // The layer is named "ess-scale-layer-extents", and the same name is used to find it in
        // the SVG export.
        ODADatabaseUtils.addScaleLineLayer(db, scaleLayerName, cadMapScaleValue, getStartPointFromExtentsCenter());

        double scalelenghtInDB = extractLengthFromSVGScaleLayer(scaleLayerName);
        // Hidden only after the length has been read, and the returned Scale uses that stored
        // length.
        ODADatabaseUtils.hideLayer(db, scaleLayerName);
        return getScalefromDbInsUnits(scalelenghtInDB, cadMapScaleValue);
    }
}
