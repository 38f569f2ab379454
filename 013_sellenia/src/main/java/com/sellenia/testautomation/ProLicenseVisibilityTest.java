/*
 * Checks with a Pro license that the File, View, Project and Reporting menus show every listed
 * entry. It goes straight to the main window with no wizard steps, so it expects the application
 * to open there. A failed assertion is handled by the report rule, which ends the process.
 */
package com.sellenia.testautomation;

import com.sellenia.sitesurvey.ui.EssLauncher;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.testfx.api.FxToolkit;

public class ProLicenseVisibilityTest {

    @Rule
    public TestFxIntegrationTestReportAction action = new TestFxIntegrationTestReportAction();


    @Before
    public void setup () throws Exception {
        FxToolkit.registerPrimaryStage();
        FxToolkit.setupApplication(EssLauncher.class, TestFXIntegrationTestEntry.cmdLineArgs);
    }

    /**
     * Checking the menu bar visibility with a Pro license
     *
     * @throws Exception
     */
    @Test
    public void proLicenseVisibilityTest () throws Exception {
        TestFxUtils.waitForESSMainApplicationWindowReady();
        // The first click opens File; moveTo then hovers each following menu title so the open
        // menu changes without clicking.
        TestFxUtils.click("_File");
        Assert.assertTrue(TestFxUtils.isVisible("Import Maps from Cisco Prime..."));
        Assert.assertTrue(TestFxUtils.isVisible("Export to Cisco Prime file format"));
        TestFxUtils.moveTo("_View");
        // View entries are matched by node id from UIComponentIDs, and the other entries by their
        // displayed text.
        Assert.assertTrue(TestFxUtils.isVisible("#" + UIComponentIDs.VIEWMENU_ATTENUATION_AREAS));
        Assert.assertTrue(TestFxUtils.isVisible("#" + UIComponentIDs.VIEWMENU_AREAS));
        Assert.assertTrue(TestFxUtils.isVisible("#" + UIComponentIDs.VIEWMENU_AREAS_LABELS));
        Assert.assertTrue(TestFxUtils.isVisible("#" + UIComponentIDs.VIEWMENU_FLOOR_ALIGNMENT_POINTS));
        Assert.assertTrue(TestFxUtils.isVisible("#" + UIComponentIDs.VIEWMENU_GPS_REFERENCE_POINTS));
        Assert.assertTrue(TestFxUtils.isVisible("#" + UIComponentIDs.VIEWMENU_HOLES_IN_FLOOR));
        Assert.assertTrue(TestFxUtils.isVisible("#" + UIComponentIDs.VIEWMENU_WALLS));
        TestFxUtils.moveTo("_Project");
        // This Project list differs from the Standard test, which checks Capacity Requirements...
        // instead of the three profile items.
        Assert.assertTrue(TestFxUtils.isVisible("Device Profiles..."));
        Assert.assertTrue(TestFxUtils.isVisible("Usage Profiles..."));
        Assert.assertTrue(TestFxUtils.isVisible("Network Configuration..."));
        Assert.assertTrue(TestFxUtils.isVisible("Auto-Planner"));
        Assert.assertTrue(TestFxUtils.isVisible("Channel Planning"));
        TestFxUtils.moveTo("_Reporting");
        Assert.assertTrue(TestFxUtils.isVisible("One-Click Reporting"));
        Assert.assertTrue(TestFxUtils.isVisible("Template Reporting"));
        Assert.assertTrue(TestFxUtils.isVisible("Building"));
        // The application is closed here only if every assertion held.
        TestFxUtils.exitESS();
    }
}
