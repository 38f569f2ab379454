/*
 * Gson fills the fields from the licence server's JSON by the names in @SerializedName. The
 * getters hand the values back unchanged, with two exceptions: the kind falls back to NONE, and
 * the two dates are parsed from their text on every call.
 */
package com.sellenia.accesspoint;

import com.google.gson.annotations.SerializedName;

import java.time.OffsetDateTime;

/**
 * An activation as the licence server describes it. Dates come as ISO-8601 text with an offset;
 * a missing date is null.
 */
public class ActivationInfo {

    @SerializedName("activationId") private String activationId;
    @SerializedName("product") private String productCode;
    @SerializedName("productName") private String productName;
    @SerializedName("kind") private ActivationKind kind;
    /**
     * Both dates are kept as text and parsed only when read, so a malformed date does not fail
     * when Gson reads the JSON but throws from the getter.
     */
    @SerializedName("expirationDate") private String expirationDate;
    @SerializedName("supportExpirationDate") private String supportExpirationDate;
    @SerializedName("licenseKey") private String licenseKey;
    @SerializedName("licenceType") private String licenceType;
    @SerializedName("customerNumber") private String customerNumber;
    @SerializedName("customerType") private String customerType;
    @SerializedName("companyName") private String companyName;
    @SerializedName("firstName") private String firstName;
    @SerializedName("lastName") private String lastName;
    @SerializedName("userIdentifier") private String userIdentifier;
    @SerializedName("deviceName") private String deviceName;
    @SerializedName("renewalInfo") private String renewalInfo;
    /**
     * Boxed, so that a field absent from the JSON stays null instead of reading as false.
     */
    @SerializedName("cloudExportAllowed") private Boolean cloudExportAllowed;

    public String getActivationId() {
        return activationId;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductName() {
        return productName;
    }

    /**
     * NONE when the server gave no kind.
     */
    public ActivationKind getKind() {
        return kind == null ? ActivationKind.NONE : kind;
    }

    /**
     * The end of the licence for subscriptions and leases, the end of support otherwise.
     */
    public OffsetDateTime getExpirationDate() {
        return parse(expirationDate);
    }

    public OffsetDateTime getSupportExpirationDate() {
        return parse(supportExpirationDate);
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public String getLicenceType() {
        return licenceType;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public String getCustomerType() {
        return customerType;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getRenewalInfo() {
        return renewalInfo;
    }

    /**
     * Null when the activation says nothing about cloud export.
     */
    public Boolean isCloudExportAllowed() {
        return cloudExportAllowed;
    }

    /**
     * OffsetDateTime.parse needs ISO-8601 text that carries an offset. Text without one throws
     * DateTimeParseException; only null gives null.
     */
    private static OffsetDateTime parse(String date) {
        return date == null ? null : OffsetDateTime.parse(date);
    }
}
