/*
 * Accepts the agreement and fills the activation form. It then submits four keys in turn
 * (disabled, expired, invalid and wrong product) through one helper, dismissing each result dialog
 * with OK, and closes the application.
 */
package com.sellenia.testautomation;

import com.sellenia.sitesurvey.ui.EssLauncher;

import javafx.scene.input.KeyCode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.testfx.api.FxToolkit;

public class FailingLicenseActivationTest {

    /**
     * These keys are fed into the activation form; the test expects each one to be refused.
     */
    public static final String LICENSE_EXPIRED = "<EXPIRED_LICENSE_KEY>";
    public static final String LICENSE_DISABLED = "<DISABLED_LICENSE_KEY>";
    public static final String LICENSE_INVALID_PRODUCT = "<INVALID_PRODUCT_LICENSE_KEY>";
    public static final String LICENSE_INVALID = "ACDC-WOow-oOoh-Y3aH";

    @Rule
    public TestFxIntegrationTestReportAction action = new TestFxIntegrationTestReportAction();



    @Before
    public void setup () throws Exception {
        FxToolkit.registerPrimaryStage();
        FxToolkit.setupApplication(EssLauncher.class, TestFXIntegrationTestEntry.cmdLineArgs);
    }

    /**
     * Fill in the required fields for license activation
     * Testing with disabled, expired, invalid and wrong product licenses
     *
     * @throws Exception
     */
    @Test
    public void failingLicenseActivationTest () throws Exception {
        TestFxUtils.waitFor("I AGREE");
        TestFxUtils.click("I AGREE");
        TestFxUtils.click("Next >>");
        TestFxUtils.click("#LicenseActivationName");
        TestFxUtils.getRobot().write("ESS test automation robot");
        TestFxUtils.click("#LicenseActivationCompany");
        TestFxUtils.getRobot().write("Ekawho");
        TestFxUtils.click("#LicenseActivationEmail");
        TestFxUtils.getRobot().write("qa.robot@testmail.example");
        // Clicks the entry whose visible text is this string, so it is selected before any key is
        // submitted.
        TestFxUtils.click("e4:b3:18:44:c3:20");

        tryInvalidLicenseActivation(LICENSE_DISABLED);

        tryInvalidLicenseActivation(LICENSE_EXPIRED);

        tryInvalidLicenseActivation(LICENSE_INVALID);

        tryInvalidLicenseActivation(LICENSE_INVALID_PRODUCT);
        TestFxUtils.exitESS();
    }

    /**
     * Only the key is re-entered on each call, so the name, company, email and selection made
     * earlier are reused for all four attempts.
     */
    private static void tryInvalidLicenseActivation (String licensekey) throws Exception {
        TestFxUtils.click("#LicenseActivationKey");
        // clear the previously entered key
        for (int i = 0; i < 20; ++i) {
            TestFxUtils.getRobot().type(KeyCode.RIGHT);
        }
        // Twenty Right presses move the cursor up to 20 characters towards the end of the text,
        // then twenty Backspaces remove up to 20 characters, so a longer key would be only partly
        // cleared.
        for (int i = 0; i < 20; ++i) {
            TestFxUtils.getRobot().type(KeyCode.BACK_SPACE);
        }
        TestFxUtils.getRobot().write(licensekey);
        TestFxUtils.click("Next >>");
        // A fixed five-second wait for the activation reply comes before the result dialog is
        // dismissed with OK.
        Thread.sleep(5000);
        TestFxUtils.click("OK");
    }
}
