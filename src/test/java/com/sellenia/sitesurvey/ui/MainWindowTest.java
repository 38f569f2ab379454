package com.sellenia.sitesurvey.ui;

import static com.sellenia.sitesurvey.ui.RunningProgram.onFx;
import static com.sellenia.sitesurvey.ui.RunningProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.interference.InterferenceDetectionManager;
import com.sellenia.sitesurvey.interference.InterfererTemplateHandler;
import com.sellenia.wifi.FrequencyBand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.control.RadioButton;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Behind the licence check: the test itself sets what an activated start has (the edition the
 * licence names), builds the application as ApplicationStarter does after the activation, and the
 * start's own StartupTask builds SiteSurveyUI; the main window opens with its menus.
 */
public class MainWindowTest {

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

    @Test
    public void behindTheLicenceCheckTheMainWindowOpensWithItsMenus() throws Exception {
        program = RunningProgram.start(folder.getRoot());

        MenuBar menuBar = onFx(() -> (MenuBar) program.stage.getScene().getRoot().lookup(".menu-bar"));
        assertTrue(onFx(program.stage::isShowing));
        assertEquals(Arrays.asList("File", "Edit", "View", "Map", "Project", "Device", "Report", "Help"),
                menuBar.getMenus().stream().map(menu -> menu.getText()).collect(Collectors.toList()));
        // no activation was confirmed: the program stays locked
        assertTrue(onFx(() -> program.application.getApplicationLockedState().lockedProperty().get()));
    }

    /** The start's interferer detection loads its templates (conf/templates.json), one handler for each band. */
    @Test
    public void theStartLoadsTheInterfererTemplatesOfBothBands() throws Exception {
        program = RunningProgram.start(folder.getRoot());

        InterferenceDetectionManager detection = program.application.getInterferenceDetectionManager();
        for (FrequencyBand band : new FrequencyBand[] {FrequencyBand.TWO, FrequencyBand.FIVE}) {
            InterfererTemplateHandler templates = waitFor(() -> detection.getInterfererController(band).getTemplates());
            assertEquals(band, templates.getBand());
            assertFalse(templates.getInterfererList().isEmpty());
        }
    }

    /** A click on the network indication of the status bar opens the live requirements configuration. */
    @Test
    public void theNetworkIndicationOpensTheLiveRequirementsConfiguration() throws Exception {
        program = RunningProgram.start(folder.getRoot());
        List<Window> before = onFx(() -> new ArrayList<>(Window.getWindows()));
        String noNetwork = Messages.getString("AssociationIndication.NoSSID");
        onFx(() -> {
            // the indication shows the network the adapter is on (none here) and opens the configuration
            Node indication = program.stage.getScene().getRoot().lookupAll("*").stream()
                    .filter(n -> n.getCursor() == Cursor.HAND && n.getOnMousePressed() != null
                            && ((Parent) n).lookupAll(".label").stream()
                                    .anyMatch(l -> ((Label) l).getText().startsWith(noNetwork)))
                    .findFirst().get();
            indication.fireEvent(new MouseEvent(MouseEvent.MOUSE_PRESSED, 1, 1, 1, 1, MouseButton.PRIMARY, 1, false,
                    false, false, false, true, false, false, false, false, false, null));
            return null;
        });

        String associated = Messages.getString("LiveRequirementsConfigurationView.Associated");
        RunningProgram.waitFor(() -> Window.getWindows().stream().filter(w -> w.isShowing() && !before.contains(w))
                .flatMap(w -> w.getScene().getRoot().lookupAll(".radio-button").stream())
                .filter(b -> associated.equals(((RadioButton) b).getText())).findFirst().orElse(null));
    }

}
