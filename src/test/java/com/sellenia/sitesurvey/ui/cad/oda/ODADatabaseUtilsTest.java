/*
 * Tests the layer helpers of ODADatabaseUtils on a fresh OdDbDatabase. addScaleLineLayer puts a
 * line of given length on a named layer and widens the database extents to it. The enable and hide
 * helpers decide which layers getVisibleLayers reports, with each call setting visibility from the
 * state the calls before it left.
 */
package com.sellenia.sitesurvey.ui.cad.oda;

import static org.junit.Assert.*;

import com.opendesign.core.OdGePoint3d;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbLine;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class ODADatabaseUtilsTest {

    @Test
    public void scaleLineGoesOnItsOwnVisibleLayerAlongX() {
        OdDbDatabase db = new OdDbDatabase("plan.dwg");
        // The line starts at (10, 5) and is 3 units long along X. object() gives the line entity
        // itself.
        OdDbLine line = (OdDbLine) ODADatabaseUtils.addScaleLineLayer(db, "SCALE", 3, new OdGePoint3d(10, 5, 0)).object();

        // The line sits on the layer created for it.
        assertEquals("SCALE", line.layer());
        // Layer "0" is listed first and the new layer after it; both start visible.
        assertEquals(Arrays.asList("0", "SCALE"), ODADatabaseUtils.getVisibleLayers(db));
        assertEquals(10, db.getEXTMIN().getX(), 1e-9);
        // The extents grow to the line's end: 10 + 3 = 13 in X, at height 5.
        assertEquals(13, db.getEXTMAX().getX(), 1e-9);
        assertEquals(5, db.getEXTMAX().getY(), 1e-9);
    }

    @Test
    public void layerSelectionTurnsTheOthersOff() {
        OdDbDatabase db = new OdDbDatabase("plan.dwg");
        ODADatabaseUtils.addScaleLineLayer(db, "SCALE", 1, new OdGePoint3d());

        // Leaves only the named layer visible and hides every other layer.
        ODADatabaseUtils.enableSingleCadLayer(db, "SCALE");
        assertEquals(Arrays.asList("SCALE"), ODADatabaseUtils.getVisibleLayers(db));

        // Visibility follows the given list exactly, so SCALE, visible before, is hidden now.
        ODADatabaseUtils.enableCadLayers(new ArrayList<>(Arrays.asList("0")), db);
        assertEquals(Arrays.asList("0"), ODADatabaseUtils.getVisibleLayers(db));

        // An empty list hides every layer.
        ODADatabaseUtils.enableCadLayers(new ArrayList<>(), db);
        assertTrue(ODADatabaseUtils.getVisibleLayers(db).isEmpty());

        ODADatabaseUtils.enableCadLayers(new ArrayList<>(Arrays.asList("0", "SCALE")), db);
        // Hides just the named layer and leaves the others as they were.
        ODADatabaseUtils.hideLayer(db, "0");
        assertEquals(Arrays.asList("SCALE"), ODADatabaseUtils.getVisibleLayers(db));
    }
}
