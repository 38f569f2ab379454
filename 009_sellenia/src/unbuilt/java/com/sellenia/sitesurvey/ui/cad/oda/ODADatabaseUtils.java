/*
 * Changes and queries the layers of a loaded CAD database and adds horizontal scale reference
 * lines to model space. The public layer methods each hand a lambda to one of the two transaction
 * helpers, which start a MemoryManager transaction and always stop it in a finally block. The
 * private *Wrapped/Unwrapped methods then walk the layer table, opening each record and switching
 * its off flag. The two scale-line methods call assertWriteEnabled, build the line through
 * addLayer and addFixedLine without the transaction helpers, and end with upgradeOpen. The only
 * shared state is the logger.
 */
package com.sellenia.sitesurvey.ui.cad.oda;

import com.sellenia.sitesurvey.ui.cad.CADScaleHelperLineStart;
import com.opendesign.core.MemoryManager;
import com.opendesign.core.MemoryTransaction;
import com.opendesign.core.OdDbStub;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.td.OdCmColor;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbLayerTable;
import com.opendesign.td.OdDbLayerTableRecord;
import com.opendesign.td.OdDbLine;
import com.opendesign.td.OdDbLinetypeTable;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OdDbSymbolTableIterator;
import com.opendesign.td.OpenMode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ODADatabaseUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(ODADatabaseUtils.class);

    /**
     * Runs the supplier between StartTransaction and StopTransaction and returns its value. The
     * finally block stops the transaction even when the supplier throws. Value-returning lambdas,
     * such as the one in getVisibleLayers, resolve to this overload.
     */
    static <T> T transaction(Supplier<T> transactionCode){
        MemoryManager memoryManager = MemoryManager.GetMemoryManager();
        MemoryTransaction trans = memoryManager.StartTransaction();
        try {
            return transactionCode.get();
        } finally {
            memoryManager.StopTransaction(trans);
        }
    }

    /**
     * Overload for code with no result. Calls to void methods, such as the layer toggles, resolve
     * here because they are not compatible with Supplier.
     */
    static void transaction(Runnable transactionCode){
        MemoryManager memoryManager = MemoryManager.GetMemoryManager();
        MemoryTransaction trans = memoryManager.StartTransaction();
        try {
            transactionCode.run();
        } finally {
            memoryManager.StopTransaction(trans);
        }
    }

    /**
     * Leaves exactly the named layer on when it exists, or turns every layer off when none
     * matches. A null name changes nothing.
     */
    public static void enableSingleCadLayer(OdDbDatabase db,
                                            String activeCADLayer) {
        transaction( () -> enableSingleCadLayerWrapped(db, activeCADLayer) );
    }

    /**
     * Sets layer visibility from a list of names. See enableCadLayersWrapped for the null and
     * empty cases.
     */
    public static void enableCadLayers(ArrayList<String> layers,
                                       OdDbDatabase db) {
        transaction( () -> enableCadLayersWrapped(layers, db) );
    }

    public static void hideLayer(OdDbDatabase db,
                                 String layerName) {
        transaction( () -> hideLayerWrapped(db, layerName) );
    }

    /**
     * Returns the names of layers whose off flag is clear, in layer-table order.
     */
    public static List<String> getVisibleLayers(OdDbDatabase db) {
        return transaction( () -> getVisibleLayersUnwrapped(db) );
    }

    /**
     * Creates a new layer named layerName with the scale colour and the CONTINUOUS linetype, then
     * draws a line of lineLength along +X from startPoint on it. The layer must be created first
     * because the line is assigned its id. Returns the line's id.
     */
    public static OdDbStub addScaleLineLayer(final OdDbDatabase db,
                                             final String layerName,
                                             final double lineLength,
                                             final OdGePoint3d startPoint) {
        db.assertWriteEnabled();
        OdCmColor color = createScaleLineColor();
        final OdDbObjectId layerId = addLayer(db, layerName, color, "CONTINUOUS");
        final OdDbStub lineId = addFixedLine(db.getModelSpaceId(),
                                             startPoint,
                                             layerId,
                                             lineLength,
                                             color);
        db.upgradeOpen();
        return lineId;
    }

    /**
     * Same as addScaleLineLayer, but places the line on the layer and start point already stored
     * in startLineSegment instead of creating a layer.
     */
    public static OdDbStub addScaleLineToExistingLayer(final OdDbDatabase db,
                                                       final double lineLength,
                                                       final CADScaleHelperLineStart startLineSegment) {
        db.assertWriteEnabled();
        final OdDbStub lineId = addFixedLine(db.getModelSpaceId(),
                                             startLineSegment.getStartPoint(),
                                             startLineSegment.getLayerId(),
                                             lineLength,
                                             createScaleLineColor());
        db.upgradeOpen();
        return lineId;
    }

    /**
     * Opens the layer table without an explicit open mode, using the library's default.
     */
    private static OdDbLayerTable getLayersOfDatabase(OdDbDatabase db) {
        return OdDbLayerTable.cast(db.getLayerTableId().safeOpenObject());
    }

    private static void enableSingleCadLayerWrapped(OdDbDatabase db,
                                                    String activeCADLayer) {
        // With a null name the method returns without touching any layer.
        if (activeCADLayer != null) {
            OdDbSymbolTableIterator iter = getLayersOfDatabase(db).newIterator();
            iter.start();
            while (!iter.done()) {
                OdDbLayerTableRecord layer = OdDbLayerTableRecord.cast(iter.
                                                                       getRecordId().
                                                                       safeOpenObject(OpenMode.kForWrite));
                // The name comparison is exact and case-sensitive. Every record is opened for
                // write, and all but the match are switched off.
                if (activeCADLayer.equals(layer.getName())) {
                    layer.setIsOff(false);
                } else {
                    layer.setIsOff(true);
                }
                iter.step();
            }
        }
    }

    /**
     * Three cases. A null list changes nothing. An empty list switches every layer off. Otherwise
     * layers named in the list are switched on and all others off. For example, a table {0, Walls,
     * Doors} with the list [Walls] leaves only Walls on. The counter i advances only when debug
     * logging is enabled, since the increment sits inside the log call.
     */
    private static void enableCadLayersWrapped(ArrayList<String> layers,
                                               OdDbDatabase db) {
        LOGGER.debug("layers to be included: " + layers);
        if (layers != null) {
            if (!layers.isEmpty()) {
                OdDbSymbolTableIterator iter = getLayersOfDatabase(db).newIterator();
                int i = 0;
                for (iter.start(); !iter.done(); iter.step()) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.
                            debug("processing OdDbLayer[" + (i++) + "]");
                    }
                    OdDbLayerTableRecord layer = OdDbLayerTableRecord.cast(iter.
                                                                           getRecordId().
                                                                           safeOpenObject(
                                                                                          OpenMode.kForWrite));
                    // Membership uses List.contains, so matching is exact and case-sensitive, and
                    // duplicates in the list have no further effect.
                    if (layers.contains(layer.getName())) {
                        layer.setIsOff(false);
                    } else {
                        layer.setIsOff(true);
                    }
                }
            } else {
                LOGGER.debug("no layers to be included");
                OdDbSymbolTableIterator iter = getLayersOfDatabase(db).newIterator();
                int i = 0;
                for (iter.start(); !iter.done(); iter.step()) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.
                            debug("processing OdDbLayer[" + (i++) + "]");
                    }
                    OdDbLayerTableRecord layer = OdDbLayerTableRecord.cast(iter.
                                                                           getRecordId().
                                                                           safeOpenObject(
                                                                                          OpenMode.kForWrite));
                    layer.setIsOff(true);
                }
            }
        }
    }

    /**
     * Opens each record read-only. Only the off flag decides visibility, so frozen or hidden
     * layers are still reported when they are not off.
     */
    private static List<String> getVisibleLayersUnwrapped(OdDbDatabase db) {
        List<String> visibleLayers = new ArrayList<>();
        final OdDbLayerTable layerTable = getLayersOfDatabase(db);
        OdDbSymbolTableIterator iter = layerTable.newIterator();
        for (iter.start(); !iter.done(); iter.step()) {
            OdDbLayerTableRecord layer = OdDbLayerTableRecord.cast(iter.
                                                                   getRecordId().
                                                                   safeOpenObject(
                                                                                  OpenMode.kForRead));
            LOGGER.debug("layer: " + layer.getName() +
                               ", " + (layer.isOff() ?
                                       "OFF" : "ON") +
                               ", " + (layer.isInUse() ?
                                       "IN USE" : "NOT IN USE") +
                               ", " + (layer.isFrozen() ?
                                       "FROZEN" : "NOT FROZEN") +
                               ", " + (layer.isHidden() ?
                                       "HIDDEN" : "NOT HIDDEN") +
                               ", " + (layer.isLocked() ?
                                       "LOCKED" : "NOT LOCKED"));
            if (!layer.isOff()) {
                visibleLayers.add(layer.getName());
            }
        }
        return visibleLayers;
    }

    /**
     * Builds a new colour object with fixed RGB components on each call. Both scale-line methods
     * use it, so scale lines and the scale layer share one colour.
     */
    private static OdCmColor createScaleLineColor() {
        final OdCmColor color = new OdCmColor();
        color.setRGB((short) 158, (short) 202, (short) 72);
        return color;
    }

    /**
     * Opens the layer table for write, creates a record that is switched on and has the given
     * colour, and looks up the linetype by name in the linetype table. It then adds the record and
     * returns the id the table assigns.
     */
    private static OdDbObjectId addLayer(final OdDbDatabase db,
                                         final String layerName,
                                         final OdCmColor color,
                                         final String lineTypeName) {
        final OdDbLayerTable layerTable = OdDbLayerTable.cast(db.getLayerTableId().safeOpenObject(OpenMode.kForWrite));
        final OdDbLayerTableRecord layer = OdDbLayerTableRecord.createObject();
        layer.setName(layerName);
        layer.setColor(color);
        layer.setIsOff(false);
        final OdDbLinetypeTable lineTypeTable = OdDbLinetypeTable.cast(db.getLinetypeTableId().
                                                                       safeOpenObject(OpenMode.kForRead));
        final OdDbObjectId lineTypeId = lineTypeTable.getAt(lineTypeName);
        layer.setLinetypeObjectId(lineTypeId);
        final OdDbObjectId layerId = layerTable.add(layer);
        LOGGER.debug("added scale layer: " + layer.getName());
        return layerId;
    }

    /**
     * Draws a line from 'from' to 'from' shifted by lengthToAdd along X, keeping Y and Z. For
     * example, a start of (2,3,0) with length 5 ends at (7,3,0). setDatabaseDefaults runs before
     * the line is appended to the block table record, and the geometry, layer and colour are set
     * afterwards. A null colour keeps the colour from the database defaults.
     */
    private static OdDbStub addFixedLine(final OdDbObjectId btrId,
                                         final OdGePoint3d from,
                                         final OdDbObjectId layerId,
                                         final double lengthToAdd,
                                         final OdCmColor color) {
        final OdDbBlockTableRecord btr = OdDbBlockTableRecord.cast(btrId.safeOpenObject(OpenMode.kForWrite));
        final OdDbLine line = OdDbLine.createObject();
        line.setDatabaseDefaults(btr.database());
        btr.appendOdDbEntity(line);
        line.setStartPoint(from);
        line.setEndPoint(new OdGePoint3d(from.getX() + lengthToAdd, from.getY(), from.getZ()));
        line.setLayer(layerId);
        if (color != null) {
            line.setColor(color);
        }
        LOGGER.debug("started scale line x/y: " + from.getX() + "/" + from.getY());
        return line.id();
    }

    /**
     * Switches off the first layer whose name equals layerName and stops the search there. Records
     * visited before the match are opened for write but left unchanged. If no record matches,
     * nothing changes.
     */
    private static void hideLayerWrapped(OdDbDatabase db,
                                         String layerName) {
        OdDbLayerTable layerTable = OdDbLayerTable.cast(db.getLayerTableId().safeOpenObject());
        OdDbSymbolTableIterator iterator = layerTable.newIterator();
        iterator.start();
        while (!iterator.done()) {
            final OdDbLayerTableRecord layer = OdDbLayerTableRecord.cast(iterator.getRecordId().safeOpenObject(OpenMode.kForWrite));
            if (layerName.equals(layer.getName())) {
                layer.setIsOff(true);
                break;
            }
            iterator.step();
        }
    }
}
