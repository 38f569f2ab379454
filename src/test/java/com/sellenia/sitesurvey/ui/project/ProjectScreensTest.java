package com.sellenia.sitesurvey.ui.project;

import static com.sellenia.sitesurvey.ui.RunningProgram.onAwt;
import static com.sellenia.sitesurvey.ui.RunningProgram.onFx;
import static com.sellenia.sitesurvey.ui.RunningProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sellenia.accesspoint.BackgroundExecutor;
import com.sellenia.accesspoint.CommandCallback;
import com.sellenia.commons.recent.LocalProjectEntry;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.RunningProgram;
import com.sellenia.sitesurvey.ui.attenuationarea.AttenuationAreaPlugin;
import com.sellenia.sitesurvey.ui.map.MapMenuTest;
import com.sellenia.sitesurvey.ui.wall.WallPlugin;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.tool.Tool;
import com.sellenia.ui.util.DisableableAction;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collection;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.IndexedCell;
import javafx.scene.control.Labeled;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseButton;
import javafx.scene.text.Text;
import javafx.stage.Window;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The project screens of the File menu in the running program behind the licence check (no activation confirmed).
 */
public class ProjectScreensTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private RunningProgram program;

    @BeforeClass
    public static void startToolkit() {
        RunningProgram.startToolkit();
    }

    @After
    public void tearDown() {
        if (program != null) {
            program.stop();
        }
    }

    /**
     * A project with a file of its own: a map added to it, File > Exit asks whether to save the changes (Cancel keeps
     * the program and the change), File > Save writes the project in place. Opening other projects waits for the
     * activation.
     */
    @Test
    public void saveWritesTheChangedProjectInPlaceAndExitAsksFirst() throws Exception {
        program = RunningProgram.start(folder.getRoot());
        ProjectService projects = program.application.getProjectService();
        SiteSurveyDomain domain = program.application.getDomain();
        File office = new File(folder.getRoot(), "Office.esx");
        // what Save As writes once its chooser has the file
        assertTrue(projects.saveProject(office, Optional.empty()));
        long savedWithoutMap = office.length();

        Map map = addMap();
        assertTrue(domain.isDirty());
        onAwt(() -> {
            map.setName("Ground floor of the east wing");
            return null;
        });

        fire(Messages.getString("ExitAction.Name"));
        DialogPane question = awaitDialog();
        assertTrue(question.getContentText(), question.getContentText().contains("Office"));
        onFx(() -> {
            ((Button) question.lookupButton(ButtonType.CANCEL)).fire();
            return null;
        });
        assertTrue(onFx(program.stage::isShowing));
        assertTrue(domain.isDirty());

        fire(Messages.getString("FileSaveAction.Name"));
        // the save's problem check lists what the project lacks (the new map has no scale) and goes on when told
        Button goOn = awaitButton(Messages.getString("ProblemDetectorUI.ContinueButtonText"));
        assertEquals("nothing written before", savedWithoutMap, office.length());
        // the problem read whole in the list's width
        TableView<?> problems = onFx(() -> (TableView<?>) goOn.getScene().getRoot().lookup(".table-view"));
        IndexedCell<?> cell = waitFor(() -> (IndexedCell<?>) problems.lookupAll(".table-cell").stream()
                .filter(node -> !((IndexedCell<?>) node).isEmpty() && node.lookup(".text") != null)
                .findFirst().orElse(null));
        onFx(() -> {
            assertTrue(cell.getText(), cell.getText().contains(map.getName())
                    && cell.getText().equals(((Text) cell.lookup(".text")).getText()));
            assertTrue(cell.localToScene(cell.getBoundsInLocal()).getMaxX()
                    <= problems.localToScene(problems.getBoundsInLocal()).getMaxX());
            return null;
        });
        onFx(() -> {
            goOn.fire();
            return null;
        });
        // saved, and listed among the recent projects (that list is written to the data folder)
        await(() -> !domain.isDirty() && listed(office));
        assertEquals(office, projects.getCurrentFile());
        assertTrue("the map is in the file", office.length() > savedWithoutMap);
        assertEquals(map, program.application.getMapRepository().findAll().next());

        // no activation: New, Open, Open and Merge are offered but disabled
        for (String item : new String[] { "FileNewAction.Name", "FileOpenAction.Name", "FileMergeAction.Name" }) {
            assertTrue(item, item(Messages.getString(item)).isDisable());
        }
        assertFalse(item(Messages.getString("FileSaveAction.Name")).isDisable());
    }

    /** A project file named on the command line (as a double-click on it starts the program) opens at the start. */
    @Test
    public void aProjectFileNamedOnTheCommandLineOpensAtTheStart() throws Exception {
        program = RunningProgram.start(folder.newFolder("first"));
        addMap();
        File office = new File(folder.getRoot(), "Office.esx");
        assertTrue(program.application.getProjectService().saveProject(office, Optional.empty()));
        program.stop();

        program = RunningProgram.start(folder.newFolder("second"), office.getPath());
        await(() -> office.equals(program.application.getProjectService().getCurrentFile())
                && program.application.getActiveMapSelection().hasMapSelected() && listed(office));
        Map opened = program.application.getMapRepository().findAll().next();
        assertEquals("floor", opened.getName());
        // the first map of the opened project is the one shown
        assertEquals(opened, program.application.getActiveMapSelection().getSelectedObject());
    }

    /** File > Open (what its action calls) of a saved project: a wall drawn then has one of the project's wall types. */
    @Test
    public void aWallDrawnAfterOpeningAProjectHasOneOfTheProjectsWallTypes() throws Exception {
        SiteSurveyApplication app = openASavedProjectWithAMap();
        Tool walls = app.getPluginManager().getTool(WallPlugin.ID);
        walls.mousePressed(MapMenuTest.mouse(app, MouseButton.PRIMARY, 10, 10));
        walls.mouseMoved(MapMenuTest.mouse(app, MouseButton.NONE, 200, 10));
        walls.mousePressed(MapMenuTest.mouse(app, MouseButton.PRIMARY, 200, 10));
        walls.mousePressed(MapMenuTest.mouse(app, MouseButton.SECONDARY, 200, 10));

        WallSegment wall = app.getDomain().getWallSegmentRepository().listAll().get(0);
        assertTrue(wall.getWallType().getDisplayName(), app.getDomain().getWallTypeRepository().listAll().contains(wall.getWallType()));
    }

    /** As the wall test: an attenuation area drawn after File > Open has one of the project's area types. */
    @Test
    public void anAttenuationAreaDrawnAfterOpeningAProjectHasOneOfTheProjectsAreaTypes() throws Exception {
        SiteSurveyApplication app = openASavedProjectWithAMap();
        Tool rectangle = app.getPluginManager().getTool(AttenuationAreaPlugin.RECTANGLE_TOOL_ID);
        rectangle.mousePressed(MapMenuTest.mouse(app, MouseButton.PRIMARY, 20, 20));
        rectangle.mouseDragged(MapMenuTest.mouse(app, MouseButton.PRIMARY, 100, 80));
        rectangle.mouseReleased(MapMenuTest.mouse(app, MouseButton.PRIMARY, 150, 100));

        AttenuationArea area = app.getDomain().getAttenuationAreaRepository().findAll().next();
        assertTrue(area.getType().getDisplayName(),
                app.getDomain().getAttenuationAreaTypeRepository().listAll().contains(area.getType()));
    }

    /** File > Cloud with a licence without the cloud feature (this edition): the dialog says so and how to get one. */
    @Test
    public void theCloudActionWithoutTheCloudFeatureTellsTheLicenceHasNone() throws Exception {
        program = RunningProgram.start(folder.getRoot());
        MenuItem cloud = item(Messages.getString("CloudStorageAction.LongDescription.LoggedOut"));
        before = onFx(() -> new java.util.ArrayList<>(Window.getWindows()));
        // the item waits for the activation: its action is called as the item calls it
        onFx(() -> {
            ((DisableableAction) cloud.getOnAction()).eventHandler().accept(new ActionEvent());
            return null;
        });

        awaitLabeled(Messages.getString("CloudLogin.CreateAccount.WithoutConnect.Text"));
        awaitLabeled(Messages.getString("CloudLogin.CreateAccount.WithoutConnect.LicenseText"));
        awaitLabeled(Messages.getString("CloudLogin.CreateAccount.WithoutConnect.Link"));
    }

    /** A project with a map saved, then opened as File > Open opens it (what its action calls). */
    private SiteSurveyApplication openASavedProjectWithAMap() throws Exception {
        program = RunningProgram.start(folder.getRoot());
        SiteSurveyApplication app = program.application;
        addMap();
        File office = new File(folder.getRoot(), "Office.esx");
        assertTrue(app.getProjectService().saveProject(office, Optional.empty()));

        app.getProjectService().openProjectFile(Optional.empty(), office);
        await(() -> app.getActiveMapSelection().hasMapSelected());
        MapMenuTest.settle();
        return app;
    }

    /** As Map > Add map: the map service imports the image; the result runs on a background executor. */
    private Map addMap() throws Exception {
        File png = folder.newFile("floor.png");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        CompletableFuture<Map> added = new CompletableFuture<>();
        program.application.getMapService().newMap(Optional.empty(), png, new CommandCallback<Map>() {
            @Override
            public void onSuccess(Collection<Map> maps) {
                added.complete(maps.iterator().next());
            }

            @Override
            public void onFailure(Exception e) {
                added.completeExceptionally(e);
            }

            @Override
            public void executeResult(Runnable runnable) {
                new BackgroundExecutor().execute(runnable);
            }
        });
        return added.get(30, TimeUnit.SECONDS);
    }

    private MenuItem item(String text) throws Exception {
        return onFx(() -> {
            MenuBar menuBar = (MenuBar) program.stage.getScene().getRoot().lookup(".menu-bar");
            Menu file = menuBar.getMenus().get(0);
            return file.getItems().stream().filter(i -> text.equals(i.getText())).findFirst()
                    .orElseThrow(() -> new AssertionError("no menu item " + text));
        });
    }

    /** Windows that were open before the last menu item fired (other tests may leave some open). */
    private java.util.List<Window> before;

    private void fire(String text) throws Exception {
        MenuItem item = item(text);
        before = onFx(() -> new java.util.ArrayList<>(Window.getWindows()));
        // a dialog shown from the handler waits in a nested event loop: fire without waiting
        onFx(() -> {
            javafx.application.Platform.runLater(item::fire);
            return null;
        });
    }

    private DialogPane awaitDialog() throws Exception {
        DialogPane[] found = new DialogPane[1];
        await(() -> {
            try {
                found[0] = onFx(() -> Window.getWindows().stream().filter(Window::isShowing).filter(w -> !before.contains(w))
                        .map(w -> w.getScene() == null ? null : w.getScene().getRoot())
                        .filter(DialogPane.class::isInstance).map(DialogPane.class::cast).findFirst().orElse(null));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return found[0] != null;
        });
        return found[0];
    }

    private Button awaitButton(String text) throws Exception {
        Button[] found = new Button[1];
        await(() -> {
            try {
                found[0] = onFx(() -> Window.getWindows().stream().filter(Window::isShowing).filter(w -> !before.contains(w))
                        .filter(w -> w.getScene() != null).flatMap(w -> w.getScene().getRoot().lookupAll(".button").stream())
                        .filter(b -> text.equals(((Button) b).getText())).map(Button.class::cast).findFirst().orElse(null));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A label, link or button with the text in a window opened since the last fire. */
    private void awaitLabeled(String text) throws Exception {
        await(() -> {
            try {
                return onFx(() -> Window.getWindows().stream().filter(Window::isShowing).filter(w -> !before.contains(w))
                        .filter(w -> w.getScene() != null).flatMap(w -> w.getScene().getRoot().lookupAll("*").stream())
                        .anyMatch(n -> n instanceof Labeled && text.equals(((Labeled) n).getText())));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Whether the program lists the file among its recent projects. */
    private boolean listed(File file) {
        return program.application.getRecentlyUsedProjectsManager().getList().listRecentlyUsedElements()
                .contains(new LocalProjectEntry(file));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (!condition.getAsBoolean()) {
            assertTrue("in time", System.nanoTime() < end);
            Thread.sleep(50);
        }
    }
}
