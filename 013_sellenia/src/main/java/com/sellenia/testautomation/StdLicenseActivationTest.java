/*
 * Accepts the agreement, fills the activation form and activates a Standard key. It then waits for
 * the License activated. confirmation, starts the site survey, dismisses crossLabel, and closes
 * the application once the File menu is present.
 */
package com.sellenia.testautomation;

import com.sellenia.sitesurvey.ui.EssLauncher;

import javafx.scene.control.TextField;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.testfx.api.FxToolkit;

public class StdLicenseActivationTest {

    public static final String LICENSE_STD_VALID = "<STD_LICENSE_KEY>";

    @Rule
    public TestFxIntegrationTestReportAction action = new TestFxIntegrationTestReportAction();

    @Before
    public void setup () throws Exception {
        FxToolkit.registerPrimaryStage();
        FxToolkit.setupApplication(EssLauncher.class, TestFXIntegrationTestEntry.cmdLineArgs);
    }

    /**
     * Fill in the required fields for license activation
     * Testing with a valid Standard license
     *
     * @throws Exception
     */
    @Test
    public void stdLicenseActivationTest () throws Exception {
        TestFxUtils.waitFor("I AGREE");
        TestFxUtils.click("I AGREE");
        TestFxUtils.click("Next >>");
        ((TextField) TestFxUtils.getNode("#LicenseActivationName")).setText("ESS test automation robot");
        ((TextField) TestFxUtils.getNode("#LicenseActivationCompany")).setText("Ekawho");
        ((TextField) TestFxUtils.getNode("#LicenseActivationEmail")).setText("qa.robot@testmail.example");
        // The text fields are filled by setText, not by typing; the one-second pause comes before
        // the key is typed with the robot.
        Thread.sleep(1000);
        TestFxUtils.click("#LicenseActivationKey");
        TestFxUtils.getRobot().write(LICENSE_STD_VALID);
        // The entry with this text is selected after the key is entered and before Next >> submits
        // the form.
        TestFxUtils.click("e4:b3:18:44:c3:20");
        TestFxUtils.click("Next >>");
        TestFxUtils.waitFor("License activated.");
        TestFxUtils.click("Next >>");
        TestFxUtils.click("Next >>");
        TestFxUtils.click("Start Sellenia Site Survey");
        TestFxUtils.waitForESSMainApplicationWindowReady();
        TestFxUtils.waitFor("#crossLabel");
        TestFxUtils.click("#crossLabel");
        // Waiting for the File menu shows the main window is usable before exiting.
        TestFxUtils.waitFor("_File");
        TestFxUtils.exitESS();
    }
}
