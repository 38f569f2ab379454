package com.sellenia.testautomation;

import static com.sellenia.testautomation.UIComponentIDs.*;

import com.sellenia.sitesurvey.ui.EssLauncher;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.testfx.api.FxToolkit;

/**
 * Create new view menu defaults
 */
public class ViewMenuSetNewDefaultsTest {

	@Rule
	public TestFxIntegrationTestReportAction action = new TestFxIntegrationTestReportAction();

	@Before
	public void setup() throws Exception {
		FxToolkit.registerPrimaryStage();
		FxToolkit.setupApplication(EssLauncher.class, TestFXIntegrationTestEntry.cmdLineArgs);
	}

	/**
	 * Each click toggles an item, so the saved defaults are the opposite of factory values only
	 * when starting from factory settings. ViewMenuDefaultsTest then no longer holds.
	 */
	@Test
	public void viewMenuSetNewDefaultsTest() throws Exception {

		TestFxUtils.waitForESSMainApplicationWindowReady();

		// The items below are clicked one after another in this single opened menu.
		TestFxUtils.click("_View");

		// Tool tips not selected
		TestFxUtils.click("#" + VIEWMENU_TOOLTIPS);

		// APs not selected
		TestFxUtils.click("#" + VIEWMENU_APS);

		// Attenuation areas not selected
		TestFxUtils.click("#" + VIEWMENU_ATTENUATION_AREAS);

		// Areas not selected
		TestFxUtils.click("#" + VIEWMENU_AREAS);

		// FLoor alignment points not selected
		TestFxUtils.click("#" + VIEWMENU_FLOOR_ALIGNMENT_POINTS);

		// GPS reference points should not be selected
		TestFxUtils.click("#" + VIEWMENU_GPS_REFERENCE_POINTS);

		// Holes in floor not be selected
		TestFxUtils.click("#" + VIEWMENU_HOLES_IN_FLOOR);

		// Notes not be selected
		TestFxUtils.click("#" + VIEWMENU_NOTES);

		// Survey inspector bookmarks not selected
		TestFxUtils.click("#" + VIEWMENU_SURVEY_INSPECTOR_BOOKMARKS);

		// Surveys should not be selected
		TestFxUtils.click("#" + VIEWMENU_SURVEYS);

		// Surveys primary not selected
		TestFxUtils.click("#" + VIEWMENU_SURVEYS_PRIMARY);

		// Surveys secondary not selected
		TestFxUtils.click("#" + VIEWMENU_SURVEYS_SECONDARY);

		// Walls not selected
		TestFxUtils.click("#" + VIEWMENU_WALLS);

		// Open View Settings submenu
		TestFxUtils.moveTo("View Settings");
		// Gives the submenu time to open before the pointer moves into it.
		Thread.sleep(1000);
		// The pointer goes onto this entry first, so the next click starts from inside the open
		// submenu.
		TestFxUtils.moveTo("Restore View Settings to Original Defaults");
		TestFxUtils.click("Set Current View Settings as Defaults");
		TestFxUtils.click("Yes"); // confirm
		// Fixed wait with no check for completion. Exiting earlier can leave the new defaults
		// unsaved.
		Thread.sleep(30000); // let ESS save the new defaults

		// pressing Alt + F4 on Win & Cmd Q on OS X closes application properly
		TestFxUtils.exitESS();

	}

}
