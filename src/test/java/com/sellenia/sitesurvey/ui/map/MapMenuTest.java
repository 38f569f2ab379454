/*
 * Drives the map features of a started program through its own actions and tools, then checks the
 * map repository and the active map selection. Each test starts a fresh program in a temporary
 * folder and stops it afterwards. The helpers bridge the two UI threads: they call actions on the
 * Swing thread with invokeAndWait or post them to the JavaFX thread with runLater, and they answer
 * modal alerts by polling for new windows. They then use settle and waitFor to let both threads
 * catch up before asserting. Several helpers are static and public or package-level, so other
 * tests can reuse them.
 */
package com.sellenia.sitesurvey.ui.map;

import static com.sellenia.sitesurvey.ui.RunningProgram.onFx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sellenia.commons.geometry.Point;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.ui.RunningProgram;
import com.sellenia.sitesurvey.ui.progress.ProgressDialogFactory;
import com.sellenia.sitesurvey.ui.project.FileExportImageAction;
import com.sellenia.sitesurvey.ui.map.jfx.layers.crop.CropPlugin;
import com.sellenia.sitesurvey.ui.map.jfx.layers.crop.CropTool;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.image.WritableImage;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.stage.Window;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Map menu of the running program (behind the licence check): maps added from image files, their scale,
 * duplicated, switched and removed.
 */
public class MapMenuTest {

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards; the program's working folder
     * and every generated plan image live under it, so no two tests share files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private RunningProgram program;
    private SiteSurveyApplication app;

    /**
     * Runs once for the class, before startProgram starts any program, so the toolkit is up before
     * the first program builds its windows.
     */
    @BeforeClass
    public static void startToolkit() {
        RunningProgram.startToolkit();
    }

    @Before
    public void startProgram() throws Exception {
        program = RunningProgram.start(folder.newFolder("program"));
        app = program.application;
    }

    @After
    public void tearDown() {
        // JUnit makes a new instance for each test, so program is still null here when
        // RunningProgram.start threw in startProgram.
        if (program != null) {
            program.stop();
        }
    }

    @Test
    public void aMapAddedFromAPngHasTheImageSizeAndTheScaleToolSetsItsScale() throws Exception {
        addMaps(program, png(folder.getRoot(), "Ground floor", 400, 300));

        Map map = app.getActiveMapSelection().getSelectedObject();
        assertEquals("Ground floor", map.getName());
        assertEquals(400, map.getWidth());
        assertEquals(300, map.getHeight());
        assertTrue(!map.getScale().isDefined());

        // the scale tool: a line over 200 pixels of the map, then 10 m typed into the scale box
        MapScaleTool scaleTool = (MapScaleTool) app.getPluginManager().getTool(ScalePlugin.ID);
        scaleTool.mousePressed(mouse(app, MouseButton.PRIMARY, 100, 100));
        scaleTool.mouseReleased(mouse(app, MouseButton.PRIMARY, 300, 100));
        // The length box is a node of a JavaFX layer, so its text is set and ENTER is fired on the
        // JavaFX thread; onFx expects a value, hence the null.
        onFx(() -> {
            TextField length = (TextField) app.getPluginManager().getJfxLayer(ScalePlugin.SCALE_TEXT_BOX_LAYER_ID)
                    .getNode().lookup(".text-field");
            length.setText("10");
            length.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
            return null;
        });
        // The scale may be applied after onFx returns, so the test polls; 200 pixels for 10 m
        // gives 200 / 10 = 20 pixels per metre.
        waitFor(() -> map.getScale().isDefined());
        assertEquals(20, map.getScale().toPixelsPerMeter(), 1e-9);

        // Undo runs through the command executor on the Swing thread; the scale going back to
        // undefined shows it was set as an undoable command.
        SwingUtilities.invokeAndWait(() -> app.getCommandExecutor().undo());
        assertTrue(!map.getScale().isDefined());
    }

    @Test
    public void aFileThatIsNoImageIsRefusedWithAMessageAndAddsNoMap() throws Exception {
        // The file has a .png name but text content, so it can only be refused on its contents.
        File notAnImage = new File(folder.getRoot(), "notes.png");
        Files.write(notAnImage.toPath(), "no picture here".getBytes(StandardCharsets.UTF_8));
        MapAddAction add = mapAddAction(program);
        // The windows open before the action, so answerAlert picks only the alert this action
        // opens.
        List<Window> shown = windows();

        SwingUtilities.invokeAndWait(() -> add.actionPerformedWithFiles(Collections.singletonList(notAnImage)));

        String message = answerAlert(shown, ButtonType.OK);
        // the unknown-format message, naming the file
        assertTrue(message, message.contains(notAnImage.getName()) && !message.contains("!"));
        // Both threads are drained first, so a map still on its way from either thread would show
        // up in the check.
        settle();
        assertTrue(maps(app).isEmpty());
    }

    @Test
    public void aPdfWithoutPagesAddsNoMapAndTheNextChosenFileIsStillAdded() throws Exception {
        File pdf = new File(folder.getRoot(), "Empty.pdf");
        // No page is added, so the saved file is a PDF with zero pages.
        try (PDDocument document = new PDDocument()) {
            document.save(pdf);
        }

        File plan = png(folder.getRoot(), "Ground floor", 400, 300);
        MapAddAction add = mapAddAction(program);

        // Both files go into one call with the empty PDF first, so the single map expected below
        // shows that a refused file does not stop the rest of the list.
        SwingUtilities.invokeAndWait(() -> add.actionPerformedWithFiles(Arrays.asList(pdf, plan)));

        // Exactly one map must appear, and it must be the png's.
        waitFor(() -> maps(app).size() == 1);
        settle();
        assertEquals("Ground floor", maps(app).get(0).getName());
    }

    @Test
    public void theMapMenuSwitchesDuplicatesAndRemovesMaps() throws Exception {
        addMaps(program, png(folder.getRoot(), "Ground floor", 400, 300), png(folder.getRoot(), "First floor", 200, 100));
        // The map is found by name because the tests do not rely on the repository's order.
        Map ground = maps(app).stream().filter(m -> m.getName().equals("Ground floor")).findFirst().get();

        // mapMenuItem walks the JavaFX menu bar: the Map menu, its Select Map submenu, then the
        // item named after the map.
        fire(mapMenuItem("Select Map", "Ground floor"));
        waitFor(() -> app.getActiveMapSelection().getSelectedObject() == ground);

        // the program is locked (no activation): the menu's own items refuse, so the actions' handlers are called
        run(new MapDuplicateAction(app.getMapService(), app.getWallSystem(), app.getAttenuationAreaService(),
                app.getActiveMapSelection(), app.getCommandExecutor(), app.getDomain().getCoverageAreaRepository(),
                app.getDomain().getAlignmentAxisRepository(), app.getDomain().getHoleInFloorRepository(),
                actionHelper(app), app.getCapacityRelatedAreaService()));
        // Two maps plus the copy make three.
        waitFor(() -> maps(app).size() == 3);
        settle();
        Map copy = app.getActiveMapSelection().getSelectedObject();
        // a new map of the same plan, named after it
        assertTrue(copy != ground && !copy.getId().equals(ground.getId()));
        assertEquals("Ground floor (copy)", copy.getName());
        assertEquals(400, copy.getWidth());
        assertEquals(300, copy.getHeight());
        // Undoing the duplicate takes the copy out again and leaves the two original maps.
        SwingUtilities.invokeAndWait(() -> app.getCommandExecutor().undo());
        assertEquals(2, maps(app).size());
        assertTrue(!maps(app).contains(copy));

        // the removal asks first: Cancel keeps the map, OK removes it and selects another one
        settle();
        fire(mapMenuItem("Select Map", "Ground floor"));
        waitFor(() -> app.getActiveMapSelection().getSelectedObject() == ground);
        MapRemoveAction remove = new MapRemoveAction(program.mainWindow, app.getMapService(),
                app.getActiveMapSelection(), app.getCommandExecutor(), actionHelper(app));
        // One snapshot serves both alerts: an answered alert no longer shows, and answerAlert
        // skips windows that are not showing.
        List<Window> shown = windows();
        // run only posts the action, so the test goes on and answerAlert polls until the
        // confirmation appears.
        run(remove);
        answerAlert(shown, ButtonType.CANCEL);
        settle();
        assertEquals(2, maps(app).size());
        run(remove);
        answerAlert(shown, ButtonType.OK);
        waitFor(() -> maps(app).size() == 1);
        settle();
        assertTrue(!maps(app).contains(ground));
        // After the removal, First floor is the only map left and becomes the active one.
        assertEquals("First floor", app.getActiveMapSelection().getSelectedObject().getName());
    }

    @Test
    public void theCropToolCutsTheMapToTheDraggedCornerAndUndoGivesTheWholePlanBack() throws Exception {
        addMaps(program, png(folder.getRoot(), "Ground floor", 400, 300));
        Map map = app.getActiveMapSelection().getSelectedObject();

        CropTool crop = cropToTheUpperLeftQuarter();
        // Confirm
        onFx(() -> {
            // The Confirm button is matched by its localized text among the buttons of the tool's
            // options node.
            crop.getOptionsNode().get().lookupAll(".button").stream()
                    .filter(b -> Messages.getString("CropTool.Confirm").equals(((Button) b).getText()))
                    .forEach(b -> ((Button) b).fire());
            return null;
        });
        // Cropping a 400 by 300 map to its upper left quarter keeps x 0 to 200 and y 0 to 150, so
        // the viewport width drops from 400 to 200.
        waitFor(() -> Math.abs(map.getCropMaxX() - 200) < 1e-6);
        assertEquals(150, map.getCropMaxY(), 1e-6);
        assertEquals(0, map.getCropMinX(), 1e-6);
        assertEquals(200, map.getViewportWidth(), 1e-6);

        settle();
        // settle lets the crop's updates finish on both threads before undo restores the full 400
        // by 300 viewport.
        SwingUtilities.invokeAndWait(() -> app.getCommandExecutor().undo());
        assertEquals(400, map.getViewportWidth(), 1e-9);
        assertEquals(300, map.getViewportHeight(), 1e-9);
    }

    @Test
    public void theCropToolShowsThePlanInsideTheCropAreaAndDimsItOutside() throws Exception {
        File plan = new File(folder.getRoot(), "White floor.png");
        BufferedImage white = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        // A new Graphics of a BufferedImage paints in white by default, so this makes the whole
        // plan white.
        white.getGraphics().fillRect(0, 0, 400, 300);
        ImageIO.write(white, "png", plan);
        addMaps(program, plan);
        cropToTheUpperLeftQuarter();
        settle();

        // the map view as drawn: white plan inside the crop area, dimmed plan (grey, not black) outside it
        WritableImage view = onFx(() -> program.stage.getScene().getRoot().lookup("#SiteSurveyUI").snapshot(null, null));
        // Map point (100, 75) is the centre of the kept quarter, and (300, 225) is the centre of
        // the cut-off part.
        Color inside = pixel(view, 100, 75);
        Color outside = pixel(view, 300, 225);
        assertEquals(Color.WHITE, inside);
        // A brightness strictly between 0.2 and 0.8 means the white plan is darkened there but
        // still drawn.
        assertTrue(outside.toString(), outside.getBrightness() > 0.2 && outside.getBrightness() < 0.8);
    }

    /** Map > Crop, then the crop tool's bottom right corner dragged from (400, 300) to (200, 150). */
    private CropTool cropToTheUpperLeftQuarter() throws Exception {
        run(new MapCropAction(actionHelper(app), app.getActiveMapSelection(), app.getAnalyticsService(),
                app.getToolSystem()));
        settle();
        // the action selects the crop tool (on the JavaFX thread)
        waitFor(() -> app.getToolSystem().getToolContext().getTool() == app.getPluginManager().getTool(CropPlugin.ID));
        CropTool crop = (CropTool) app.getToolSystem().getToolContext().getTool();
        // The test waits until the tool accepts the map's bottom right corner (400, 300) as a
        // press position before it starts dragging.
        waitFor(() -> crop.hasValidPosition(mouse(app, MouseButton.PRIMARY, 400, 300)));
        crop.mousePressed(mouse(app, MouseButton.PRIMARY, 400, 300));
        // The drag passes (300, 200) and releases at (200, 150), which halves both sides.
        crop.mouseDragged(mouse(app, MouseButton.PRIMARY, 300, 200));
        crop.mouseReleased(mouse(app, MouseButton.PRIMARY, 200, 150));
        return crop;
    }

    /**
     * Converts a map point to view coordinates the same way mouse does, then reads the snapshot's
     * colour at that point rounded to the nearest whole pixel.
     */
    private Color pixel(WritableImage view, double mapX, double mapY) {
        Point<Double> at = app.getMapCoordinateModel().getMapPresentationModel()
                .convertToPresentationPoint(new Point<>(mapX, mapY));
        return view.getPixelReader().getColor((int) Math.round(at.getX()), (int) Math.round(at.getY()));
    }

    @Test
    public void fileExportMapImageWritesTheMapAsAPngAndAsksBeforeReplacingOne() throws Exception {
        addMaps(program, png(folder.getRoot(), "Ground floor", 400, 300));
        File exports = folder.newFolder("exports");
        FileExportImageAction export = new FileExportImageAction(program.mainWindow, app.getActiveMapSelection(),
                app.getImageExportService(), app.getProjectService(), new ProgressDialogFactory(program.mainWindow).create(),
                app.getRecentlyUsedFilesManager(), app.getHeatmapSystem(), actionHelper(app));

        exportTo(export, exports, "plan.png");
        File plan = new File(exports, "plan.png");
        // The file may be written after the dialog's button is fired, so the test polls until it
        // has bytes.
        waitFor(() -> plan.length() > 0);
        settle();
        BufferedImage image = ImageIO.read(plan);
        // the whole plan (a map without a scale keeps its size)
        assertTrue(image.getWidth() + "x" + image.getHeight(), image.getWidth() >= 400 && image.getHeight() >= 300);

        // the file is there: the export asks first, No leaves it as it is
        long written = plan.lastModified();
        List<Window> shown = windows();
        exportTo(export, exports, "plan.png");
        answerAlert(shown, ButtonType.NO);
        settle();
        assertEquals(written, plan.lastModified());
    }

    /** Runs File > Export Map Image and fills in its dialog: folder, file name, Export. */
    private void exportTo(FileExportImageAction export, File folder, String name) throws Exception {
        // The windows open before the action, so dialogNode searches only the export dialog and
        // anything it opens.
        List<Window> shown = windows();
        run(export);
        // onFx throws a checked Exception, which a BooleanSupplier cannot, so any failure is
        // rethrown as an AssertionError that fails the test.
        waitFor(() -> {
            try {
                return onFx(() -> dialogNode(shown, "#exportDirectoryTextField")) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        onFx(() -> {
            ((TextField) dialogNode(shown, "#exportDirectoryTextField")).setText(folder.getPath());
            ((TextField) dialogNode(shown, "#exportFileNameTextField")).setText(name);
            // The export button has no id in this lookup, so it is found by its localized text.
            Button exportButton = (Button) dialogNode(shown, Messages.getString("FileExportImageView.ExportImage"));
            // clicked later: the export may stay in a modal alert
            Platform.runLater(exportButton::fire);
            return null;
        });
    }

    /** In a window opened since: the node of the id (#id), or the button of the text. Call on the JavaFX thread. */
    static Node dialogNode(List<Window> shownBefore, String idOrButtonText) {
        // The window list is copied, so windows opening or closing during the loop cannot change
        // the list being walked.
        for (Window window : new ArrayList<>(Window.getWindows())) {
            if (shownBefore.contains(window) || !window.isShowing() || window.getScene() == null) {
                continue;
            }
            // A leading # means a CSS id lookup; any other text must equal a button's text
            // exactly.
            if (idOrButtonText.startsWith("#")) {
                Node node = window.getScene().getRoot().lookup(idOrButtonText);
                if (node != null) {
                    return node;
                }
            } else {
                for (Node node : window.getScene().getRoot().lookupAll(".button")) {
                    if (idOrButtonText.equals(((Button) node).getText())) {
                        return node;
                    }
                }
            }
        }
        // Returns null while no new window holds the node yet; exportTo's waitFor polls on exactly
        // this.
        return null;
    }

    /**
     * The texts form a path below the Map menu: each text picks an item among the current items,
     * and a Menu's children become the next level. A non-menu item followed by another text leaves
     * items null and throws.
     */
    private MenuItem mapMenuItem(String... texts) throws Exception {
        return onFx(() -> {
            MenuBar bar = (MenuBar) program.stage.getScene().getRoot().lookup(".menu-bar");
            List<MenuItem> items = bar.getMenus().stream().filter(m -> m.getText().equals("Map")).findFirst().get()
                    .getItems();
            MenuItem item = null;
            for (String text : texts) {
                // get() throws NoSuchElementException when no item has the text, which fails the
                // test at once.
                item = items.stream().filter(i -> text.equals(i.getText())).findFirst().get();
                items = item instanceof Menu ? ((Menu) item).getItems() : null;
            }
            return item;
        });
    }

    /** As a menu item runs its action, on the JavaFX thread; an action may stay in a modal alert, so no waiting. */
    public static void run(DisableableAction action) throws Exception {
        // A fresh ActionEvent without a source goes to the same handler a menu item would call.
        Platform.runLater(() -> action.eventHandler().accept(new ActionEvent()));
    }

    private static void fire(MenuItem item) throws Exception {
        onFx(() -> {
            item.fire();
            return null;
        });
    }

    /** The windows showing now (other tests of this JVM may leave some open). */
    public static List<Window> windows() throws Exception {
        // The list is copied on the JavaFX thread, so it stays a fixed snapshot to compare later
        // windows against.
        return onFx(() -> new ArrayList<>(Window.getWindows()));
    }

    /** Answers the alert the program shows (modal: it waits in its own event loop) and gives its text. */
    public static String answerAlert(List<Window> shownBefore, ButtonType answer) throws Exception {
        // Polls for up to 20 seconds, every 20 ms, because the alert opens on the JavaFX thread
        // after run has already returned.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (System.nanoTime() < end) {
            String text = onFx(() -> {
                // Only a new, showing window whose scene root is a DialogPane counts as an alert,
                // and the first one found is answered.
                for (Window window : Window.getWindows()) {
                    if (window.isShowing() && !shownBefore.contains(window) && window.getScene() != null
                            && window.getScene().getRoot() instanceof DialogPane) {
                        DialogPane pane = (DialogPane) window.getScene().getRoot();
                        // The header and content are joined with a space; string concatenation
                        // turns an unset header into the text null.
                        String shown = pane.getHeaderText() + " " + pane.getContentText();
                        ((Button) pane.lookupButton(answer)).fire();
                        return shown;
                    }
                }
                return null;
            });
            if (text != null) {
                return text;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no alert shown");
    }

    static MapAddAction mapAddAction(RunningProgram program) {
        SiteSurveyApplication app = program.application;
        // The map image folders are taken from the recently used files manager under this key, as
        // the action's file chooser gets them.
        return new MapAddAction(program.mainWindow, app.getMapService(),
                app.getRecentlyUsedFilesManager().getList("Map Image Directories"), actionHelper(app),
                app.getHeatmapSystem().getVisualizationState());
    }

    /** Adds maps as the Map menu's Add Map does with the files chosen in its file chooser. */
    public static void addMaps(RunningProgram program, File... files) throws Exception {
        SiteSurveyApplication app = program.application;
        MapAddAction add = mapAddAction(program);
        // The count before the call lets the wait work when the program already holds maps.
        int before = maps(app).size();
        // what the action does with the files chosen in its file chooser
        SwingUtilities.invokeAndWait(() -> add.actionPerformedWithFiles(Arrays.asList(files)));
        // The last file is expected to become the active map under its name without .png, e.g.
        // Ground floor.png gives Ground floor.
        String last = files[files.length - 1].getName().replace(".png", "");
        // The count and the active map's name must both match, so the wait only ends once the last
        // map has been added and selected.
        waitFor(() -> maps(app).size() == before + files.length
                && last.equals(app.getActiveMapSelection().getSelectedObject().getName()));
        settle();
    }

    /** As SiteSurveyUI builds it. */
    public static DisableableActionHelper actionHelper(SiteSurveyApplication app) {
        return new DisableableActionHelper(app.getSurveyRecorder(), app.getToolSystem().getToolContext(),
                app.getActiveMapSelection(), app.getApplicationLockedState());
    }

    static List<Map> maps(SiteSurveyApplication app) {
        List<Map> maps = new ArrayList<>();
        // findAll yields an iterator; copying it into a list lets callers check size and contents
        // again and again.
        app.getMapRepository().findAll().forEachRemaining(maps::add);
        return maps;
    }

    /** A mouse event of the map view at a point of the map. */
    public static MouseEvent mouse(SiteSurveyApplication app, MouseButton button, double mapX, double mapY) {
        Point<Double> view = app.getMapCoordinateModel().getMapPresentationModel()
                .convertToPresentationPoint(new Point<>(mapX, mapY));
        // Always built as a single-click MOUSE_PRESSED event, whichever tool method gets it; the
        // primary or secondary button-down flag follows the button, and there is no pick result.
        javafx.scene.input.MouseEvent jfx = new javafx.scene.input.MouseEvent(
                javafx.scene.input.MouseEvent.MOUSE_PRESSED, view.getX(), view.getY(), view.getX(), view.getY(),
                button, 1, false, false, false, false, button == MouseButton.PRIMARY, false,
                button == MouseButton.SECONDARY, false, false, false, null);
        // A new, empty Pane serves as the event's source node.
        return new MouseEvent(new Pane(), jfx, Point.create(view.getX(), view.getY()));
    }

    public static File png(File folder, String name, int width, int height) throws Exception {
        File file = new File(folder, name + ".png");
        // A new TYPE_INT_RGB image is all black; the tests use only its size and name.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Lets the map view take the new map: its model follows on the JavaFX thread, the tools' copy on the AWT thread. */
    public static void settle() throws Exception {
        // runLater runs tasks in order, so each empty onFx returns only after earlier JavaFX
        // tasks, and invokeAndWait does the same for Swing; a second round drains work that one
        // thread queued onto the other during the first.
        for (int i = 0; i < 2; i++) {
            onFx(() -> null);
            SwingUtilities.invokeAndWait(() -> { });
        }
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The default limit is 20 seconds.
        waitFor(condition, 20);
    }

    public static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        // The condition is checked before the deadline, so one that is already true returns at
        // once; once time runs out the assertion fails with timed out.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(20);
        }
    }
}
