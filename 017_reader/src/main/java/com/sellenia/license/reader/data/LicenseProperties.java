package com.sellenia.license.reader.data;

import java.util.Properties;
import java.util.Set;

/**
 * Information about properties defined in the license.
 */
public interface LicenseProperties {

    /**
     * Gets the value of the limitation defined with the given key.
     *
     * @param key the identifier for the limitation.
     * @return the value of the limitation, or <code>null</code> if the
     * key is not found.
     */
    String getLimitation(String key);

    /**
     * Checks whether a feature is enabled or not.
     *
     * @param key identifier for the feature.
     * @return <code>true</code> if the feature is enabled; <code>false</code>
     * otherwise.
     */
    boolean isFeatureEnabled(String key);

    /**
     * Gets all properties defined in the license.
     *
     * @return all properties (features and limitations aggregated into one
     * place) defined in the license.
     */
    Properties getProperties();

    /**
     * Gets the number of license files used in the construction of this object.
     *
     * @return the number of license files used in the construction of this
     * object.
     */
    int getLicenseFileCount();

    /**
     * Gets the keys of the licenses used in the construction of this object.
     *
     * @return the license keys.
     */
    Set<String> getKeys();
}
