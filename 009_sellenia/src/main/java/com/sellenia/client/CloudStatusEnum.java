package com.sellenia.client;

/**
 * Final states of a cloud project transaction, with the status text the cloud reports for them.
 */
public enum CloudStatusEnum {
    COMMITTED("COMMITTED"),
    ROLLED_BACK("ROLLED_BACK");

    private final String status;

    CloudStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
