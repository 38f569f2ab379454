/*
 * Continues an existing evaluation through the wizard, then opens the File menu and hovers across
 * the menu bar to check that File, View, Project and Reporting entries are visible in evaluation
 * mode. It then triggers Save, Save As and Merge, dismissing an OK dialog after each. On Windows
 * only, it drives the Open dialog with OS-level key presses before closing the application.
 */
package com.sellenia.testautomation;

import com.sellenia.commons.os.OS;
import com.sellenia.sitesurvey.ui.EssLauncher;

import java.awt.Robot;
import java.awt.event.KeyEvent;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.testfx.api.FxToolkit;

public class EvaluationModeVisibilityTest {

    @Rule
    public TestFxIntegrationTestReportAction action = new TestFxIntegrationTestReportAction();


    @Before
    public void setup () throws Exception {
        FxToolkit.registerPrimaryStage();
        FxToolkit.setupApplication(EssLauncher.class, TestFXIntegrationTestEntry.cmdLineArgs);
    }

    /**
     * Checking the menu bar visibility in evaluation mode
     * and the save, save as, merge and (on Windows) open actions of the file menu
     *
     * @throws Exception 
     */
    @Test
    public void evaluationModeVisibilityTest () throws Exception {
        // Waits on the button text, not the #ContinueEvaluation id, so this run expects the button
        // to be present.
        TestFxUtils.waitFor("Continue Evaluation");
        TestFxUtils.click("Continue Evaluation");
        TestFxUtils.click("Next >>");
        TestFxUtils.click("Start Sellenia Site Survey");

        TestFxUtils.waitForESSMainApplicationWindowReady();
        // Clicking File opens its menu; each later moveTo hovers the next menu title, which
        // switches the open menu so its items can be checked without another click.
        TestFxUtils.click("_File");
        Assert.assertTrue(TestFxUtils.isVisible("Import Maps from Cisco Prime..."));
        Assert.assertTrue(TestFxUtils.isVisible("Export to Cisco Prime file format"));
        TestFxUtils.moveTo("_View");
        // View entries are found by node id, built as a # selector from UIComponentIDs constants,
        // rather than by their text.
        Assert.assertTrue(TestFxUtils.isVisible("#" + UIComponentIDs.VIEWMENU_ATTENUATION_AREAS));
        Assert.assertTrue(TestFxUtils.isVisible("#" + UIComponentIDs.VIEWMENU_AREAS));
        Assert.assertTrue(TestFxUtils.isVisible("#" + UIComponentIDs.VIEWMENU_AREAS_LABELS));
        Assert.assertTrue(TestFxUtils.isVisible("#" + UIComponentIDs.VIEWMENU_FLOOR_ALIGNMENT_POINTS));
        Assert.assertTrue(TestFxUtils.isVisible("#" + UIComponentIDs.VIEWMENU_GPS_REFERENCE_POINTS));
        Assert.assertTrue(TestFxUtils.isVisible("#" + UIComponentIDs.VIEWMENU_HOLES_IN_FLOOR));
        Assert.assertTrue(TestFxUtils.isVisible("#" + UIComponentIDs.VIEWMENU_WALLS));
        TestFxUtils.moveTo("_Project");
        Assert.assertTrue(TestFxUtils.isVisible("Device Profiles..."));
        Assert.assertTrue(TestFxUtils.isVisible("Usage Profiles..."));
        Assert.assertTrue(TestFxUtils.isVisible("Network Configuration..."));
        Assert.assertTrue(TestFxUtils.isVisible("Auto-Planner"));
        Assert.assertTrue(TestFxUtils.isVisible("Channel Planning"));
        TestFxUtils.moveTo("_Reporting");
        Assert.assertTrue(TestFxUtils.isVisible("One-Click Reporting"));
        Assert.assertTrue(TestFxUtils.isVisible("Template Reporting"));
        Assert.assertTrue(TestFxUtils.isVisible("Building"));
        TestFxUtils.moveTo("_File");
        // Each of Save, Save As and Merge is expected to raise a dialog with an OK button; File is
        // clicked again before each because the menu closes once an item is chosen.
        TestFxUtils.click("Save");
        TestFxUtils.click("OK");
        TestFxUtils.click("_File");
        TestFxUtils.click("Save As...");
        TestFxUtils.click("OK");
        TestFxUtils.click("_File");
        TestFxUtils.click("Merge...");
        TestFxUtils.click("OK");

        if (OS.isWindows()) {
            TestFxUtils.click("_File");
            TestFxUtils.click("Open...");
            // java.awt.Robot sends OS-level key events to whichever window has focus, so the Open
            // dialog must hold focus while it types T, E, S, T and Enter.
            Robot r = new Robot();
            r.keyPress(KeyEvent.VK_T);
            r.keyRelease(KeyEvent.VK_T);
            r.keyPress(KeyEvent.VK_E);
            r.keyRelease(KeyEvent.VK_E);
            r.keyPress(KeyEvent.VK_S);
            r.keyRelease(KeyEvent.VK_S);
            r.keyPress(KeyEvent.VK_T);
            r.keyRelease(KeyEvent.VK_T);
            r.keyPress(KeyEvent.VK_ENTER);
            r.keyRelease(KeyEvent.VK_ENTER);
            // A fixed two-second pause, with no wait on a node, comes before the OK click.
            Thread.sleep(2000);
            TestFxUtils.click("OK");
        }

        TestFxUtils.exitESS();
    }
}
