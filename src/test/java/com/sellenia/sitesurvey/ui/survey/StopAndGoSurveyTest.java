package com.sellenia.sitesurvey.ui.survey;

import static com.sellenia.sitesurvey.ui.RunningProgram.onFx;
import static com.sellenia.sitesurvey.ui.map.MapMenuTest.addMaps;
import static com.sellenia.sitesurvey.ui.map.MapMenuTest.answerAlert;
import static com.sellenia.sitesurvey.ui.map.MapMenuTest.mouse;
import static com.sellenia.sitesurvey.ui.map.MapMenuTest.png;
import static com.sellenia.sitesurvey.ui.map.MapMenuTest.waitFor;
import static com.sellenia.sitesurvey.ui.map.MapMenuTest.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.sellenia.commons.string.StringWithSecondaryComparable;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.ui.RunningProgram;
import com.sellenia.sitesurvey.ui.map.jfx.layers.survey.SurveyData;
import com.sellenia.sitesurvey.ui.map.jfx.layers.survey.SurveyNode;
import com.sellenia.sitesurvey.ui.survey.table.SurveyListUiActionsImpl;
import com.sellenia.sitesurvey.ui.survey.table.SurveyListUiTrack;
import com.sellenia.ui.tool.Tool;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import javafx.application.Platform;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Bounds;
import javafx.scene.AmbientLight;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Labeled;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableRow;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Paint;
import javafx.scene.robot.Robot;
import javafx.scene.shape.Line;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A stop-and-go survey in the running program behind the licence check: the survey tool of the plugin manager clicked
 * on the map while the program scans with its fake Wi-Fi adapter; the survey inspector popped out; with a second survey
 * the surveys listed in the Surveys tab (the second row's notes opened there with the mouse), that survey renamed and
 * deleted in the survey list's actions.
 */
public class StopAndGoSurveyTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private RunningProgram program;
    private SiteSurveyApplication app;

    @BeforeClass
    public static void startToolkit() {
        RunningProgram.startToolkit();
    }

    @Before
    public void setUp() throws Exception {
        program = RunningProgram.startWithFakeAdapter(folder.newFolder("program"));
        app = program.application;
        addMaps(program, png(folder.getRoot(), "Office", 800, 600));
    }

    @After
    public void tearDown() {
        program.stop();
    }

    @Test
    public void aStopAndGoSurveyMeasuresAtTheClickedPointsIsListedRenamedAndDeleted() throws Exception {
        selectSurveyTab(program);
        // the stop-and-go time of the survey options, shortened
        app.getSamplingSurveyDurationSelection().setSamplingSurveyDuration(300);
        Tool tool = app.getPluginManager().getTool(SurveyRoutePlugin.TOOL_SAMPLING_ID);
        SwingUtilities.invokeAndWait(tool::activate);

        SurveySamplingStatus sampling = ((AbstractSurveyRouteTool) tool).getSurveySamplingStatus();
        // each click samples at its point until the adapter's scans are in
        click(app, tool, MouseButton.PRIMARY, 100, 100);
        assertTrue(sampling.isSampling());
        waitFor(() -> !sampling.isSampling());
        click(app, tool, MouseButton.PRIMARY, 300, 200);
        assertTrue(sampling.isSampling());
        waitFor(() -> !sampling.isSampling());
        click(app, tool, MouseButton.SECONDARY, 300, 200);
        waitFor(() -> !app.getSurveyRecorder().isRecording());

        assertEquals(1, app.getSurveyRepository().size());
        // the survey ended: another right click and another tool save it no more
        click(app, tool, MouseButton.SECONDARY, 300, 200);
        SwingUtilities.invokeAndWait(tool::deactivate);
        assertEquals(1, app.getSurveyRepository().size());
        Survey survey = app.getSurveyRepository().listAll().get(0);
        // the points sampled (between them the route has a point of unknown position: the walk, not measured)
        List<RoutePoint> route = survey.getRecording().getRoute().stream()
                .filter(point -> !point.getPosition().isUnknown()).collect(Collectors.toList());
        assertTrue(route.stream().allMatch(point -> point.getPosition().getMap()
                == app.getActiveMapSelection().getSelectedObject()));
        assertEquals(List.of(List.of(100L, 100L), List.of(300L, 200L)), route.stream()
                .map(point -> List.of(Math.round(point.getPosition().getPoint().getX()),
                        Math.round(point.getPosition().getPoint().getY())))
                .distinct().collect(Collectors.toList()));
        assertTrue(app.getSurveyRepository().countTotalScannings() >= 2);
        assertTrue(app.getSurveyRepository().countTotalMeasurements() > 0);

        // the survey inspector popped out (its header's last button): the radio table stands under its menu button
        List<Window> inspecting = windows();
        onFx(() -> {
            HBox buttons = (HBox) ((BorderPane) program.stage.getScene().getRoot().lookup(".survey-inspector-header"))
                    .getRight();
            ((Button) buttons.getChildren().get(buttons.getChildren().size() - 1)).fire();
            return null;
        });
        Node popped = RunningProgram.waitFor(() -> Window.getWindows().stream()
                .filter(window -> !inspecting.contains(window) && window.isShowing() && window.getScene() != null)
                .map(window -> window.getScene().getRoot().lookup("#showMenuButtonBottom")).filter(node -> node != null)
                .findFirst().orElse(null));
        Node radios = RunningProgram.waitFor(() -> popped.getScene().getRoot().lookup("#hBoxBottom .table-view"));
        RunningProgram.waitFor(() -> radios.getLayoutBounds().getHeight() > 0 ? true : null);
        assertTrue(onFx(() -> radios.localToScene(radios.getLayoutBounds()).getMinY()
                >= popped.localToScene(popped.getLayoutBounds()).getMaxY()));
        // and its column headings read whole (the Technology column is fixed at 76 px)
        assertTrue(onFx(() -> radios.lookupAll(".column-header .label").stream().map(Labeled.class::cast)
                .filter(label -> !label.getText().isEmpty())
                .allMatch(label -> label.getText().equals(((Text) label.lookup(".text")).getText()))));
        onFx(() -> {
            popped.getScene().getWindow().hide();
            return null;
        });

        // a second survey on the map: the survey list (the Surveys tab) shows two rows; the second row's notes cell,
        // clicked at its lower right (where the table's scroll bars would stand), opens that survey's notes
        SwingUtilities.invokeAndWait(tool::activate);
        click(app, tool, MouseButton.PRIMARY, 200, 300);
        waitFor(() -> !sampling.isSampling());
        click(app, tool, MouseButton.SECONDARY, 200, 300);
        waitFor(() -> !app.getSurveyRecorder().isRecording());
        SwingUtilities.invokeAndWait(tool::deactivate);
        TableRow<?> listed = surveyRow();
        List<Window> shown = windows();
        onFx(() -> {
            String column = Messages.getString("SurveyNotesColumn.Title");
            Node notes = listed.lookupAll(".table-cell").stream().filter(cell -> ((TableCell<?, ?>) cell)
                    .getTableColumn().getText().equals(column)).findFirst().get();
            Bounds at = notes.localToScreen(notes.getLayoutBounds());
            Robot mouse = new Robot();
            mouse.mouseMove(at.getMaxX() - at.getWidth() / 4, at.getMaxY() - at.getHeight() / 4);
            mouse.mouseClick(MouseButton.PRIMARY);
            return null;
        });
        Node noteInput = RunningProgram.waitFor(() -> Window.getWindows().stream()
                .filter(window -> !shown.contains(window) && window.isShowing() && window.getScene() != null)
                .map(window -> window.getScene().getRoot().lookup("#inputField")).filter(node -> node != null)
                .findFirst().orElse(null));
        onFx(() -> {
            noteInput.getScene().getWindow().hide();
            return null;
        });

        // renamed in the survey list (its name cell), undo gives the name back
        SurveyListUiTrack row = (SurveyListUiTrack) listed.getItem();
        Survey second = row.getSurvey();
        String name = second.getSurveyNote().getName();
        onFx(() -> {
            row.surveyNameProperty().setValue(new StringWithSecondaryComparable<>("Ground floor", second.getId()
                    .toUuid()));
            return null;
        });
        waitFor(() -> "Ground floor".equals(second.getSurveyNote().getName()));
        SwingUtilities.invokeAndWait(() -> app.getCommandExecutor().undo());
        assertEquals(name, second.getSurveyNote().getName());

        // deleted with the list's delete action, after its question
        SurveyListUiActionsImpl actions = new SurveyListUiActionsImpl(program.mainWindow, app.getSurveyRepository(),
                app.getSurveyService(), app.getCommandExecutor(), app.getSurveyInspector(),
                app.getNoteImageHandler(), app.getProjectService(), app.getLockedSurveys());
        List<Window> before = windows();
        Platform.runLater(() -> actions.createDeleteTrackAction(List.of(row)).doAction());
        answerAlert(before, ButtonType.YES);
        waitFor(() -> app.getSurveyRepository().size() == 1);
    }

    @Test
    public void aMeasuredRouteIsDrawnWithItsInnerLineInAnotherColourThanItsRim() throws Exception {
        selectSurveyTab(program);
        app.getSamplingSurveyDurationSelection().setSamplingSurveyDuration(300);
        Tool tool = app.getPluginManager().getTool(SurveyRoutePlugin.TOOL_SAMPLING_ID);
        SwingUtilities.invokeAndWait(tool::activate);
        SurveySamplingStatus sampling = ((AbstractSurveyRouteTool) tool).getSurveySamplingStatus();
        click(app, tool, MouseButton.PRIMARY, 100, 100);
        waitFor(() -> !sampling.isSampling());
        click(app, tool, MouseButton.SECONDARY, 100, 100);
        waitFor(() -> !app.getSurveyRecorder().isRecording());
        SwingUtilities.invokeAndWait(tool::deactivate);
        Survey survey = app.getSurveyRepository().listAll().get(0);

        // the route as the survey layer draws it: each leg a full-width line (the rim), a thinner one on it (the fill)
        List<Paint> strokes = onFx(() -> new SurveyNode(new SurveyData(survey), new AmbientLight(),
                new SimpleDoubleProperty(6), new SimpleDoubleProperty(5), new SimpleDoubleProperty(3), true, true, true)
                .getChildren().stream().filter(node -> node instanceof Line).map(node -> ((Line) node).getStroke())
                .collect(Collectors.toList()));
        assertTrue(strokes.size() >= 2);
        assertNotEquals(strokes.get(0), strokes.get(1));
    }

    /** The main window's survey tab (of its planning and survey tool bar): the program scans while it is selected. */
    public static void selectSurveyTab(RunningProgram program) throws Exception {
        showSurveyTab(program);
        waitFor(() -> program.application.getScanningStatus().isScanning());
    }

    /** Selects the survey tab, scanning or not (the program scans as soon as it has an adapter). */
    public static void showSurveyTab(RunningProgram program) throws Exception {
        onFx(() -> {
            String survey = Messages.getString("ToolCompositeController.surveyTitle");
            for (Node node : program.stage.getScene().getRoot().lookupAll(".tab-pane")) {
                TabPane tabs = (TabPane) node;
                tabs.getTabs().stream().filter(tab -> survey.equals(tab.getText())).findFirst()
                        .ifPresent(tab -> tabs.getSelectionModel().select(tab));
            }
            return null;
        });
    }

    /** The second row of the Surveys tab's list, in front (the start's What's New dialog, modal, closed). */
    private TableRow<?> surveyRow() throws Exception {
        onFx(() -> {
            Window.getWindows().stream().filter(window -> window instanceof Stage
                    && ((Stage) window).getModality() != Modality.NONE).collect(Collectors.toList())
                    .forEach(Window::hide);
            String surveys = Messages.getString("SiteSurveyUI.surveysViewTitle");
            for (Node node : program.stage.getScene().getRoot().lookupAll(".tab-pane")) {
                TabPane tabs = (TabPane) node;
                tabs.getTabs().stream().filter(tab -> surveys.equals(tab.getText())).findFirst()
                        .ifPresent(tab -> tabs.getSelectionModel().select(tab));
            }
            program.stage.toFront();
            return null;
        });
        return RunningProgram.waitFor(() -> program.stage.getScene().getRoot().lookupAll(".table-row-cell").stream()
                .map(node -> (TableRow<?>) node).filter(row -> row.getItem() instanceof SurveyListUiTrack
                        && row.getIndex() == 1).findFirst().orElse(null));
    }

    /** A press and release of the map view at a point of the map, as the tool gets them. */
    /** A press and release of a tool at a point of the map. */
    public static void click(SiteSurveyApplication app, Tool tool, MouseButton button, double x, double y)
            throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            tool.mousePressed(mouse(app, button, x, y));
            tool.mouseReleased(mouse(app, button, x, y));
        });
    }
}
