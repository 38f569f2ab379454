/*
 * Failure categories for client calls, each holding a fixed description that getError and toString
 * both return.
 */
package com.sellenia.client;

public enum ErrorCode {

    AUTH_ERROR("Authentication Error"),
    REFRESH_TOKEN_EXPIRED("Refresh Token Expired"),
    PRO_INTERNAL_ERROR("Ess Error"),
    CLOUD_ERROR("Cloud error with 4XX code"),
    SERVER_ERROR("Server Error"),
    ORPHAN_TRANSACTION("Orphan Transaction"),
    UNKNOWN_ERROR("Unknown Error"),
    INVALID_FORMAT("Invalid Project Format"),
    BLANK_ACCESS_TOKEN("Blank Access Token"),
    ACTION_CANCELLED("Action was cancelled by user"),
    CLOUD_ROLLED_BACK("Transaction rollBacked by cloud during commit"),
    CLOUD_SUBSCRIPTION_EXPIRED("Cloud Subscription Expired"),
    NOT_FOUND("Not found"),
    ACTIVATION_NOT_FOUND("Activation not found for this product"),
    ACTIVATION_VALIDATION("Activation key will be consumed"),
    ACTIVATION_SIMULTANEOUS_DEVICES("Too many simultaneous activations"),
    ACTIVATION_EXCEEDED("No more new activations available"),
    ACTIVATION_KEY_MISMATCH("Activation key mismatch"),
    ACTIVATION_SUSPENDED("License suspended");

    private final String error;

    private ErrorCode(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }

    /**
     * Returning the description instead of the constant name means string concatenation, as in
     * CloudStorageException.toString, shows text such as Not found rather than NOT_FOUND; name()
     * still yields the identifier, and valueOf needs the constant name, not this text.
     */
    @Override
    public String toString() {
        return error;
    }
}
