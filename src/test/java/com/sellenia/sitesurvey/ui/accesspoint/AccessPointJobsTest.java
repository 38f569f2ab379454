/*
 * Drives the running program through RunningProgram: each test starts it in a fresh temporary
 * folder, works on the access point service, the access point tool, the list's actions and JavaFX
 * windows, and stops it afterwards. Model reads and changes are wrapped in onAwt and JavaFX node
 * work in onFx. waitFor is given lambdas that return null for "not yet", so it keeps polling until
 * they return a value. New windows are found by taking a snapshot of Window.getWindows() before
 * the step that opens them and filtering out the earlier ones. Changes made through the command
 * executor are checked and then undone, to show the previous value comes back.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import static com.sellenia.sitesurvey.ui.RunningProgram.mouse;
import static com.sellenia.sitesurvey.ui.RunningProgram.onAwt;
import static com.sellenia.sitesurvey.ui.RunningProgram.onFx;
import static com.sellenia.sitesurvey.ui.RunningProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.domainlanguage.time.TimePoint;
import com.domainlanguage.timeutil.SystemClock;
import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.client.FakeClientGateway;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogic;
import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicFactory;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.AntennaTypeWrapper;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.ui.RunningProgram;
import com.sellenia.sitesurvey.ui.accesspoint.grouping.GroupingOptionsView;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.tool.Tool;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.x.AntennaPattern;
import com.sun.javafx.stage.WindowHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;


import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.SubScene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.MenuButton;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;
import javafx.stage.Window;

import org.controlsfx.control.action.Action;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Access points in the running program behind the licence check: a simulated one placed with the access point tool
 * and edited in its edit view; measured ones recorded from the fake adapter and handled with the bulk actions of the
 * access point list.
 */
public class AccessPointJobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private RunningProgram program;
    private SiteSurveyApplication application;
    private AccessPointService accessPoints;

    @BeforeClass
    public static void startToolkit() {
        RunningProgram.startToolkit();
    }

    @Before
    public void setUp() throws Exception {
        // Each test gets its own program rooted in a new temporary folder, so projects and
        // settings do not carry over between tests.
        program = RunningProgram.start(folder.getRoot());
        application = program.application;
        accessPoints = application.getAccessPointService();
    }

    @After
    public void tearDown() {
        // Stopping in @After also runs when a test fails, so a failing test does not leave the
        // program or its windows open for the next one.
        program.stop();
    }

    @Test
    public void anAccessPointPlacedWithTheToolGetsTheChannelChosenInItsEditViewAndUndoRestoresIt() throws Exception {
        AccessPoint accessPoint = placeAccessPoint();

        SimulatedWifiRadio radio = (SimulatedWifiRadio) accessPoint.getSimulatedRadios().get(0);
        int channelBefore = radio.getBandChannel().getChannel().getPrimaryNumber();
        // Picks a channel that differs from the current one in most cases: 11 becomes 6, any other
        // channel up to 14 becomes 11, and higher channels become 44. For example, a radio on
        // channel 1 is moved to 11, and one on 36 is moved to 44.
        int channelChosen = channelBefore == 11 ? 6 : (channelBefore <= 14 ? 11 : 44);
        EditAccessPointAction edit = editAction(accessPoint);
        // The window list is copied before the edit view opens, so the view's window is the
        // showing one not in this list.
        List<Window> before = onFx(() -> new ArrayList<>(Window.getWindows()));
        onFx(() -> {
            edit.eventHandler().accept(new ActionEvent());
            return null;
        });
        // the first radio's channel button in the edit view, as the user clicks it
        MenuButton channelButton = waitFor(() -> Window.getWindows().stream()
                .filter(window -> window.isShowing() && !before.contains(window))
                .flatMap(window -> window.getScene().getRoot().lookupAll(".menu-button").stream())
                .filter(node -> Integer.toString(channelBefore).equals(((MenuButton) node).getText()))
                .map(node -> (MenuButton) node).findFirst().orElse(null));
        // The channel button opens a further window, so a second snapshot is taken just before the
        // click to tell that window apart from the edit view.
        List<Window> withDialog = onFx(() -> new ArrayList<>(Window.getWindows()));
        onFx(() -> {
            click(channelButton);
            return null;
        });
        // The choice in the popup is found by its id, which is built from the channel number, e.g.
        // "#channel-11".
        Node channelLabel = waitFor(() -> Window.getWindows().stream().filter(window -> !withDialog.contains(window))
                .map(window -> window.getScene().getRoot().lookup("#channel-" + channelChosen))
                .filter(node -> node != null).findFirst().orElse(null));
        onFx(() -> {
            click(channelLabel);
            return null;
        });

        // The change reaches the radio asynchronously, so its channel is polled up to 100 times
        // with 50 ms pauses (about 5 seconds) before the assertion that follows.
        for (int i = 0; i < 100 && onAwt(() -> radio.getBandChannel().getChannel().getPrimaryNumber()) != channelChosen; i++) {
            Thread.sleep(50);
        }
        assertEquals(channelChosen, radio.getBandChannel().getChannel().getPrimaryNumber());
        // The model holding the new channel is not enough: this also waits until both the list's
        // button and the map's label show it.
        waitFor(() -> listAndMapShow(channelChosen) ? true : null);

        onAwt(() -> {
            // Undo runs on the same thread as the other model changes. The channel is then
            // asserted at once and the views are waited for again.
            application.getCommandExecutor().undo();
            return null;
        });
        assertEquals(channelBefore, radio.getBandChannel().getChannel().getPrimaryNumber());
        waitFor(() -> listAndMapShow(channelBefore) ? true : null);
    }

    @Test
    public void aPlacedAccessPointsRadiosGetTheShippedAntennasAndTheEditViewOffersTheDirectionalOne() throws Exception {
        AccessPoint accessPoint = placeAccessPoint();

        // The expected names are in the radios' order, so this checks both which antennas were
        // assigned and to which radio.
        assertEquals(List.of("Generic 2.2dBi Omni", "Generic 4dBi Omni"), accessPoint.getSimulatedRadios().stream()
                .map(radio -> radio.getAntennaType().getName()).collect(Collectors.toList()));
        // the antennas the radio edit view offers a 2.4 GHz radio; the directional one's gains in angle order as the
        // heatmap sorts them
        AntennaType directional = application.getDomain().getAntennaTypeRepository()
                .getApplicableExternalWifiAntennasForBand(FrequencyBand.TWO).stream().filter(AntennaType::isDirectional)
                .findFirst().get();
        // The wrapper's first argument is 1. The pattern sorts the directional antenna's azimuth
        // gains by angle, so the second entry is expected at 30 degrees.
        AntennaPattern pattern = new AntennaPattern();
        pattern.setAntennaType(new AntennaTypeWrapper(1, directional));
        assertEquals(30.0, pattern.azimuthGains.get(1).getAngle(), 0.0);
    }

    @Test
    public void measuredAccessPointsAreMarkedMineCombinedAndSeparatedWithTheBulkActions() throws Exception {
        // the fake adapter draws each access point's vendor at random, and those of one vendor may group into one
        do {
            record();
        } while (onAwt(accessPoints::getAllAccessPoints).size() < 2);
        List<AccessPoint> measured = onAwt(accessPoints::getAllAccessPoints);
        // The total radio count is taken before any action, so the last assertion can show that
        // combining and separating lost no radio.
        int radios = measured.stream().mapToInt(AccessPoint::getNumberOfRadios).sum();
        List<AccessPoint> two = measured.subList(0, 2);
        // All four actions are built directly on the service and the command executor, as the list
        // would build them, and are run through fire.
        Action notMine = new DeSelectAsMyAction(accessPoints, application.getCommandExecutor());
        Action mine = new SelectAsMyAction(accessPoints, application.getCommandExecutor());
        Action combine = new CombineMeasuredRadiosIntoSingleAccessPointAction(accessPoints,
                application.getCommandExecutor());
        Action separate = new SeparateDualRadioAccessPointAction(accessPoints, application.getCommandExecutor());

        select(two);
        fire(notMine);
        // Marking both as not mine first means the next step has to turn both flags on, whatever
        // they were after recording.
        assertFalse(two.get(0).isMyAccessPoint() || two.get(1).isMyAccessPoint());
        fire(mine);
        assertTrue(two.get(0).isMyAccessPoint() && two.get(1).isMyAccessPoint());

        // The sum is taken before combining because the combined access point is found afterwards
        // by having exactly this many radios.
        int combinedRadios = two.get(0).getNumberOfRadios() + two.get(1).getNumberOfRadios();
        assertFalse(combine.isDisabled());
        fire(combine);
        List<AccessPoint> afterCombine = onAwt(accessPoints::getAllAccessPoints);
        // Two access points become one, so the list shrinks by exactly one.
        assertEquals(measured.size() - 1, afterCombine.size());
        AccessPoint combined = afterCombine.stream().filter(ap -> ap.getNumberOfRadios() == combinedRadios)
                .findFirst().get();

        select(List.of(combined));
        // Separation is offered only once the combined access point's radios are the selection.
        assertFalse(separate.isDisabled());
        fire(separate);
        List<AccessPoint> afterSeparate = onAwt(accessPoints::getAllAccessPoints);
        // the combined access point falls apart again; no radio is lost (the fake adapter's radios vary per run)
        assertTrue(afterSeparate.size() > afterCombine.size());
        assertEquals(radios, afterSeparate.stream().mapToInt(AccessPoint::getNumberOfRadios).sum());
    }

    @Test
    public void aMeasuredAccessPointIsRenamedInItsEditViewAndUndoRestoresTheName() throws Exception {
        record();
        // The first recorded access point is used; its current name is what the edit view's text
        // field is searched for.
        AccessPoint measured = onAwt(accessPoints::getAllAccessPoints).get(0);
        String name = measured.getAccessPointNote().getName();
        List<Window> before = onFx(() -> new ArrayList<>(Window.getWindows()));
        onFx(() -> {
            editAction(measured).eventHandler().accept(new ActionEvent());
            return null;
        });
        TextField nameField = waitFor(() -> Window.getWindows().stream()
                .filter(window -> window.isShowing() && !before.contains(window))
                .flatMap(window -> window.getScene().getRoot().lookupAll(".text-field").stream())
                .map(node -> (TextField) node).filter(field -> name.equals(field.getText()))
                .findFirst().orElse(null));

        onFx(() -> {
            // what the window manager does on a click into the window (Xvfb runs none)
            WindowHelper.setFocused(nameField.getScene().getWindow(), true);
            nameField.requestFocus();
            nameField.setText("Lobby AP");
            // Focus is moved off the field, as a user leaving it would do, and only then is the
            // model polled for the new name.
            nameField.getParent().requestFocus();
            return null;
        });
        // Polls up to 100 times at 50 ms for the rename to reach the access point note.
        for (int i = 0; i < 100 && !"Lobby AP".equals(onAwt(() -> measured.getAccessPointNote().getName())); i++) {
            Thread.sleep(50);
        }
        assertEquals("Lobby AP", measured.getAccessPointNote().getName());

        onAwt(() -> {
            application.getCommandExecutor().undo();
            return null;
        });
        // The undo runs inside onAwt before this check, so the old name is expected straight away,
        // without polling.
        assertEquals(name, measured.getAccessPointNote().getName());
    }

    @Test
    public void aFrozenAccessPointIsNotCombinedWithAnUnfrozenOne() throws Exception {
        record();
        List<AccessPoint> measured = onAwt(accessPoints::getAllAccessPoints);
        // The freeze action is given a fixed time of 5000 instead of a clock, so the time it uses
        // does not depend on when the test runs.
        Action freeze = new FreezeSelectedAccessPointsAction(accessPoints, () -> TimePoint.from(5_000L));
        Action combine = new CombineMeasuredRadiosIntoSingleAccessPointAction(accessPoints,
                application.getCommandExecutor());

        select(measured.subList(0, 1));
        fire(freeze);
        assertTrue(measured.get(0).isFrozen());
        // Freezing disables the action for a selection that is already frozen. The check runs
        // through onFx because the action's disabled state is read on that thread.
        assertTrue("a frozen access point is not frozen again", onFx(freeze::isDisabled));

        select(measured.subList(0, 2));
        // With one frozen and one unfrozen access point selected, combining is disabled, so
        // grouping cannot merge them.
        assertTrue(onFx(combine::isDisabled));
    }

    /** One access point placed with the access point tool on a new floor. */
    private AccessPoint placeAccessPoint() throws Exception {
        // A 1000 by 1000 floor is big enough to hold the click point (120, 80) used below.
        DefaultMap floor = new DefaultMap("Floor 1");
        floor.setWidth(1000);
        floor.setHeight(1000);
        onAwt(() -> {
            // The map is added to the repository and then selected, so the tool places onto this
            // floor. The assertSame below checks that the placement used it.
            application.getDomain().getMapRepository().add(floor);
            application.getMapService().selectMap(floor);
            return null;
        });
        Tool tool = application.getPluginManager().getTool(AccessPointPlugin.ID);

        onAwt(() -> {
            // A press followed by a release at the same point is one click of the tool, and it
            // places exactly one access point.
            tool.mousePressed(mouse(MouseButton.PRIMARY, 120, 80));
            tool.mouseReleased(mouse(MouseButton.PRIMARY, 120, 80));
            return null;
        });

        List<AccessPoint> placed = onAwt(accessPoints::getAllAccessPoints);
        assertEquals(1, placed.size());
        AccessPoint accessPoint = placed.get(0);
        assertTrue(accessPoint.hasSimulatedRadios());
        assertSame(floor, accessPoint.getPosition().getMap());
        return accessPoint;
    }

    /**
     * Project > Grouping Options (the menu item waits for the activation): every rule reads whole, one beside its info
     * icon too, and a rule unticked there is no longer used once OK is pressed.
     */
    @Test
    public void aGroupingRuleUntickedInTheGroupingOptionsIsNoLongerUsed() throws Exception {
        // The factory is read before the dialog opens; it is what the rule checks are made against
        // before and after OK.
        GroupingLogicFactory factory = accessPoints.getWifiService().getGroupingLogicFactory();
        List<Window> before = onFx(() -> new ArrayList<>(Window.getWindows()));
        onFx(() -> {
            new GroupingOptionsView(program.mainWindow, accessPoints, application.getCommandExecutor())
                    .setVisible(true);
            return null;
        });
        String ok = Messages.getString("GroupingOptionsView.ok");
        // The OK button is matched by its localized text, so the test follows whatever the message
        // bundle says.
        Button okButton = waitFor(() -> Window.getWindows().stream().filter(window -> !before.contains(window))
                .flatMap(window -> window.getScene().getRoot().lookupAll(".button").stream())
                .map(node -> (Button) node).filter(button -> ok.equals(button.getText())).findFirst().orElse(null));
        // the rules are listed once the dialog is shown
        List<CheckBox> rules = waitFor(() -> {
            // The check boxes appear in #logicButtonsVBox only after the dialog is shown. An empty
            // list returns null so that waitFor keeps trying.
            List<CheckBox> boxes = okButton.getScene().getRoot().lookup("#logicButtonsVBox").lookupAll(".check-box")
                    .stream().map(node -> (CheckBox) node).collect(Collectors.toList());
            return boxes.isEmpty() ? null : boxes;
        });
        CheckBox noted = onFx(() -> {
            // CSS and layout are applied first so each check box has its inner Text node. That
            // node's text equals the check box text only when the label is shown in full, not
            // shortened.
            okButton.getScene().getRoot().applyCss();
            okButton.getScene().getRoot().layout();
            for (CheckBox rule : rules) {
                assertEquals(rule.getText(), ((Text) rule.lookup(".text")).getText());
            }
            // The check box whose parent is an HBox is the one set beside its info icon.
            return rules.stream().filter(rule -> rule.getParent() instanceof HBox).findFirst().get();
        });
        // The matching logic must have a display note and a display name that starts the check
        // box's text; get() fails the test if no logic matches.
        GroupingLogic logic = factory.getAvailableLogics().stream()
                .filter(each -> each.getDisplayNote().isPresent() && noted.getText().startsWith(each.getDisplayName()))
                .findFirst().get();
        assertTrue(onAwt(() -> factory.isLogicInUse(logic)));
        onFx(() -> {
            noted.setSelected(false);
            okButton.fire();
            return null;
        });
        // This empty AWT call lets the work that OK handed to that thread finish before the
        // factory is asked again.
        onAwt(() -> null);
        assertFalse(onAwt(() -> factory.isLogicInUse(logic)));
    }

    /** The access point list's channel button and the map's channel label (in the map's SubScene) show the channel. */
    private boolean listAndMapShow(int channel) {
        String text = Integer.toString(channel);
        // Only the main stage is searched. The map's label is inside a SubScene, whose root is not
        // reached by the outer lookupAll, so each SubScene's root is searched separately.
        Parent root = program.stage.getScene().getRoot();
        return root.lookupAll(".button").stream().anyMatch(node -> text.equals(((Labeled) node).getText()))
                && root.lookupAll("*").stream().filter(node -> node instanceof SubScene)
                        .flatMap(node -> ((SubScene) node).getRoot().lookupAll("*").stream())
                        .anyMatch(node -> node instanceof RadioNode && text.equals(((RadioNode) node).getText()));
    }

    /** As the access point's popup menu builds its edit item (RightClickRadioItemCreator). */
    private EditAccessPointAction editAction(AccessPoint accessPoint) {
        // The constructor takes its services in the order the popup menu passes them, all from the
        // same running application.
        return new EditAccessPointAction(accessPoint, application.getCommandExecutor(),
                application.getDomain().getAntennaTypeRepository(), application.getLengthUnitSelection(),
                application.getTxPowerUnitSelection(), application.getRegulatoryDomainSelection(),
                application.getSystemSettings(), application.getNoteImageHandler(), application.getProjectService(),
                accessPoints, application.getHeatmapSystem().getVisualizationState(), program.mainWindow);
    }

    /** Scans of the fake adapter recorded by the program's survey recorder. */
    private void record() throws Exception {
        SurveyRecorder recorder = application.getSurveyRecorder();
        // A fake gateway's first scanning interface stands in for a real adapter. Each call
        // records a single scan from it.
        CardScanner adapter = new CardScanner(
                new FakeClientGateway(SystemClock.timeSource(), 0, 4).getScanningInterfaceList().get(0));
        onAwt(() -> {
            // Start, push and stop run in one AWT call, so the one scan is recorded as a complete
            // recording before the service is read.
            recorder.start();
            recorder.push(adapter.scan().get(0));
            recorder.stop();
            return null;
        });
    }

    private void select(List<AccessPoint> selected) throws Exception {
        onAwt(() -> {
            // Selection is made of radios, so each access point is selected by replacing the
            // selection with all of its radios.
            accessPoints.replaceSelectedRadios(selected.stream().flatMap(ap -> ap.getRadios().stream())
                    .collect(Collectors.toList()));
            return null;
        });
    }

    /** As the list's menu item runs it; the actions hand their work to the AWT thread. */
    private static void fire(Action action) throws Exception {
        onFx(() -> {
            action.handle(new ActionEvent());
            return null;
        });
        // The action handed its work to the AWT thread, so this empty AWT call lets that work
        // finish before the caller asserts.
        onAwt(() -> null);
    }

    private static void click(Node node) {
        // A single primary-button click at local point (1, 1), with no modifier keys, is sent
        // straight into the node's event chain, so no real pointer or hit test is involved.
        Event.fireEvent(node, new javafx.scene.input.MouseEvent(javafx.scene.input.MouseEvent.MOUSE_CLICKED,
                1, 1, 1, 1, MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, false, false,
                false, null));
    }
}
