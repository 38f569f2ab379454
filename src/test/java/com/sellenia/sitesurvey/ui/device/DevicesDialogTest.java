package com.sellenia.sitesurvey.ui.device;

import static com.sellenia.sitesurvey.ui.RunningProgram.onFx;
import static com.sellenia.sitesurvey.ui.map.MapMenuTest.actionHelper;
import static com.sellenia.sitesurvey.ui.map.MapMenuTest.waitFor;
import static com.sellenia.sitesurvey.ui.map.MapMenuTest.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.domainlanguage.timeutil.SystemClock;
import com.sellenia.accesspoint.EndpointFactory;
import com.sellenia.client.esp.EspClientGateway;
import com.sellenia.client.esp.EspEndpointManager;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.ui.RunningProgram;
import com.sellenia.sitesurvey.ui.ShowDevicesAction;
import com.sellenia.sitesurvey.ui.survey.StopAndGoSurveyTest;
import com.sellenia.standin.SidekickStandIn;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.geometry.Bounds;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Device > Devices in the running program behind the licence check, scanning with its fake Wi-Fi adapter: the dialog
 * lists the adapter, and the status chosen for it there (disabled, passive) is what the adapter does.
 */
public class DevicesDialogTest {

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
        // A new program starts before each test and is stopped after it, so neither test sees the
        // other's windows or devices.
        program = RunningProgram.startWithFakeAdapter(folder.getRoot());
        app = program.application;
        StopAndGoSurveyTest.selectSurveyTab(program);
    }

    @After
    public void tearDown() {
        program.stop();
    }

    @Test
    public void theDevicesDialogListsTheAdapterAndTheStatusChosenThereStopsAndStartsItsScanning() throws Exception {
        // as SiteSurveyUI builds the Device menu's action
        DeviceConfiguration devices = new DeviceConfiguration(program.mainWindow, program.scanningSystem,
                app.getRegulatoryDomainSelection(), app.getActiveSurveyManager(), app.getSpectrumAnalyzerManager(),
                app.getSpectrumAnalyzerConfigurationManager());
        ShowDevicesAction show = new ShowDevicesAction(devices, actionHelper(app), app.getApplicationScanningState());
        // The windows already open are recorded here so that newWindows can tell the dialog's
        // window apart from them.
        List<Window> before = windows();
        onFx(() -> {
            // The action's handler is called on the JavaFX thread with a plain ActionEvent, as a
            // click on the menu item would call it.
            show.eventHandler().accept(new ActionEvent());
            return null;
        });

        // Windows whose table is missing or still empty are skipped, so the poll goes on until the
        // dialog has filled its table.
        TableView<?> table = found(() -> newWindows(before).stream()
                .map(window -> (TableView<?>) window.getScene().getRoot().lookup(".scanner-table"))
                .filter(found -> found != null && !found.getItems().isEmpty()).findFirst().orElse(null));
        CardScannerRow adapter = onFx(() -> (CardScannerRow) table.getItems().get(0));
        // Exactly one row is expected: the program's fake adapter.
        assertEquals(1, onFx(() -> table.getItems().size()).intValue());
        assertEquals("Testing (36:f7)", onFx(() -> adapter.getDeviceName().getText()));

        // its status box: Disabled stops the adapter's scanning, Passive starts it again
        ComboBox<?> status = (ComboBox<?>) adapter.getDeviceStatus();
        // Each choice is followed by a wait on the application's scanning status, so the test
        // checks what the adapter does and not only what the box shows.
        choose(status, ScannerStatus.DISABLED);
        waitFor(() -> !app.getScanningStatus().isScanning());
        choose(status, ScannerStatus.PASSIVE);
        waitFor(() -> app.getScanningStatus().isScanning());

        // the dialog's Close button ends it
        onFx(() -> {
            String close = Messages.getString("DeviceConfigurationView.Close");
            // The button is matched by its text from Messages, so the lookup uses the same
            // localised string as the dialog; get() fails the test if no button has that text.
            table.getScene().getRoot().lookupAll(".button").stream().map(Button.class::cast)
                    .filter(button -> close.equals(button.getText())).findFirst().get().fire();
            return null;
        });
        waitFor(() -> !table.getScene().getWindow().isShowing());
    }

    /**
     * A Sidekick that comes while the program runs (its stand-in, reached by the program's ESP gateway) gets its
     * indicator in the main window, and its pop-up there.
     */
    @Test
    public void aSidekickThatComesGetsItsIndicatorAndPopUpInTheMainWindow() throws Exception {
        SidekickStandIn sidekick = new SidekickStandIn(0, folder.newFolder("sidekick"));
        sidekick.start();
        try {
            // The manager built below is not stored; the test relies only on what its construction
            // starts for this gateway.
            EspClientGateway esp = (EspClientGateway) program.scanningSystem.getClientGateways().stream()
                    .filter(EspClientGateway.class::isInstance).findFirst().get();
            // as the gateway follows each device named with esp.host
            new EspEndpointManager(esp, EndpointFactory.getInstance().create("localhost", sidekick.getPort(),
                    Optional.empty()), SystemClock.timeSource());
            // The indicator is found by its label text, polled until the main window shows it.
            Node indicator = found(() -> program.stage.getScene().getRoot().lookupAll(".label").stream()
                    .filter(label -> "Sidekick stand-in".equals(((Label) label).getText())).findFirst().orElse(null));

            // a press on it opens its pop-up with the serial number; the log export is offered on a special press only
            onFx(() -> {
                Node pane = indicator;
                // The walk climbs from the label to the nearest node with a hand cursor, which may
                // be the label itself; that node takes the press.
                while (pane.getCursor() != Cursor.HAND) {
                    pane = pane.getParent();
                }
                // A primary-button press at (1, 1) with no modifier keys down, which is not the
                // special press that would offer the log export.
                Event.fireEvent(pane, new MouseEvent(MouseEvent.MOUSE_PRESSED, 1, 1, 1, 1, MouseButton.PRIMARY, 1,
                        false, false, false, false, true, false, false, false, false, false, null));
                return null;
            });
            Node serial = found(() -> program.stage.getScene().getRoot().lookupAll(".text-field").stream()
                    .filter(field -> "STANDIN-1".equals(((TextField) field).getText())).findFirst().orElse(null));
            // below its indicator, not in the window's corner
            Bounds under = onFx(() -> indicator.localToScene(indicator.getBoundsInLocal()));
            Bounds shown = onFx(() -> serial.localToScene(serial.getBoundsInLocal()));
            assertTrue(shown.getMinY() > under.getMaxY());
            String export = Messages.getString("MiniScanDeviceView.ExportDebuLogButton");
            assertTrue(onFx(() -> program.stage.getScene().getRoot().lookupAll(".button").stream()
                    .noneMatch(button -> export.equals(((Button) button).getText()))));
        } finally {
            sidekick.stop();
        }
    }

    /** As the user picks it in the combo box's list. */
    private static void choose(ComboBox<?> box, ScannerStatus choice) throws Exception {
        onFx(() -> {
            box.getSelectionModel().select(box.getItems().indexOf(choice));
            return null;
        });
    }

    private static List<Window> newWindows(List<Window> before) {
        // The scene check lets callers call getScene().getRoot() on every window returned.
        return Window.getWindows().stream().filter(window -> window.isShowing() && !before.contains(window)
                && window.getScene() != null).collect(Collectors.toList());
    }

    private static <T> T found(Callable<T> lookup) throws Exception {
        // 200 tries, each followed by a 50 ms sleep, add up to the 10 s named in the error; time
        // spent in onFx comes on top of that.
        for (int i = 0; i < 200; i++) {
            T value = onFx(lookup);
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not shown in 10 s");
    }
}
