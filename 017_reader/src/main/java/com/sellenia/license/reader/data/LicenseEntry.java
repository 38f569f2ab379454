/*
 * Holds one license's key, checksum and three Properties sets, plus a growing list of Validator
 * objects. The getters hand out the live objects, so changes made through them land in the entry.
 * Equality covers only the key, the checksum and the properties, and leaves features, limitations
 * and validations out.
 */
package com.sellenia.license.reader.data;

import com.sellenia.license.reader.validator.Validator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

/**
 * One license read from a license file: its key, checksum, properties, features and limitations,
 * and the validations it must pass.
 */
public class LicenseEntry {

    private String key;
    private String checkValue;
    /**
     * Each Properties field starts empty, so getProperty answers null for an unknown name. If
     * setProperties is given null, getProperty and setProperty then throw NullPointerException.
     */
    private Properties properties = new Properties();
    private Properties features = new Properties();
    private Properties limitations = new Properties();
    /**
     * This list is final and never replaced. addValidation appends to it in call order, duplicates
     * included.
     */
    private final List<Validator> validations = new ArrayList<Validator>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCheckValue() {
        return checkValue;
    }

    public void setCheckValue(String checkValue) {
        this.checkValue = checkValue;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public String getProperty(String name) {
        return properties.getProperty(name);
    }

    public void setProperty(String name, String value) {
        properties.setProperty(name, value);
    }

    public Properties getFeatures() {
        return features;
    }

    public void setFeatures(Properties features) {
        this.features = features;
    }

    public Properties getLimitations() {
        return limitations;
    }

    public void setLimitations(Properties limitations) {
        this.limitations = limitations;
    }

    public void addValidation(Validator validator) {
        validations.add(validator);
    }

    public List<Validator> getValidations() {
        return validations;
    }

    /**
     * Two entries are the same license when key, checksum and properties are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LicenseEntry)) {
            return false;
        }
        LicenseEntry other = (LicenseEntry) obj;
        return Objects.equals(key, other.key)
                && Objects.equals(checkValue, other.checkValue)
                && Objects.equals(properties, other.properties);
    }

    @Override
    public int hashCode() {
        // Hashes only key and checkValue, a subset of the fields equals compares, so equal entries
        // always hash alike. Entries that differ only in their properties share a hash.
        return Objects.hash(key, checkValue);
    }
}
