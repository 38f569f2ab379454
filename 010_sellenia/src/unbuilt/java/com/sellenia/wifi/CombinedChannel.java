/*
 * Pairs a control channel with an optional extension channel, which defaults to UnknownChannel. It
 * prints "c-e" when both channels are known and otherwise prints only the control channel.
 * Ordering uses only the control channel.
 */
package com.sellenia.wifi;

import java.text.MessageFormat;

public class CombinedChannel implements Comparable<CombinedChannel> {

    private final Channel control;
    private final Channel extension;

    public CombinedChannel(Channel control, Channel extension) {
        this.control = control;
        this.extension = extension;
    }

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
        // An unknown control channel is printed on its own even when the extension is known.
        if (!control.isKnown())
            return control.toString();
        if (!extension.isKnown())
            return control.toString();
        return MessageFormat.format("{0}-{1}", control.getNumber(), extension.getNumber());
    }

    public int compareTo(CombinedChannel o) {
        // The extension is ignored here, so two unequal values can still compare as 0.
        return control.compareTo(o.control);
    }

    @Override
    public int hashCode() {
        return control.hashCode() ^ extension.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (obj.getClass() != getClass())
            return false;
        CombinedChannel that = (CombinedChannel) obj;
        return that.control.equals(control) && that.extension.equals(extension);
    }

}
