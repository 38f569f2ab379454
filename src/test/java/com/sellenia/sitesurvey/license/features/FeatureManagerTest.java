/*
 * Tests FeatureManager's edition switch: after setEdition, isEnabled tells which of the feature
 * constants the edition offers. Each manager is built on new SystemSettings bound to the shared
 * TransactionManager instance. The last test shows that setting NONE turns features off, and that
 * a later professional edition on the same manager does not turn SAVE back on.
 */
package com.sellenia.sitesurvey.license.features;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sellenia.sitesurvey.license.features.FeatureManager.FeatureEdition;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.preferences.TransactionManager;

import org.junit.Test;

/**
 * The edition that activation picks decides which features the program offers.
 */
public class FeatureManagerTest {

    /**
     * A new manager for each test, since JUnit creates a new instance per test method; the
     * TransactionManager behind it is a shared instance.
     */
    private final FeatureManager features = new FeatureManager(new SystemSettings(TransactionManager.getInstance()));

    @Test
    public void standardEditionKeepsSavingButNotPlanningOrCloud() {
        features.setEdition(FeatureEdition.ESS_STANDARD);

        assertTrue(features.isEnabled(FeatureManager.SAVE));
        assertTrue(features.isEnabled(FeatureManager.SURVEY_TOOL));
        assertFalse(features.isEnabled(FeatureManager.PLANNING_TOOLS));
        assertFalse(features.isEnabled(FeatureManager.WALL_TOOL));
        assertFalse(features.isEnabled(FeatureManager.CLOUD_EXPORT_IMPORT));
    }

    @Test
    public void onlyConnectEditionHasCloudFeatures() {
        features.setEdition(FeatureEdition.ESS_PROFESSIONAL);
        assertTrue(features.isEnabled(FeatureManager.PLANNING_TOOLS));
        assertFalse(features.isEnabled(FeatureManager.CLOUD_EXPORT_IMPORT));

        // A second manager, so the Connect edition is set on one that has had no other edition
        // set.
        FeatureManager connect = new FeatureManager(new SystemSettings(TransactionManager.getInstance()));
        connect.setEdition(FeatureEdition.ESS_CONNECT);
        assertTrue(connect.isEnabled(FeatureManager.CLOUD_EXPORT_IMPORT));
        assertTrue(connect.isEnabled(FeatureManager.PLANNING_TOOLS));
    }

    @Test
    public void noEditionLicensesNothingAndAHigherEditionDoesNotGiveItBack() {
        // Order matters here: NONE comes first, then a higher edition on the same manager.
        features.setEdition(FeatureEdition.NONE);
        assertFalse(features.isEnabled(FeatureManager.SAVE));
        assertFalse(features.isEnabled(FeatureManager.SURVEY_TOOL));

        features.setEdition(FeatureEdition.ESS_PROFESSIONAL);
        // SAVE stays off even though the standard edition alone would enable it.
        assertFalse(features.isEnabled(FeatureManager.SAVE));
    }
}
