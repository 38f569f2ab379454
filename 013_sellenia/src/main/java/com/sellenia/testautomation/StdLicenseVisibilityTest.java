/*
 * Checks with a Standard license that the listed menu entries are absent: every isVisible
 * assertion expects false across File, View, Project and Reporting. Like the Pro visibility test,
 * it runs no wizard and expects the main window directly.
 */
package com.sellenia.testautomation;

import com.sellenia.sitesurvey.ui.EssLauncher;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.testfx.api.FxToolkit;

public class StdLicenseVisibilityTest {

    @Rule
    public TestFxIntegrationTestReportAction action = new TestFxIntegrationTestReportAction();


    @Before
    public void setup () throws Exception {
        FxToolkit.registerPrimaryStage();
        FxToolkit.setupApplication(EssLauncher.class, TestFXIntegrationTestEntry.cmdLineArgs);
    }
    
    /**
     * Checking the menu bar visibility with a Standard license
     *
     * @throws Exception 
     */
    @Test
    public void stdLicenseVisibilityTest () throws Exception {

        TestFxUtils.waitForESSMainApplicationWindowReady();
        // Waits for the File menu title as well as the window-ready signal before clicking it.
        TestFxUtils.waitFor("_File");
        TestFxUtils.click("_File");
        Assert.assertFalse(TestFxUtils.isVisible("Import Maps from Cisco Prime..."));
        Assert.assertFalse(TestFxUtils.isVisible("Export to Cisco Prime file format"));
        TestFxUtils.moveTo("_View");
        // View entries are looked up by UIComponentIDs node id, and the rest by their menu text.
        Assert.assertFalse(TestFxUtils.isVisible("#" + UIComponentIDs.VIEWMENU_ATTENUATION_AREAS));
        Assert.assertFalse(TestFxUtils.isVisible("#" + UIComponentIDs.VIEWMENU_AREAS));
        Assert.assertFalse(TestFxUtils.isVisible("#" + UIComponentIDs.VIEWMENU_AREAS_LABELS));
        Assert.assertFalse(TestFxUtils.isVisible("#" + UIComponentIDs.VIEWMENU_FLOOR_ALIGNMENT_POINTS));
        Assert.assertFalse(TestFxUtils.isVisible("#" + UIComponentIDs.VIEWMENU_GPS_REFERENCE_POINTS));
        Assert.assertFalse(TestFxUtils.isVisible("#" + UIComponentIDs.VIEWMENU_HOLES_IN_FLOOR));
        Assert.assertFalse(TestFxUtils.isVisible("#" + UIComponentIDs.VIEWMENU_WALLS));
        // Hovers through the robot directly instead of TestFxUtils.moveTo; Project is checked only
        // for Capacity Requirements..., Auto-Planner and Channel Planning.
        TestFxUtils.getRobot().moveTo("_Project");
        Assert.assertFalse(TestFxUtils.isVisible("Capacity Requirements..."));
        Assert.assertFalse(TestFxUtils.isVisible("Auto-Planner"));
        Assert.assertFalse(TestFxUtils.isVisible("Channel Planning"));
        TestFxUtils.getRobot().moveTo("_Reporting");
        // All three Reporting entries must be hidden for this license.
        Assert.assertFalse(TestFxUtils.isVisible("One-Click Reporting"));
        Assert.assertFalse(TestFxUtils.isVisible("Template Reporting"));
        Assert.assertFalse(TestFxUtils.isVisible("Building"));
        TestFxUtils.exitESS();
    }
}
