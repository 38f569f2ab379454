/*
 * Activates a Pro license key through the wizard and waits for the License activated.
 * confirmation. It then steps on to start the site survey, dismisses crossLabel, and closes the
 * application once the File menu is present.
 */
package com.sellenia.testautomation;

import com.sellenia.sitesurvey.ui.EssLauncher;

import javafx.scene.control.TextField;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.testfx.api.FxToolkit;

public class ProLicenseActivationTest {

    public static final String LICENSE_PRO_VALID = "<PRO_LICENSE_KEY>";

    @Rule
    public TestFxIntegrationTestReportAction action = new TestFxIntegrationTestReportAction();


    @Before
    public void setup () throws Exception {
        FxToolkit.registerPrimaryStage();
        FxToolkit.setupApplication(EssLauncher.class, TestFXIntegrationTestEntry.cmdLineArgs);
    }

    /**
     * Fill in the required fields for license activation
     * Testing with a valid Pro license
     *
     * @throws Exception
     */
    @Test
    public void proLicenseActivationTest () throws Exception {

        // There is no I AGREE click here, so this run expects a Next >> button to be showing when
        // the application starts.
        TestFxUtils.waitFor("Next >>");
        ((TextField) TestFxUtils.getNode("#LicenseActivationName")).setText("ESS test automation robot");
        ((TextField) TestFxUtils.getNode("#LicenseActivationCompany")).setText("Ekawho");
        ((TextField) TestFxUtils.getNode("#LicenseActivationEmail")).setText("qa.robot@testmail.example");
        // Name, company and email are set directly on the text fields rather than typed; this
        // one-second pause comes before the robot types the key.
        Thread.sleep(1000);
        TestFxUtils.click("#LicenseActivationKey");
        TestFxUtils.getRobot().write(LICENSE_PRO_VALID);
        TestFxUtils.click("e4:b3:18:44:c3:20");
        TestFxUtils.click("Next >>");
        // Waits for the confirmation text before moving through the two further Next >> pages.
        TestFxUtils.waitFor("License activated.");
        TestFxUtils.click("Next >>");
        TestFxUtils.click("Next >>");
        TestFxUtils.click("Start Sellenia Site Survey");
        TestFxUtils.waitForESSMainApplicationWindowReady();
        TestFxUtils.waitFor("#crossLabel");
        TestFxUtils.click("#crossLabel");
        TestFxUtils.waitFor("_File");
        TestFxUtils.exitESS();
    }
}
