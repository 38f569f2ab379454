package com.sellenia.accesspoint;

/**
 * Where an invalidation of the activation comes from.
 */
public enum LicenseAttribute {
    /**
     * The cloud service found the account's licence no longer valid.
     */
    CLOUD_ACCOUNT
}
