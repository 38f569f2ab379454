/*
 * Represents an HT operation element that holds a control channel and an optional extension
 * channel, which the constructor requires to be exactly four channel numbers away. toBytes encodes
 * the channel and the side the extension lies on, and caches the bytes.
 * HtOperationInformationElementFactory reads the same offset codes back.
 */
package com.sellenia.wifi.ie;

import java.util.Optional;

public class HtOperationInformationElement extends AbstractInformationElement implements InformationElement {

    public static final int ID = 61;
    public static final int LENGTH = 22;
    public static final HtOperationInformationElementFactory FACTORY = new HtOperationInformationElementFactory();
    private final int controlChannel;
    private final Optional<Integer> extensionChannel;

    private byte[] bytes;

    /**
     * Rejects an extension that is not control ± 4 with IllegalArgumentException: control 6
     * accepts 2 or 10 but not 8. An empty extension is always accepted.
     */
    public HtOperationInformationElement(final int controlChannel,
                                         final Optional<Integer> extensionChannel) {
        if ( extensionChannel.isPresent() && (controlChannel + 4 != extensionChannel.get()) && (controlChannel - 4 != extensionChannel.get()) ) {
            throw new IllegalArgumentException("extensionChannel should be controlChannel +/- 4, was: " + extensionChannel.get());
        }
        this.controlChannel = controlChannel;
        this.extensionChannel = extensionChannel;
    }

    public int getControlChannel() {
        return controlChannel;
    }

    @Override
    public void accept(final InformationElementVisitor visitor) {
        visitor.visit(this);
    }

    public Optional<Integer> getExtensionChannel() {
        return extensionChannel;
    }

    public byte[] toBytes() {
        // The factory reads the channel from data[0] and the offset code from data[1], so the
        // order of these parts must stay as it is.
        if ( bytes == null ) {
            bytes = InformationElementBuilder.elementWith()
                    .id(ID)
                    .data(controlChannel)
                    .data(encodeHtOperationInformation())
                    .padWithZeros(16)
                    .build();
        }
        return bytes;
    }

    /**
     * Sets only the first byte: 1 when the extension is above the control channel, 3 when below, 0
     * when absent. The two channels cannot be equal after the constructor check. These are the
     * codes the factory maps back to ±4.
     */
    private byte[] encodeHtOperationInformation() {
        byte offset = 0;
        if ( extensionChannel.isPresent() && extensionChannel.get() > controlChannel ) {
            offset |= 0x01;
        }
        else if ( extensionChannel.isPresent() && extensionChannel.get() < controlChannel ) {
            offset |= 0x03;
        }
        return new byte[] {offset, 0, 0, 0, 0};
    }

    @Override
    public int hashCode() {
        return controlChannel ^ extensionChannel.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if ( obj == null ) {
            return false;
        }
        if ( obj.getClass() != getClass() ) {
            return false;
        }
        final HtOperationInformationElement that = (HtOperationInformationElement)obj;
        return that.controlChannel == controlChannel && that.extensionChannel.equals(extensionChannel);
    }

    @Override
    public String toString() {
        return String.format("%s<controlChannel: %s, extensionChannel: %s>", getClass().getSimpleName(), controlChannel, extensionChannel);
    }

    @Override
    public String describeShort() {
        return String.format("controlChannel: %s, extensionChannel: %s",
                             controlChannel, extensionChannel.isPresent() ? ("" + extensionChannel.get()) : "-");
    }
}
