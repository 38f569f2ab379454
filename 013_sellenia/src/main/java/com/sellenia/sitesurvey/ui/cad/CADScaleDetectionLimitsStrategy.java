/*
 * Works out a drawing's scale by adding a scale line of known CAD length as its own layer at the
 * centre of the drawing extents. It then measures that line in an SVG export of the database,
 * hides the layer and converts the measured length through the base class's unit factors.
 */
package com.sellenia.sitesurvey.ui.cad;

import com.sellenia.sitesurvey.ui.cad.oda.ODADatabaseUtils;
import com.sellenia.survey.model.map.scale.Scale;
import com.opendesign.td.OdDbDatabase;

import org.apache.log4j.Logger;

/**
 * tries to determine scale by placing a SVG layer with scale line and using it extents for determining dimensions
 */
public class CADScaleDetectionLimitsStrategy extends CADScaleDetectionStrategy {

    private static final Logger LOGGER = Logger.getLogger(CADScaleDetectionLimitsStrategy.class);

    private static final String STRATEGY_NAME = "limits";

    public CADScaleDetectionLimitsStrategy(OdDbDatabase db, String workingDirPath, String svgFileExt) {
        super(db, workingDirPath, svgFileExt);
    }

    @Override
    public String getStrategyName() {
        return STRATEGY_NAME;
    }

    @Override
    public Scale detectScale(double scaleLineLengthCADUnits) {
        // With the base prefix this gives "ess-scale-layer-limits", which names both the added
        // layer and the SVG file that the measurement step writes.
        String layerName = ESS_SCALE_LAYER_NAME + "-" + STRATEGY_NAME;
        // The line starts at the midpoint of the extents with the requested CAD length, and its
        // exported length is then compared with that same length to get the ratio.
        ODADatabaseUtils.addScaleLineLayer(db, layerName, scaleLineLengthCADUnits, getStartPointFromExtentsCenter());
        double lengthFromSVGScaleLayer = extractLengthFromSVGScaleLayer(layerName);
        ODADatabaseUtils.hideLayer(db, layerName);
        return getScalefromDbInsUnits(lengthFromSVGScaleLayer, scaleLineLengthCADUnits);
    }
}
