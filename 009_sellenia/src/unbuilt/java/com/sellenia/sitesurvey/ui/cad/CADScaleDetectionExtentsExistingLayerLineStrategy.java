/*
 * Scale-detection strategy that works from existing geometry. It finds a line, lightweight
 * polyline or 2D polyline whose start point lies inside the drawing extents. It then adds a scale
 * line on that object's layer through ODADatabaseUtils, reads the line's length back from the SVG
 * output for that layer, and converts the length into a Scale using the drawing's units. The
 * database, the extents test, the SVG length extraction and the unit conversion all come from
 * CADScaleDetectionStrategy. When no qualifying object is found, detectScale returns null.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CADScaleDetectionExtentsExistingLayerLineStrategy extends CADScaleDetectionStrategy {
    private static final Logger LOGGER = LoggerFactory.getLogger(CADScaleDetectionExtentsExistingLayerLineStrategy.class);

    /**
     * Value returned by getStrategyName.
     */
    private static final String STRATEGY_NAME = "extents-existing-layer-line";

    public CADScaleDetectionExtentsExistingLayerLineStrategy(OdDbDatabase db, String layerFilterPattern,
            String resolutionUnit) {
        super(db, layerFilterPattern, resolutionUnit);
    }

    @Override
    public String getStrategyName() {
        return STRATEGY_NAME;
    }

    /**
     * The scale line must be added before the length is extracted, because the extraction reads
     * that layer and expects to find the new line. A null start point skips both steps and yields
     * null.
     */
    @Override
    Scale detectScale(double unitScale) {
        Scale scaleforDbInsunits = null;

        //get a line from an existing layer and add a scale line into the CAD drawing
        CADScaleHelperLineStart scaleLineStartFromExisitingCADLineExtents = getScaleLineStartFromExisitingCADLineExtents();
        if (scaleLineStartFromExisitingCADLineExtents != null) {
            ODADatabaseUtils.addScaleLineToExistingLayer(db, unitScale,
                    scaleLineStartFromExisitingCADLineExtents);
            // get the added length of the line
            String lengthFromSVGScaleLayer = extractLengthFromSVGScaleLayer(
                    scaleLineStartFromExisitingCADLineExtents.getLayerName());
            scaleforDbInsunits = getScalefromDbInsUnits(lengthFromSVGScaleLayer, unitScale);
        }
        return scaleforDbInsunits;
    }

    /**
     * @return start position of a line existing in the drawing's layers within the extents, or null if none found
     */
    private CADScaleHelperLineStart getScaleLineStartFromExisitingCADLineExtents() {
        // A single point object is refilled by each getStartPoint call, and that same object is
        // passed into the returned CADScaleHelperLineStart.
        OdGePoint3d start = new OdGePoint3d();

        //iterate over all objects in block table to search for a line to get its extents
        OdDbBlockTable pBlockTable = OdDbBlockTable.cast(db.getBlockTableId().safeOpenObject());
        OdDbSymbolTableIterator pBlkIte = OdDbSymbolTableIterator.cast(pBlockTable.newIterator());

        // Until the first line-like object is seen, layer stays null and every other object logs a
        // warning.
        String layer = null;
        OdDbObjectId layerID = null;

        // Walks every record in the block table and each record's entities in iterator order.
        for (pBlkIte.start(); !pBlkIte.done(); pBlkIte.step()) {
            OdDbObjectIterator iter = OdDbObjectIterator
                    .cast(OdDbBlockTableRecord.cast(pBlkIte.getRecordId().safeOpenObject()).newIterator());
            while (!iter.done()) {
                OdDbObject obj = iter.objectId().openObject();

                // The three entity kinds are tested in this order, and only they supply a start
                // point and a layer.
                if (obj.isKindOf(OdDbLine.desc())) {
                    OdDbLine line = OdDbLine.cast(obj);
                    line.getStartPoint(start);
                    layer = line.layer();
                    layerID = line.layerId();
                } else if (obj.isKindOf(OdDbPolyline.desc())) {
                    OdDbPolyline line = OdDbPolyline.cast(obj);
                    line.getStartPoint(start);
                    layer = line.layer();
                    layerID = line.layerId();
                } else if (obj.isKindOf(OdDb2dPolyline.desc())) {
                    OdDb2dPolyline line = OdDb2dPolyline.cast(obj);
                    line.getStartPoint(start);
                    layer = line.layer();
                    layerID = line.layerId();
                }
                if (layer != null) {
                    //skip any geometry outside of the drawing extents
                    if (isWithinExtents(start)) {
                        LOGGER.debug("use x/y : " + start.getX() + "/" + start.getY() + ", @layer: " + layer);
                        return new CADScaleHelperLineStart(start, layerID, layer);
                    } else {
                        LOGGER.debug("skip x/y: " + start.getX() + "/" + start.getY());
                    }
                } else {
                    LOGGER.warn("layer name: null");
                }
                // Advances only at the end of the body. The early return above leaves the iterator
                // where it is.
                iter.step();
            }
        }
        // No line, polyline or 2D polyline started inside the extents.
        return null;
    }
}
