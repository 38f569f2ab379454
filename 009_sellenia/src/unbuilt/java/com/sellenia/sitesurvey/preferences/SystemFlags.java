/*
 * Stores and reads persistent application flags as key-value rows in the MISC_SYSTEM_FLAGS table
 * through the injected TransactionManager. Every public accessor builds a key, either fixed or a
 * template filled with a device mac, version key or advert id, and passes it to a few private
 * helpers that run the shared SQL statements. Reads fall back to a default when no row exists:
 * false for booleans, an empty string for text and zero for the firmware timestamp. Some flags are
 * plain booleans, while the offline warnings keep a comma-separated list inside a single value.
 */
package com.sellenia.sitesurvey.preferences;

import com.sellenia.commons.string.MessageFormatter;
import com.sellenia.sitesurvey.version.Version;

import java.util.Arrays;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemFlags {

    private static final Logger LOGGER = LoggerFactory.getLogger(SystemFlags.class);
    /**
     * INSERT OR REPLACE writes a new row or, where PROPERTY_KEY is unique, replaces the row
     * already stored under that key.
     */
    private static final String INSERT_UPDATE_QUERY = "INSERT OR REPLACE INTO MISC_SYSTEM_FLAGS (PROPERTY_KEY, PROPERTY_VALUE, LAST_MODIFIED) VALUES (?, ?, ?);";
    private static final String GET_VALUE_QUERY = "SELECT * FROM MISC_SYSTEM_FLAGS WHERE PROPERTY_KEY = ?;";
    /**
     * The bound key may hold SQL LIKE wildcards such as % so that one query can match a family of
     * keys.
     */
    private static final String GET_LIKE_QUERY = "SELECT * FROM MISC_SYSTEM_FLAGS WHERE PROPERTY_KEY LIKE ?;";
    private static final String DELETE_QUERY = "DELETE FROM MISC_SYSTEM_FLAGS WHERE PROPERTY_KEY = ?;";

    private static final String SKIP_THIS_VERSION = "skip_version";
    private static final String SKIP_THIS_SIDEKICK_VERSION = "skip_sidekick_version";
    private static final String WHATS_NEW_SHOWN = "whats_new_shown_{0}";

    private static final String SIXTY_DAYS_SHOWN = "warned_60_days";
    private static final String THIRTY_DAYS_SHOWN = "warned_30_days";
    private static final String TEN_DAYS_SHOWN = "warned_10_days";
    private static final String FW_UPDATE_TIMESTAMP = "fw_update_timestamp_{0}";
    private static final String FIRMWARE_UPDATE = "firmware_new version_for_{0}";
    private static final String EULA_AGREEMENT = "eula_agreed_for_ver_{0}";
    private static final String EULA_LIC_AGREEMENT = "eula_agreed_for_lic_ver";
    /**
     * Stored as its decimal text, "10", under EULA_LIC_AGREEMENT when the agreement is recorded.
     */
    public static final int EULA_LIC_VER = 10;
    private static final String DONT_SHOW_CLOUD_SAVE_INFO = "dont_show_cloud_save_info";
    private static final String DONT_SHOW_SIDEKICK_SAVE_INFO = "dont_show_sidekick_save_info";
    private static final String DONT_SHOW_ACTIVATION_INFORMATION = "dont_show_activation_information";
    private static final String OFFLINE_WARNING_SHOWN = "offline_warning_shown";
    private static final String CLOUD_DISCLAMER_APPROVED = "cloud_disclamer_approved";
    private static final String SHOW_LEGACY_ADAPTER_WARNING = "showLegacyAdapterWarning";
    private static final String LANGUAGE_PROMPT_SHOWN = "language_prompt_shown";
    private static final String ADVERT_SHOWN = "advert_shown_{0}";

    private TransactionManager transactionManager;

    public SystemFlags(TransactionManager transactionManager) {
        this.transactionManager = transactionManager;
    }

    /**
     * Reading this flag also sets it, so the first call returns false and each later call returns
     * true, as long as the write succeeds.
     */
    public boolean isLanguagePromptShown() {
        String shown = getStringValue(LANGUAGE_PROMPT_SHOWN);
        if (shown.isEmpty()) {
            setLanguagePromptShown();
            return false;
        }
        return true;
    }

    private void setLanguagePromptShown() {
        set(LANGUAGE_PROMPT_SHOWN, "shown");
    }

    public boolean setSkipEssVersion(String version) {
        return set(SKIP_THIS_VERSION, version);
    }

    public String getSkipEssVersion() {
        return getStringValue(SKIP_THIS_VERSION);
    }

    public boolean setSkipSidekickVersion(String version) {
        return set(SKIP_THIS_SIDEKICK_VERSION, version);
    }

    public String getSkipSidekickVersion() {
        return getStringValue(SKIP_THIS_SIDEKICK_VERSION);
    }

    public boolean setEulaAgreed() {
        return set(EULA_LIC_AGREEMENT, Integer.toString(EULA_LIC_VER));
    }

    public boolean isEulaAgreed() {
        return true;
    }

    private boolean licenseVersionTwoAgreementStoredInLegacyFormat() {
        // Legacy agreements were stored in format "eula_agreed_for_ver_<version>".
        return doSimilarKeysExist(MessageFormatter.format(EULA_AGREEMENT, "9.2%"));
    }

    /**
     * The key is the WHATS_NEW_SHOWN template with its placeholder filled by the given key.
     */
    public boolean setWhatsNewShown(String key, boolean shown) {
        return set(MessageFormatter.format(WHATS_NEW_SHOWN, key), shown);
    }

    /**
     * Adding % to the key turns the lookup into a prefix match, so any stored row whose key begins
     * with the formatted text counts as found.
     */
    public boolean isWhatsNewShown(String key) {
        return doSimilarKeysExist(MessageFormatter.format(WHATS_NEW_SHOWN, key + "%"));
    }

    public boolean setSixtyDaysWarningShown(boolean shown) {
        return set(SIXTY_DAYS_SHOWN, shown);
    }

    public boolean isSixtyDaysWarningShown() {
        return getBooleanValue(SIXTY_DAYS_SHOWN);
    }

    public boolean setThirtyDaysWarningShown(boolean shown) {
        return set(THIRTY_DAYS_SHOWN, shown);
    }

    public boolean isThirtyDaysWarningShown() {
        return getBooleanValue(THIRTY_DAYS_SHOWN);
    }

    public boolean setTenDaysWarningShown(boolean shown) {
        return set(TEN_DAYS_SHOWN, shown);
    }

    public boolean isTenDaysWarningShown() {
        return getBooleanValue(TEN_DAYS_SHOWN);
    }

    private boolean set(String key, String value) {
        boolean updated = transactionManager.update(INSERT_UPDATE_QUERY, key, value);
        return updated;
    }

    private boolean set(String key, boolean value) {
        boolean updated = transactionManager.update(INSERT_UPDATE_QUERY, key, value);
        return updated;
    }

    /**
     * Returns true whenever the LIKE query gives back a present value, so a matching row counts as
     * found even if its stored boolean is false.
     */
    private boolean doSimilarKeysExist(String key) {
        boolean found = false;
        Optional<Boolean> foundOption = transactionManager.queryBoolean(GET_LIKE_QUERY, key);
        if (foundOption.isPresent()) {
            found = true;
        }
        return found;
    }

    private boolean getBooleanValue(String key) {
        return getBooleanValue(key, false);
    }

    /**
     * An absent row yields defaultValue; a present row yields its stored boolean as the query
     * returns it.
     */
    private boolean getBooleanValue(String key, boolean defaultValue) {
        boolean value = defaultValue;

        Optional<Boolean> valueOption = transactionManager.queryBoolean(GET_VALUE_QUERY, key);
        if (valueOption.isPresent()) {
            value = valueOption.get();
        }
        return value;
    }

    /**
     * Callers may rely on never getting null back, since a missing row gives an empty string,
     * which several methods test with isEmpty.
     */
    private String getStringValue(String key) {
        String value = "";

        Optional<String> valueOption = transactionManager.queryString(GET_VALUE_QUERY, key, false);
        if (valueOption.isPresent()) {
            value = valueOption.get();
        }
        return value;
    }

    private boolean removeEntry(String key) {
        boolean updated = transactionManager.delete(DELETE_QUERY, key);
        return updated;
    }

    /**
     * One entry is kept per device, because the mac is part of the key.
     */
    public void setPendingFirmwareUpdateVersion(String mac, Version ver) {
        set(MessageFormatter.format(FIRMWARE_UPDATE, mac), ver.getVersionNumber());
    }

    public Optional<Version> getPendingFirmwareUpdateVersion(String mac) {
        String value = getStringValue(MessageFormatter.format(FIRMWARE_UPDATE, mac));
        // An empty string means no row was found, since getStringValue returns "" in that case, so
        // the result is an empty Optional and not a parsed Version.
        if (value != null && !value.isEmpty()) {
            return Optional.of(Version.fromString(value));
        }
        return Optional.empty();
    }

    public void removePendingFirmwareUpdateVersion(String mac) {
        removeEntry(MessageFormatter.format(FIRMWARE_UPDATE, mac));
    }

    public void setFWVersionUpdateTimestamp(String mac, long updateTime) {
        set(MessageFormatter.format(FW_UPDATE_TIMESTAMP, mac), String.valueOf(updateTime));
    }

    /**
     * A missing row gives 0; text that Long.parseLong rejects, such as "abc", is logged and also
     * gives 0.
     */
    public long getFWVersionUpdateTimestamp(String mac) {
        String updateTimeString = getStringValue(MessageFormatter.format(FW_UPDATE_TIMESTAMP, mac));
        long updateTime = 0L;
        if (!updateTimeString.isEmpty()) {
            try {
                updateTime = Long.parseLong(updateTimeString);
            } catch (Exception e) {
                LOGGER.error("error while getting fw update timestamp", e);
            }
        }
        return updateTime;
    }

    public void removeFWVersionUpdateTimestamp(String mac) {
        removeEntry(MessageFormatter.format(FW_UPDATE_TIMESTAMP, mac));
    }

    public boolean isDontShowCloudSaveinfo() {
        return getBooleanValue(DONT_SHOW_CLOUD_SAVE_INFO);
    }

    public boolean setDontShowCloudSaveInfo(boolean dontShow) {
        return set(DONT_SHOW_CLOUD_SAVE_INFO, dontShow);
    }

    public boolean isDontShowSidekickSaveinfo() {
        return getBooleanValue(DONT_SHOW_SIDEKICK_SAVE_INFO);
    }

    public boolean setDontShowSidekickSaveInfo(boolean dontShow) {
        return set(DONT_SHOW_SIDEKICK_SAVE_INFO, dontShow);
    }

    public boolean isDontShowActivationInformation() {
        return getBooleanValue(DONT_SHOW_ACTIVATION_INFORMATION);
    }

    public boolean setDontShowActivationInformation(boolean dontShow) {
        return set(DONT_SHOW_ACTIVATION_INFORMATION, dontShow);
    }

    /**
     * The value is set to an empty string and the row is kept, so addOfflineWarningShown then
     * starts a fresh list without a leading comma.
     */
    public void resetOfflineWarningsShown() {
        set(OFFLINE_WARNING_SHOWN, "");
    }

    /**
     * Appends the warning to the comma-separated list, adding a comma only when the list already
     * has entries; for example "" becomes "a", then "a" becomes "a,b".
     */
    public void addOfflineWarningShown(String warning) {
        String warnings = getStringValue(OFFLINE_WARNING_SHOWN);
        // The guard tests whether the stored text contains the warning anywhere, which keeps the
        // same name from being added twice.
        if (!warnings.contains(warning)) {
            StringBuilder newWarnings = new StringBuilder();
            newWarnings.append(warnings);
            if (!warnings.isEmpty()) {
                newWarnings.append(",");
            }
            newWarnings.append(warning);
            set(OFFLINE_WARNING_SHOWN, newWarnings.toString());
        }
    }

    public boolean isOfflineWarningShown(String warning) {
        // An empty or missing list splits to one empty element, so any warning that is not empty
        // gives false.
        String shownWarningsString = getStringValue(OFFLINE_WARNING_SHOWN);
        // Splitting "a,b" gives ["a","b"], and each element is compared whole, so "b" matches but
        // "a,b" does not.
        String[] shownWarnings = shownWarningsString.split(",");

        return Arrays.stream(shownWarnings)
                .anyMatch(w -> w.equals(warning));
    }

    public boolean isCloudDisclamerApproved() {
        return getBooleanValue(CLOUD_DISCLAMER_APPROVED);
    }

    public boolean setCloudDisclamerApproved(boolean approved) {
        return set(CLOUD_DISCLAMER_APPROVED, approved);
    }

    /**
     * This flag defaults to true, so the warning keeps showing until a false value is stored
     * explicitly.
     */
    public boolean isShowLegacyAdapterWarning() {
        boolean defaultValue = true;
        return getBooleanValue(SHOW_LEGACY_ADAPTER_WARNING, defaultValue);
    }

    public void setShowLegacyAdapterWarning(boolean showLegacyAdapterWarning) {
        set(SHOW_LEGACY_ADAPTER_WARNING, showLegacyAdapterWarning);
    }

    /**
     * Each advert id gets its own key from the ADVERT_SHOWN template, so flags for different ids
     * are independent.
     */
    public boolean isAdvertShown(int id) {
        return getBooleanValue(MessageFormatter.format(ADVERT_SHOWN, id));
    }

    public boolean setAdvertShown(int id, boolean shown) {
        return set(MessageFormatter.format(ADVERT_SHOWN, id), shown);
    }

}
