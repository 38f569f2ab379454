/*
 * Integration tests that run a full ReportingApplication on a temporary data folder. They add
 * maps, place planned access points through the domain's repository, and ask the heatmap system
 * for heatmaps by type and map. Values are read through the detailed-info model, the tooltip model
 * and the describe HTML. The tests also check that building every heatmap type reports no error,
 * and that an unknown visualization mode name is refused. The toolkit is started once for the
 * class, each test builds its own application, and that application is closed after the test.
 */
package com.sellenia.sitesurvey.heatmap;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationMode;
import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.type.SecondarySignalStrengthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.SignalStrengthHeatmapType;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadioImpl;
import com.sellenia.sitesurvey.report.ReportingApplication;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.util.ErrorReporter;
import com.sellenia.wifi.channel.Channel;

import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The signal strength heatmap of the selected map as the heatmap system computes it (for the map view and the
 * reports), predicted from the project's planned access points.
 */
public class SignalStrengthHeatmapTest {

    /**
     * Gives each test a fresh directory that is removed after it, so no data carries over between
     * tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ReportingApplication application;

    @BeforeClass
    public static void startToolkit() {
        // Runs once, before setUp builds the first application.
        ReportingApplication.startToolkit();
    }

    @Before
    public void setUp() throws Exception {
        // A new application for each test, on a new "data" subfolder.
        application = new ReportingApplication(folder.newFolder("data"));
    }

    @After
    public void tearDown() {
        // Closes each test's application so the next test starts from a fresh one.
        application.close();
    }

    @Test
    public void theSignalFallsWithDistanceFromAPlannedAccessPointAndAMapWithoutOneHasNone() throws Exception {
        // both maps are 200 x 100 pixels at 10 pixels a metre; the access point is 2 m from the left edge
        Map floor = application.addMap("Ground floor");
        Map basement = application.addMap("Basement");
        place(floor, "AP-1", 20.0);
        HeatmapType type = application.heatmapSystem.findHeatmapTypeByName(SignalStrengthHeatmapType.NAME);

        // The map is made the active selection before its heatmap is requested.
        application.mapCoordinateModel.getActiveMapSelection().select(floor);
        Heatmap heatmap = application.heatmapSystem.getHeatmap(type, floor, null);
        UUID mapId = floor.getId().toUuid();
        // Both points are on the access point's row y = 50. At x = 30 the point is 10 px (1 m)
        // from it, and at x = 190 it is 170 px (17 m) away.
        double near = heatmap.getDetailedInfoModel().getNumericValueFor(mapId, 30.0, 50.0);
        double far = heatmap.getDetailedInfoModel().getNumericValueFor(mapId, 190.0, 50.0);
        assertTrue(near + " dBm near the access point is not above " + far + " dBm 17 m away", near > far);
        assertFalse(heatmap.isEmpty());
        // the map view's tooltip at the point (the view's coordinates are the map's here), with its stylesheet
        HeatmapPublisher shown = new HeatmapPublisher();
        shown.publish(heatmap);
        // The tooltip model reads the heatmap published just above; its text must hold the rounded
        // near value, so -41.6 would show as "-42 dBm".
        assertTrue(new HeatmapTooltipModel(shown, application.mapCoordinateModel.getMapPresentationModel(), null)
                .getTooltip(30.0, 50.0).getText().contains(Math.round(near) + " dBm"));

        application.mapCoordinateModel.getActiveMapSelection().select(basement);
        // The basement has no access point, so its heatmap is empty and every value reads as NaN.
        Heatmap none = application.heatmapSystem.getHeatmap(type, basement, null);
        assertTrue(none.isEmpty());
        assertTrue(Double.isNaN(none.getDetailedInfoModel().getNumericValueFor(basement.getId().toUuid(), 30.0, 50.0)));
    }

    @Test
    public void theSecondStrongestSignalsTooltipHighlightsTheSecondStrongestRadio() throws Exception {
        Map floor = application.addMap("Ground floor");
        // Access points at x 20, 100 and 180 on the same row. From x = 30 they are 10, 70 and 150
        // px away, which makes AP-Middle second nearest.
        place(floor, "AP-Near", 20.0);
        place(floor, "AP-Middle", 100.0);
        place(floor, "AP-Far", 180.0);
        application.mapCoordinateModel.getActiveMapSelection().select(floor);
        Heatmap heatmap = application.heatmapSystem.getHeatmap(
                application.heatmapSystem.findHeatmapTypeByName(SecondarySignalStrengthHeatmapType.NAME), floor, null);

        // the tooltip's radio table, strongest first, with the row of the radio the heatmap shows in bold
        assertTrue(heatmap.describe(new Point<>(30.0, 50.0), null).contains("<TD><b>AP-Middle</b></TD>"));
    }

    @Test
    public void everyHeatmapTypeIsMadeWithoutAnErrorAndTheSignalStrengthHeatmapStillShowsAfterThem() throws Exception {
        Map floor = application.addMap("Ground floor");
        place(floor, "AP-1", 20.0);
        application.mapCoordinateModel.getActiveMapSelection().select(floor);

        // the heatmap worker hands what fails while it makes a heatmap to the error reporter
        Throwable lastError = ErrorReporter.INSTANCE.getLastError();
        // Walks every type the type selection offers.
        for (HeatmapType type : application.heatmapSystem.getTypeSelection().getOptions()) {
            application.heatmapSystem.getHeatmap(type, floor, null);
            // The type's name is the failure message, so it names the type that reported the
            // error.
            assertSame(type.getName(), lastError, ErrorReporter.INSTANCE.getLastError());
        }
        // After every other type has been built, the signal strength heatmap must still have
        // content.
        assertFalse(application.heatmapSystem.getHeatmap(
                application.heatmapSystem.findHeatmapTypeByName(SignalStrengthHeatmapType.NAME), floor, null).isEmpty());
    }

    @Test
    public void anUnknownModeNameIsRefusedAndTheSelectedModeStays() {
        // Remembered so the refusal can be shown to leave the selection untouched.
        VisualizationMode selected = application.heatmapSystem.getVisualizationModes().getSelectedObject();
        try {
            // A valid type name paired with a mode name that does not exist.
            application.heatmapSystem.selectVisualization(SignalStrengthHeatmapType.NAME, "no such mode");
            fail("an unknown mode was selected");
        } catch (IllegalArgumentException expected) {
            // The same mode object is still selected after the exception.
            assertSame(selected, application.heatmapSystem.getVisualizationModes().getSelectedObject());
        }
    }

    /** A planned access point with one radio on channel 6, at a point of the map's middle row. */
    private void place(Map floor, String name, double x) {
        SimulatedWifiRadioImpl radio = SimulatedWifiRadioImpl.createWLAN();
        radio.setChannel(Channel.fromNumber(6));
        AccessPoint accessPoint = AccessPoint.withRadio(radio);
        accessPoint.getAccessPointNote().setName(name);
        accessPoint.setPosition(floor.createPosition(x, 50.0));
        // Adding the access point to the domain's repository is what puts it into the heatmaps,
        // which are predicted from planned access points.
        application.domain.getAccessPointRepository().add(accessPoint);
    }
}
