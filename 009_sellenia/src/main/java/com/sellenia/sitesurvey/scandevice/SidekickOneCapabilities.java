/*
 * Capabilities of one device model: log export, license binding and firmware update are always on,
 * and firmware major versions 1 and 2 are accepted. Storage is off until setSupportsStorage is
 * called with a positive size.
 */
package com.sellenia.sitesurvey.scandevice;

import java.util.Arrays;
import java.util.Optional;

public class SidekickOneCapabilities implements ScanDeviceCapabilities {

    private final static int SUPPORTED_MAJOR_FIRMWARE_VERSIONS[] = {1, 2};
    private boolean supportsStorage = false;

    @Override
    public boolean supportsLogExport() {
        return true;
    }

    @Override
    public boolean supportsLicenseBinding() {
        return true;
    }

    @Override
    public boolean supportsFirmwareUpdate() {
        return true;
    }

    @Override
    public void setSupportsStorage(int storageSizeMB) {
        // Only a size above zero turns storage on, so 512 gives true, while 0 or a negative value
        // turns it off again even after it was on.
        supportsStorage = (storageSizeMB > 0);
    }

    @Override
    public boolean supportsStorage() {
        return supportsStorage;
    }

    @Override
    public Optional<int[]> supportedFirmwareMajorVersions() {
        return Optional.of(SUPPORTED_MAJOR_FIRMWARE_VERSIONS);
    }

    @Override
    public boolean isFirmwareMajorVersionSupported(int majorVersion) {
        // Linear scan of the two-entry array, so 2 returns true and 3 returns false.
        return Arrays.stream(SUPPORTED_MAJOR_FIRMWARE_VERSIONS).anyMatch(
                supportedMajorVersion -> supportedMajorVersion == majorVersion
        );
    }
}
