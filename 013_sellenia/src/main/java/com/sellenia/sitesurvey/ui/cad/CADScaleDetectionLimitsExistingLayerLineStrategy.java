/*
 * Detects the map scale by drawing a scale line on the layer of an existing CAD line whose start
 * lies inside the drawing limits LIMMIN and LIMMAX. The block table records are scanned for the
 * first line, lightweight polyline or 2D polyline with such a start. ODADatabaseUtils then adds
 * the scale line on that entity's layer, and its length, read from the SVG export of that layer,
 * is converted to a Scale. When no start qualifies, a warning is logged and detectScale returns
 * null without changing the database.
 */
package com.sellenia.sitesurvey.ui.cad;

import com.sellenia.sitesurvey.ui.cad.oda.ODADatabaseUtils;
import com.sellenia.survey.model.map.scale.Scale;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.td.OdDb2dPolyline;
import com.opendesign.td.OdDbBlockTable;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbLine;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OdDbObjectIterator;
import com.opendesign.td.OdDbPolyline;
import com.opendesign.td.OdDbSymbolTableIterator;

import org.apache.log4j.Logger;

public class CADScaleDetectionLimitsExistingLayerLineStrategy extends CADScaleDetectionStrategy {

    private static final Logger LOGGER = Logger.getLogger(CADScaleDetectionLimitsExistingLayerLineStrategy.class);

    private static final String STRATEGY_NAME = "limits-existing-layer-line";

    public CADScaleDetectionLimitsExistingLayerLineStrategy(OdDbDatabase db, String cadFullPath, String text) {
        super(db, cadFullPath, text);
    }

    @Override
    public String getStrategyName() {
        return STRATEGY_NAME;
    }

    @Override
    public Scale detectScale(double cadMapScaleValue) {
        // Stays null when no start point lies inside the limits.
        Scale scale = null;
        CADScaleHelperLineStart helperLineStart = getScaleLineStartFromExisitingCADLineLimits();
        if (helperLineStart != null) {
            // add scale line to the existing start found inside the CAD limits
            ODADatabaseUtils.addScaleLineToExistingLayer(db, cadMapScaleValue, helperLineStart);

            // Measures the layer named in the helper after the line has been added, so the SVG
            // length includes the new line.
            scale = getScalefromDbInsUnits(extractLengthFromSVGScaleLayer(helperLineStart.getLayerName()), cadMapScaleValue);
        }
        return scale;
    }

    /**
     * Reads the limits once and then visits each block table record in table order. The first
     * entity whose start is strictly inside the limits is returned with its layer id and name.
     */
    private CADScaleHelperLineStart getScaleLineStartFromExisitingCADLineLimits() {
        OdGePoint3d currStart = new OdGePoint3d();
        double maxX = db.getLIMMAX().getX();
        double maxY = db.getLIMMAX().getY();
        double minX = db.getLIMMIN().getX();
        double minY = db.getLIMMIN().getY();
        LOGGER.debug("cad lim max x/y     : " + maxX + "/" + maxY);
        LOGGER.debug("cad lim min x/y     : " + minX + "/" + minY);
        OdDbSymbolTableIterator symIter = OdDbSymbolTableIterator.cast(OdDbBlockTable.cast(db.getBlockTableId().safeOpenObject()).newIterator());
        String lname = null;
        OdDbObjectId layerId = null;
        for (symIter.start(); !symIter.done(); symIter.step()) {
            OdDbBlockTableRecord recordId = OdDbBlockTableRecord.cast(symIter.getRecordId().safeOpenObject());
            OdDbObjectIterator entIter = OdDbObjectIterator.cast(recordId.newIterator());
            for (; !entIter.done(); entIter.step()) {
                OdDbObjectId odObjectId = entIter.objectId();
                OdDbObject obj = odObjectId.openObject();
                if (obj.isKindOf(OdDbLine.desc())) {
                    OdDbLine lineObj = OdDbLine.cast(obj);
                    lineObj.getStartPoint(currStart);
                    lname = lineObj.layer();
                    layerId = lineObj.layerId();
                } else if (obj.isKindOf(OdDbPolyline.desc())) {
                    OdDbPolyline line2  = OdDbPolyline.cast(obj);
                    line2.getStartPoint(currStart);
                    lname = line2.layer();
                    layerId = line2.layerId();
                } else if (obj.isKindOf(OdDb2dPolyline.desc())) {
                    OdDb2dPolyline line2  = OdDb2dPolyline.cast(obj);
                    line2.getStartPoint(currStart);
                    lname = line2.layer();
                    layerId = line2.layerId();
                }
                if (lname != null) {
                    // The comparisons are strict, so points on the border are rejected. With
                    // LIMMIN (0,0) and LIMMAX (420,297), a start at (10,5) is used while one at
                    // (0,5) is skipped.
                    if (currStart.getX() > minX && currStart.getX() < maxX && currStart.getY() > minY && currStart.getY() < maxY) {
                        LOGGER.debug("use x/y : " + currStart.getX() + "/" + currStart.getY() + ", @layer: " + lname);
                        return new CADScaleHelperLineStart(currStart, layerId, lname);
                    } else {
                        LOGGER.debug("skip x/y: " + currStart.getX() + "/" + currStart.getY());
                    }
                } else {
                    // Logged for each entity read before any line-like entity has given lname a
                    // value.
                    LOGGER.warn("layer name: null");
                }
            }
        }
        // Reached after every block table record has been scanned without a start inside the
        // limits.
        LOGGER.warn("scale not detected");
        return null;
    }
}
