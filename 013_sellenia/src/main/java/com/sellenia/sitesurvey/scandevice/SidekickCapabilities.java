/*
 * Reports what a Sidekick scan device can do. Log export, license binding and firmware updates are
 * always supported. Storage support depends on a channel count set at run time. The supported
 * firmware major versions are checked against a fixed list.
 */
package com.sellenia.sitesurvey.scandevice;

import java.util.Arrays;
import java.util.Optional;

public class SidekickCapabilities implements ScanDeviceCapabilities {
    private static final int[] SUPPORTED_MAJOR_FIRMWARE_VERSIONS = new int[] {1, 2};
    /**
     * Starts false and stays false until setSupportsStorage is called.
     */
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
    public void setSupportsStorage(int channelNumber) {
        // Any positive channel number turns storage on, and zero or a negative number turns it
        // off. For example, 4 gives true and 0 gives false.
        supportsStorage = channelNumber > 0;
    }

    @Override
    public boolean supportsStorage() {
        return supportsStorage;
    }

    @Override
    public Optional<int[]> supportedFirmwareMajorVersions() {
        // The static array itself is returned inside the Optional, not a copy.
        return Optional.of(SUPPORTED_MAJOR_FIRMWARE_VERSIONS);
    }

    @Override
    public boolean isFirmwareMajorVersionSupported(int firmwareMajorVersion) {
        // Linear match against the fixed list. For example, 2 gives true and 3 gives false.
        return Arrays.stream(SUPPORTED_MAJOR_FIRMWARE_VERSIONS).anyMatch(v -> v == firmwareMajorVersion);
    }
}
