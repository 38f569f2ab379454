/*
 * Tests the CAD import both end to end and in parts. End to end, a drawing goes in through the map
 * service or the Add Map action; in parts, it is loaded into the CAD database, scaled from its
 * extents, turned into wall edges from per-layer SVG files, and given its scale line in the user's
 * unit. The JavaFX toolkit is started once for the class, and each test writes its drawings into a
 * fresh temporary folder: either a bare six-byte file or an ASCII DXF built by dxf. Import
 * outcomes arrive on other threads, so tests block on the Outcomes queue or poll the UI with
 * waitFor. Two of the tests use CADImportController.WORKING_DIR_PATH, so an import has to leave
 * that shared folder empty when it ends.
 */
package com.sellenia.sitesurvey.ui.cad;

import static com.sellenia.sitesurvey.ui.RunningProgram.onFx;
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
import com.sellenia.factory.ObjectFactory;
import com.sellenia.factory.ObjectFactoryService;
import com.sellenia.model.wall.detection.cad.EdgeWallDetectorWorkspace;
import com.sellenia.model.wall.detection.cad.config.CadImportConfig;
import com.sellenia.model.wall.detection.cad.layer.MapEdgeLayers;
import com.sellenia.planning.facade.PlanningSystemFactory;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.walls.WallPointRepository;
import com.sellenia.sitesurvey.model.walls.WallSegmentRepository;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.model.walls.WallTypeRepository;
import com.sellenia.sitesurvey.ui.RunningProgram;
import com.sellenia.sitesurvey.ui.map.MapAddAction;
import com.sellenia.sitesurvey.ui.map.MapMenuTest;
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
import com.sellenia.support.DefaultEdgeWallDetector;
import com.sellenia.ui.dialog.DefaultWindow;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;

import java.awt.Color;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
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
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Importing a DWG/DXF drawing as a map (its layers, scale and units) and walls from its layers. The CAD library is a
 * stand-in that reads plain ASCII DXF drawings; a DWG or any other file ends in the program's own error path.
 */
public class CADImportTest {

    /**
     * JUnit creates this folder before each test and deletes it afterwards, so drawing names only
     * need to be unique within one test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Runs once for the class. A failed assumption here marks every test as skipped, not failed.
     */
    @BeforeClass
    public static void startToolkit() {
        // the import dialogs are JavaFX: they need a display (CI runs the tests under Xvfb); skipped without one
        assumeTrue(System.getenv("DISPLAY") != null);
        // Platform.startup may be called only once per JVM. A second call throws
        // IllegalStateException, which the first catch treats as the toolkit already running.
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by an earlier test
        } catch (UnsupportedOperationException | Error noDisplay) {
            // A toolkit that cannot open a display turns into a skipped class instead of an error.
            assumeNoException(noDisplay);
        }
        // Without this, closing the last JavaFX window would end the FX runtime, and later
        // Platform.runLater calls would never run.
        Platform.setImplicitExit(false);
    }

    /** The import's outcomes in order, as the map service's caller receives them. */
    private static class Outcomes implements CommandCallback<Map> {
        /**
         * Unbounded, so a callback never blocks whatever thread the import reports on. next()
         * takes the outcomes one at a time, in the order they were added.
         */
        final BlockingQueue<String> outcomes = new LinkedBlockingQueue<>();

        @Override
        public void onSuccess(Collection<Map> maps) {
            // Records the number of maps made, so "success 1" means exactly one map.
            outcomes.add("success " + maps.size());
        }

        @Override
        public void onFailure(Exception e) {
            outcomes.add("failure");
        }

        @Override
        public void executeResult(Runnable runnable) {
            // Runs the result action at once on the calling thread instead of handing it to a UI
            // thread that may not be pumped during a test.
            runnable.run();
        }

        String next() throws InterruptedException {
            // poll returns null once the 60 seconds pass. The assertion turns a hung import into a
            // failed test instead of a blocked one.
            String outcome = outcomes.poll(60, TimeUnit.SECONDS);
            assertNotNull("the import did not end", outcome);
            return outcome;
        }
    }

    /** The program's main window, which the import dialogs and error alerts belong to. */
    private static Optional<WindowContext> mainWindow() throws Exception {
        CompletableFuture<WindowContext> window = new CompletableFuture<>();
        // A Stage may only be built on the JavaFX thread, so it is created there and handed back
        // through the future. get throws TimeoutException after 30 seconds.
        Platform.runLater(() -> window.complete(new DefaultWindow(Optional.empty(), new Stage(), new NoOpUserSessionMonitor())));
        return Optional.of(window.get(30, TimeUnit.SECONDS));
    }

    private File drawing(String name) throws Exception {
        File drawing = dir.newFile(name);
        // Writes only these six ASCII bytes and no drawing content.
        // aDrawingThatCannotBeReadIsRefusedWithTheProgramsError shows that the loader refuses such
        // a file with its "file can't be loaded" error.
        Files.write(drawing.toPath(), "AC1027".getBytes(StandardCharsets.US_ASCII));
        return drawing;
    }

    /**
     * An ASCII DXF drawing in the units given ($INSUNITS): the lines on layer WALLS (red), a table of 6 by 3 units (a
     * closed polyline) on layer FURNITURE (blue).
     */
    private File dxf(String name, int units, int[]... walls) throws Exception {
        // DXF is a sequence of code/value line pairs. Code 0 starts a section, table or entity, 9
        // names a header variable, 70 carries its integer, 2 names a layer and 62 gives its colour
        // number.
        StringBuilder dxf = new StringBuilder("0\nSECTION\n2\nHEADER\n9\n$INSUNITS\n70\n" + units + "\n0\nENDSEC\n"
                + "0\nSECTION\n2\nTABLES\n0\nTABLE\n2\nLAYER\n0\nLAYER\n2\nWALLS\n62\n1\n"
                + "0\nLAYER\n2\nFURNITURE\n62\n5\n0\nENDTAB\n0\nENDSEC\n0\nSECTION\n2\nENTITIES\n");
        for (int[] wall : walls) {
            // Each int[] is x1, y1, x2, y2, written as group codes 10/20 for the start and 11/21
            // for the end, all on layer WALLS (code 8). An array shorter than four throws
            // ArrayIndexOutOfBoundsException.
            dxf.append(String.format("0\nLINE\n8\nWALLS\n10\n%d\n20\n%d\n11\n%d\n21\n%d\n", wall[0], wall[1], wall[2],
                    wall[3]));
        }
        // Code 90 gives four vertices and code 70 value 1 closes the polyline. The vertices (2,2),
        // (8,2), (8,5) and (2,5) give the 6 by 3 rectangle.
        dxf.append("0\nLWPOLYLINE\n8\nFURNITURE\n90\n4\n70\n1\n10\n2\n20\n2\n10\n8\n20\n2\n10\n8\n20\n5\n10\n2\n20\n5\n"
                + "0\nENDSEC\n0\nEOF\n");
        // TemporaryFolder.newFile throws if the name already exists, so each test passes dxf a
        // name it has not used yet.
        File drawing = dir.newFile(name);
        Files.write(drawing.toPath(), dxf.toString().getBytes(StandardCharsets.US_ASCII));
        return drawing;
    }

    private static WallService walls(WallTypeRepository types) {
        WallPointRepository points = new WallPointRepository();
        // The segment repository is built over the same point and type repositories the service
        // gets, so segments and their points stay in one set of stores.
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

        // The file is the bare six-byte one, so the import has no readable drawing to work on.
        mapService.newMap(mainWindow(), drawing("Floor 1.dwg"), result);

        assertEquals("failure", result.next());
        assertTrue(maps.listAll().isEmpty());
        // Passes only if the task service has no current task once the failure is reported.
        assertNull("the progress task stays open", tasks.current());
    }

    @Test
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void aDxfDrawingAddedAsMapBecomesTheFloorMapOfTheChosenLayersAtItsDetectedScale() throws Exception {
        RunningProgram program = RunningProgram.start(dir.newFolder("program"));
        // what the import hands to the wall detection
        ObjectFactoryService factories = PlanningSystemFactory.getObjectFactoryService();
        // Kept so the finally block can put it back. Otherwise later tests in the same JVM would
        // get the recording detector.
        ObjectFactory detectors = factories.getObjectFactory("EdgeWallDetector");
        CompletableFuture<String> detection = new CompletableFuture<>();
        // Registered under the same key and name as the original. The subclass notes what it is
        // handed and then runs the real detection unchanged.
        factories.register("EdgeWallDetector", "default", type -> new DefaultEdgeWallDetector() {
            @Override
            public void processEdges(MapEdgeLayers layers, int width, int height, double pixelsPerMeter,
                    EdgeWallDetectorWorkspace workspace) {
                // Gives for example "[WALLS] on 1024x768". A CompletableFuture keeps only its
                // first value, so later calls do not change what the test reads.
                detection.complete(layers.getLayerNames() + " on " + width + "x" + height);
                super.processEdges(layers, width, height, pixelsPerMeter, workspace);
            }
        });
        try {
            SiteSurveyApplication app = program.application;
            // The anonymous subclass exposes chosen so the test can pass the file to
            // actionPerformedWithFiles, as the file chooser's result would be passed.
            var add = new MapAddAction(program.mainWindow, app.getMapService(),
                    app.getRecentlyUsedFilesManager().getList("Map Image Directories"), MapMenuTest.actionHelper(app),
                    app.getHeatmapSystem().getVisualizationState()) {
                void chosen(File file) {
                    actionPerformedWithFiles(List.of(file));
                }
            };
            // Map > Add Map with a plan of 36 by 20 m chosen in its file chooser
            File plan = dxf("plan.dxf", 6, new int[] { 0, 0, 36, 0 }, new int[] { 36, 0, 36, 20 },
                    new int[] { 36, 20, 0, 20 }, new int[] { 0, 20, 0, 0 }, new int[] { 12, 0, 12, 14 },
                    new int[] { 24, 20, 24, 8 });
            // The action is a Swing action, so it runs on the event dispatch thread. invokeAndWait
            // returns only after that call has finished.
            SwingUtilities.invokeAndWait(() -> add.chosen(plan));

            // The layer table is the only TableView with exactly two rows, one per layer. null
            // keeps waitFor polling for up to 60 seconds.
            TableView<CADLayerRow> layers = RunningProgram.waitFor(() -> nodes(TableView.class).stream()
                    .filter(table -> table.getItems().size() == 2).findFirst().orElse(null), 60);
            // The row order is FURNITURE then WALLS, and the code further down relies on it when
            // it unticks row 0.
            assertEquals("FURNITURE WALLS ", onFx(() -> {
                StringBuilder names = new StringBuilder();
                layers.getItems().forEach(row -> names.append(row.getName()).append(' '));
                return names.toString();
            }));
            // the preview shows the layer selected (the first) in blue
            Node preview = layers.getScene().lookup("#CADImportView");
            // Colour channels run from 0 to 1. A pixel counts as blue only if its blue exceeds
            // both red and green by more than 0.4: pure blue (0,0,1) passes, while white (1,1,1)
            // and grey do not.
            RunningProgram.waitFor(() -> {
                javafx.scene.image.Image shot = preview.snapshot(null, null);
                for (int y = 0; y < shot.getHeight(); y++) {
                    for (int x = 0; x < shot.getWidth(); x++) {
                        javafx.scene.paint.Color pixel = shot.getPixelReader().getColor(x, y);
                        if (pixel.getBlue() > pixel.getRed() + 0.4 && pixel.getBlue() > pixel.getGreen() + 0.4) {
                            return pixel;
                        }
                    }
                }
                // No blue pixel yet, so waitFor snapshots again until the 60 seconds run out.
                return null;
            }, 60);
            // the layout picker: the model drawn, the paper layout (which the drawing leaves empty) blank
            ImageViewerDialogButton layouts = RunningProgram.waitFor(() -> nodes(ImageViewerDialogButton.class).stream().findFirst()
                    .orElse(null), 60);
            // fire must run on the JavaFX thread. onFx needs a return value, hence the null.
            onFx(() -> {
                layouts.fire();
                return null;
            });
            // The thumbnail list is the ListView with two items, the model and the one paper
            // layout.
            ListView<ImageWithName> thumbnails = RunningProgram.waitFor(() -> nodes(ListView.class).stream()
                    .filter(list -> list.getItems().size() == 2).findFirst().orElse(null), 60);
            assertEquals("Model drawn Layout1 blank ", onFx(() -> {
                StringBuilder names = new StringBuilder();
                thumbnails.getItems().forEach(layout -> names.append(layout.getName()).append(
                        layout.getImage() == ImageViewerController.BLANK_IMAGE_WATERMARKED ? " blank " : " drawn "));
                return names.toString();
            }));
            onFx(() -> {
                // Closes the layout picker so that later lookups find the import dialog's
                // controls, not the picker's.
                button(thumbnails.getScene().getWindow(), "Cancel").fire();
                return null;
            });

            // a wall type for the walls, the furniture left out of the map
            ComboBox<String> wallType = RunningProgram.waitFor(() -> (ComboBox) layers.lookupAll(".combo-box").stream()
                    .filter(box -> ((CADLayerRow) ((TableCell<?, ?>) box.getParent()).getTableRow().getItem())
                            .getName().equals("WALLS")).findFirst().orElse(null), 60);
            // Opened in one JavaFX task and given its value in the next one, in the order a user's
            // pick would come.
            onFx(() -> {
                wallType.show();
                return null;
            });
            onFx(() -> {
                wallType.getSelectionModel().select("Brick (8 dB)");
                wallType.hide();
                // Row 0 is FURNITURE, by the order asserted above.
                layers.getItems().get(0).setIsIncludedInBackgroundMapProperty(false);
                return null;
            });
            Button importButton = RunningProgram.waitFor(() -> {
                Button button = button(layers.getScene().getWindow(), "Import");
                // A disabled button yields null, so the wait lasts until the dialog enables
                // Import.
                return button.isDisabled() ? null : button;
            }, 60);
            onFx(() -> {
                importButton.fire();
                return null;
            });

            // the floor map of the walls' six lines, 1024 pixels for the 36 m across; the walls go to the detection
            Map floor = RunningProgram.waitFor(() -> app.getMapRepository().findAll().hasNext() ? app.getMapRepository().findAll().next()
                    : null, 60);
            // The map is named after the drawing's file name without its extension.
            assertEquals("plan", floor.getName());
            // $INSUNITS 6 gives metres, and the drawing is 36 m across. Fitted into 1024 pixels,
            // that gives 1024 / 36 ≈ 28.444 px/m.
            assertEquals(1024 / 36.0, floor.getScale().toPixelsPerMeter(), 1e-3);
            // The map image is read as text, since it holds the exported SVG markup.
            String image = new String(floor.getImageResource().openInputStream().readAllBytes(),
                    StandardCharsets.UTF_8);
            // Splitting on the tag gives one more piece than there are tags: six polylines give
            // seven pieces.
            assertEquals(6, image.split("<polyline").length - 1);
            // Only WALLS reaches the detection, at the 1024 by 768 size of the export.
            assertEquals("[WALLS] on 1024x768", detection.get(60, TimeUnit.SECONDS));
            // the import ends after the detection by emptying its working folder, which the next tests use
            MapMenuTest.waitFor(() -> new File(CADImportController.WORKING_DIR_PATH).list().length == 0, 60);
        } finally {
            // Restores the saved factory even when an assertion above fails.
            factories.register("EdgeWallDetector", "default", detectors);
            program.stop();
        }
    }

    @Test
    public void aDrawingInFeetGetsItsScaleInPixelsPerMetre() throws Exception {
        // 1000 ft across, fitted into the 1024 pixels of the export
        File hall = dxf("hall.dxf", 2, new int[] { 0, 0, 1000, 0 }, new int[] { 1000, 0, 1000, 500 });
        Scale scale = new CADScaleDetectionExtentsStrategy(CADImportController.loadDbFromCadFile(hall.getPath()),
                CADImportController.WORKING_DIR_PATH, ".svg").detectScale(1000);

        // 1000 ft × 0.3048 = 304.8 m across. Fitted into 1024 pixels, that gives 1024 / 304.8 ≈
        // 3.360 px/m.
        assertEquals(1024 / 304.8, scale.toPixelsPerMeter(), 1e-3);
    }

    /** The JavaFX nodes of a type in the windows shown. */
    private static <T> List<T> nodes(Class<T> type) {
        List<T> found = new ArrayList<>();
        // Hidden windows are skipped so that dialogs already closed are not matched. Results keep
        // the order of Window.getWindows().
        for (Window window : Window.getWindows()) {
            if (window.isShowing()) {
                // lookupAll("*") matches every node in the scene graph, the root included.
                window.getScene().getRoot().lookupAll("*").stream().filter(type::isInstance)
                        .forEach(node -> found.add(type.cast(node)));
            }
        }
        return found;
    }

    private static Button button(Window window, String text) {
        // Returns the first button in the window whose text equals the given text, or null if none
        // does.
        return (Button) window.getScene().getRoot().lookupAll(".button").stream()
                .filter(button -> text.equals(((Button) button).getText())).findFirst().orElse(null);
    }

    @Test
    public void aDrawingThatCannotBeReadIsRefusedWithTheProgramsError() throws Exception {
        File missing = new File(dir.getRoot(), "missing.dxf");
        try {
            CADImportController.loadDbFromCadFile(missing.getPath());
            // Reached only if loading returns normally.
            fail("missing drawing accepted");
        } catch (ODAServicesException e) {
            // The message must match exactly, with the path as it was passed in.
            assertEquals("file not found: " + missing.getPath(), e.getMessage());
        }
        File unreadable = drawing("plan.dxf");
        try {
            CADImportController.loadDbFromCadFile(unreadable.getPath());
            fail("unreadable drawing accepted");
        } catch (ODAServicesException e) {
            // The message is the assertion's text, so a failure shows what the loader actually
            // said.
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

        // The bare .dwg file makes start fail. The test then builds by hand the state a successful
        // import would have left: the map selected and the layer SVG in the working folder.
        controller.start(drawing("Floor 2.dwg"), result, Optional.empty(), feet);
        assertEquals("failure", result.next());

        // the floor map the import makes is selected, and the marked layer's SVG (as the CAD library exports it) is
        // in the working folder
        Map floor = new DefaultMap("Floor 2", new Scale(20.0));
        maps.add(floor);
        selection.select(floor);
        // The file name is the layer name plus ".svg". One polyline has two points and the other
        // has three.
        Files.write(Paths.get(CADImportController.WORKING_DIR_PATH, "A-WALL.svg"),
                ("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"1024\" height=\"768\"><g stroke=\"rgb(0,0,0)\">"
                        + "<polyline points=\"10,10 110,10\"/><polyline points=\"110,10 110,60 10,60\"/></g></svg>")
                        .getBytes(StandardCharsets.UTF_8));

        // Layers are named by their wall type's description string in feet, as the layer list
        // shows them. The controller must find the type again from that text.
        List<CADLayer> layers = controller.extractEdgesAndCreateWalls(
                Collections.singletonMap("A-WALL", brick.getDescriptionString(LengthUnit.FEET)));

        CADLayer layer = layers.get(0);
        // assertSame requires the very type object from the repository, not an equal copy.
        assertSame(brick, layer.getWallType());
        assertEquals(1, layer.getExtractedEdges().size());
        // The two-point polyline yields the one straight edge, ending at x = 110. The three-point
        // polyline yields the single path with three points.
        assertEquals(110, layer.getExtractedEdges().get(0).getEnd().getX(), 1e-9);
        assertEquals(1, layer.getExtractedEdgePaths().size());
        assertEquals(3, layer.getExtractedEdgePaths().get(0).getCount());

        controller.createWallsFromLayers(layers);

        // the stand-in detection finds no walls; no floor map was made from the drawing, so the import ends unmade
        assertEquals("failure", result.next());
        assertTrue(walls.getWallSegmentRepository().listAll().isEmpty());
        // An empty undo history shows that no wall command was recorded.
        assertTrue(history.getUndoHistory().isEmpty());
    }

    @Test
    public void aScriptedImportWithNoLayerForWallsEndsWithTheFloorMap() throws Exception {
        DefaultMapRepository maps = new DefaultMapRepository();
        LengthUnitSetting metres = new LengthUnitSetting(LengthUnit.METERS);
        CADImportController controller = new CADImportController(Optional.empty(), walls(new WallTypeRepository()),
                maps, new ActiveMapSelection(), new DefaultImageManager(), SiteSurveyApplication.addMapExecutor,
                new DefaultTaskService(), null, new DefaultCommandHistory(), metres, new NoOpAnalyticsService());
        Outcomes result = new Outcomes();

        // the configuration a scripted import reads: the drawing at 20 px/m, no layer marked for walls
        controller.start(dxf("plan.dxf", 6, new int[] { 0, 0, 36, 0 }), result,
                Optional.of(new CadImportConfig("plan", 20.0, false)), metres);

        // "success 1" means exactly one map was made, and maps.listAll() then holds it.
        assertEquals("success 1", result.next());
        assertEquals("plan", maps.listAll().get(0).getName());
    }

    @Test
    public void aScriptedImportNamingAWallTypeThatIsGoneSkipsThatLayerAndEndsWithTheFloorMap() throws Exception {
        DefaultMapRepository maps = new DefaultMapRepository();
        LengthUnitSetting metres = new LengthUnitSetting(LengthUnit.METERS);
        CADImportController controller = new CADImportController(Optional.empty(), walls(new WallTypeRepository()),
                maps, new ActiveMapSelection(), new DefaultImageManager(), SiteSurveyApplication.addMapExecutor,
                new DefaultTaskService(), null, new DefaultCommandHistory(), metres, new NoOpAnalyticsService());
        Outcomes result = new Outcomes();
        CadImportConfig config = new CadImportConfig("plan", 20.0, false);
        // The wall type repository is empty, so no type named "Brick" can be found for layer
        // WALLS.
        config.addLayer("WALLS", "Brick");

        controller.start(dxf("plan.dxf", 6, new int[] { 0, 0, 36, 0 }), result, Optional.of(config), metres);

        assertEquals("success 1", result.next());
        assertEquals("plan", maps.listAll().get(0).getName());
    }

    @Test
    public void theScaleFollowsTheDrawingUntilTheUserGivesALineItsLengthInTheirUnit() throws Exception {
        ActiveMapSelection shown = new ActiveMapSelection();
        ScaleMeter meter = new ScaleMeter();
        CompletableFuture<CADScaleLayer> created = new CompletableFuture<>();
        // CADScaleLayer builds JavaFX nodes, so it is created on the JavaFX thread and handed back
        // through the future.
        Platform.runLater(() -> created.complete(new CADScaleLayer(new MapModel(new DefaultMapRepository(), shown), meter,
                new LengthUnitSetting(LengthUnit.FEET))));
        CADScaleLayer layer = created.get(30, TimeUnit.SECONDS);

        // the drawing shown with its detected scale
        onFxThread(() -> shown.select(new DefaultMap("plan", new Scale(20.0))));
        // The meter takes the shown map's scale as it stands: 20 px/m.
        assertEquals(20, meter.getScale().toPixelsPerMeter(), 1e-9);

        // the user pulls the scale line over 300 pixels and types 10 (feet) into its length box
        onFxThread(() -> meter.startFromEndTo(new Point<>(100.0, 100.0), new Point<>(400.0, 100.0)));
        TextField length = find(layer.getNode(), TextField.class);
        onFxThread(() -> {
            length.setText("10");
            // ENTER is what applies the typed length. setText alone does not.
            length.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
        });
        // 10 ft is 3.048 m, so the line gives 300 / 3.048 ≈ 98.43 px/m.
        assertEquals(300 / 3.048, meter.getScale().toPixelsPerMeter(), 1e-9);

        // from then on another drawing's scale does not replace it
        onFxThread(() -> shown.select(new DefaultMap("plan", new Scale(5.0))));
        // The user's scale survives selecting a map with 5 px/m.
        assertEquals(300 / 3.048, meter.getScale().toPixelsPerMeter(), 1e-9);
    }

    private static void onFxThread(Runnable action) throws Exception {
        CompletableFuture<Void> done = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                // A throw from the action completes the future exceptionally, so done.get rethrows
                // it as an ExecutionException on the test thread instead of losing it on the FX
                // thread.
                action.run();
                done.complete(null);
            } catch (Throwable e) {
                done.completeExceptionally(e);
            }
        });
        done.get(30, TimeUnit.SECONDS);
        // what the action posted to the JavaFX thread in turn
        CompletableFuture<Void> settled = new CompletableFuture<>();
        // Runnables posted with runLater run in the order they were posted. This one therefore
        // runs only after anything the action itself posted.
        Platform.runLater(() -> settled.complete(null));
        settled.get(30, TimeUnit.SECONDS);
    }

    private static <T> T find(Node node, Class<T> type) {
        // The node itself is checked before its children, so the search is depth-first and returns
        // the first match in that order.
        if (type.isInstance(node)) {
            return type.cast(node);
        }
        if (node instanceof Parent) {
            // Only Parent nodes are walked, through their unmodifiable child lists. A leaf that
            // does not match ends that branch with null.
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
