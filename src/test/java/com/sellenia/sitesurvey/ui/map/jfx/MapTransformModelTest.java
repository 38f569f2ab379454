package com.sellenia.sitesurvey.ui.map.jfx;

import static org.junit.Assert.assertEquals;

import javafx.geometry.Dimension2D;
import javafx.geometry.Point2D;
import javafx.scene.transform.Affine;
import javafx.scene.transform.Translate;

import org.junit.Test;

/**
 * Zooming and panning the map view: the view zoom actions zoom on the view centre, dragging pans,
 * and the map view's validators (e.g. zoom limits) get the last word on every change.
 */
public class MapTransformModelTest {

    private static final double DELTA = 1e-9;

    @Test
    public void zoomKeepsTheViewCentreAndScalesByOneStep() {
        MapTransformModel model = new MapTransformModel();
        model.setViewSize(new Dimension2D(800, 600));
        Point2D world = new Point2D(500, 300);

        model.zoomInOnCenter();
        assertView(new Point2D(400, 300), model, new Point2D(400, 300));
        assertView(new Point2D(400 + 100 * 1.33, 300), model, world);
        // view-to-world follows as the inverse
        assertEquals(500, model.getViewToWorldTransform().transform(400 + 100 * 1.33, 300).getX(), 1e-6);

        model.zoomOutFromCenter();
        assertView(new Point2D(500, 300), model, world);
    }

    @Test
    public void validatorsHaveTheLastWordOnPanAndZoom() {
        MapTransformModel model = new MapTransformModel();
        model.setViewSize(new Dimension2D(800, 600));
        model.appendViewToWorld(new Translate(-50, 0));
        assertView(new Point2D(150, 100), model, new Point2D(100, 100));

        // a validator that keeps the map from being moved right of the view's left edge
        model.addWorldToViewValidator(transform -> {
            Affine limited = transform.clone();
            if (limited.getTx() > 0) {
                limited.setTx(0);
            }
            return limited;
        });
        assertView(new Point2D(100, 100), model, new Point2D(100, 100));

        model.appendViewToWorld(new Translate(-30, 0));
        model.zoomOutFromCenter();
        assertEquals(0, model.getWorldToViewTransform().getTx(), DELTA);
    }

    private static void assertView(Point2D expected, MapTransformModel model, Point2D world) {
        Point2D view = model.getWorldToViewTransform().transform(world);
        assertEquals(expected.getX(), view.getX(), 1e-6);
        assertEquals(expected.getY(), view.getY(), 1e-6);
    }
}
