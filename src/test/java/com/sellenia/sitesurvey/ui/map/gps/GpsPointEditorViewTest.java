package com.sellenia.sitesurvey.ui.map.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeNoException;
import static org.junit.Assume.assumeTrue;

import com.sellenia.gps.GpsCoordinate.Quadrant;
import com.sellenia.gps.GpsPoint;
import com.sellenia.gps.Latitude;
import com.sellenia.gps.Longitude;
import com.sellenia.survey.model.angle.SexagesimalAngle;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Placing a GPS reference point: the GPS point dialog shows the point's latitude and longitude with
 * their hemispheres, and the point the user confirms carries the chosen hemispheres.
 */
public class GpsPointEditorViewTest {

    @BeforeClass
    public static void startToolkit() {
        // JavaFX needs a display (CI runs the tests under Xvfb); without one these tests are skipped
        assumeTrue(System.getenv("DISPLAY") != null);
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by an earlier test
        } catch (UnsupportedOperationException | Error noDisplay) {
            assumeNoException(noDisplay);
        }
    }

    @Test
    public void theConfirmedPointCarriesTheChosenHemispheres() throws Exception {
        GpsPoint start = new GpsPoint(new Latitude(new SexagesimalAngle(60, 10, 15), Quadrant.NORTH),
                new Longitude(new SexagesimalAngle(24, 56, 30), Quadrant.EAST));

        CompletableFuture<GpsPoint[]> result = new CompletableFuture<>();
        AtomicInteger updates = new AtomicInteger();
        Platform.runLater(() -> {
            try {
                GpsPointEditorView editor = new GpsPointEditorView(start);
                GpsPoint unchanged = editor.getGpsPoint();
                // the view's node holds the two coordinate editors; pick the other hemispheres
                LatitudeEditorView latitude = (LatitudeEditorView) find(editor, LatitudeEditorView.class);
                LongitudeEditorView longitude = (LongitudeEditorView) find(editor, LongitudeEditorView.class);
                latitude.getHemisphereSelection().getSelectionModel().select(LatitudeHemisphere.SOUTH);
                longitude.getHemisphereSelection().getSelectionModel().select(LongitudeHemisphere.WEST);
                GpsPoint chosen = editor.getGpsPoint();
                // an edit of the minutes reaches a listener of the angle editor
                latitude.getAngleEditorView().addUpdateListener(updates::incrementAndGet);
                ((TextField) ((Pane) latitude.getAngleEditorView().getNode()).getChildren().get(2)).setText("20");
                result.complete(new GpsPoint[] {unchanged, chosen});
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        GpsPoint[] points = result.get(30, TimeUnit.SECONDS);

        assertEquals(start, points[0]);
        assertEquals(1, updates.get());
        assertEquals(Quadrant.SOUTH, points[1].getLatitude().getQuadrant());
        assertEquals(Quadrant.WEST, points[1].getLongitude().getQuadrant());
        assertEquals(-start.getLatitude().toDegrees(), points[1].getLatitude().toDegrees(), 1e-9);
        assertEquals(-start.getLongitude().toDegrees(), points[1].getLongitude().toDegrees(), 1e-9);
    }

    private static Object find(GpsPointEditorView editor, Class<?> type) throws ReflectiveOperationException {
        for (java.lang.reflect.Field field : GpsPointEditorView.class.getDeclaredFields()) {
            if (field.getType() == type) {
                field.setAccessible(true);
                return field.get(editor);
            }
        }
        throw new NoSuchFieldException(type.getSimpleName());
    }
}
