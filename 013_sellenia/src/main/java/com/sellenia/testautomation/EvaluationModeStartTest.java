/*
 * Walks the first-run wizard into evaluation mode. It accepts the agreement, steps through the
 * pages choosing Start Evaluation, starts the site survey, waits for the main window, dismisses
 * the crossLabel element and closes the application.
 */
package com.sellenia.testautomation;

import com.sellenia.sitesurvey.ui.EssLauncher;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.testfx.api.FxToolkit;

public class EvaluationModeStartTest {

    @Rule
    public TestFxIntegrationTestReportAction action = new TestFxIntegrationTestReportAction();


    @Before
    public void setup () throws Exception {
        FxToolkit.registerPrimaryStage();
        FxToolkit.setupApplication(EssLauncher.class, TestFXIntegrationTestEntry.cmdLineArgs);
    }

    /**
     * Starting ESS for the first time
     *
     * @throws Exception
     */
    @Test
    public void evaluationModeStartTest () throws Exception {
        // Only the agreement button and, later, the main window and crossLabel are waited for; the
        // wizard clicks in between run with no wait between pages.
        TestFxUtils.waitFor("I AGREE");
        TestFxUtils.click("I AGREE");
        TestFxUtils.click("Next >>");
        TestFxUtils.click("Start Evaluation");
        TestFxUtils.click("Next >>");
        TestFxUtils.click("Next >>");
        TestFxUtils.click("Start Sellenia Site Survey");

        TestFxUtils.waitForESSMainApplicationWindowReady();
        TestFxUtils.waitFor("#crossLabel");
        TestFxUtils.click("#crossLabel");
        TestFxUtils.exitESS();
    }
}
