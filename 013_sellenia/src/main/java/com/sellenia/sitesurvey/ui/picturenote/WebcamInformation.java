/*
 * Wraps an OpenIMAJ capture Device and copies its name and identifier strings once, at
 * construction. The wrapper can then be shown in UI lists, where toString gives the name, and
 * compared by value.
 */
package com.sellenia.sitesurvey.ui.picturenote;

import org.openimaj.video.capture.Device;

public class WebcamInformation {

    public static final String APPLE_BUILT_IN = "FaceTime";

    private final Device device;
    private final String name;
    private final String webcamIdentifier;

    /**
     * Both strings are read here and never refreshed, so later changes reported by the device do
     * not show up. A null device throws NullPointerException at the first call.
     */
    public WebcamInformation(Device device) {
        this.device = device;
        this.name = device.getNameStr();
        this.webcamIdentifier = device.getIdentifierStr();
    }

    public Device getDevice() {
        return device;
    }

    public String getWebcamIdentifier() {
        return webcamIdentifier;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * The hash uses only name and identifier, matching equals. Null fields count as 0, so a
     * wrapper with both strings null still hashes to 961.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
        result = prime * result + ((this.webcamIdentifier == null) ? 0 : this.webcamIdentifier.hashCode());
        return result;
    }

    /**
     * Equality ignores the Device reference. Two wrappers around different Device objects with the
     * same name and identifier are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // This compares getClass rather than using instanceof, so an instance of a subclass is
        // never equal to a plain WebcamInformation.
        if (getClass() != obj.getClass()) {
            return false;
        }
        WebcamInformation other = (WebcamInformation) obj;
        if (this.name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!this.name.equals(other.name)) {
            return false;
        }
        if (this.webcamIdentifier == null) {
            if (other.webcamIdentifier != null) {
                return false;
            }
        } else if (!this.webcamIdentifier.equals(other.webcamIdentifier)) {
            return false;
        }
        return true;
    }


}
