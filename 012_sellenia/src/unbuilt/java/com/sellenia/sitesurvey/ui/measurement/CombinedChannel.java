/*
 * Pairs a control Wi-Fi channel with an extension channel for display and sorting in the
 * measurement table. The text form shows both numbers as "control-extension", or only the control
 * when either side is the unknown channel. Ordering looks only at the control channel, while
 * equality and hashing use both channels.
 */
package com.sellenia.sitesurvey.ui.measurement;

import com.sellenia.wifi.Channel;
import com.sellenia.wifi.UnknownChannel;

public class CombinedChannel implements Comparable<CombinedChannel> {

    private final Channel control;
    private final Channel extension;

    public CombinedChannel(Channel control, Channel extension) {
        this.control = control;
        this.extension = extension;
    }

    /**
     * A single channel gets the unknown extension, so it prints as the control channel alone.
     */
    public CombinedChannel(Channel control) {
        this(control, UnknownChannel.INSTANCE);
    }

    public Channel getControlChannel() {
        return control;
    }

    public Channel getExtensionChannel() {
        return extension;
    }

    @Override
    public String toString() {
        if (UnknownChannel.INSTANCE.equals(control)) {
            return control.toString();
        }
        if (UnknownChannel.INSTANCE.equals(extension)) {
            return control.toString();
        }
        return String.format("%d-%d", control.getNumber(), extension.getNumber());
    }

    @Override
    public int compareTo(CombinedChannel o) {
        // Two values with the same control channel compare as 0 even when their extensions differ
        // and equals returns false.
        return control.compareTo(o.control);
    }

    @Override
    public int hashCode() {
        return control.hashCode() ^ extension.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != this.getClass()) {
            return false;
        }
        CombinedChannel that = (CombinedChannel) obj;
        return that.control.equals(this.control) && that.extension.equals(this.extension);
    }

}
