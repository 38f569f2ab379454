/*
 * Declares the features a scan device offers. The defaults deny every feature, report no firmware
 * list and ignore the storage size, so an implementation overrides only what it has.
 */
package com.sellenia.sitesurvey.scandevice;

import java.util.Optional;

public interface ScanDeviceCapabilities {

    default boolean supportsLogExport() {
        return false;
    }

    default boolean supportsLicenseBinding() {
        return false;
    }

    default boolean supportsFirmwareUpdate() {
        return false;
    }

    default Optional<int[]> supportedFirmwareMajorVersions() {
        return Optional.empty();
    }

    default boolean supportsStorage() {
        return false;
    }

    default void setSupportsStorage(int storageSizeMB) {
    }

    /**
     * Defaults to true, so a device with no version list accepts any major version.
     */
    default boolean isFirmwareMajorVersionSupported(int majorVersion) {
        return true;
    }

}
