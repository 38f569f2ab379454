package com.sellenia.testautomation;

import static com.sellenia.testautomation.UIComponentIDs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sellenia.sitesurvey.ui.EssLauncher;

import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.testfx.api.FxToolkit;

/**
 * Verify that new default settings are correct
 */
public class UserPreferencesVerifyNewDefaultsTest {

	@Rule
	public TestFxIntegrationTestReportAction action = new TestFxIntegrationTestReportAction();

	@Before
	public void setup() throws Exception {
		FxToolkit.registerPrimaryStage();
		FxToolkit.setupApplication(EssLauncher.class, TestFXIntegrationTestEntry.cmdLineArgs);
	}

	/**
	 * Passes only when the values saved by UserPreferencesSetNewDefaultsTest have persisted into
	 * this fresh launch. Each expected value is the one that test set, for example port 8553, time
	 * 5001 and region "Africa/ZA".
	 */
	@Test
	public void userPreferencesVerifyNewDefaultsTest() throws Exception {

		// The shortcut goes to the focused window, so the main window must be ready before the
		// dialog is opened.
		TestFxUtils.waitForESSMainApplicationWindowReady();

		// Only the 1 s pause inside openPreferencesDialog separates the shortcut from the lookups
		// below.
		TestFxUtils.openPreferencesDialog();

		// Meters radio button should not be selected
		assertFalse(((RadioButton) TestFxUtils.getRobot().lookup("#" + PREFERENCES_METERS).query()).isSelected());

		// mW radio button should not be selected
		assertFalse(((RadioButton) TestFxUtils.getRobot().lookup("#" + PREFERENCES_MW).query()).isSelected());

		// Auto channel configuration should not be selected
		assertFalse(((CheckBox) TestFxUtils.getRobot().lookup("#" + PREFERENCES_AUTOCHANNELCONFIG).query()).isSelected());

		// Auto place APs should not be selected
		assertFalse(((CheckBox) TestFxUtils.getRobot().lookup("#" + PREFERENCES_AUTOPLACE_APS).query()).isSelected());

		// Automatically detect my APs should not be selected
		assertFalse(((CheckBox) TestFxUtils.getRobot().lookup("#" + PREFERENCES_AUTODETECT_MYAPS).query()).isSelected());

		// Regulatory domain comboBox should be Africa
		assertEquals("Africa/ZA", ((ComboBox) TestFxUtils.getRobot().lookup("#" + PREFERENCES_REGDOMAIN).query()).getValue().toString());

		// Scroll map while surveying checkBox should not be selected
		assertFalse(((CheckBox) TestFxUtils.getRobot().lookup("#" + PREFERENCES_SCROLLMAPWHILESURVEYING).query()).isSelected());

		// Check for updates checkBox should not be selected
		assertFalse(((CheckBox) TestFxUtils.getRobot().lookup("#" + PREFERENCES_CHECKFORUPDATES).query()).isSelected());
		
		// Start with empty visualization should be selected
		assertTrue(((CheckBox) TestFxUtils.getRobot().lookup("#" + PREFERENCES_START_WITH_EMPTY_VISUALIZATION).query()).isSelected());

		// ELP listener should be selected
		assertTrue(((CheckBox) TestFxUtils.getRobot().lookup("#" + PREFERENCES_STARTELPLISTENER).query()).isSelected());

		// ELP port should be 8553
		assertEquals("8553", ((TextField) TestFxUtils.getRobot().lookup("#" + PREFERENCES_ELPPORT).query()).getText());

		// Minimum time to stop and get new data should be 5001
		assertEquals("5001", ((TextField) TestFxUtils.getRobot().lookup("#" + PREFERENCES_MINSTOPGOTIME).query()).getText());

		// Warning sound ComboBox should be Disabled
		assertEquals("Disabled", ((ComboBox) TestFxUtils.getRobot().lookup("#" + PREFERENCES_WARNINGSOUND).query()).getValue().toString());

		// close preferences dialog
		TestFxUtils.click("#" + UIComponentIDs.CONTEXT_DIALOG_CLOSE);

		// pressing Alt + F4 on Win & Cmd Q on OS X closes application properly
		TestFxUtils.exitESS();

	}
}
