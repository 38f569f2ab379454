/*
 * Maps the error code strings of server responses to named constants. Each constant holds its code
 * string. fromCode scans every constant for an exact, case-sensitive match. It returns UNKNOWN
 * when the code is null or not listed, so callers never get null.
 */
package com.sellenia.accesspoint;

public enum ErrorCode2 {

    EMAIL_REQUIRED("ERR-USER-001"),
    PASSWORD_REQUIRED("ERR-USER-002"),
    FIRST_NAME_REQUIRED("ERR-USER-003"),
    LAST_NAME_REQUIRED("ERR-USER-004"),
    COMPANY_NAME_REQUIRED("ERR-USER-005"),
    USER_NOT_FOUND("ERR-USER-006"),
    LICENSE_NOT_FOUND("ERR-USER-007"),
    CURRENT_PASSWORD_REQUIRED("ERR-USER-008"),
    CURRENT_PASSWORD_WRONG("ERR-USER-009"),
    INVALID_LICENSE("ERR-USER-010"),
    CHANGE_PASSWORD_EMPTY("ERR-USER-011"),
    CHANGE_PASSWORD_MISMATCH("ERR-USER-012"),
    RESET_PASSWORD_EMPTY("ERR-USER-013"),
    USER_NOT_ACTIVATED("ERR-USER-014"),
    USER_DELETED("ERR-USER-015"),
    USER_UNAUTHORIZED("ERR-USER-016"),
    USER_ALREADY_EXISTS("ERR-USER-017"),
    LICENSE_KEY_REQUIRED("ERR-USER-018"),
    LICENSE_KEY_ALREADY_USED("ERR-USER-019"),
    DEVICE_LIMIT_EXCEEDED("ERR-USER-020"),
    INSUFFICIENT_PRIVILEGES("ERR-USER-021"),
    INVALID_EMAIL("ERR-USER-022"),
    INVALID_LOGIN_ATTEMPT("ERR-USER-023"),
    SUBSCRIPTION_EXPIRED("ERR-USER-024"),
    ALREADY_OTHER_IPAD("ERR-USER-025"),

    WRONG_GRANT_TYPE("ERR-AUTH-001"),

    DB_CONNECTION_ERROR("ERR-DB-001"),

    INTERNAL_ERROR("ERR-SERVER-001"),

    SCHEMA_VERSION_INCOMPATIBLE("ERR-SchemaVersion-001"),

    ACTIVATION_NOT_FOUND("ERR-ACTIVATION-001"),
    ACTIVATION_LICENSE_SUSPENDED("ERR-ACTIVATION-002"),
    ACTIVATION_TOO_MANY_ACTIVATIONS("ERR-ACTIVATION-003"),
    ACTIVATION_VERIFY("ERR-ACTIVATION-004"),
    ACTIVATION_KEY_MISMATCH("ERR-ACTIVATION-005"),
    ACTIVATION_CHANGES_EXCEEDED("ERR-ACTIVATION-006"),

    /**
     * Fallback for unrecognised codes; its own code "Unknown" also maps back to it.
     */
    UNKNOWN("Unknown");

    /**
     * Returns an array that the caller may change without affecting the enum.
     */
    public static ErrorCode2[] copyValues() {
        return values().clone();
    }

    private final String code;

    ErrorCode2(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * For example, "ERR-USER-006" yields USER_NOT_FOUND, while "err-user-006" or null yields
     * UNKNOWN.
     */
    public static ErrorCode2 fromCode(String code) {
        if (code != null) {
            for (ErrorCode2 knownCode : copyValues()) {
                if (knownCode.getCode().contentEquals(code)) {
                    return knownCode;
                }
            }
        }
        return UNKNOWN;
    }
}
