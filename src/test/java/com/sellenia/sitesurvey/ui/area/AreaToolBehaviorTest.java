/*
 * Checks that AreaToolBehavior snaps a screen point through a zoomed map transform and gives the
 * result back in screen coordinates. A map built from a 300 by 200 image is shown at twice its
 * size, and a snapper set to map bounds is built in the background and polled until ready. The
 * behavior then converts the screen point to the map, snaps it, and converts it back.
 */
package com.sellenia.sitesurvey.ui.area;

import static org.junit.Assert.assertEquals;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.DefaultSiteSurveyDomain;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.SnapperController;
import com.sellenia.sitesurvey.ui.map.MapMenuTest;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.AwtMapTransform;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.snap.SnapperOptionsModel;
import com.sellenia.survey.image.DefaultImageManager;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.scale.Scale;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AreaToolBehaviorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void closestPointOfAZoomedMapIsSnappedOnTheMapAndGivenOnScreen() throws Exception {
        // The image is 300 by 200, so the map's right edge lies at x = 300 in map units.
        File png = MapMenuTest.png(folder.getRoot(), "floor", 300, 200);
        ActiveMapSelection maps = new ActiveMapSelection(
                new DefaultMap("Floor 1", new Scale(10), new DefaultImageManager().newImageFromFile(png)));
        AwtMapTransform transform = new AwtMapTransform();
        // With a scale of 2, every map coordinate is doubled on screen, which is why the test
        // works with screen points.
        transform.getScaleTransform().setScale(2);
        MapPresentationModel presentation = new MapPresentationModel(maps, transform);
        SnapperOptionsModel options = new SnapperOptionsModel();
        // Only map-bounds snapping is switched on here, so the right edge of the map is what the
        // point snaps to.
        options.snapToMapBounds.setValue(true);
        SnapperController snapper = new SnapperController(new DefaultSiteSurveyDomain(), options, presentation);
        // the snapper is built in the background; the map's right edge then snaps
        for (int i = 0; i < 500 && snapper.find(new Point<>(295d, 50d)) == null; i++) {
            Thread.sleep(10);
        }
        AreaToolBehavior<Object> behavior = new AreaToolBehavior<>(presentation, null, null, snapper);

        // (590, 100) on screen is (295, 50) on the map, 5 map units left of its right edge
        Point<Double> closest = behavior.findClosestPointTo(new Point<>(590d, 100d), true);

        // The point snaps from (295, 50) to (300, 50) on the map, which doubles to (600, 100) on
        // screen.
        assertEquals(600, closest.getX(), 1e-9);
        assertEquals(100, closest.getY(), 1e-9);
        // Dispose is called at the end of the test, after the assertions pass.
        snapper.dispose();
    }
}
