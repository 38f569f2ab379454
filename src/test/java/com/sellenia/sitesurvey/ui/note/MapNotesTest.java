package com.sellenia.sitesurvey.ui.note;

import static com.sellenia.sitesurvey.ui.RunningProgram.onFx;
import static com.sellenia.sitesurvey.ui.map.MapMenuTest.addMaps;
import static com.sellenia.sitesurvey.ui.map.MapMenuTest.png;
import static com.sellenia.sitesurvey.ui.map.MapMenuTest.settle;
import static com.sellenia.sitesurvey.ui.map.MapMenuTest.waitFor;
import static com.sellenia.sitesurvey.ui.map.MapMenuTest.windows;
import static org.junit.Assert.assertEquals;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.model.picturenote.PictureNote;
import com.sellenia.sitesurvey.ui.RunningProgram;
import com.sellenia.sitesurvey.ui.picturenote.ImageViewerDialog;
import com.sellenia.sitesurvey.ui.picturenote.PictureNotePlugin;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.tool.Tool;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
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
 * Notes placed on a map of the running program (behind the licence check) with the map note tool: its note dialog
 * takes a text or a picture, the note lands where the map was clicked when the dialog closes.
 */
public class MapNotesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private RunningProgram program;
    private SiteSurveyApplication app;
    private Tool noteTool;

    @BeforeClass
    public static void startToolkit() {
        RunningProgram.startToolkit();
    }

    @Before
    public void startProgramWithAMap() throws Exception {
        program = RunningProgram.start(folder.newFolder("program"));
        app = program.application;
        addMaps(program, png(folder.getRoot(), "Ground floor", 400, 300));
        noteTool = app.getPluginManager().getTool(PictureNotePlugin.ID);
    }

    @After
    public void tearDown() {
        if (program != null) {
            program.stop();
        }
    }

    @Test
    public void aTextNoteIsPlacedWhereTheMapWasClickedAndAnEmptyOneIsNot() throws Exception {
        List<Window> shown = windows();
        noteTool.mousePressed(click(120, 80));
        Node input = dialogNode(shown, "#inputField");
        Button send = (Button) dialogNode(shown, "#sendButton");
        onFx(() -> {
            ((DynamicTextArea) input).setText("Server room, door locked");
            send.fire();
            return null;
        });
        closeDialog(input);

        waitFor(() -> notes().size() == 1);
        PictureNote note = notes().get(0);
        assertEquals(120, note.getPosition().getPoint().getX(), 1e-6);
        assertEquals(80, note.getPosition().getPoint().getY(), 1e-6);
        assertEquals("Server room, door locked", note.getNotes().get(0).getText());

        // a dialog closed without a note adds nothing
        List<Window> shownNow = windows();
        noteTool.mousePressed(click(300, 200));
        closeDialog(dialogNode(shownNow, "#inputField"));
        settle();
        assertEquals(1, notes().size());
    }

    @Test
    public void thePictureViewerTellsOfItsClosingOnceWhenItIsClosedAndNotWhenItOpens() throws Exception {
        List<Window> shown = windows();
        AtomicInteger closings = new AtomicInteger();
        BufferedImage picture = new BufferedImage(100, 25, BufferedImage.TYPE_INT_RGB);
        onFx(() -> new ImageViewerDialog(program.mainWindow, picture, Optional.of(closings::incrementAndGet),
                app.getRecentlyUsedFilesManager().getList(SiteSurveyApplication.NOTE_IMAGE_DIRECTORIES)));
        Node viewer = dialogNode(shown, ".scroll-pane");
        settle();
        assertEquals(0, closings.get());

        onFx(() -> {
            viewer.getScene().getWindow().hide();
            return null;
        });
        waitFor(() -> closings.get() > 0);
        settle();
        assertEquals(1, closings.get());
    }

    /** A left click of the map view at a point of the map. */
    private MouseEvent click(double mapX, double mapY) throws Exception {
        Point<Double> view = app.getMapCoordinateModel().getMapPresentationModel()
                .convertToPresentationPoint(new Point<>(mapX, mapY));
        javafx.scene.input.MouseEvent jfx = new javafx.scene.input.MouseEvent(
                javafx.scene.input.MouseEvent.MOUSE_PRESSED, view.getX(), view.getY(), view.getX(), view.getY(),
                MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, false, false, false, null);
        // the map view sits in the main window: the note dialog opens over it
        Pane mainPane = onFx(() -> (Pane) program.stage.getScene().getRoot());
        return new MouseEvent(mainPane, jfx, Point.create(view.getX(), view.getY()));
    }

    /** Escape in the note dialog: its close action. */
    private static void closeDialog(Node inDialog) {
        Platform.runLater(() -> inDialog.getScene().getOnKeyPressed().handle(
                new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ESCAPE, false, false, false, false)));
    }

    /** Waits for the node of the id in a window opened since. */
    private static Node dialogNode(List<Window> shownBefore, String id) throws Exception {
        Node[] found = new Node[1];
        waitFor(() -> {
            try {
                found[0] = onFx(() -> {
                    for (Window window : new ArrayList<>(Window.getWindows())) {
                        if (!shownBefore.contains(window) && window.isShowing() && window.getScene() != null
                                && window.getScene().getRoot().lookup(id) != null) {
                            return window.getScene().getRoot().lookup(id);
                        }
                    }
                    return null;
                });
                return found[0] != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return found[0];
    }

    private List<PictureNote> notes() {
        List<PictureNote> notes = new ArrayList<>();
        app.getPictureNoteService().getNoteRepository().findAll().forEachRemaining(note -> {
            if (note instanceof PictureNote) {
                notes.add((PictureNote) note);
            }
        });
        return notes;
    }
}
