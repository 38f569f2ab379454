package com.sellenia.sitesurvey.ui.cad;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeNoException;
import static org.junit.Assume.assumeTrue;

import com.sellenia.accesspoint.CommandCallback;
import com.sellenia.accesspoint.DefaultCommandHistory;
import com.sellenia.accesspoint.DefaultMapService;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.NoOpAnalyticsService;
import com.sellenia.accesspoint.NoOpUserSessionMonitor;
import com.sellenia.accesspoint.WallService;
import com.sellenia.commons.progress.DefaultTaskService;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.walls.WallPointRepository;
import com.sellenia.sitesurvey.model.walls.WallSegmentRepository;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.model.walls.WallTypeRepository;
import com.sellenia.sitesurvey.ui.map.ScaleMeter;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.cad.oda.ODAServicesException;
import com.sellenia.commons.geometry.Point;
import com.sellenia.survey.image.DefaultImageManager;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.DefaultMapRepository;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.scale.Scale;
import com.sellenia.ui.dialog.DefaultWindow;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;

import java.awt.Color;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Importing a DWG/DXF drawing as a map (its layers, scale and units) and walls from its layers. The CAD library is a
 * stand-in that reads no drawing, so an import from disk ends in the program's own error path.
 */
public class CADImportTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @BeforeClass
    public static void startToolkit() {
        // the import dialogs are JavaFX: they need a display (CI runs the tests under Xvfb); skipped without one
        assumeTrue(System.getenv("DISPLAY") != null);
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by an earlier test
        } catch (UnsupportedOperationException | Error noDisplay) {
            assumeNoException(noDisplay);
        }
        Platform.setImplicitExit(false);
    }

    /** The import's outcomes in order, as the map service's caller receives them. */
    private static class Outcomes implements CommandCallback<Map> {
        final BlockingQueue<String> outcomes = new LinkedBlockingQueue<>();

        @Override
        public void onSuccess(Collection<Map> maps) {
            outcomes.add("success " + maps.size());
        }

        @Override
        public void onFailure(Exception e) {
            outcomes.add("failure");
        }

        @Override
        public void executeResult(Runnable runnable) {
            runnable.run();
        }

        String next() throws InterruptedException {
            String outcome = outcomes.poll(60, TimeUnit.SECONDS);
            assertNotNull("the import did not end", outcome);
            return outcome;
        }
    }

    /** The program's main window, which the import dialogs and error alerts belong to. */
    private static Optional<WindowContext> mainWindow() throws Exception {
        CompletableFuture<WindowContext> window = new CompletableFuture<>();
        Platform.runLater(() -> window.complete(new DefaultWindow(Optional.empty(), new Stage(), new NoOpUserSessionMonitor())));
        return Optional.of(window.get(30, TimeUnit.SECONDS));
    }

    private File drawing(String name) throws Exception {
        File drawing = dir.newFile(name);
        Files.write(drawing.toPath(), "AC1027".getBytes(StandardCharsets.US_ASCII));
        return drawing;
    }

    private static WallService walls(WallTypeRepository types) {
        WallPointRepository points = new WallPointRepository();
        return new WallService(points, types, new WallSegmentRepository(points, types), new ActiveMapSelection());
    }

    @Test
    public void aDrawingAddedAsMapGoesToTheCadImportWhichReportsTheUnreadableDrawing() throws Exception {
        DefaultMapRepository maps = new DefaultMapRepository();
        DefaultTaskService tasks = new DefaultTaskService();
        DefaultMapService mapService = new DefaultMapService(maps, walls(new WallTypeRepository()), new ActiveMapSelection(),
                new DefaultImageManager(), null, null, tasks, SiteSurveyApplication.addMapExecutor,
                new DefaultCommandHistory(), new LengthUnitSetting(LengthUnit.METERS), new NoOpAnalyticsService());
        Outcomes result = new Outcomes();

        mapService.newMap(mainWindow(), drawing("Floor 1.dwg"), result);

        assertEquals("failure", result.next());
        assertTrue(maps.listAll().isEmpty());
        assertNull("the progress task stays open", tasks.current());
    }

    @Test
    public void aDrawingThatCannotBeReadIsRefusedWithTheProgramsError() throws Exception {
        File missing = new File(dir.getRoot(), "missing.dxf");
        try {
            CADImportController.loadDbFromCadFile(missing.getPath());
            fail("missing drawing accepted");
        } catch (ODAServicesException e) {
            assertEquals("file not found: " + missing.getPath(), e.getMessage());
        }
        File unreadable = drawing("plan.dxf");
        try {
            CADImportController.loadDbFromCadFile(unreadable.getPath());
            fail("unreadable drawing accepted");
        } catch (ODAServicesException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("file can't be loaded: "));
        }
    }

    @Test
    public void wallsFromTheMarkedLayersGoThroughTheConfiguredDetectorAndTheImportEnds() throws Exception {
        // a wall type with edge heights: its name in the layer list shows them in the user's unit
        WallType brick = new WallType(new ID(), "Brick", Color.RED, 53.0, new Length(0.15), new Length(0.5), new Length(2.5));
        WallTypeRepository types = new WallTypeRepository();
        types.add(brick);
        WallService walls = walls(types);
        DefaultMapRepository maps = new DefaultMapRepository();
        ActiveMapSelection selection = new ActiveMapSelection();
        DefaultCommandHistory history = new DefaultCommandHistory();
        LengthUnitSetting feet = new LengthUnitSetting(LengthUnit.FEET);
        CADImportController controller = new CADImportController(mainWindow(), walls, maps, selection,
                new DefaultImageManager(), SiteSurveyApplication.addMapExecutor, new DefaultTaskService(), null, history,
                feet, new NoOpAnalyticsService());
        Outcomes result = new Outcomes();

        controller.start(drawing("Floor 2.dwg"), result, Optional.empty(), feet);
        assertEquals("failure", result.next());

        // the floor map the import makes is selected, and the marked layer's SVG (as the CAD library exports it) is
        // in the working folder
        Map floor = new DefaultMap("Floor 2", new Scale(20.0));
        maps.add(floor);
        selection.select(floor);
        Files.write(Paths.get(CADImportController.WORKING_DIR_PATH, "A-WALL.svg"),
                ("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"1024\" height=\"768\"><g stroke=\"rgb(0,0,0)\">"
                        + "<polyline points=\"10,10 110,10\"/><polyline points=\"110,10 110,60 10,60\"/></g></svg>")
                        .getBytes(StandardCharsets.UTF_8));

        List<CADLayer> layers = controller.extractEdgesAndCreateWalls(
                Collections.singletonMap("A-WALL", brick.getDescriptionString(LengthUnit.FEET)));

        CADLayer layer = layers.get(0);
        assertSame(brick, layer.getWallType());
        assertEquals(1, layer.getExtractedEdges().size());
        assertEquals(110, layer.getExtractedEdges().get(0).getEnd().getX(), 1e-9);
        assertEquals(1, layer.getExtractedEdgePaths().size());
        assertEquals(3, layer.getExtractedEdgePaths().get(0).getCount());

        controller.createWallsFromLayers(layers);

        // the stand-in detection finds no walls; no floor map was made from the drawing, so the import ends unmade
        assertEquals("failure", result.next());
        assertTrue(walls.getWallSegmentRepository().listAll().isEmpty());
        assertTrue(history.getUndoHistory().isEmpty());
    }

    @Test
    public void theScaleFollowsTheDrawingUntilTheUserGivesALineItsLengthInTheirUnit() throws Exception {
        ActiveMapSelection shown = new ActiveMapSelection();
        ScaleMeter meter = new ScaleMeter();
        CompletableFuture<CADScaleLayer> created = new CompletableFuture<>();
        Platform.runLater(() -> created.complete(new CADScaleLayer(new MapModel(new DefaultMapRepository(), shown), meter,
                new LengthUnitSetting(LengthUnit.FEET))));
        CADScaleLayer layer = created.get(30, TimeUnit.SECONDS);

        // the drawing shown with its detected scale
        onFxThread(() -> shown.select(new DefaultMap("plan", new Scale(20.0))));
        assertEquals(20, meter.getScale().toPixelsPerMeter(), 1e-9);

        // the user pulls the scale line over 300 pixels and types 10 (feet) into its length box
        onFxThread(() -> meter.startFromEndTo(new Point<>(100.0, 100.0), new Point<>(400.0, 100.0)));
        TextField length = find(layer.getNode(), TextField.class);
        onFxThread(() -> {
            length.setText("10");
            length.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
        });
        assertEquals(300 / 3.048, meter.getScale().toPixelsPerMeter(), 1e-9);

        // from then on another drawing's scale does not replace it
        onFxThread(() -> shown.select(new DefaultMap("plan", new Scale(5.0))));
        assertEquals(300 / 3.048, meter.getScale().toPixelsPerMeter(), 1e-9);
    }

    private static void onFxThread(Runnable action) throws Exception {
        CompletableFuture<Void> done = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                action.run();
                done.complete(null);
            } catch (Throwable e) {
                done.completeExceptionally(e);
            }
        });
        done.get(30, TimeUnit.SECONDS);
        // what the action posted to the JavaFX thread in turn
        CompletableFuture<Void> settled = new CompletableFuture<>();
        Platform.runLater(() -> settled.complete(null));
        settled.get(30, TimeUnit.SECONDS);
    }

    private static <T> T find(Node node, Class<T> type) {
        if (type.isInstance(node)) {
            return type.cast(node);
        }
        if (node instanceof Parent) {
            for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
