/*
 * Tests the report action's dialog inside a running program: the program starts with one map, and
 * the action's event handler opens the dialog. The test finds the dialog as a new window holding
 * the OK button, fills the folder and file name fields, and presses OK. It then polls the reports
 * folder until exactly one non-empty report file appears. All scene work goes through onFx, and
 * the test waits on the file system rather than on the dialog.
 */
package com.sellenia.sitesurvey.ui.report;

import static com.sellenia.sitesurvey.ui.RunningProgram.onFx;
import static com.sellenia.sitesurvey.ui.map.MapMenuTest.actionHelper;
import static com.sellenia.sitesurvey.ui.map.MapMenuTest.addMaps;
import static com.sellenia.sitesurvey.ui.map.MapMenuTest.png;
import static com.sellenia.sitesurvey.ui.map.MapMenuTest.waitFor;
import static com.sellenia.sitesurvey.ui.map.MapMenuTest.windows;
import static org.junit.Assert.assertTrue;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.ui.RunningProgram;
import com.sellenia.sitesurvey.ui.project.ReportAction;

import java.io.File;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.stage.Window;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The one-click report from the running program behind the licence check: the report action's dialog (as
 * ProjectSystemUI builds the action) takes a folder and a file name, and its OK starts the report of the project there.
 */
public class OneClickReportTest {

    /**
     * A fresh temporary folder for each test holds the program's own folder, the map image and the
     * reports folder.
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
    public void setUp() throws Exception {
        program = RunningProgram.start(folder.newFolder("program"));
        app = program.application;
        // A 400 by 300 image named Office becomes the project's only map, so the report has
        // something to draw.
        addMaps(program, png(folder.getRoot(), "Office", 400, 300));
    }

    @After
    public void tearDown() {
        program.stop();
    }

    @Test
    public void theReportDialogsOkWritesTheProjectsReportToTheFolderAndNameGiven() throws Exception {
        File reports = folder.newFolder("reports");
        // The action is built the same way the program builds it, with the recently used list kept
        // under "Report Folder" as the source of its folder suggestions.
        ReportAction report = new ReportAction(program.mainWindow, app.getReportService(), app.getProjectService(),
                actionHelper(app), app.getRecentlyUsedFilesManager().getList("Report Folder"));
        // The windows open before the action runs; any window not in this list can only be one the
        // action opened.
        List<Window> before = windows();
        onFx(() -> {
            report.eventHandler().accept(new ActionEvent());
            return null;
        });

        String ok = Messages.getString("ReportAction.Ok");
        Node dialog = null;
        // Polls up to 200 times every 50 ms, so the dialog has about 10 s to appear before the
        // assertion fails.
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(50);
            // Matches a showing window that is new and has a scene, and takes its root only if one
            // of its buttons reads the localised OK text.
            dialog = onFx(() -> Window.getWindows().stream()
                    .filter(window -> window.isShowing() && !before.contains(window) && window.getScene() != null)
                    .map(window -> window.getScene().getRoot())
                    .filter(root -> root.lookupAll(".button").stream()
                            .anyMatch(button -> ok.equals(((Button) button).getText())))
                    .findFirst().orElse(null));
        }
        assertTrue("the report dialog is shown", dialog != null);
        Node shown = dialog;
        onFx(() -> {
            // the dialog's file name and folder fields (the folder as its Browse button's chooser sets it)
            List<TextField> fields = shown.lookupAll(".text-field").stream().map(TextField.class::cast)
                    .filter(field -> field.getText() != null && !field.getText().isEmpty()
                            && !field.getText().equals(app.getReportService().getTitle()))
                    .toList();
            for (TextField field : fields) {
                // A field holding an absolute path is the folder and is pointed at the reports
                // folder; any other kept field is the file name.
                field.setText(new File(field.getText()).isAbsolute() ? reports.getPath() : "Office report");
            }
            shown.lookupAll(".button").stream().map(Button.class::cast).filter(button -> ok.equals(button.getText()))
                    .findFirst().get().fire();
            return null;
        });

        // Passes only when the folder holds exactly one file whose name is "Office report" plus an
        // extension and whose size is not zero.
        waitFor(() -> {
            File[] written = reports.listFiles();
            return written != null && written.length == 1 && written[0].getName().startsWith("Office report.")
                    && written[0].length() > 0;
        });
    }
}
