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
 * Verifies user properties defaults
 */
public class UserPreferencesDefaultsTest {

	@Rule
	public TestFxIntegrationTestReportAction action = new TestFxIntegrationTestReportAction();

	@Before
	public void setup() throws Exception {
		// Each test launches a fresh application; the primary stage is registered before the
		// application is set up on it.
		FxToolkit.registerPrimaryStage();
		FxToolkit.setupApplication(EssLauncher.class, TestFXIntegrationTestEntry.cmdLineArgs);
	}

	/**
	 * Expects factory settings, so it must run before UserPreferencesSetNewDefaultsTest saves
	 * changed values. The combo box checks compare getValue().toString(), so they depend on the
	 * display text, for example "United States/US".
	 */
	@Test
	public void userPreferencesDefaultsTest() throws Exception {

		// The shortcut goes to the focused window, so the main window must be ready before it is
		// pressed.
		TestFxUtils.waitForESSMainApplicationWindowReady();

		// Only the 1 s pause inside openPreferencesDialog separates the shortcut from the node
		// lookups below.
		TestFxUtils.openPreferencesDialog();

		// Meters radio button should be selected
		assertTrue(((RadioButton) TestFxUtils.getRobot().lookup("#" + PREFERENCES_METERS).query()).isSelected());

		// mW radio button should be selected
		assertTrue(((RadioButton) TestFxUtils.getRobot().lookup("#" + PREFERENCES_MW).query()).isSelected());

		// Auto channel configuration should be selected by default
		assertTrue(((CheckBox) TestFxUtils.getRobot().lookup("#" + PREFERENCES_AUTOCHANNELCONFIG).query()).isSelected());

		// Auto place APs should be selected by default
		assertTrue(((CheckBox) TestFxUtils.getRobot().lookup("#" + PREFERENCES_AUTOPLACE_APS).query()).isSelected());

		// Automatically detect my APs should be selected by default
		assertTrue(((CheckBox) TestFxUtils.getRobot().lookup("#" + PREFERENCES_AUTODETECT_MYAPS).query()).isSelected());

		// Regulatory domain comboBox should be US
		assertEquals("United States/US", ((ComboBox) TestFxUtils.getRobot().lookup("#" + PREFERENCES_REGDOMAIN).query()).getValue().toString());

		// Scroll map while surveying checkBox should be selected
		assertTrue(((CheckBox) TestFxUtils.getRobot().lookup("#" + PREFERENCES_SCROLLMAPWHILESURVEYING).query()).isSelected());

		// Check for updates checkBox should be selected
		assertTrue(((CheckBox) TestFxUtils.getRobot().lookup("#" + PREFERENCES_CHECKFORUPDATES).query()).isSelected());
		
		// Start with empty visualization should be unselected
		assertFalse(((CheckBox) TestFxUtils.getRobot().lookup("#" + PREFERENCES_START_WITH_EMPTY_VISUALIZATION).query()).isSelected());
		
		// ELP listener should be unselected
		assertFalse(((CheckBox) TestFxUtils.getRobot().lookup("#" + PREFERENCES_STARTELPLISTENER).query()).isSelected());

		// ELP port should be 8552
		assertEquals("8552", ((TextField) TestFxUtils.getRobot().lookup("#" + PREFERENCES_ELPPORT).query()).getText());

		// Minimum time to stop and get new data should be 5000 
		assertEquals("5000", ((TextField) TestFxUtils.getRobot().lookup("#" + PREFERENCES_MINSTOPGOTIME).query()).getText());

		// Warning sound ComboBox should be Beep
		assertEquals("Beep", ((ComboBox) TestFxUtils.getRobot().lookup("#" + PREFERENCES_WARNINGSOUND).query()).getValue().toString());
		
		// close preferences dialog
		TestFxUtils.click("#"+ UIComponentIDs.CONTEXT_DIALOG_CLOSE);

		// pressing Alt + F4 on Win & Cmd Q on OS X closes application properly
		TestFxUtils.exitESS();
	}
}
