/*
 * Stands in for parsed license properties when none could be read: no feature is enabled, every
 * limitation is null, and properties, keys and file count are empty or zero.
 */
package com.sellenia.sitesurvey.license;

import com.sellenia.license.reader.data.LicenseProperties;

import java.util.Collections;
import java.util.Properties;
import java.util.Set;

public final class NullLicenseProperties implements LicenseProperties {

    public NullLicenseProperties()
    {}

    public boolean isFeatureEnabled(String s) {
        return false;
    }

    /**
     * A fresh Properties object each call, so changes a caller makes never carry over to the next
     * call.
     */
    public Properties getProperties() {
        return new Properties();
    }

    public String getLimitation(String s) {
        return null;
    }

    public int getLicenseFileCount() {
        return 0;
    }

    @Override
    public Set<String> getKeys() {
        return Collections.emptySet();
    }

}
