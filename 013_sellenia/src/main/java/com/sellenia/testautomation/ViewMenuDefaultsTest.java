package com.sellenia.testautomation;

import static com.sellenia.testautomation.UIComponentIDs.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sellenia.sitesurvey.ui.EssLauncher;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.testfx.api.FxToolkit;

/**
 * Verifies view menu defaults, if selected
 */
public class ViewMenuDefaultsTest {

	@Rule
	public TestFxIntegrationTestReportAction action = new TestFxIntegrationTestReportAction();

	@Before
	public void setup() throws Exception {
		FxToolkit.registerPrimaryStage();
		FxToolkit.setupApplication(EssLauncher.class, TestFXIntegrationTestEntry.cmdLineArgs);
	}

	/**
	 * Expects factory view settings, so it must run before ViewMenuSetNewDefaultsTest saves new
	 * defaults. The three "labels" checks resolve to the same "#Labels" ID, so they all read one
	 * item.
	 */
	@Test
	public void viewMenuDefaultsTest() throws Exception {

		TestFxUtils.waitForESSMainApplicationWindowReady();

		// Matches the menu label including its underscore. Every item below is queried while this
		// menu stays open.
		TestFxUtils.click("_View");

		// Tool tips should be selected
		assertTrue(TestFxUtils.isMenuItemSelected("#" + VIEWMENU_TOOLTIPS));

		// APs should be selected
		assertTrue(TestFxUtils.isMenuItemSelected("#" + VIEWMENU_APS));

		// APs names should not be selected
		assertFalse(TestFxUtils.isMenuItemSelected("#" + VIEWMENU_APS_NAMES));

		// APs antennas should be selected
		assertTrue(TestFxUtils.isMenuItemSelected("#" + VIEWMENU_APS_ANTENNAS));

		// APs radios should be selected
		assertTrue(TestFxUtils.isMenuItemSelected("#" + VIEWMENU_APS_RADIOS));

		// Attenuation areas should be selected
		assertTrue(TestFxUtils.isMenuItemSelected("#" + VIEWMENU_ATTENUATION_AREAS));

		// Attenuation areas labels should be selected
		assertTrue(TestFxUtils.isMenuItemSelected("#" + VIEWMENU_ATTENUATION_AREAS_LABELS));

		// Areas should be selected
		assertTrue(TestFxUtils.isMenuItemSelected("#" + VIEWMENU_AREAS));

		// Area labels should be selected
		assertTrue(TestFxUtils.isMenuItemSelected("#" + VIEWMENU_AREAS_LABELS));

		// FLoor alignment points should be selected
		assertTrue(TestFxUtils.isMenuItemSelected("#" + VIEWMENU_FLOOR_ALIGNMENT_POINTS));

		// GPS reference points should be selected
		assertTrue(TestFxUtils.isMenuItemSelected("#" + VIEWMENU_GPS_REFERENCE_POINTS));

		// Holes in floor should be selected
		assertTrue(TestFxUtils.isMenuItemSelected("#" + VIEWMENU_HOLES_IN_FLOOR));

		// Notes should be selected
		assertTrue(TestFxUtils.isMenuItemSelected("#" + VIEWMENU_NOTES));

		// Notes labels should be selected
		assertTrue(TestFxUtils.isMenuItemSelected("#" + VIEWMENU_NOTES_LABELS));

		// Survey inspector bookmarks should be selected
		assertTrue(TestFxUtils.isMenuItemSelected("#" + VIEWMENU_SURVEY_INSPECTOR_BOOKMARKS));

		// Survey inspector bookmarks labels should be selected
		assertTrue(TestFxUtils.isMenuItemSelected("#" + VIEWMENU_SURVEY_INSPECTOR_BOOKMARKS_LABELS));

		// Surveys should be selected
		assertTrue(TestFxUtils.isMenuItemSelected("#" + VIEWMENU_SURVEYS));

		// Surveys primary should be selected
		assertTrue(TestFxUtils.isMenuItemSelected("#" + VIEWMENU_SURVEYS_PRIMARY));

		// Surveys secondary should be selected
		assertTrue(TestFxUtils.isMenuItemSelected("#" + VIEWMENU_SURVEYS_SECONDARY));

		// Walls should be selected
		assertTrue(TestFxUtils.isMenuItemSelected("#" + VIEWMENU_WALLS));

		// pressing Alt + F4 on Win & Cmd Q on OS X closes application properly
		TestFxUtils.exitESS();

	}
}
