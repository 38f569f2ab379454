package com.sellenia.license.reader.data;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Application License. This class provides interface to get the valid
 * license properties.
 */
public class ApplicationLicense implements LicenseProperties {

    /**
     * Company owning the product.
     */
    public static final String COMPANY_KEY = "Company";

    /**
     * End user of the product.
     */
    public static final String END_USER_KEY = "EndUser";

    /**
     * Product name.
     */
    public static final String PRODUCT_KEY = "Product";

    /**
     * Name of the vendor.
     */
    public static final String VENDOR_KEY = "Vendor";

    /**
     * Expiration date of the product.
     */
    public static final String EXPIRES_KEY = "Expires";

    /**
     * Expires key value that states that product does not expire.
     */
    public static final String EXPIRATION_VALUE_NEVER = "Never";

    /**
     * Identifier value.
     */
    public static final String END_USER_IDENTIFIER = "Mac";

    /**
     * No mac limitation feature.
     */
    public static final String DISABLE_END_USER_IDENTIFICATION = "NoMacLimitation";

    /**
     * ESS Pro version feature.
     */
    public static final String ESS_PRO_VERSION_FEATURE = "ProVersion";

    /**
     * ESS EPE tag limitation.
     */
    public static final String EPE_TAG_LIMITATION = "TagLimit";

    /**
     * ESS Finder.
     */
    public static final String FINDER_FEATURE = "Finder";

    /**
     * This is the list after validation, and it may be empty.
     */
    private List<LicenseEntry> licenses;
    private Properties limitations;
    private Properties features;
    private Properties properties;
    private int licenseCount;

    public ApplicationLicense(List<LicenseEntry> licenses) {
        this.licenses = licenses;
        init();
    }

    /*
     * Creates a single license out of all the licenses found.
     */
    private void init() {
        this.limitations = new Properties();
        this.features = new Properties();
        this.properties = new Properties();
        this.licenseCount = this.licenses.size();
        if (licenses.size() > 0) {
            LicenseEntry entry = licenses.get(0);
            limitations.putAll(entry.getLimitations());
            features.putAll(entry.getFeatures());
            properties.putAll(entry.getProperties());
        }
        if (licenses.size() > 1) {
            for (int i = 1; i < licenses.size(); i++) {
                LicenseEntry e = licenses.get(i);
                incrementLimitValues(e.getLimitations());
                addMissingFeatures(e.getFeatures());
            }
        }
        // Features and limitations are copied last, so they override plain properties with the
        // same name. Where the same key is in both, the limitation wins.
        properties.putAll(features);
        properties.putAll(limitations);
    }

    /*
     * In case there are several licenses, this method merges their features;
     * a feature whose values differ between licenses is set to true.
     */
    private void addMissingFeatures(Properties feats) {
        Iterator<?> i = feats.keySet().iterator();
        while (i.hasNext()) {
            String key = (String) i.next();
            String value = feats.getProperty(key);
            if (!this.features.containsKey(key)) {
                this.features.put(key, value);
            } else {
                if (!this.features.getProperty(key)
                        .equalsIgnoreCase(value)) {
                    this.features.put(key, "true");
                }
            }
        }
    }

    /*
     * In case a license has limit value like totalAps, this method increases
     * the value with every license of the same product.
     */
    private void incrementLimitValues(Properties limits) {
        Iterator<?> i = limits.keySet().iterator();
        while (i.hasNext()) {
            String key = (String) i.next();
            String value = limits.getProperty(key);
            if (!limitations.containsKey(key)) {
                limitations.put(key, value);
            } else {
                // Only the incoming value is checked. Example: TagLimit "50" and "25" give "75". A
                // non-numeric incoming value leaves the existing one unchanged.
                if (isNumber(value)) {
                    String res = increment(limitations.getProperty(key), value);
                    limitations.put(key, res);
                }
            }
        }
    }

    private String increment(String value1, String value2) {
        int num1 = Integer.parseInt(value1);
        int num2 = Integer.parseInt(value2);
        // The int sum wraps silently past Integer.MAX_VALUE.
        Integer res = num1 + num2;
        return res.toString();
    }

    private boolean isNumber(String expires) {
        boolean result = false;
        try {
            Integer.parseInt(expires);
            result = true;
        } catch (NumberFormatException e) {
            result = false;
        }
        return result;
    }

    @Override
    public boolean isFeatureEnabled(String key) {
        String f = features.getProperty(key);
        // A missing feature, or any value other than "true" ignoring case, counts as disabled.
        return Boolean.parseBoolean(f);
    }

    @Override
    public String getLimitation(String key) {
        return limitations.getProperty(key);
    }

    @Override
    public Properties getProperties() {
        // This returns the internal object, so changes made by a caller show up in later calls.
        return this.properties;
    }

    @Override
    public int getLicenseFileCount() {
        return this.licenseCount;
    }

    @Override
    public Set<String> getKeys() {
        Set<String> keys = new LinkedHashSet<String>();
        for (LicenseEntry entry : licenses) {
            keys.add(entry.getKey());
        }
        return keys;
    }
}
