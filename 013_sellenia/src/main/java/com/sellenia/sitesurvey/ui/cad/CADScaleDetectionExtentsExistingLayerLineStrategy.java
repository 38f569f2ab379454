/*
 * Detects the map scale by drawing a scale line on the layer of an existing CAD line. The code
 * scans the block table records for the first line, lightweight polyline or 2D polyline whose
 * start point passes isWithinExtents. ODADatabaseUtils then adds the scale line at that point on
 * that entity's layer, and the line's length is read from the SVG export of that layer and
 * converted with getScalefromDbInsUnits. When no start qualifies, detectScale returns null and
 * adds nothing to the database. A static block forces debug logging for this class.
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

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class CADScaleDetectionExtentsExistingLayerLineStrategy extends CADScaleDetectionStrategy {

    private static final Logger LOGGER = Logger.getLogger(CADScaleDetectionExtentsExistingLayerLineStrategy.class);

    static {
        // Sets DEBUG on this logger regardless of the log4j configuration, so the per-entity "use"
        // and "skip" lines are always written.
        LOGGER.setLevel(Level.DEBUG);
    }

    /**
     * Returned by getStrategyName.
     */
    private static final String STRATEGY_NAME = "extents-existing-layer-line";

    public CADScaleDetectionExtentsExistingLayerLineStrategy(OdDbDatabase db, String cadFullPath, String mapScaleValueAndUnitLengthAsText) {
        super(db, cadFullPath, mapScaleValueAndUnitLengthAsText);
    }

    @Override
    public String getStrategyName() {
        return STRATEGY_NAME;
    }

    @Override
    Scale detectScale(double cadMapScaleValue) {
        // Stays null when no start point is found, and that null is what the caller receives.
        Scale scale = null;
        CADScaleHelperLineStart helperLineStart = getScaleLineStartFromExisitingCADLineExtents();
        if (helperLineStart != null) {
            // add scale line to the existing start calculated on the start of a CAD line
            ODADatabaseUtils.addScaleLineToExistingLayer(db, cadMapScaleValue, helperLineStart);

            // The length is read after the line has been added, and from the layer named in the
            // helper, so the measurement covers the new line on that existing layer.
            scale = getScalefromDbInsUnits(extractLengthFromSVGScaleLayer(helperLineStart.getLayerName()), cadMapScaleValue);
        }
        return scale;
    }

    /**
     * Visits each block table record in table order and opens every entity it holds. The first
     * qualifying start point wins, so the result depends on the order of entities in the database.
     */
    private CADScaleHelperLineStart getScaleLineStartFromExisitingCADLineExtents() {
        OdGePoint3d currStart = new OdGePoint3d();
        String lname = null;
        OdDbObjectId layerId = null;
        OdDbSymbolTableIterator symIter = OdDbSymbolTableIterator.cast(OdDbBlockTable.cast(db.getBlockTableId().safeOpenObject()).newIterator());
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
                // Until a line-like entity has been read, lname is still null, and each such
                // entity is only logged as a warning.
                if (lname != null) {
                    if (isWithinExtents(currStart)) {
                        LOGGER.debug("use x/y : " + currStart.getX() + "/" + currStart.getY() + ", @layer: " + lname);
                        // Carries the layer id and name along with the start so that the scale
                        // line goes onto that same layer.
                        return new CADScaleHelperLineStart(currStart, layerId, lname);
                    } else {
                        LOGGER.debug("skip x/y: " + currStart.getX() + "/" + currStart.getY());
                    }
                } else {
                    LOGGER.warn("layer name: null");
                }
            }
        }
        // Reached when the whole block table is scanned without a start inside the extents.
        return null;
    }
}
