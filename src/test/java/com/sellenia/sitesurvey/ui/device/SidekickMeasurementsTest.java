/*
 * Runs the program with a SidekickStandIn as its device and checks what reaches the user: the
 * spectrum sweeps, microwave-oven detection, the spectrum settings dialogs, and BLE advertisers
 * recorded in a survey. Each test starts the device before the program and calls follow to
 * register the device with the ESP gateway. It then shows the survey tab and polls until the
 * expected result appears. Listeners on the application's managers fill CopyOnWriteArrayLists or
 * AtomicReferences that the test thread polls. tearDown stops the program first and then the
 * device; the BLE test replaces the field with a restarted device, so tearDown stops that one.
 */
package com.sellenia.sitesurvey.ui.device;

import static com.sellenia.sitesurvey.ui.RunningProgram.onFx;
import static com.sellenia.sitesurvey.ui.map.MapMenuTest.addMaps;
import static com.sellenia.sitesurvey.ui.map.MapMenuTest.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.domainlanguage.timeutil.SystemClock;
import com.sellenia.accesspoint.AccessPointEndpoint;
import com.sellenia.accesspoint.EndpointFactory;
import com.sellenia.ble.ad.types.BleAdTypeAppereanceElement;
import com.sellenia.client.esp.EspClientGateway;
import com.sellenia.client.esp.EspEndpointManager;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.interference.InterferenceDetectionListener;
import com.sellenia.sitesurvey.interference.InterferenceDetectionManager.DetectionDisabledReason;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.interferer.DefaultInterferenceDetectionEvent.InterferenceDetectionEventType;
import com.sellenia.sitesurvey.model.interferer.InterferenceDetectionEvent;
import com.sellenia.sitesurvey.model.interferer.InterfererDeviceType;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.ui.RunningProgram;
import com.sellenia.sitesurvey.ui.map.MapMenuTest;
import com.sellenia.sitesurvey.ui.spectrum.SpectrumConfigurationMode;
import com.sellenia.sitesurvey.ui.spectrum.SpectrumConfigurationModel;
import com.sellenia.sitesurvey.ui.spectrum.SpectrumConfigurationView;
import com.sellenia.sitesurvey.ui.survey.StopAndGoSurveyTest;
import com.sellenia.sitesurvey.ui.survey.SurveyRoutePlugin;
import com.sellenia.standin.SidekickStandIn;
import com.sellenia.ui.tool.Tool;
import com.sellenia.wifi.FrequencyBand;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;
import javafx.stage.Window;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The running program behind the licence check with the Sidekick stand-in as its only device: its spectrum analyzer's
 * sweeps and interferer detection, and its BLE adapter's advertisers in a survey.
 */
public class SidekickMeasurementsTest {

    /**
     * A fresh folder for each test, holding the separate "sidekick" and "program" folders so the
     * device and the program do not share files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Replaced in the BLE test by a restarted device on the same port, so tearDown always stops
     * the current one.
     */
    private SidekickStandIn sidekick;
    private RunningProgram program;
    private SiteSurveyApplication app;

    @BeforeClass
    public static void startToolkit() {
        // Runs once for the class, before any setUp starts a program.
        RunningProgram.startToolkit();
    }

    @Before
    public void setUp() throws Exception {
        // The port passed here is 0; the tests reach the device only through getPort(), both in
        // follow and when it is restarted.
        sidekick = new SidekickStandIn(0, folder.newFolder("sidekick"));
        sidekick.start();
        // Started after the device so that follow can register a running device's port straight
        // away.
        program = RunningProgram.start(folder.newFolder("program"));
        app = program.application;
    }

    @After
    public void tearDown() throws Exception {
        // The program stops before the device it follows.
        program.stop();
        sidekick.stop();
    }

    @Test
    public void theSpectrumShowsTheSweepsAndAMicrowaveOvenComesAndGoesInTheSurveyInspector() throws Exception {
        // Filled on the detection manager's thread and read by the test thread, hence a
        // copy-on-write list; it keeps only the event types, in arrival order.
        List<InterferenceDetectionEventType> oven = new CopyOnWriteArrayList<>();
        app.getInterferenceDetectionManager().addListener(new InterferenceDetectionListener() {
            @Override
            public void interferersUpdated(List<InterferenceDetectionEvent> events, FrequencyBand band) {
                // Only microwave-oven events are kept, so oven.get(0) below is the first oven
                // event of any kind.
                events.stream().filter(event -> event.getDeviceType() == InterfererDeviceType.MWO)
                        .forEach(event -> oven.add(event.getEventType()));
            }

            @Override
            public void detectionEnabled() {
            }

            @Override
            public void detectionDisabled(DetectionDisabledReason reason) {
            }
        });
        // The gateway must follow the device before the survey tab is shown, or no sweeps arrive.
        follow(sidekick);
        StopAndGoSurveyTest.selectSurveyTab(program);

        // the mini spectrum view names the bands its sweeps keep up to date
        RunningProgram.waitFor(() -> nodes(program.stage.getScene().getRoot()).filter(node -> node instanceof Label
                && "Spectrum 2.4 & 5".equals(((Label) node).getText())).findFirst().orElse(null), 15);
        // the survey inspector, opened with a double click on its header, marks the oven on its 2.4 GHz spectrum
        onFx(() -> {
            // The "Live" toggle sits inside the inspector header; get() throws
            // NoSuchElementException if no such toggle is in the scene.
            Node header = nodes(program.stage.getScene().getRoot()).filter(node -> node instanceof ToggleButton
                    && "Live".equals(((ToggleButton) node).getText())).findFirst().get();
            // Climbs to the nearest ancestor that has a click handler; this is the header that
            // takes the double click.
            while (header.getOnMouseClicked() == null) {
                header = header.getParent();
            }
            // The arguments give clickCount 2 with the primary button down and no modifiers, so
            // the handler sees a double click; it is fired straight at the header, not through a
            // real mouse.
            Event.fireEvent(header, new MouseEvent(MouseEvent.MOUSE_CLICKED, 1, 1, 1, 1, MouseButton.PRIMARY, 2,
                    false, false, false, false, true, false, false, false, false, false, null));
            return null;
        });
        // Waits up to 15 for a visible "Microwave oven" text, which appears only once the
        // inspector is open and the oven is marked.
        RunningProgram.waitFor(() -> nodes(program.stage.getScene().getRoot()).filter(node -> node instanceof Text
                && "Microwave oven".equals(((Text) node).getText()) && node.isVisible()).findFirst().orElse(null), 15);
        // it was reported when it came, and goes when the oven stops
        MapMenuTest.waitFor(() -> oven.contains(InterferenceDetectionEventType.DOWN), 30);
        // A DOWN alone would pass the wait, so this checks that the oven was first reported with
        // UP.
        assertEquals(InterferenceDetectionEventType.UP, oven.get(0));
    }

    @Test
    public void manualChannelsOneToTwelveSweepTheTwoPointFourGigahertzBandOnly() throws Exception {
        AtomicReference<SpectrumAnalyzer> sweeping = new AtomicReference<>();
        List<Spectrum> sweeps = new CopyOnWriteArrayList<>();
        // Each sweep records its analyzer (the last one wins) and its spectrum.
        app.getSpectrumAnalyzerManager().addMeasurementDeviceListener((analyzer, spectrum) -> {
            sweeping.set(analyzer);
            sweeps.add(spectrum);
        });
        follow(sidekick);
        StopAndGoSurveyTest.selectSurveyTab(program);
        // At least one sweep must arrive, so the analyzer reference is set before the dialog model
        // is built from it.
        MapMenuTest.waitFor(() -> !sweeps.isEmpty(), 15);

        // the analyzer's settings dialog, set to manual channels 1 to 12 and applied
        SwingUtilities.invokeAndWait(() -> {
            // Built and applied on the Swing thread, as the dialog would: mode set to manual, then
            // channels from 1 to 12, then applyConfiguration.
            SpectrumConfigurationModel model = new SpectrumConfigurationModel(
                    app.getSpectrumAnalyzerConfigurationManager(), sweeping.get());
            model.modeProperty().set(SpectrumConfigurationMode.MANUAL);
            model.getChannelRangeModel().getFrom().set(1);
            model.getChannelRangeModel().getTo().set(12);
            model.applyConfiguration();
        });
        // Sweeps from before the change are dropped, but some from the old setting may still
        // arrive after clear.
        sweeps.clear();
        // Passes only when the last three sweeps each top out at or below 2.5e9 Hz. Old wide
        // sweeps that slip in after clear only delay the check. For example, a 5 GHz sweep
        // reaching about 5.8e9 fails it, while channels 1 to 12 stay inside the 2.4 GHz band.
        MapMenuTest.waitFor(() -> sweeps.size() >= 3 && sweeps.subList(sweeps.size() - 3, sweeps.size()).stream()
                .allMatch(sweep -> sweep.getFrequencyInterval().high().getValue() <= 2.5e9), 15);
    }

    /** Two settings dialogs open, as for two analyzers: Cancel in the first closes the first, not the second. */
    @Test
    public void cancelInTheFirstOfTwoSpectrumSettingsDialogsClosesTheFirst() throws Exception {
        AtomicReference<SpectrumAnalyzer> sweeping = new AtomicReference<>();
        app.getSpectrumAnalyzerManager().addMeasurementDeviceListener((analyzer, spectrum) -> sweeping.set(analyzer));
        follow(sidekick);
        StopAndGoSurveyTest.selectSurveyTab(program);
        // Both dialogs need the analyzer that the first sweep reports.
        MapMenuTest.waitFor(() -> sweeping.get() != null, 15);

        // Both dialogs edit the same analyzer; passing first to the second call keeps it from
        // finding the first window again.
        Window first = openSettingsDialog(sweeping.get(), null);
        Window second = openSettingsDialog(sweeping.get(), first);
        onFx(() -> {
            // Fired on the FX thread, where the dialog's button lives.
            cancelButton(first).fire();
            return null;
        });
        // Up to 10 for the first dialog to close.
        MapMenuTest.waitFor(() -> !first.isShowing(), 10);
        // Read on the FX thread; the second dialog must still be open.
        assertTrue(onFx(() -> second.isShowing()));
    }

    /** The analyzer's settings dialog as its menu opens it: the new window (not the one opened) with a Cancel button. */
    private Window openSettingsDialog(SpectrumAnalyzer analyzer, Window opened) throws Exception {
        // A copy of the open windows taken on the FX thread, so the new dialog is told apart from
        // the main window and from any earlier dialogs.
        List<Window> before = onFx(() -> new ArrayList<>(Window.getWindows()));
        // openAsDialog is called on the Swing thread with a fresh model for the analyzer.
        SwingUtilities.invokeAndWait(() -> SpectrumConfigurationView.openAsDialog(program.mainWindow,
                new SpectrumConfigurationModel(app.getSpectrumAnalyzerConfigurationManager(), analyzer)));
        // Polls for up to 15 for a showing window that was not open before, is not `opened`, and
        // has a Cancel button; the first such window found is returned.
        return RunningProgram.waitFor(() -> Window.getWindows().stream()
                .filter(window -> window.isShowing() && !before.contains(window) && window != opened
                        && cancelButton(window) != null)
                .findFirst().orElse(null), 15);
    }

    private static Button cancelButton(Window window) {
        // The localized label, so the match holds in any language the program's messages use.
        String cancel = Messages.getString("SpectrumConfigurationView.Cancel");
        // A window without a scene gives null; otherwise this returns the first node with the
        // button style class that is a Button with the Cancel text, or null.
        return window.getScene() == null ? null : window.getScene().getRoot().lookupAll(".button").stream()
                .filter(Button.class::isInstance).map(Button.class::cast)
                .filter(button -> cancel.equals(button.getText())).findFirst().orElse(null);
    }

    @Test
    public void aSurveyRecordsTheBleAdvertisersNamedByTheirAppearance() throws Exception {
        // One 800 x 600 map named "Office", which the survey route is clicked on.
        addMaps(program, png(folder.getRoot(), "Office", 800, 600));
        // the Sidekick comes while the survey tab is shown, goes and comes back: its adapters start each time they come
        StopAndGoSurveyTest.showSurveyTab(program);
        // The tab must report scanning as on before the device arrives, so the device's arrival is
        // what starts the adapters.
        MapMenuTest.waitFor(() -> app.getApplicationScanningState().getState(), 10);
        follow(sidekick);
        MapMenuTest.waitFor(() -> app.getScanningStatus().isScanning(), 10);
        // Losing the device must stop scanning within 15.
        sidekick.stop();
        MapMenuTest.waitFor(() -> !app.getScanningStatus().isScanning(), 15);
        // A new device on the old port with its own folder; follow is not called again, because
        // the endpoint registered for localhost and that port is reused.
        sidekick = new SidekickStandIn(sidekick.getPort(), folder.newFolder("back"));
        sidekick.start();
        // Scanning must resume on its own within 20.
        MapMenuTest.waitFor(() -> app.getScanningStatus().isScanning(), 20);

        // a continuous survey: a walk of two clicks, ended with a right click
        Tool tool = app.getPluginManager().getTool(SurveyRoutePlugin.TOOL_AUTO_ID);
        // The tool is activated on the Swing thread.
        SwingUtilities.invokeAndWait(tool::activate);
        // The first point of the walk; the 2.5 s pause gives the recorder time along the route
        // before the second point.
        StopAndGoSurveyTest.click(app, tool, MouseButton.PRIMARY, 100, 100);
        Thread.sleep(2500);
        StopAndGoSurveyTest.click(app, tool, MouseButton.PRIMARY, 300, 200);
        // A right click at the last point ends the walk.
        StopAndGoSurveyTest.click(app, tool, MouseButton.SECONDARY, 300, 200);
        // Done when recording has stopped and exactly one survey is stored.
        MapMenuTest.waitFor(() -> !app.getSurveyRecorder().isRecording() && app.getSurveyRepository().size() == 1, 10);

        Survey survey = app.getSurveyRepository().listAll().get(0);
        // Each advertiser may carry several appearance elements; a set drops repeats, so three
        // advertisers with the same name give one entry.
        Set<String> names = new TreeSet<>();
        // The iterator visits every BLE device measured in the recording.
        for (Iterator<BleDeviceMeasurement> devices = survey.getRecording().getBlePart().listAllAccessPointMeasurements();
                devices.hasNext();) {
            devices.next().getBleAdTypeElement(BleAdTypeAppereanceElement.class)
                    .forEach(element -> names.add(element.getName()));
        }
        // Set equality compares only contents, so the TreeSet order does not matter against
        // Set.of.
        assertEquals(Set.of("Heart rate Sensor", "Tag", "Thermometer"), names);
    }

    /**
     * The program's ESP gateway follows the stand-in as it follows each device named with esp.host, which it reads once
     * in a run (when the gateway class loads), so a test cannot name its own.
     */
    private void follow(SidekickStandIn device) throws Exception {
        // The first gateway of that class; get() throws if the scanning system has none.
        EspClientGateway esp = (EspClientGateway) program.scanningSystem.getClientGateways().stream()
                .filter(EspClientGateway.class::isInstance).findFirst().get();
        // The endpoint for localhost on the device's port, with no further option.
        AccessPointEndpoint endpoint = EndpointFactory.getInstance().create("localhost", device.getPort(), Optional.empty());
        // The private map of followed endpoints; adding a manager here is what starts contact with
        // that endpoint.
        Field managers = EspClientGateway.class.getDeclaredField("endpointManagersMap");
        managers.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<AccessPointEndpoint, EspEndpointManager> map = (Map<AccessPointEndpoint, EspEndpointManager>) managers.get(esp);
        // The manager is given the system clock as its time source; any manager already in the map
        // for an equal endpoint is replaced.
        map.put(endpoint, new EspEndpointManager(esp, endpoint, SystemClock.timeSource()));
    }

    /**
     * Flattens a scene graph depth-first, each parent before its children; a leaf yields only
     * itself.
     */
    private static Stream<Node> nodes(Node node) {
        return node instanceof Parent ? Stream.concat(Stream.of(node),
                ((Parent) node).getChildrenUnmodifiable().stream().flatMap(SidekickMeasurementsTest::nodes)) : Stream.of(node);
    }
}
