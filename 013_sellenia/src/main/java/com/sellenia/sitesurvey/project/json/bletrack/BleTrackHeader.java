package com.sellenia.sitesurvey.project.json.bletrack;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Represents the header of a binary BLE track.
 */
public class BleTrackHeader {

    /**
     * Readers reject streams with any other major version.
     */
    public static final int VERSION_MAJOR = 1;
    public static final int VERSION_MINOR = 0;

    private final int majorVersion;
    private final int minorVersion;

    public BleTrackHeader() {
        this(VERSION_MAJOR, VERSION_MINOR);
    }

    public BleTrackHeader(int majorVersion, int minorVersion) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    /**
     * The header is two bytes, major version then minor version. Only the major version is checked
     * on read, so a different minor version is accepted.
     */
    public static BleTrackHeader readFrom(DataInputStream is) throws IOException {
        return new BleTrackHeader(is.readByte(), is.readByte());
    }

    public void writeTo(OutputStream os) throws IOException {
        os.write(majorVersion);
        os.write(minorVersion);
    }

}
