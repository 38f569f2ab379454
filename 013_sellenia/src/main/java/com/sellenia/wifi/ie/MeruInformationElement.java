/*
 * Decodes a vendor-specific element whose OUI matches MERU_OUI into seven optional fields: an
 * access point id, radio, controller and ESS profile indexes, a virtual TSF offset, and two MAC
 * addresses. The nested FACTORY first answers matches, then create drops the first three bytes of
 * its input and walks the rest as tag, length and value triples. A recognised tag is kept only
 * when its value has the expected size, and a later tag of the same kind overwrites an earlier
 * one. Every field not decoded stays null. Equality and hashing compare six of the fields and
 * leave out the virtual TSF offset.
 */
package com.sellenia.wifi.ie;

import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.oui.OUIdentifier;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.apache.log4j.Logger;

public class MeruInformationElement extends AbstractInformationElement
                                    implements InformationElement {

    private static final Logger LOGGER = Logger.getLogger(MeruInformationElement.class);

    /**
     * OUI list that the factory hands to InformationElementParser.matchesVendorSpecific when
     * deciding whether an element belongs to this class.
     */
    public static OUIdentifier[] MERU_OUI = new OUIdentifier[] {
                               new OUIdentifier(3302L)
    };

    public static final InformationElementFactory FACTORY =
        new InformationElementFactory() {

        @Override
        public boolean matches(final int id,
                               final byte[] data) {
            return InformationElementParser.matchesVendorSpecific(id, data, MERU_OUI);
        }

        @Override
        public InformationElement create(final byte[] dataWithIeId) {

            // Tag parsing starts at index 3 of the input. The input must hold at least three
            // bytes, or copyOfRange throws; exactly three bytes give an empty buffer and an
            // element with every field null.
            byte[] data = Arrays.copyOfRange(dataWithIeId, 3, dataWithIeId.length);
            Integer accessPointId = null;
            Integer radioIndex = null;
            Integer controllerIndex = null;
            Integer essProfileIndex = null;
            Integer virtualTsfOffset = null;
            MACAddress accessPointEthernetMacAddress = null;
            MACAddress controllerMacAddress = null;

            // First byte is tag index; second byte is length of that tag; rest is data
            ByteBuffer buffer = ByteBuffer.wrap(data);
            // Both the tag and the length byte must be present, so a single trailing byte is
            // ignored and ends the loop.
            while (buffer.remaining() >= 2) {
                // Masking with 0xff reads both header bytes as unsigned values from 0 to 255, so a
                // length byte of 0xc8 means 200, not -56.
                int tagValue = buffer.get() & 0xff;
                int length = buffer.get() & 0xff;

                MeruTag tag = MeruTag.from(tagValue);
                // A zero length is accepted and yields an empty value array, which then fails
                // every size check in the switch.
                if (length <= buffer.remaining()) {
                    byte[] tagData = new byte[length];
                    buffer.get(tagData);
                    switch(tag) {
                        case AP_ID:
                        {
                            // Here continue resumes the while loop rather than leaving the switch.
                            // The value bytes are already consumed, so a wrongly sized tag is
                            // skipped and parsing goes on with the next tag.
                            if (tagData.length != 4) { continue; }
                            accessPointId = intFromLittleEndienBytes(tagData);
                            break;
                        }
                        case AP_ETHER_MAC:
                        {
                            // MAC values must be exactly six bytes; integer tags need exactly
                            // four.
                            if (tagData.length != 6) { continue; }
                            accessPointEthernetMacAddress = MACAddress.from(tagData);
                            break;
                        }
                        case CONTROLLER_MAC:
                        {
                            if (tagData.length != 6) { continue; }
                            controllerMacAddress = MACAddress.from(tagData);
                            break;
                        }
                        case RADIO_INDEX:
                        {
                            if (tagData.length != 4) { continue; }
                            radioIndex = intFromLittleEndienBytes(tagData);
                            break;
                        }
                        case CONTROLLER_INDEX:
                        {
                            if (tagData.length != 4) { continue; }
                            controllerIndex = intFromLittleEndienBytes(tagData);
                            break;
                        }
                        case ESS_PROFILE_INDEX:
                        {
                            if (tagData.length != 4) { continue; }
                            essProfileIndex = intFromLittleEndienBytes(tagData);
                            break;
                        }
                        case VIRTUAL_TSF_OFFSET:
                        {
                            if (tagData.length != 4) { continue; }
                            virtualTsfOffset = intFromLittleEndienBytes(tagData);
                            break;
                        }
                        // Tags without a case of their own land here. Their bytes were already
                        // consumed, so they only appear in the debug log and leave every field
                        // untouched.
                        default: {
                            if (LOGGER.isDebugEnabled()) {
                                LOGGER.debug(String.format("Tag %d not interpreted: %s", tagValue, HexStringUtil.toHexString(tagData)));
                            }
                        }
                    }
                } else {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug(String.format("Tag %d has too long length %d, when buffer has only %d bytes remaining. Stopping parsing.", tagValue, length, buffer.remaining()));
                    }
                    // Parsing stops at the first tag that claims more bytes than remain, keeping
                    // whatever fields were decoded before it.
                    break;
                }
            }
            return new MeruInformationElement(accessPointId, radioIndex, controllerIndex, essProfileIndex, 
                                              virtualTsfOffset, accessPointEthernetMacAddress, controllerMacAddress);
        }

        // Assembles four bytes least significant first: {0x01, 0x02, 0x00, 0x00} gives 0x0201 =
        // 513. A last byte of 0x80 or more sets the sign bit and gives a negative value. Every
        // caller has already checked that the array is exactly four bytes long.
        private int intFromLittleEndienBytes(final byte[] bytes) {
            return    (bytes[0] & 0xff)
                   | (bytes[1] & 0xff) << 8
                   | (bytes[2] & 0xff) << 16
                   | (bytes[3] & 0xff) << 24;
        }

    };

    /**
     * Each field is null when its tag was absent, had the wrong size, or lay beyond a truncated
     * tag.
     */
    private final Integer accessPointId;
    private final Integer radioIndex;
    private final Integer controllerIndex;
    private final Integer essProfileIndex;
    private final Integer virtualTsfOffset;
    private final MACAddress accessPointEthernetMacAddress;
    private final MACAddress controllerMacAddress;

    public MeruInformationElement(final Integer accessPointId,
                                   final Integer radioIndex,
                                   final Integer controllerIndex,
                                   final Integer essProfileIndex,
                                   final Integer virtualTsfOffset,
                                   final MACAddress accessPointEthernetMacAddress,
                                   final MACAddress controllerMacAddress) {
        super();
        this.accessPointId = accessPointId;
        this.radioIndex = radioIndex;
        this.controllerIndex = controllerIndex;
        this.essProfileIndex = essProfileIndex;
        this.virtualTsfOffset = virtualTsfOffset;
        this.accessPointEthernetMacAddress = accessPointEthernetMacAddress;
        this.controllerMacAddress = controllerMacAddress;
    }

    /**
     * XOR of six field hashes with null counted as 0; virtualTsfOffset is left out, in step with
     * equals.
     */
    @Override
    public int hashCode() {
        return    hashCodeWithNullCheck(accessPointId)
                ^ hashCodeWithNullCheck(radioIndex)
                ^ hashCodeWithNullCheck(controllerIndex)
                ^ hashCodeWithNullCheck(essProfileIndex)
                ^ hashCodeWithNullCheck(accessPointEthernetMacAddress)
                ^ hashCodeWithNullCheck(controllerMacAddress);
    }

    private static int hashCodeWithNullCheck(final Object o) {
        if (o == null) {
            return 0;
        }
        return o.hashCode();
    }

    /**
     * The exact class must match, so an instance of a subclass never equals this one.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj.getClass() != this.getClass()) {
            return false;
        }

        MeruInformationElement that = (MeruInformationElement) obj;
        return    equalsWithNullCheck(that.accessPointId, accessPointId)
               && equalsWithNullCheck(that.radioIndex, radioIndex)
               && equalsWithNullCheck(that.controllerIndex, controllerIndex)
               && equalsWithNullCheck(that.essProfileIndex, essProfileIndex)
               && equalsWithNullCheck(that.accessPointEthernetMacAddress, accessPointEthernetMacAddress)
               && equalsWithNullCheck(that.controllerMacAddress, controllerMacAddress);
    }

    /**
     * Two nulls count as equal and one null against a non-null as unequal; otherwise the result is
     * o1.equals(o2).
     */
    private static boolean equalsWithNullCheck(final Object o1, final Object o2) {
        if (o1 == null || o2 == null) {
            if (o1 == null && o2 != null) {
                return false;
            }

            if (o1 != null && o2 == null) {
                return false;
            }
        } else {
            return o1.equals(o2);
        }
        return true;
    }

    @Override
    public String toString() {
        // Unlike equals, the text form includes virtualTsfOffset, and it reads the ethernet MAC
        // through its getter.
        return String.format("%s<ethernetMac:%s, accessPointId:%s, radioIndex:%s, controllerIndex:%s, essProfileIndex:%s: virtualTsfOffset:%s: controllerMacAddress:%s>",
                             getClass().getSimpleName(), getAccessPointEthernetMacAddress(), accessPointId, radioIndex, controllerIndex, essProfileIndex, virtualTsfOffset, controllerMacAddress);
    }

    @Override
    public String describeShort() {
        return String.format("ethernetMac:%s, accessPointId:%s, radioIndex:%s, controllerIndex:%s, essProfileIndex:%s: virtualTsfOffset:%s: controllerMacAddress:%s",
                             getAccessPointEthernetMacAddress(), accessPointId, radioIndex, controllerIndex, essProfileIndex, virtualTsfOffset, controllerMacAddress);
    }

    @Override
    public void accept(final InformationElementVisitor visitor) {
        visitor.visit(this);
    }

    public MACAddress getControllerMacAddress() {
        return controllerMacAddress;
    }

    public MACAddress getAccessPointEthernetMacAddress() {
        return accessPointEthernetMacAddress;
    }

    public Integer getAccessPointId() {
        return accessPointId;
    }

    public Integer getRadioIndex() {
        return radioIndex;
    }

    public Integer getControllerIndex() {
        return controllerIndex;
    }

    public Integer getEssProfileIndex() {
        return essProfileIndex;
    }

    public Integer getVirtualTsfOffset() {
        return virtualTsfOffset;
    }

}
