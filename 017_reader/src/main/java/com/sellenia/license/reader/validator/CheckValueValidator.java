package com.sellenia.license.reader.validator;

import com.sellenia.license.reader.LicenseException;
import com.sellenia.license.reader.data.LicenseEntry;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;

/**
 * Validator for the checksum value inside license files
 *
 */
public class CheckValueValidator implements Validator {

    /** 
     * Validates the checksum of a license.
     * 
     * @see com.sellenia.license.reader.validator.Validator#validate(com.sellenia.license.reader.data.LicenseEntry)
     */
    public void validate(LicenseEntry license) throws LicenseException {
        String checkValue = license.getCheckValue();
        int length = checkValue.length();
        String key = checkValue.substring(length - 10);
        String hash = checkValue.substring(0, length - 10);
        
        String licenseText = getLicenseText(license, key);
        String sum = calculateCheckSum(licenseText);
        
        // if my checksum is not equal to the one in the license, license is not valid.
        if (!sum.equals(hash)) {
            throw new LicenseException("CheckSum did not match! License is not valid.");
        }
    }
    
    /**
     * Creates a textual representation of the license.
     * 
     * @param license
     * @param hashKey
     * @return textual representation
     */
    private String getLicenseText(LicenseEntry license, String hashKey) {
        StringBuilder result = new StringBuilder();
        
        Properties props = license.getProperties();
        String[] propKeys = (String []) props.keySet().toArray(new String[]{});
        String[] propValues = (String []) props.values().toArray(new String[]{});
        
        Arrays.sort(propKeys);
        Arrays.sort(propValues);
        
        for (String key : propKeys) {
            result.append(key);
        }
        for (String value : propValues) {
            result.append(value);
        }
        
        result.append(license.getKey());
        result.append(hashKey);
        
        return result.toString();
    }
    /**
     * Calculates the actual checksum of the license file
     * 
     * @param licenseText
     */
    private String calculateCheckSum(String licenseText) throws LicenseException {
        String retVal = null;
        
        try {
            byte[] bytes = licenseText.getBytes("UTF8");
            MessageDigest sha;
            sha = MessageDigest.getInstance("SHA");
            byte[] hash = sha.digest(bytes);
            retVal = Base64.getEncoder().encodeToString(hash);
        } catch (Exception e) {
            throw new LicenseException("Checksum calculation failed.", e);
        }
        return retVal;
    }
}
