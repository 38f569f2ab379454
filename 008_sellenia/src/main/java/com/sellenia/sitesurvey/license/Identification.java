package com.sellenia.sitesurvey.license;

import java.util.Properties;

/**
 * Who a license is issued to: the identification properties of the license file (EndUser,
 * Company, ...).
 */
public class Identification {

    private final Properties properties;

    private Identification(Properties properties) {
        this.properties = properties;
    }

    public static Identification create(Properties identificationProperties) {
        Properties copy = new Properties();
        copy.putAll(identificationProperties);
        return new Identification(copy);
    }
}
