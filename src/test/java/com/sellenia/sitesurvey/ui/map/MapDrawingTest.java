/*
 * Tests the map tools by calling their mouse and key handlers directly, with events made by
 * MapMenuTest.mouse, on a program that starts with one 400 x 300 map. The positions passed to
 * mouse are the map coordinates the results are checked against. Results are read back from the
 * domain repositories; undo runs through the command executor on the Swing thread. Edit menu
 * actions run via `run` on the JavaFX thread. settle is called between steps, so that queued work
 * finishes before the next event or check.
 */
package com.sellenia.sitesurvey.ui.map;

import static com.sellenia.sitesurvey.ui.RunningProgram.onFx;
import static com.sellenia.sitesurvey.ui.map.MapMenuTest.addMaps;
import static com.sellenia.sitesurvey.ui.map.MapMenuTest.mouse;
import static com.sellenia.sitesurvey.ui.map.MapMenuTest.png;
import static com.sellenia.sitesurvey.ui.map.MapMenuTest.settle;
import static com.sellenia.sitesurvey.ui.map.MapMenuTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sellenia.commons.geometry.Point;
import com.sellenia.accesspoint.AlignmentAxisItem;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.ui.RunningProgram;
import com.sellenia.sitesurvey.ui.attenuationarea.AttenuationAreaPlugin;
import com.sellenia.sitesurvey.ui.cabletool.CablePlugin;
import com.sellenia.sitesurvey.ui.clipboard.CopyAction;
import com.sellenia.sitesurvey.ui.clipboard.CopyHelper;
import com.sellenia.sitesurvey.ui.clipboard.CutAction;
import com.sellenia.sitesurvey.ui.clipboard.CutHelper;
import com.sellenia.sitesurvey.ui.clipboard.PasteAction;
import com.sellenia.sitesurvey.ui.clipboard.PasteHelper;
import com.sellenia.sitesurvey.ui.clipboard.SelectAllAction;
import com.sellenia.sitesurvey.ui.edit.EditPlugin;
import com.sellenia.sitesurvey.ui.holeinfloor.HoleInFloorPlugin;
import com.sellenia.sitesurvey.ui.map.jfx.JfxLayeredView;
import com.sellenia.sitesurvey.ui.referencepoint.AlignmentAxisHandle;
import com.sellenia.sitesurvey.ui.referencepoint.AlignmentAxisPlugin;
import com.sellenia.sitesurvey.ui.survey.ReferencePointTool;
import com.sellenia.survey.model.map.ReferencePoint;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.tool.Tool;
import com.sellenia.ui.util.BaseAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import javafx.application.Platform;
import javafx.beans.value.ObservableBooleanValue;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.ScrollEvent;
import javafx.scene.input.ZoomEvent;
import javafx.scene.layout.Pane;
import javafx.stage.Window;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drawing on the maps of the running program (behind the licence check) with the map view's tools, as the map view
 * hands them its mouse events, and the Edit menu's select all, copy, cut and paste.
 */
public class MapDrawingTest {

    /**
     * Holds the program's folder and the PNGs used as maps.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private RunningProgram program;
    private SiteSurveyApplication app;

    @BeforeClass
    public static void startToolkit() {
        RunningProgram.startToolkit();
    }

    @Before
    public void startProgramWithAMap() throws Exception {
        // A fresh program for each test; the map added here is the active one when a test begins.
        program = RunningProgram.start(folder.newFolder("program"));
        app = program.application;
        // The map is 400 x 300, the size that the zoom test's bounds refer to.
        addMaps(program, png(folder.getRoot(), "Ground floor", 400, 300));
    }

    @After
    public void tearDown() {
        if (program != null) {
            program.stop();
        }
    }

    @Test
    public void anAttenuationAreaDrawnWithTheRectangleToolIsCopiedPastedCutAndUndone() throws Exception {
        // Press, drag and release at (50, 50), (100, 80) and (150, 100). The area spans from press
        // to release, so the drag point does not widen the bounds.
        Tool rectangle = app.getPluginManager().getTool(AttenuationAreaPlugin.RECTANGLE_TOOL_ID);
        rectangle.mousePressed(mouse(app, MouseButton.PRIMARY, 50, 50));
        rectangle.mouseDragged(mouse(app, MouseButton.PRIMARY, 100, 80));
        rectangle.mouseReleased(mouse(app, MouseButton.PRIMARY, 150, 100));

        List<AttenuationArea> areas = attenuationAreas();
        // One press-drag-release gives exactly one area.
        assertEquals(1, areas.size());
        // The bounds should be (50, 50) to (150, 100), matching the press and release points.
        assertBounds(areas.get(0).getArea().points().collect(Collectors.toList()), 50, 50, 150, 100);

        // Edit > Select All, Copy, Paste: a copy beside the original
        run(new SelectAllAction(app.getHandleSystemProxy(), app.getActiveMapSelection(), app.getAccessPointService(),
                program.mainWindow));
        // Copy and paste both take the lock property from the action helper.
        run(new CopyAction(new CopyHelper(app.getHandleSystemProxy(), app.getActiveMapSelection(),
                app.getDomain().getWallSegmentRepository(), app.getDomain().getCustomNoteRepository(),
                app.getAccessPointService(), program.mainWindow), locked()));
        run(new PasteAction(new PasteHelper(app.getHandleSystemProxy(), app.getActiveMapSelection(),
                app.getAccessPointService(), app.getWallService(), app.getCableService(), app.getDomain(),
                app.getCommandExecutor(), program.mainWindow), locked()));
        // Paste completes later, so its result is awaited.
        waitFor(() -> attenuationAreas().size() == 2);
        // The copy is found by identity: the one that is not the original object.
        AttenuationArea copy = attenuationAreas().stream().filter(a -> a != areas.get(0)).findFirst().get();
        // The paste is shifted by 25 on each axis: 50 becomes 75, 150 becomes 175, and 100 becomes
        // 125.
        assertBounds(copy.getArea().points().collect(Collectors.toList()),
                75, 75, 175, 125);

        // Cut takes the pasted (selected) copy away, undo brings it back
        settle();
        // Cut removes what is selected, which after the paste is the copy, not the original.
        run(new CutAction(new CutHelper(app.getHandleSystemProxy(), app.getDomain(), app.getActiveMapSelection(),
                app.getAccessPointService(), app.getCommandExecutor(), program.mainWindow), locked()));
        waitFor(() -> attenuationAreas().size() == 1);
        // The original survives, as the same object.
        assertTrue(attenuationAreas().contains(areas.get(0)));
        // Undo is run on the Swing thread; the count is checked right after it returns, with no
        // wait.
        SwingUtilities.invokeAndWait(() -> app.getCommandExecutor().undo());
        assertEquals(2, attenuationAreas().size());
    }

    @Test
    public void theEditToolSelectsMovesAndDeletesAnAttenuationArea() throws Exception {
        // The area spans (50, 50) to (150, 100).
        drawRectangleArea();
        AttenuationArea area = attenuationAreas().get(0);
        settle();

        // pressed on the area, dragged 30 to the right and 20 down
        Tool edit = app.getPluginManager().getTool(EditPlugin.ID);
        // (100, 75) lies inside the area, so the press selects its handles.
        edit.mousePressed(mouse(app, MouseButton.PRIMARY, 100, 75));
        assertTrue(app.getHandleSystemProxy().selectedHandles().count() > 0);
        // Two drag steps ending 30 right and 20 down of the press, with the release there. The new
        // bounds are 50+30=80, 50+20=70, 150+30=180 and 100+20=120.
        edit.mouseDragged(mouse(app, MouseButton.PRIMARY, 115, 85));
        edit.mouseDragged(mouse(app, MouseButton.PRIMARY, 130, 95));
        edit.mouseReleased(mouse(app, MouseButton.PRIMARY, 130, 95));
        assertBounds(area.getArea().points().collect(Collectors.toList()), 80, 70, 180, 120);

        // One undo takes back the whole move, not just the last drag step.
        SwingUtilities.invokeAndWait(() -> app.getCommandExecutor().undo());
        assertBounds(area.getArea().points().collect(Collectors.toList()), 50, 50, 150, 100);

        // Delete removes the selected area
        edit.keyReleased(new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.DELETE, false, false, false, false));
        // The area is deleted only because it is still selected after the undo.
        waitFor(() -> attenuationAreas().isEmpty());
    }

    @Test
    public void theEditToolSelectsNothingWhereAnUndoneAreaHadItsCorner() throws Exception {
        drawRectangleArea();
        settle();

        // a click on the corner selects it; the selection is emptied and the drawing undone
        Tool edit = app.getPluginManager().getTool(EditPlugin.ID);
        // (50, 50) is the top-left corner of the area drawn by drawRectangleArea.
        edit.mousePressed(mouse(app, MouseButton.PRIMARY, 50, 50));
        edit.mouseReleased(mouse(app, MouseButton.PRIMARY, 50, 50));
        assertTrue(app.getHandleSystemProxy().selectedHandles().count() > 0);
        // The selection is cleared before the undo, so nothing selected remains from the area.
        SwingUtilities.invokeAndWait(() -> app.getHandleSystemProxy().getHandleSelection().clear());
        SwingUtilities.invokeAndWait(() -> app.getCommandExecutor().undo());
        assertTrue(attenuationAreas().isEmpty());

        // With the area undone, a press on the old corner finds no handle.
        edit.mousePressed(mouse(app, MouseButton.PRIMARY, 50, 50));
        assertEquals(0, app.getHandleSystemProxy().selectedHandles().count());
    }

    /** An attenuation area from (50, 50) to (150, 100), drawn with the rectangle tool. */
    private void drawRectangleArea() {
        // The drag and the release fall on the same point, (150, 100).
        Tool rectangle = app.getPluginManager().getTool(AttenuationAreaPlugin.RECTANGLE_TOOL_ID);
        rectangle.mousePressed(mouse(app, MouseButton.PRIMARY, 50, 50));
        rectangle.mouseDragged(mouse(app, MouseButton.PRIMARY, 150, 100));
        rectangle.mouseReleased(mouse(app, MouseButton.PRIMARY, 150, 100));
    }

    @Test
    public void aHoleInTheFloorNeedsThreePointsAndATooSmallOneLeavesNoTrace() throws Exception {
        Tool hole = app.getPluginManager().getTool(HoleInFloorPlugin.ID);
        // The undo history size is kept so the cancelled attempt can be shown to add nothing.
        int history = app.getCommandExecutor().getUndoHistory().size();
        // two points and the right button: no hole, and nothing to undo
        hole.mousePressed(mouse(app, MouseButton.PRIMARY, 20, 20));
        // The mouse moves before each press, as a user's would.
        hole.mouseMoved(mouse(app, MouseButton.NONE, 60, 20));
        hole.mousePressed(mouse(app, MouseButton.PRIMARY, 60, 20));
        // A right click after only two points ends the shape without a hole.
        hole.mousePressed(mouse(app, MouseButton.SECONDARY, 60, 20));
        assertTrue(holes().isEmpty());
        assertEquals(history, app.getCommandExecutor().getUndoHistory().size());

        // Three points, (100, 100), (200, 100) and (200, 200), then a right click close the hole;
        // their bounds are (100, 100) to (200, 200).
        hole.mousePressed(mouse(app, MouseButton.PRIMARY, 100, 100));
        hole.mouseMoved(mouse(app, MouseButton.NONE, 200, 100));
        hole.mousePressed(mouse(app, MouseButton.PRIMARY, 200, 100));
        hole.mouseMoved(mouse(app, MouseButton.NONE, 200, 200));
        hole.mousePressed(mouse(app, MouseButton.PRIMARY, 200, 200));
        hole.mousePressed(mouse(app, MouseButton.SECONDARY, 200, 200));

        List<HoleInFloor> holes = holes();
        assertEquals(1, holes.size());
        // The hole keeps exactly the three clicked points; the right click adds none.
        assertEquals(3, holes.get(0).getArea().getPoints().size());
        assertBounds(holes.get(0).getArea().points().collect(Collectors.toList()), 100, 100, 200, 200);
        // One undo removes the whole hole.
        SwingUtilities.invokeAndWait(() -> app.getCommandExecutor().undo());
        assertTrue(holes().isEmpty());
    }

    @Test
    public void aCableDrawnWithTheCableToolHasOneSegmentPerClickAndUndoTakesTheLastOneBack() throws Exception {
        Tool cable = app.getPluginManager().getTool(CablePlugin.ID);
        // Three presses give two segments: (50, 50) to (250, 50) and (250, 50) to (250, 200). A
        // right-button release ends the cable.
        cable.mousePressed(mouse(app, MouseButton.PRIMARY, 50, 50));
        cable.mouseMoved(mouse(app, MouseButton.NONE, 250, 50));
        cable.mousePressed(mouse(app, MouseButton.PRIMARY, 250, 50));
        cable.mouseMoved(mouse(app, MouseButton.NONE, 250, 200));
        cable.mousePressed(mouse(app, MouseButton.PRIMARY, 250, 200));
        cable.mouseReleased(mouse(app, MouseButton.SECONDARY, 250, 200));

        assertEquals(2, app.getCableService().getCableSegmentRepository().size());
        SwingUtilities.invokeAndWait(() -> app.getCommandExecutor().undo());
        // Undo takes back only the last segment, leaving one.
        assertEquals(1, app.getCableService().getCableSegmentRepository().size());
    }

    @Test
    public void twoFloorsAreAlignedByTheSameAxesPlacedOnBothAndUndoTakesTheLastPlacementBack() throws Exception {
        // The ground floor, active since setUp.
        Map ground = app.getActiveMapSelection().getSelectedObject();
        Tool alignment = app.getPluginManager().getTool(AlignmentAxisPlugin.ID);
        // (one click at a time: the tool's options view refills its list after each)
        alignment.mousePressed(mouse(app, MouseButton.PRIMARY, 100, 100));
        settle();
        // Each click on the first map creates a new axis, so two clicks give two axes.
        alignment.mousePressed(mouse(app, MouseButton.PRIMARY, 300, 200));
        settle();
        assertEquals(2, app.getDomain().getAlignmentAxisRepository().size());

        // The new map becomes the active one and is read as the first floor.
        addMaps(program, png(folder.getRoot(), "First floor", 400, 300));
        Map first = app.getActiveMapSelection().getSelectedObject();
        // on the next floor the options view offers the axes not yet on it: each click places the next one
        waitFor(() -> app.getAlignmentAxisModel().getSelectedOption() instanceof AlignmentAxisItem);
        // Waits until the options view has settled on an axis before the clicks.
        settle();
        // These clicks place the existing axes on this map; they create none.
        alignment.mousePressed(mouse(app, MouseButton.PRIMARY, 110, 90));
        settle();
        alignment.mousePressed(mouse(app, MouseButton.PRIMARY, 310, 190));
        settle();

        List<AlignmentAxis> axes = app.getDomain().getAlignmentAxisRepository().listAll();
        // Still two axes, and each has a position on both floors.
        assertEquals(2, axes.size());
        for (AlignmentAxis axis : axes) {
            assertTrue(axis.getName(), axis.hasPositionOnMap(ground) && axis.hasPositionOnMap(first));
        }
        // The axis clicked at x 300 on the ground floor; an exact comparison works because the
        // click gave exactly 300.
        AlignmentAxis second = axes.stream()
                .filter(a -> a.getPositionForMap(ground).getPoint().getX() == 300).findFirst().get();
        // On the first floor it sits where the second click was, at 310.
        assertEquals(310, second.getPositionForMap(first).getPoint().getX(), 1e-6);

        // Undo removes only the last placement, the one on the first floor; the ground floor keeps
        // it.
        SwingUtilities.invokeAndWait(() -> app.getCommandExecutor().undo());
        assertFalse(second.hasPositionOnMap(first));
        assertTrue(second.hasPositionOnMap(ground));
    }

    @Test
    public void anAxisPlacedAfterAnEarlierAxisWasDeletedTakesANameNoOtherAxisHas() throws Exception {
        Tool alignment = app.getPluginManager().getTool(AlignmentAxisPlugin.ID);
        // The first axis is taken right after the first click, while it is the only one.
        alignment.mousePressed(mouse(app, MouseButton.PRIMARY, 100, 100));
        settle();
        AlignmentAxis first = app.getDomain().getAlignmentAxisRepository().listAll().get(0);
        alignment.mousePressed(mouse(app, MouseButton.PRIMARY, 300, 200));
        settle();
        assertEquals(2, app.getDomain().getAlignmentAxisRepository().size());
        // the first axis's handle deleted, as the edit tool's Delete does
        SwingUtilities.invokeAndWait(() -> {
            try {
                // The handle is built with only the axis, and its delete command is executed
                // directly. The checked exception is wrapped, since the Swing runnable cannot
                // throw it.
                new AlignmentAxisHandle(null, first, null).delete().execute();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        settle();
        // A new axis is placed after the deletion, so there are again two.
        alignment.mousePressed(mouse(app, MouseButton.PRIMARY, 200, 150));
        settle();

        List<String> names = app.getDomain().getAlignmentAxisRepository().listAll().stream()
                .map(AlignmentAxis::getName).collect(Collectors.toList());
        assertEquals(2, names.size());
        // Both names differ; the list is shown on failure.
        assertEquals(names.toString(), 2, names.stream().distinct().count());
    }

    @Test
    public void aGpsReferencePointConfirmedInItsDialogIsPlacedOnTheMapAndCancelPlacesNone() throws Exception {
        Map map = app.getActiveMapSelection().getSelectedObject();
        Tool referencePoints = app.getPluginManager().getTool(ReferencePointTool.ID);

        // Cancel leaves either no projection or one with no reference points.
        answerGpsDialog(referencePoints, 100, 120, "CancelAction.Name");
        assertTrue(map.getProjection() == null || map.getProjection().getReferencePoints().isEmpty());

        answerGpsDialog(referencePoints, 100, 120, "OkAction.Name");
        // OK adds a projection with one reference point, awaited because it arrives later.
        waitFor(() -> map.getProjection() != null && map.getProjection().getReferencePoints().size() == 1);
        ReferencePoint point = map.getProjection().getReferencePoints().get(0);
        // The point sits where the click was: (100, 120).
        assertEquals(100, point.getMapPoint().getX(), 1e-6);
        assertEquals(120, point.getMapPoint().getY(), 1e-6);

        settle();
        // Undo removes the point again.
        SwingUtilities.invokeAndWait(() -> app.getCommandExecutor().undo());
        assertTrue(map.getProjection() == null || map.getProjection().getReferencePoints().isEmpty());
    }

    @Test
    public void theMapToolsTakeMouseEventsOnTheVisiblePlanAtTheZoomShownAndNoneOffIt() throws Exception {
        // zoomed in twice on the view's centre: view and map coordinates differ
        onFx(() -> {
            // Two zoom-ins on the FX thread, where the transform model is changed.
            app.getMapModel().getMapTransformModel().zoomInOnCenter();
            app.getMapModel().getMapTransformModel().zoomInOnCenter();
            return null;
        });
        settle();
        // The filter is built after the zoom settles, from the map presentation model.
        MapPositionEventFilter filter = new MapPositionEventFilter(app.getMapCoordinateModel().getMapPresentationModel());

        // near the lower right corner of the 400 x 300 plan; left of the plan, where the view point lies within 400 x 300
        assertTrue(filter.accepts(mouse(app, MouseButton.PRIMARY, 390, 290)));
        // x -10 lies left of the plan, so the event is rejected even though the view point there
        // falls within 400 x 300.
        assertFalse(filter.accepts(mouse(app, MouseButton.PRIMARY, -10, 100)));
    }

    @Test
    public void aPinchWhoseScrollPartEndsFirstStillZoomsTheMapView() throws Exception {
        // Lets the program's start finish before a new view is built on its map model.
        settle();
        // Everything runs in one FX task, so no other event runs between the pinch events.
        double[] scales = onFx(() -> {
            // A new view on the program's map model; events go straight to its root pane.
            Pane view = new JfxLayeredView(app.getMapModel()).getRoot();
            // The x scale of the world-to-view transform before the pinch.
            double before = app.getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
            // A zoom start with factor 1; the scroll inside it starts and finishes while the zoom
            // is still going on.
            Event.fireEvent(view, new ZoomEvent(ZoomEvent.ZOOM_STARTED, 100, 100, 100, 100, false, false, false, false,
                    true, false, 1, 1, null));
            for (EventType<ScrollEvent> type : Arrays.asList(ScrollEvent.SCROLL_STARTED, ScrollEvent.SCROLL_FINISHED)) {
                // The scroll events have zero deltas and a touch count of 2.
                Event.fireEvent(view, new ScrollEvent(type, 100, 100, 100, 100, false, false, false, false, true, false,
                        0, 0, 0, 0, ScrollEvent.HorizontalTextScrollUnits.NONE, 0,
                        ScrollEvent.VerticalTextScrollUnits.NONE, 0, 2, null));
            }
            // the fingers spread on: twice the size
            Event.fireEvent(view, new ZoomEvent(ZoomEvent.ZOOM, 100, 100, 100, 100, false, false, false, false,
                    true, false, 2, 2, null));
            // The scale before and after; after a factor-2 zoom it should be twice as large, for
            // example 1.0 becomes 2.0.
            return new double[] {before, app.getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx()};
        });
        // Passes only if the zoom is applied even though the scroll part ended first.
        assertEquals(2 * scales[0], scales[1], 1e-9);
    }

    /** A click of the reference point tool, then the button of its GPS point dialog. */
    private void answerGpsDialog(Tool tool, double mapX, double mapY, String buttonKey) throws Exception {
        // The windows before the click, so the dialog search skips them.
        List<Window> shown = MapMenuTest.windows();
        // The press opens the GPS point dialog at that position.
        tool.mousePressed(mouse(app, MouseButton.PRIMARY, mapX, mapY));
        // The button is found by its localized label.
        String text = Messages.getString(buttonKey);
        // Exceptions from onFx are turned into AssertionError, since the supplier cannot throw
        // checked ones.
        waitFor(() -> {
            try {
                return onFx(() -> MapMenuTest.dialogNode(shown, text)) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Fired on the FX thread.
        onFx(() -> {
            ((Button) MapMenuTest.dialogNode(shown, text)).fire();
            return null;
        });
        settle();
    }

    private ObservableBooleanValue locked() {
        // The lock state as the action helper exposes it, passed to Copy, Paste and Cut.
        return MapMenuTest.actionHelper(app).applicationLockedProperty();
    }

    /** As a menu item runs its action (its handler: the program is locked, so the item itself refuses). */
    private static void run(BaseAction action) throws Exception {
        // A bare ActionEvent goes straight to the action's handler on the FX thread; settle then
        // waits for it.
        Platform.runLater(() -> action.eventHandler().accept(new ActionEvent()));
        settle();
    }

    /**
     * Checks only the box around the points within 1e-6, not the number of points; an empty list
     * makes getAsDouble throw.
     */
    private static void assertBounds(List<Point<Double>> points, double minX, double minY,
            double maxX, double maxY) {
        assertEquals(minX, points.stream().mapToDouble(p -> p.getX()).min().getAsDouble(), 1e-6);
        assertEquals(minY, points.stream().mapToDouble(p -> p.getY()).min().getAsDouble(), 1e-6);
        assertEquals(maxX, points.stream().mapToDouble(p -> p.getX()).max().getAsDouble(), 1e-6);
        assertEquals(maxY, points.stream().mapToDouble(p -> p.getY()).max().getAsDouble(), 1e-6);
    }

    private List<AttenuationArea> attenuationAreas() {
        // Copies the repository's iterator into a new list, so later changes to the repository do
        // not affect it and identity checks such as contains work on it.
        List<AttenuationArea> areas = new ArrayList<>();
        app.getDomain().getAttenuationAreaRepository().findAll().forEachRemaining(areas::add);
        return areas;
    }

    private List<HoleInFloor> holes() {
        // Copies the repository's iterator into a new list, so later changes to the repository do
        // not affect it.
        List<HoleInFloor> holes = new ArrayList<>();
        app.getDomain().getHoleInFloorRepository().findAll().forEachRemaining(holes::add);
        return holes;
    }
}
