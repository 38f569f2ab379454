package com.sellenia.sitesurvey.ui;

import static com.sellenia.sitesurvey.ui.RunningProgram.onFx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.stream.Collectors;

import javafx.scene.control.MenuBar;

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

}
