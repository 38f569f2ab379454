/*
 * Wraps raw license bytes and answers questions about what they grant. The static from methods
 * parse the bytes for one product id through LicenseReader. If parsing throws LicenseException,
 * the result is an invalid license that keeps the exception message and has empty properties. The
 * parsed properties feed the identification, MAC, feature and expiry queries. A pluggable
 * LicensePropertiesCheck, network-interface based by default, is applied again on each isValid
 * call.
 */
package com.sellenia.sitesurvey.license;

import com.sellenia.commons.data.ByteData;
import com.sellenia.license.reader.LicenseException;
import com.sellenia.license.reader.LicenseReader;
import com.sellenia.license.reader.data.LicenseProperties;
import com.sellenia.wifi.MACAddress;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Set;

public class License {

    private final boolean valid;

    private final String message;

    private final Properties identificationProperties;

    private final ByteData data;

    private final LicensePropertiesCheck licensePropertiesCheck;

    private final LicenseProperties licenseProperties;

    /**
     * Placeholder whose valid flag is false, so isValid is always false; its queries read from
     * NullLicenseProperties and an empty Properties.
     */
    public static final License EMPTY_LICENSE = new License(false, "No License", new Properties(), ByteData.EMPTY, new AlwaysInValidLicensePropertiesCheck(), new NullLicenseProperties());

    public static License from(InputStream in, String productId) throws IOException {
        return from(ByteData.read(in), productId, new NetworkInterfaceLicensePropertiesCheck());
    }

    public static License from(ByteData byteData, String productId) {
        return from(byteData, productId, new NetworkInterfaceLicensePropertiesCheck());
    }

    protected static License from(ByteData byteData, String productId, LicensePropertiesCheck licensePropertiesCheck) {
        // Defaults are set before the try, so a failed parse leaves empty identification
        // properties, NullLicenseProperties and the exception message, while a successful one
        // leaves the message as "".
        Properties identificationProperties = new Properties();
        String message = "";
        LicenseProperties licenseProperties = new NullLicenseProperties();
        boolean valid;
        try {
            licenseProperties = readLicenseProperties(byteData, productId);
            identificationProperties = licenseProperties.getProperties();
            valid = true;
        } catch (LicenseException e) {
            message = e.getMessage();
            valid = false;
        }
        return new License(valid, message, identificationProperties, byteData, licensePropertiesCheck, licenseProperties);
    }

    private static LicenseProperties readLicenseProperties(ByteData byteData, String productId) throws LicenseException {
        // A new reader is made for each call and given just this one license stream before the
        // product lookup; a LicenseException from either step reaches the caller.
        LicenseReader reader = new LicenseReader();
        reader.addLicense(byteData.inputStream());
        LicenseProperties licenseProperties = reader.getLicenseProperties(productId);
        return licenseProperties;
    }

    public License(boolean valid,
                   String message,
                   Properties identificationProperties,
                   ByteData byteData,
                   LicensePropertiesCheck licensePropertiesCheck,
                   LicenseProperties licenseProperties) {
        this.valid = valid;
        this.message = message;
        this.identificationProperties = identificationProperties;
        this.data = byteData;
        this.licensePropertiesCheck = licensePropertiesCheck;
        this.licenseProperties = licenseProperties;
    }

    /**
     * Both the parse result and the property check must pass; the check runs again on every call
     * rather than being stored.
     */
    public boolean isValid() {
        return valid && isEndUserMatching();
    }

    public String getMessage() {
    	return message;
    }

    public Identification getIdentification() {
        return Identification.create(this.identificationProperties);
    }

    public byte[] getData() {
        return data.copyBytes();
    }

    /**
     * Returns null when the key is absent, which is always the case for a license that failed to
     * parse.
     */
    public String getEndUser() {
        return identificationProperties.getProperty("EndUser");
    }
    
    public String getCompany() {
        return identificationProperties.getProperty("Company");
    }
    
    public boolean isEndUserMatching() {
    	return licensePropertiesCheck.check(licenseProperties).isValid();
    }

    /**
     * Only a "Mac" limitation of exactly 12 characters counts; null or, say, a 17-character value
     * returns false.
     */
    public boolean hasMACAddress() {
        String macString=licenseProperties.getLimitation("Mac");
        return macString!= null && macString.length()==12;
    }
    
    /**
     * Reads the same limitation without the length test above, so callers should check
     * hasMACAddress first.
     */
    public MACAddress getMACAddress() {
        return MACAddress.parse(licenseProperties.getLimitation("Mac"));
    }
    
    public boolean isProVersion() {
        return licenseProperties.isFeatureEnabled("ProVersion");
    }
    
    /**
     * A missing "Expires" property defaults to "Never", so a license with no properties at all,
     * including an invalid one, reports true.
     */
    public boolean neverExpires() {
        return licenseProperties.getProperties().getProperty("Expires", "Never").equals("Never");
    }
    /**
     * Returns "" when there are no keys; with several keys, the one returned depends on the set's
     * iteration order.
     */
    public String getLicenseKey() {
    	Set<String> keys=licenseProperties.getKeys();
    	if (keys.isEmpty()) {
    		return "";
    	}
    	return keys.iterator().next();
    }
    
}
