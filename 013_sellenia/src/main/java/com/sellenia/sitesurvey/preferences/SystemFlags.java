package com.sellenia.sitesurvey.preferences;

import com.sellenia.commons.string.MessageFormatter;
import com.sellenia.sitesurvey.version.Version;

import java.util.Arrays;
import java.util.Optional;

import org.apache.log4j.Logger;

/**
 * The Class SystemFlags implements handling flags that are used to
 * indicate system states like. e.g. that eula is approved or certain version warnings or notes
 * are shown to user.
 */
public class SystemFlags {

    private static final Logger LOGGER = Logger.getLogger(SystemFlags.class);

    /**
     * Every flag is one row keyed by PROPERTY_KEY. INSERT OR REPLACE overwrites an existing row
     * with the same key, so each setter replaces the value rather than adding a second row.
     */
    private static final String INSERT_UPDATE_QUERY = "INSERT OR REPLACE INTO MISC_SYSTEM_FLAGS (PROPERTY_KEY, PROPERTY_VALUE, LAST_MODIFIED) VALUES (?, ?, ?);";

    private static final String GET_VALUE_QUERY = "SELECT * FROM MISC_SYSTEM_FLAGS WHERE PROPERTY_KEY = ?;";

    /**
     * Used for prefix lookups, where callers append "%" to the key. Underscores in the keys are
     * also LIKE wildcards that match any single character.
     */
    private static final String GET_LIKE_QUERY = "SELECT * FROM MISC_SYSTEM_FLAGS WHERE PROPERTY_KEY LIKE ?;";

    private static final String DELETE_QUERY = "DELETE FROM MISC_SYSTEM_FLAGS WHERE PROPERTY_KEY = ?;";


    private static final String SKIP_THIS_VERSION = "skip_version";

    private static final String SKIP_THIS_SIDEKICK_VERSION = "skip_sidekick_version";


    /**
     * {0} takes the version string, giving one row per version.
     */
    private static final String WHATS_NEW_SHOWN = "whats_new_shown_{0}";

    private static final String SIXTY_DAYS_SHOWN = "warned_60_days";

    private static final String THIRTY_DAYS_SHOWN = "warned_30_days";

    private static final String TEN_DAYS_SHOWN = "warned_10_days";

    private static final String FW_UPDATE_TIMESTAMP = "fw_update_timestamp_{0}";


    private static final String OFFLINE_WARNING_SHOWN = "offline_warning_shown";

    private static final String FIRMWARE_UPDATE = "firmware_new version_for_{0}";

    private static final String EULA_AGREEMENT = "eula_agreed_for_ver_{0}";

    /**
     * Holds the agreed license version as a decimal string. isEulaAgreed compares it with
     * EULA_LIC_VER, so raising that constant makes earlier stored agreements count as not agreed.
     */
    private static final String EULA_LIC_AGREEMENT = "eula_agreed_for_lic_ver";
    /**
     * The license agreement version the user must have agreed to.
     */
    public static final int EULA_LIC_VER = 6;

    private static final String DONT_SHOW_CLOUD_SAVE_INFO = "dont_show_cloud_save_info";

    private static final String DONT_SHOW_SIDEKICK_SAVE_INFO = "dont_show_sidekick_save_info";

    private static final String DONT_SHOW_ACTIVATION_INFORMATION = "dont_show_activation_information";

    private static final String CLOUD_DISCLAMER_APPROVED = "cloud_disclamer_approved";

    /**
     * All reads and writes go through this manager. Nothing is cached here, so every getter
     * queries the table again.
     */
    private TransactionManager transactionManager;

    /**
     * Instantiates a new system flags.
     *
     */
    public SystemFlags(final TransactionManager p_transactionManager) {
        this.transactionManager = p_transactionManager;
    }

    /**
     * Sets the skip version for ESS notification.
     *
     * @return true, if successful
     */
    public boolean setSkipEssVersion(final String p_value) {
        return set(SKIP_THIS_VERSION, p_value);
    }

    /**
     * Gets the skip ess version.
     *
     * @return the skip version
     */
    public String getSkipEssVersion() {
        return getStringValue(SKIP_THIS_VERSION);
    }

    /**
     * Sets the skip version for sidekick notification.
     *
     * @return true, if successful
     */
    public boolean setSkipSidekickVersion(final String p_value) {
        return set(SKIP_THIS_SIDEKICK_VERSION, p_value);
    }

    /**
     * Gets the skip sidekick version.
     *
     * @return the skip version
     */
    public String getSkipSidekickVersion() {
        return getStringValue(SKIP_THIS_SIDEKICK_VERSION);
    }

    /**
     * Sets the eula agreed.
     *
     * @return true, if successful
     */
    public boolean setEulaAgreed() {
        // Stores the current EULA_LIC_VER, so the agreement holds until that constant is raised.
        return set(EULA_LIC_AGREEMENT, Integer.toString(EULA_LIC_VER));
    }

    /**
     * Checks if is eula agreed.
     *
     * @return true, if is eula agreed
     */
    public boolean isEulaAgreed() {
        // A missing row reads as "" and is treated as version 0, which means not agreed. A stored
        // value that is not an integer makes parseInt throw NumberFormatException.
        final String value = getStringValue(EULA_LIC_AGREEMENT);
        int licVersion = 0;
        if (!value.equals("")) {
            licVersion = Integer.parseInt(value);
        }
        return licVersion >= EULA_LIC_VER;
    }

    private boolean licenseVersionTwoAgreementStoredInLegacyFormat() {
        final String nextLicenseAgreementKey = MessageFormatter.format(EULA_AGREEMENT, "9.2%");
        return doSimilarKeysExist(nextLicenseAgreementKey);
    }

    /**
     * Sets the whats new shown.
     *
     * @param p_ver   the ver
     * @param p_shown the shown
     * @return true, if successful
     */
    public boolean setWhatsNewShown(final String p_ver, final boolean p_shown) {
        final String key = MessageFormatter.format(WHATS_NEW_SHOWN, p_ver);
        return set(key, p_shown);
    }

    /**
     * Checks if is whats new shown for the given version or any version whose key starts with it.
     *
     * @param p_ver the version we want to show
     * @return true, if is whats new shown
     */
    public boolean isWhatsNewShown(final String p_ver) {
        // The trailing "%" turns the key into a prefix pattern. For example, "9.2" matches the
        // rows for 9.2 and also for 9.2.1 or 9.20.
        final String key = MessageFormatter.format(WHATS_NEW_SHOWN, (p_ver + "%"));
        return doSimilarKeysExist(key);
    }

    /**
     * Sets the sixty days warning shown.
     *
     * @param p_shown the shown
     * @return true, if successful
     */
    public boolean setSixtyDaysWarningShown(final boolean p_shown) {
        return set(SIXTY_DAYS_SHOWN, p_shown);
    }

    /**
     * Checks if is sixty days warning shown.
     *
     * @return true, if is sixty days warning shown
     */
    public boolean isSixtyDaysWarningShown() {
        return getBooleanValue(SIXTY_DAYS_SHOWN);
    }

    /**
     * Sets the thirty days warning shown.
     *
     * @param p_shown the shown
     * @return true, if successful
     */


    public boolean setThirtyDaysWarningShown(final boolean p_shown) {
        return set(THIRTY_DAYS_SHOWN, p_shown);
    }

    /**
     * Checks if is thirty days warning shown.
     *
     * @return true, if is thirty days warning shown
     */
    public boolean isThirtyDaysWarningShown() {
        return getBooleanValue(THIRTY_DAYS_SHOWN);
    }

    /**
     * Sets the ten days warning shown.
     *
     * @param p_shown the shown
     * @return true, if successful
     */
    public boolean setTenDaysWarningShown(final boolean p_shown) {
        return set(TEN_DAYS_SHOWN, p_shown);
    }

    /**
     * Checks if is ten days warning shown.
     *
     * @return true, if is ten days warning shown
     */
    public boolean isTenDaysWarningShown() {
        return getBooleanValue(TEN_DAYS_SHOWN);
    }

    /**
     * Sets the flag value.
     *
     * @param p_key   the flag key
     * @param p_value the flag value
     * @return true, if operation was successful
     */
    private boolean set(final String p_key, final String p_value) {
        return this.transactionManager.update(INSERT_UPDATE_QUERY, p_key, p_value);
    }

    /**
     * Sets the flag value.
     *
     * @param p_key   the flag key
     * @param p_value the flag value
     * @return true, if operation was successful
     */
    private boolean set(final String p_key, final boolean p_value) {
        return this.transactionManager
                .update(INSERT_UPDATE_QUERY, p_key, p_value);
    }

    /**
     * Checks if similar keys exist.
     *
     * @param p_key the key
     * @return true, if similar entries exist
     */
    private boolean doSimilarKeysExist(final String p_key) {
        boolean result = false;
        // Only whether a result is present decides the outcome, not the boolean it holds. A
        // present false therefore also yields true.
        final Optional<Boolean> query = this.transactionManager.queryBoolean(GET_LIKE_QUERY, p_key);
        if (query.isPresent()) {
            result = true;
        }
        return result;
    }

    /**
     * Gets the boolean value.
     *
     * @param p_key the key
     * @return the boolean value
     */
    private boolean getBooleanValue(final String p_key) {
        boolean result = false;
        // A missing row yields false.
        final Optional<Boolean> query = this.transactionManager.queryBoolean(GET_VALUE_QUERY, p_key);
        if (query.isPresent()) {
            result = query.get();
        }
        return result;
    }

    /**
     * Gets the string value.
     *
     * @param p_key the key
     * @return the string value
     */
    private String getStringValue(final String p_key) {
        String result = "";
        // A missing row yields "" and never null, so callers can call String methods on the result
        // directly.
        final Optional<String> query = this.transactionManager.queryString(GET_VALUE_QUERY, p_key);
        if (query.isPresent()) {
            result = query.get();
        }
        return result;
    }

    /**
     * Removes a entry.
     *
     * @param p_key the key.
     * @return true, if operation was successful
     */
    private boolean removeEntry(final String p_key) {
        return this.transactionManager.delete(DELETE_QUERY, p_key);
    }

    /**
     * Sets the firmware update version to preference set.
     *
     * @param p_deviceName the device name
     * @param p_version    the version
     */
    public void setPendingFirmwareUpdateVersion(final String p_deviceName, final Version p_version) {
        String key = MessageFormatter.format(FIRMWARE_UPDATE, p_deviceName);
        // The Version is stored as its version number and read back with Version.fromString.
        this.set(key, p_version.getVersionNumber());
    }

    /**
     * Gets the pending firmware update version.
     *
     * @param p_deviceName the device name
     * @return the pending firmware update version
     */
    public Optional<Version> getPendingFirmwareUpdateVersion(final String p_deviceName) {
        String key = MessageFormatter.format(FIRMWARE_UPDATE, p_deviceName);
        final String versionString = getStringValue(key);
        // An empty string means no pending update was stored for this key.
        if (versionString == null || versionString.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(Version.fromString(versionString));
    }

    /**
     * Remove pending firmware update flag.
     *
     * @param p_name the name
     */
    public void removePendingFirmwareUpdateVersion(final String p_name) {
        String key = MessageFormatter.format(FIRMWARE_UPDATE, p_name);
        this.removeEntry(key);
    }

    public void setFWVersionUpdateTimestamp(final String p_deviceName, final long p_timestamp){
        String key = MessageFormatter.format(FW_UPDATE_TIMESTAMP, p_deviceName);
        this.set(key, String.valueOf(p_timestamp));
    }

    public long getFWVersionUpdateTimestamp(final String p_deviceName){
        String key = MessageFormatter.format(FW_UPDATE_TIMESTAMP, p_deviceName);
        final String timestamp = getStringValue(key);
        // A missing row and an unparsable value both give 0. Parse failures are logged, not
        // thrown.
        long result = 0;
        if(!timestamp.isEmpty()){
            try{
                result = Long.parseLong(timestamp);
            }catch (Exception e){
                LOGGER.error("error while getting fw update timestamp", e);
            }
        }
        return result;
    }

    public void removeFWVersionUpdateTimestamp(final String p_deviceName){
        String key = MessageFormatter.format(FW_UPDATE_TIMESTAMP, p_deviceName);
        this.removeEntry(key);
    }

    /**
     * Checks if dont show cloud save info is set.
     *
     * @return true, if is dont show cloud save info is set
     */
    public boolean isDontShowCloudSaveinfo() {
        return getBooleanValue(DONT_SHOW_CLOUD_SAVE_INFO);
    }

    /**
     * Sets the dont show cloud save info.
     *
     * @return true, if successful
     */
    public boolean setDontShowCloudSaveInfo(final boolean p_shown) {
        return set(DONT_SHOW_CLOUD_SAVE_INFO, p_shown);
    }

    /**
     * Checks if is dont show sidekick save info.
     *
     * @return true, if is dont show sidekick save info
     */
    public boolean isDontShowSidekickSaveinfo() {
        return getBooleanValue(DONT_SHOW_SIDEKICK_SAVE_INFO);
    }

    /**
     * Sets the dont show sidekick save info.
     *
     * @return true, if successful
     */
    public boolean setDontShowSidekickSaveInfo(final boolean p_shown) {
        return set(DONT_SHOW_SIDEKICK_SAVE_INFO, p_shown);
    }

    /**
     * Checks if is dont show activation information is set
     *
     * @return true, if is dont show activation information is set
     */
    public boolean isDontShowActivationInformation() {
        return getBooleanValue(DONT_SHOW_ACTIVATION_INFORMATION);
    }

    /**
     * Sets the dont show activation information.
     *
     * @return true, if successful
     */
    public boolean setDontShowActivationInformation(final boolean p_shown) {
        return set(DONT_SHOW_ACTIVATION_INFORMATION, p_shown);
    }

    /**
     * Stores an empty list instead of deleting the row. Reads treat both cases the same, since a
     * missing row also reads as "".
     */
    public void resetOfflineWarningsShown() {
        set(OFFLINE_WARNING_SHOWN, "");
    }

    /**
     * Shown values are kept in one row as a comma-separated list. For example, "" then "a" gives
     * "a", and adding "b" then gives "a,b". Nothing is written when the value is already present.
     */
    public void addOfflineWarningShown(final String p_uniqueVal) {
        final String value = getStringValue(OFFLINE_WARNING_SHOWN);
        if (!value.contains(p_uniqueVal)) {
            StringBuilder builder = new StringBuilder();
            builder.append(value);
            // The first entry gets no leading comma, so split(",") never yields an empty first
            // element for a non-empty list.
            if (!value.isEmpty()) {
                builder.append(",");
            }
            builder.append(p_uniqueVal);
            set(OFFLINE_WARNING_SHOWN, builder.toString());
        }
    }

    public boolean isOfflineWarningShown(final String p_uniqueVal) {
        final String value = getStringValue(OFFLINE_WARNING_SHOWN);
        // Matches whole entries, so "a" is not reported as shown when only "ab" is stored. With an
        // empty row, split returns one empty element, so only an empty p_uniqueVal would match.
        final String[] parts = value.split(",");
        return Arrays
                .stream(parts)
                .anyMatch(e -> e.equals(p_uniqueVal));
    }

    public boolean isCloudDisclamerApproved() {
        return getBooleanValue(CLOUD_DISCLAMER_APPROVED);
    }

    public boolean setCloudDisclamerApproved(final boolean p_isApproved) {
        return set(CLOUD_DISCLAMER_APPROVED, p_isApproved);
    }
}
