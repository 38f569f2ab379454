package com.sellenia.accesspoint;

/**
 * The kind of an activation as the licence server gives it. The kind says what the end date of
 * the activation stands for: the end of the licence or the end of support.
 */
public enum ActivationKind {
    NONE,
    LICENSED,
    SUBSCRIPTION,
    LEASE,
    PERPETUAL,
    TRIAL,
    LICENSE_EXPIRES,
    LICENSE_MAY_EXPIRE,
    SUPPORT_EXPIRES,
    SUPPORT_MAY_EXPIRE
}
