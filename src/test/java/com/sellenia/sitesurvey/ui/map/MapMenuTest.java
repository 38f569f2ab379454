package com.sellenia.sitesurvey.ui.map;

import static com.sellenia.sitesurvey.ui.RunningProgram.onFx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.ui.RunningProgram;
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
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.Pane;
import javafx.stage.Window;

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

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private RunningProgram program;
    private SiteSurveyApplication app;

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
        if (program != null) {
            program.stop();
        }
    }

    @Test
    public void aMapAddedFromAPngHasTheImageSizeAndTheScaleToolSetsItsScale() throws Exception {
        addMaps(png("Ground floor", 400, 300));

        Map map = app.getActiveMapSelection().getSelectedObject();
        assertEquals("Ground floor", map.getName());
        assertEquals(400, map.getWidth());
        assertEquals(300, map.getHeight());
        assertTrue(!map.getScale().isDefined());

        // the scale tool: a line over 200 pixels of the map, then 10 m typed into the scale box
        MapScaleTool scaleTool = (MapScaleTool) app.getPluginManager().getTool(ScalePlugin.ID);
        scaleTool.mousePressed(mouse(MouseButton.PRIMARY, 100, 100));
        scaleTool.mouseReleased(mouse(MouseButton.PRIMARY, 300, 100));
        onFx(() -> {
            TextField length = (TextField) app.getPluginManager().getJfxLayer(ScalePlugin.SCALE_TEXT_BOX_LAYER_ID)
                    .getNode().lookup(".text-field");
            length.setText("10");
            length.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
            return null;
        });
        waitFor(() -> map.getScale().isDefined());
        assertEquals(20, map.getScale().toPixelsPerMeter(), 1e-9);

        SwingUtilities.invokeAndWait(() -> app.getCommandExecutor().undo());
        assertTrue(!map.getScale().isDefined());
    }

    @Test
    public void aFileThatIsNoImageIsRefusedWithAMessageAndAddsNoMap() throws Exception {
        File notAnImage = new File(folder.getRoot(), "notes.png");
        Files.write(notAnImage.toPath(), "no picture here".getBytes(StandardCharsets.UTF_8));
        MapAddAction add = mapAddAction();
        List<Window> shown = windows();

        SwingUtilities.invokeAndWait(() -> add.actionPerformedWithFiles(Collections.singletonList(notAnImage)));

        String message = answerAlert(shown, ButtonType.OK);
        // the unknown-format message (its text is not in locale.properties: shown as its key)
        assertTrue(message, message.contains("MapAddAction.UnknownFileFormatMessage"));
        settle();
        assertTrue(maps().isEmpty());
    }

    @Test
    public void theMapMenuSwitchesDuplicatesAndRemovesMaps() throws Exception {
        addMaps(png("Ground floor", 400, 300), png("First floor", 200, 100));
        Map ground = maps().stream().filter(m -> m.getName().equals("Ground floor")).findFirst().get();

        fire(mapMenuItem("Select Map", "Ground floor"));
        waitFor(() -> app.getActiveMapSelection().getSelectedObject() == ground);

        // the program is locked (no activation): the menu's own items refuse, so the actions' handlers are called
        run(new MapDuplicateAction(app.getMapService(), app.getWallSystem(), app.getAttenuationAreaService(),
                app.getActiveMapSelection(), app.getCommandExecutor(), app.getDomain().getCoverageAreaRepository(),
                app.getDomain().getAlignmentAxisRepository(), app.getDomain().getHoleInFloorRepository(),
                actionHelper(), app.getCapacityRelatedAreaService()));
        waitFor(() -> maps().size() == 3);
        settle();
        Map copy = app.getActiveMapSelection().getSelectedObject();
        // a new map of the same plan (its name comes from a pattern that is not in locale.properties)
        assertTrue(copy != ground && !copy.getId().equals(ground.getId()));
        assertEquals(400, copy.getWidth());
        assertEquals(300, copy.getHeight());
        SwingUtilities.invokeAndWait(() -> app.getCommandExecutor().undo());
        assertEquals(2, maps().size());
        assertTrue(!maps().contains(copy));

        // the removal asks first: Cancel keeps the map, OK removes it and selects another one
        settle();
        fire(mapMenuItem("Select Map", "Ground floor"));
        waitFor(() -> app.getActiveMapSelection().getSelectedObject() == ground);
        MapRemoveAction remove = new MapRemoveAction(program.mainWindow, app.getMapService(),
                app.getActiveMapSelection(), app.getCommandExecutor(), actionHelper());
        List<Window> shown = windows();
        run(remove);
        answerAlert(shown, ButtonType.CANCEL);
        settle();
        assertEquals(2, maps().size());
        run(remove);
        answerAlert(shown, ButtonType.OK);
        waitFor(() -> maps().size() == 1);
        settle();
        assertTrue(!maps().contains(ground));
        assertEquals("First floor", app.getActiveMapSelection().getSelectedObject().getName());
    }

    private MenuItem mapMenuItem(String... texts) throws Exception {
        return onFx(() -> {
            MenuBar bar = (MenuBar) program.stage.getScene().getRoot().lookup(".menu-bar");
            List<MenuItem> items = bar.getMenus().stream().filter(m -> m.getText().equals("Map")).findFirst().get()
                    .getItems();
            MenuItem item = null;
            for (String text : texts) {
                item = items.stream().filter(i -> text.equals(i.getText())).findFirst().get();
                items = item instanceof Menu ? ((Menu) item).getItems() : null;
            }
            return item;
        });
    }

    /** As a menu item runs its action, on the JavaFX thread; an action may stay in a modal alert, so no waiting. */
    private static void run(DisableableAction action) throws Exception {
        Platform.runLater(() -> action.eventHandler().accept(new ActionEvent()));
    }

    private static void fire(MenuItem item) throws Exception {
        onFx(() -> {
            item.fire();
            return null;
        });
    }

    /** The windows showing now (other tests of this JVM may leave some open). */
    static List<Window> windows() throws Exception {
        return onFx(() -> new ArrayList<>(Window.getWindows()));
    }

    /** Answers the alert the program shows (modal: it waits in its own event loop) and gives its text. */
    static String answerAlert(List<Window> shownBefore, ButtonType answer) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (System.nanoTime() < end) {
            String text = onFx(() -> {
                for (Window window : Window.getWindows()) {
                    if (window.isShowing() && !shownBefore.contains(window) && window.getScene() != null
                            && window.getScene().getRoot() instanceof DialogPane) {
                        DialogPane pane = (DialogPane) window.getScene().getRoot();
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

    private MapAddAction mapAddAction() {
        return new MapAddAction(program.mainWindow, app.getMapService(),
                app.getRecentlyUsedFilesManager().getList("Map Image Directories"), actionHelper(),
                app.getHeatmapSystem().getVisualizationState());
    }

    private void addMaps(File... files) throws Exception {
        MapAddAction add = mapAddAction();
        int before = maps().size();
        // what the action does with the files chosen in its file chooser
        SwingUtilities.invokeAndWait(() -> add.actionPerformedWithFiles(Arrays.asList(files)));
        String last = files[files.length - 1].getName().replace(".png", "");
        waitFor(() -> maps().size() == before + files.length
                && last.equals(app.getActiveMapSelection().getSelectedObject().getName()));
        settle();
    }

    private DisableableActionHelper actionHelper() {
        return new DisableableActionHelper(app.getSurveyRecorder(), app.getToolSystem().getToolContext(),
                app.getActiveMapSelection(), app.getApplicationLockedState());
    }

    private List<Map> maps() {
        List<Map> maps = new ArrayList<>();
        app.getMapRepository().findAll().forEachRemaining(maps::add);
        return maps;
    }

    private MouseEvent mouse(MouseButton button, double mapX, double mapY) {
        Point<Double> view = app.getMapCoordinateModel().getMapPresentationModel()
                .convertToPresentationPoint(new Point<>(mapX, mapY));
        javafx.scene.input.MouseEvent jfx = new javafx.scene.input.MouseEvent(
                javafx.scene.input.MouseEvent.MOUSE_PRESSED, view.getX(), view.getY(), view.getX(), view.getY(),
                button, 1, false, false, false, false, button == MouseButton.PRIMARY, false,
                button == MouseButton.SECONDARY, false, false, false, null);
        return new MouseEvent(new Pane(), jfx, Point.create(view.getX(), view.getY()));
    }

    private File png(String name, int width, int height) throws Exception {
        File file = new File(folder.getRoot(), name + ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Lets the map view take the new map: its model follows on the JavaFX thread, the tools' copy on the AWT thread. */
    static void settle() throws Exception {
        for (int i = 0; i < 2; i++) {
            onFx(() -> null);
            SwingUtilities.invokeAndWait(() -> { });
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(20);
        }
    }
}
