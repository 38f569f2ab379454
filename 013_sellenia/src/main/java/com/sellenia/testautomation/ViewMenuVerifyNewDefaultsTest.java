/*
 * Checks that a freshly launched application shows every listed View menu toggle unselected.
 * Before each test the primary stage is registered and the application is started through
 * EssLauncher with the shared command-line arguments. The test then waits for the main window,
 * opens the View menu, checks each item by its CSS id, and exits the application.
 */
package com.sellenia.testautomation;

import com.sellenia.sitesurvey.ui.EssLauncher;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.testfx.api.FxToolkit;

public class ViewMenuVerifyNewDefaultsTest
{
    @Rule
    public TestFxIntegrationTestReportAction action = new TestFxIntegrationTestReportAction();

    @Before
    public void setup() throws Exception
    {
        FxToolkit.registerPrimaryStage();
        // The primary stage must be registered before setupApplication, which starts EssLauncher
        // in it with the arguments held by the integration test entry, so each test runs against
        // its own launch.
        FxToolkit.setupApplication(EssLauncher.class, TestFXIntegrationTestEntry.cmdLineArgs);
    }

    @Test
    public void viewMenuDefaultsTest() throws Exception
    {
        // Wait for application window to be ready for testing before proceeding
        TestFxUtils.waitForESSMainApplicationWindowReady();
        
        // Click to open menu
        TestFxUtils.click("_View");
        
        // Verify menu item states
        Assert.assertFalse(TestFxUtils.isMenuItemSelected("#ViewMenuToolTips"));
        // Each lookup prefixes the id constant with # to form a CSS id selector, matching the
        // literal selector form used for the tooltip item above.
        Assert.assertFalse(TestFxUtils.isMenuItemSelected("#" + UIComponentIDs.VIEWMENU_APS));
        Assert.assertFalse(TestFxUtils.isMenuItemSelected("#" + UIComponentIDs.VIEWMENU_APS_NAMES));
        Assert.assertFalse(TestFxUtils.isMenuItemSelected("#" + UIComponentIDs.VIEWMENU_APS_ANTENNAS));
        Assert.assertFalse(TestFxUtils.isMenuItemSelected("#" + UIComponentIDs.VIEWMENU_APS_RADIOS));
        Assert.assertFalse(TestFxUtils.isMenuItemSelected("#" + UIComponentIDs.VIEWMENU_ATTENUATION_AREAS));
        Assert.assertFalse(TestFxUtils.isMenuItemSelected("#" + UIComponentIDs.VIEWMENU_ATTENUATION_AREAS_LABELS));
        Assert.assertFalse(TestFxUtils.isMenuItemSelected("#" + UIComponentIDs.VIEWMENU_AREAS));
        Assert.assertFalse(TestFxUtils.isMenuItemSelected("#" + UIComponentIDs.VIEWMENU_AREAS_LABELS));
        Assert.assertFalse(TestFxUtils.isMenuItemSelected("#" + UIComponentIDs.VIEWMENU_FLOOR_ALIGNMENT_POINTS));
        Assert.assertFalse(TestFxUtils.isMenuItemSelected("#" + UIComponentIDs.VIEWMENU_GPS_REFERENCE_POINTS));
        Assert.assertFalse(TestFxUtils.isMenuItemSelected("#" + UIComponentIDs.VIEWMENU_HOLES_IN_FLOOR));
        Assert.assertFalse(TestFxUtils.isMenuItemSelected("#" + UIComponentIDs.VIEWMENU_NOTES));
        Assert.assertFalse(TestFxUtils.isMenuItemSelected("#" + UIComponentIDs.VIEWMENU_NOTES_LABELS));
        Assert.assertFalse(TestFxUtils.isMenuItemSelected("#" + UIComponentIDs.VIEWMENU_SURVEY_INSPECTOR_BOOKMARKS));
        Assert.assertFalse(TestFxUtils.isMenuItemSelected("#" + UIComponentIDs.VIEWMENU_SURVEY_INSPECTOR_BOOKMARKS_LABELS));
        Assert.assertFalse(TestFxUtils.isMenuItemSelected("#" + UIComponentIDs.VIEWMENU_SURVEYS));
        Assert.assertFalse(TestFxUtils.isMenuItemSelected("#" + UIComponentIDs.VIEWMENU_SURVEYS_PRIMARY));
        Assert.assertFalse(TestFxUtils.isMenuItemSelected("#" + UIComponentIDs.VIEWMENU_SURVEYS_SECONDARY));
        Assert.assertFalse(TestFxUtils.isMenuItemSelected("#" + UIComponentIDs.VIEWMENU_WALLS));
        
        // This is reached only when every assertion passes, because a failed assertion throws
        // first and skips the exit call.
        TestFxUtils.exitESS();
    }
    
}
