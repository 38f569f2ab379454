/*
 * Detects the map scale by adding a dedicated scale layer whose line starts at the start point of
 * an existing CAD line. The search walks the block table records and, for each line, lightweight
 * polyline or 2D polyline, reads only its start point and tests it with isWithinExtents. The new
 * layer's name is derived from the strategy name. The line length is read back from that layer's
 * SVG export and converted to a Scale. The added layer is not hidden afterwards.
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

public class CADScaleDetectionExtentsExistingLineStrategy extends CADScaleDetectionStrategy {

    private static final Logger LOGGER = Logger.getLogger(CADScaleDetectionExtentsExistingLineStrategy.class);

    private static final String STRATEGY_NAME = "extents-existing-line";

    public CADScaleDetectionExtentsExistingLineStrategy(OdDbDatabase db, String cadFullPath, String mapScaleValueAndUnitLengthAsText) {
        super(db, cadFullPath, mapScaleValueAndUnitLengthAsText);
    }

    @Override
    public String getStrategyName() {
        return STRATEGY_NAME;
    }

    @Override
    Scale detectScale(double cadMapScaleValue) {
        // add new layer with new scale line starting at the start of an existing CAD line
        String scaleLayerName = "ess-scale-layer-"+STRATEGY_NAME;
        // The name resolves to "ess-scale-layer-extents-existing-line"; the same string selects
        // the layer in the SVG export, so both calls must use it.
        ODADatabaseUtils.addScaleLineLayer(db, scaleLayerName, cadMapScaleValue, getStartPointFromExisitingCADLine());
        return getScalefromDbInsUnits(extractLengthFromSVGScaleLayer(scaleLayerName), cadMapScaleValue);
    }

    /**
     * Returns the first start point that lies within the extents. When none qualifies, it returns
     * currStart as the last entity read left it, so a scale line is still added.
     */
    private OdGePoint3d getStartPointFromExisitingCADLine() {
        OdGePoint3d currStart = new OdGePoint3d();
        OdDbSymbolTableIterator symIter = OdDbSymbolTableIterator.cast(OdDbBlockTable.cast(db.getBlockTableId().safeOpenObject()).newIterator());
        for (symIter.start(); !symIter.done(); symIter.step()) {
            OdDbBlockTableRecord recordId = OdDbBlockTableRecord.cast(symIter.getRecordId().safeOpenObject());
            OdDbObjectIterator entIter = OdDbObjectIterator.cast(recordId.newIterator());
            for (; !entIter.done(); entIter.step()) {
                OdDbObjectId odObjectId = entIter.objectId();
                OdDbObject obj = odObjectId.openObject();
                if (obj.isKindOf(OdDbLine.desc())) {
                    OdDbLine.cast(obj).getStartPoint(currStart);
                } else if (obj.isKindOf(OdDbPolyline.desc())) {
                    OdDbPolyline.cast(obj).getStartPoint(currStart);
                } else if (obj.isKindOf(OdDb2dPolyline.desc())) {
                    OdDb2dPolyline.cast(obj).getStartPoint(currStart);
                }
                // Every entity reaches this test, including those that did not update currStart,
                // which are tested with the previous point.
                if (isWithinExtents(currStart)) {
                    LOGGER.debug("use x/y : " + currStart.getX() + "/" +currStart.getY());
                    return currStart;
                } else {
                    LOGGER.debug("skip x/y: " + currStart.getX() + "/" +currStart.getY());
                }
            }
        }
        // Fallback after a full scan with no match.
        return currStart;
    }
}
