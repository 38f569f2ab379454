/*
 * Checks that an application license built from several license entries of one product combines
 * their limits, features and keys.
 */
package com.sellenia.license.reader.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Properties;
import java.util.Set;

import org.junit.Test;

public class ApplicationLicenseTest {

    /**
     * Builds an entry with one TagLimit limitation, one ProVersion feature and the Product
     * property.
     */
    private static LicenseEntry entry(String key, String tagLimit, String proVersion) {
        LicenseEntry entry = new LicenseEntry();
        entry.setKey(key);
        Properties limitations = new Properties();
        limitations.setProperty("TagLimit", tagLimit);
        Properties features = new Properties();
        features.setProperty("ProVersion", proVersion);
        entry.setLimitations(limitations);
        entry.setFeatures(features);
        Properties properties = new Properties();
        properties.setProperty("Product", "ESS01");
        entry.setProperties(properties);
        return entry;
    }

    @Test
    public void licencesOfOneProductAddUpTheirLimitsAndFeatures() {
        ApplicationLicense license = new ApplicationLicense(Arrays.asList(
                entry("ESS01-1", "50", "false"), entry("ESS01-2", "25", "true")));
        // The limits add up, 50 + 25 = 75, and the sum is returned as text.
        assertEquals("75", license.getLimitation("TagLimit"));
        // The feature counts as enabled when one entry has it set to true, even though the other
        // entry says false.
        assertTrue(license.isFeatureEnabled("ProVersion"));
        assertEquals(2, license.getLicenseFileCount());
        assertEquals(Set.of("ESS01-1", "ESS01-2"), license.getKeys());
    }
}
