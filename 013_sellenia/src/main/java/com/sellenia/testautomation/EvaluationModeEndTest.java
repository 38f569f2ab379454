/*
 * Starts the application with the arguments stored by the entry point's main method, waits for the
 * ContinueEvaluation control, asserts that it is disabled, and then closes the application.
 */
package com.sellenia.testautomation;

import com.sellenia.sitesurvey.ui.EssLauncher;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.testfx.api.FxToolkit;

public class EvaluationModeEndTest {

    @Rule
    public TestFxIntegrationTestReportAction action = new TestFxIntegrationTestReportAction();


    @Before
    public void setup () throws Exception {
        FxToolkit.registerPrimaryStage();
        FxToolkit.setupApplication(EssLauncher.class, TestFXIntegrationTestEntry.cmdLineArgs);
    }

    @Test
    public void evaluationModeEndTest () throws Exception {
        TestFxUtils.waitFor("#ContinueEvaluation");
        Assert.assertTrue(TestFxUtils.getNode("#ContinueEvaluation").isDisabled());
        TestFxUtils.exitESS();
    }
}
