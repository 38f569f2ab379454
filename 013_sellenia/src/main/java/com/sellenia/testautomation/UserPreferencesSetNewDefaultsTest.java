package com.sellenia.testautomation;

import static com.sellenia.testautomation.UIComponentIDs.*;

import com.sellenia.sitesurvey.ui.EssLauncher;

import javafx.scene.control.TextField;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.testfx.api.FxToolkit;

/**
 * Moves every preference away from its factory value and saves.
 * UserPreferencesVerifyNewDefaultsTest expects exactly these values on a later launch. Check boxes
 * are toggled, so the result is correct only when starting from factory settings.
 */
public class UserPreferencesSetNewDefaultsTest {


	@Rule
	public TestFxIntegrationTestReportAction action = new TestFxIntegrationTestReportAction();

	@Before
	public void setup() throws Exception {
		FxToolkit.registerPrimaryStage();
		FxToolkit.setupApplication(EssLauncher.class, TestFXIntegrationTestEntry.cmdLineArgs);
	}

	@Test
	public void userPreferencesSetNewDefaultsTest() throws Exception {

		TestFxUtils.waitForESSMainApplicationWindowReady();

		TestFxUtils.openPreferencesDialog();

		// Select Feet & dBm for default units
		TestFxUtils.click("Feet");
		// Both options are clicked by label text, not by ID.
		TestFxUtils.click("dBm");

		// Click away auto channel configuration
		TestFxUtils.click("#" + PREFERENCES_AUTOCHANNELCONFIG);

		// Click away auto place Aps
		TestFxUtils.click("#" + PREFERENCES_AUTOPLACE_APS);

		// Click away automatically detect my Aps
		TestFxUtils.click("#" + PREFERENCES_AUTODETECT_MYAPS);

		// Choose regulatory domain Africa
		TestFxUtils.click("#" + PREFERENCES_REGDOMAIN);
		// The combo box must already be open from the click above, or "Africa" can't be found. Its
		// saved value reads "Africa/ZA".
		TestFxUtils.click("Africa");

		// unclick scroll map while surveying
		TestFxUtils.click("#" + PREFERENCES_SCROLLMAPWHILESURVEYING);

		// unclick check for updates
		TestFxUtils.click("#" + PREFERENCES_CHECKFORUPDATES);

		// click start with empty visualization
		TestFxUtils.click("#" + PREFERENCES_START_WITH_EMPTY_VISUALIZATION);

		// Start ELP listener
		TestFxUtils.click("#" + PREFERENCES_STARTELPLISTENER);

		// Change port to 8553
		((TextField) TestFxUtils.getRobot().lookup("#" + PREFERENCES_ELPPORT).query()).setText("8553");

		// Change minimum stop and get new data to 5001
		((TextField) TestFxUtils.getRobot().lookup("#" + PREFERENCES_MINSTOPGOTIME).query()).setText("5001");

		// Set warning sound to Disabled
		TestFxUtils.click("#" + PREFERENCES_WARNINGSOUND);
		// Like the region list, this option is found only while the combo box opened above is
		// still showing.
		TestFxUtils.click("Disabled");

		// close preferences dialog using save
		TestFxUtils.click("Save");

		// wait before exiting
		Thread.sleep(10000);

		// pressing Alt + F4 on Win & Cmd Q on OS X closes application properly
		TestFxUtils.exitESS();
	}

}
