/*
 * Changes and inspects the layers of an open CAD database and adds horizontal scale lines to its
 * model space. The layer methods each wrap a private worker in a native memory transaction that is
 * stopped in a finally block, so it ends even when the worker throws. The workers walk the layer
 * table with a symbol table iterator and open each record for write to switch it on or off, or for
 * read to collect visible names. The scale line methods require a write-enabled database,
 * optionally create a new layer, append a line of a fixed green colour and return the line's id.
 * Layers are matched by exact, case-sensitive name.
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

import org.apache.log4j.Logger;

public class ODADatabaseUtils {

    private static final Logger LOGGER = Logger.getLogger(ODADatabaseUtils.class);

    /**
     * The result is computed inside the transaction and returned after the finally block has
     * stopped it.
     */
    static <T> T transaction(Supplier<T> runnable) {
        MemoryManager memoryManager = MemoryManager.GetMemoryManager();
        MemoryTransaction transaction = memoryManager.StartTransaction();
        try {
            return runnable.get();
        } finally {
            memoryManager.StopTransaction(transaction);
        }
    }

    /**
     * Same as the Supplier overload for work that returns nothing.
     */
    static void transaction(Runnable runnable) {
        MemoryManager memoryManager = MemoryManager.GetMemoryManager();
        MemoryTransaction transaction = memoryManager.StartTransaction();
        try {
            runnable.run();
        } finally {
            memoryManager.StopTransaction(transaction);
        }
    }

    /**
     * Leaves only the layer whose name matches on; a null name changes nothing.
     */
    public static void enableSingleCadLayer(final OdDbDatabase database, final String layerToPreserve) {
        transaction(() -> enableSingleCadLayerWrapped(database, layerToPreserve));
    }

    /**
     * A layer stays on only if its name is in the list; an empty list switches every layer off and
     * null changes nothing.
     */
    public static void enableCadLayers(final ArrayList<String> layersToBeIncluded, final OdDbDatabase database) {
        transaction(() -> enableCadLayersWrapped(layersToBeIncluded, database));
    }

    public static void hideLayer(final OdDbDatabase database, final String layerToHide) {
        transaction(() -> hideLayerWrapped(database, layerToHide));
    }

    /**
     * Names of layers whose off flag is clear; frozen, hidden or locked layers still count as
     * visible.
     */
    public static List<String> getVisibleLayers(final OdDbDatabase database) {
        return transaction(() -> getVisibleLayersUnwrapped(database));
    }

    /**
     * Creates a new layer with the scale colour and "CONTINUOUS" linetype, then draws a line of
     * the given length on it, returning the line's id.
     */
    public static OdDbStub addScaleLineLayer(final OdDbDatabase database, final String layerName, final double length, final OdGePoint3d startPoint) {
        database.assertWriteEnabled();
        final OdCmColor scaleLineColor = createScaleLineColor();
        final OdDbObjectId scaleLineLayer = addLayer(database, layerName, scaleLineColor, "CONTINUOUS");
        final OdDbStub scaleLineId = addFixedLine(database.getModelSpaceId(), startPoint, scaleLineLayer, length, scaleLineColor);
        // Called after the layer and line have been added.
        database.upgradeOpen();
        return scaleLineId;
    }

    /**
     * Same as addScaleLineLayer, but draws on the layer id held by start instead of creating one.
     */
    public static OdDbStub addScaleLineToExistingLayer(OdDbDatabase database, double length, CADScaleHelperLineStart start) {
        database.assertWriteEnabled();
        final OdCmColor scaleLineColor = createScaleLineColor();
        final OdDbStub scaleLineId = addFixedLine(database.getModelSpaceId(), start.getStartPoint(), start.getLayerId(), length, scaleLineColor);
        database.upgradeOpen();
        return scaleLineId;
    }

    private static OdDbLayerTable getLayersOfDatabase(final OdDbDatabase database) {
        return OdDbLayerTable.cast(database.getLayerTableId().safeOpenObject());
    }

    private static void enableSingleCadLayerWrapped(final OdDbDatabase database, final String layerToPreserve) {
        // A null name skips the loop, so no layer is switched off.
        if (layerToPreserve != null) {
            final OdDbSymbolTableIterator iterator = getLayersOfDatabase(database).newIterator();
            iterator.start();
            while (!iterator.done()) {

                final OdDbLayerTableRecord layer = OdDbLayerTableRecord
                        .cast(iterator.getRecordId().safeOpenObject(OpenMode.kForWrite));
                // The comparison is exact, so "Walls" does not preserve "walls"; if no name
                // matches, every layer ends up off.
                if (layerToPreserve.equals(layer.getName())) {
                    layer.setIsOff(false);
                } else {
                    layer.setIsOff(true);
                }
                iterator.step();
            }
        }
    }

    /**
     * Both branches write each layer record; they differ only in whether list membership is
     * checked.
     */
    private static void enableCadLayersWrapped(final ArrayList<String> layersToBeIncluded, final OdDbDatabase database) {
        LOGGER.debug("layers to be included: " + layersToBeIncluded);
        if (layersToBeIncluded != null) {
            if (!layersToBeIncluded.isEmpty()) {
                final OdDbSymbolTableIterator iterator = getLayersOfDatabase(database).newIterator();
                int i = 0;
                for (iterator.start(); !iterator.done(); iterator.step()) {
                    if (LOGGER.isDebugEnabled()) {
                        // The counter only increases while debug logging is on, since the
                        // increment sits inside the guard.
                        LOGGER.debug("processing OdDbLayer[" + (i++) + "]");
                    }

                    final OdDbLayerTableRecord layer = OdDbLayerTableRecord
                            .cast(iterator.getRecordId().safeOpenObject(OpenMode.kForWrite));
                    // Each layer's name is looked up in the list, so a list of k names costs k
                    // comparisons per layer.
                    if (layersToBeIncluded.contains(layer.getName())) {
                        layer.setIsOff(false);
                    } else {
                        layer.setIsOff(true);
                    }
                }
            } else {
                LOGGER.debug("no layers to be included");
                final OdDbSymbolTableIterator iterator = getLayersOfDatabase(database).newIterator();
                int i = 0;
                for (iterator.start(); !iterator.done(); iterator.step()) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("processing OdDbLayer[" + (i++) + "]");
                    }

                    final OdDbLayerTableRecord layer = OdDbLayerTableRecord
                            .cast(iterator.getRecordId().safeOpenObject(OpenMode.kForWrite));
                    // With an empty list no layer is kept, so every layer is switched off.
                    layer.setIsOff(true);
                }
            }
        }
    }

    private static List<String> getVisibleLayersUnwrapped(final OdDbDatabase database) {
        final List<String> layersVisible = new ArrayList<>();
        final OdDbSymbolTableIterator iterator = getLayersOfDatabase(database).newIterator();
        for (iterator.start(); !iterator.done(); iterator.step()) {
            final OdDbLayerTableRecord layer = OdDbLayerTableRecord
                    .cast(iterator.getRecordId().safeOpenObject(OpenMode.kForRead));
            LOGGER.debug("layer: " + layer.getName() + ", " + (layer.isOff() ? "OFF" : "ON") + ", "
                    + (layer.isInUse() ? "IN USE" : "NOT IN USE") + ", "
                    + (layer.isFrozen() ? "FROZEN" : "NOT FROZEN") + ", "
                    + (layer.isHidden() ? "HIDDEN" : "NOT HIDDEN") + ", "
                    + (layer.isLocked() ? "LOCKED" : "NOT LOCKED"));

            // Only the off flag decides visibility here.
            if (layer.isOff()) {
                continue;
            }
            layersVisible.add(layer.getName());
        }
        return layersVisible;
    }

    private static OdCmColor createScaleLineColor() {
        final OdCmColor color = new OdCmColor();
        // RGB 158, 202, 72 is the colour given to every scale line and to a new scale layer.
        color.setRGB((short) 158, (short) 202, (short) 72);
        return color;
    }

    /**
     * Adds a layer record that is on, has the given colour and uses the named linetype, and
     * returns the new record's id.
     */
    private static OdDbObjectId addLayer(OdDbDatabase database, final String layerName, final OdCmColor color,
            final String linetypeName) {
        final OdDbLayerTable layerTable = OdDbLayerTable
                .cast(database.getLayerTableId().safeOpenObject(OpenMode.kForWrite));
        final OdDbLayerTableRecord record = OdDbLayerTableRecord.createObject();
        record.setName(layerName);
        record.setColor(color);
        record.setIsOff(false);
        final OdDbLinetypeTable linetypeTable = OdDbLinetypeTable
                .cast(database.getLinetypeTableId().safeOpenObject(OpenMode.kForRead));
        // The linetype is looked up by name in the database's linetype table.
        final OdDbObjectId continuousLinetypeId = linetypeTable.getAt(linetypeName);
        record.setLinetypeObjectId(continuousLinetypeId);

        // The record is filled in before it is added to the table.
        final OdDbObjectId scaleLayer = layerTable.add(record);
        LOGGER.debug("added scale layer: " + record.getName());
        return scaleLayer;
    }

    /**
     * Appends a line to model space that runs from startPoint along +X, so start (10, 5, 0) with
     * length 20 ends at (30, 5, 0).
     */
    private static OdDbStub addFixedLine(OdDbObjectId modelSpaceId, OdGePoint3d startPoint, OdDbObjectId layerId,
            final double length, final OdCmColor color) {
        final OdDbBlockTableRecord modelSpace = OdDbBlockTableRecord.cast(modelSpaceId.safeOpenObject(OpenMode.kForWrite));

        final OdDbLine line = OdDbLine.createObject();
        // Defaults are taken from the model space's own database before the line is appended.
        line.setDatabaseDefaults(modelSpace.database());
        modelSpace.appendOdDbEntity(line);
        line.setStartPoint(startPoint);
        line.setEndPoint(new OdGePoint3d(startPoint.getX() + length, startPoint.getY(), startPoint.getZ()));
        line.setLayer(layerId);
        // A null colour leaves the line with its database default colour.
        if (color != null) {
            line.setColor(color);
        }
        LOGGER.debug("started scale line x/y: " + startPoint.getX() + "/" + startPoint.getY());
        return line.id();
    }

    /**
     * Switches off only the first layer whose name matches; others are not touched.
     */
    private static void hideLayerWrapped(final OdDbDatabase database, final String layerToHide) {
        final OdDbLayerTable layerTable = OdDbLayerTable.cast(database.getLayerTableId().safeOpenObject());

        final OdDbSymbolTableIterator iterator = layerTable.newIterator();
        iterator.start();
        while (!iterator.done()) {
            OdDbLayerTableRecord layer = OdDbLayerTableRecord
                    .cast(iterator.getRecordId().safeOpenObject(OpenMode.kForWrite));
            if (layerToHide.equals(layer.getName())) {
                layer.setIsOff(true);
                // Stops after the first match, since later records are not checked.
                break;
            }
            iterator.step();
        }
    }

}
