/*
 * Builds, serialises and parses ICMPv4 echo request and reply messages, held as an 8-byte header
 * array plus a separate payload array. The header holds type and code at bytes 0 and 1, the
 * checksum at 2 and 3, and the identifier and sequence as big-endian 16-bit values at 4–5 and 6–7.
 * createPacket stores a send time as an 8-byte payload and then fills the checksum, which covers
 * header and payload, so the payload has to be set first. fromBytes goes the other way, and
 * isChecksumValid recomputes the checksum to check a received packet.
 */
package com.sellenia.sitesurvey.model.survey.recording.ping;

import com.domainlanguage.time.TimePoint;

import java.util.Arrays;

public class IcmpV4Packet {
    
    private static final int CHECKSUM_LOW_BYTE = 3;
    private static final int CHECKSUM_HIGH_BYTE = 2;
    private static final int HEADER_LENGTH = 8;
    
    public static enum Type {
        
        ECHO_REQUEST(8, 0),
        ECHO_REPLY(0,0);
        
        public final int type;
        public final int code;
        
        private Type(int message, int code) {
            this.type = message;
            this.code = code;
        }
        
        /**
         * Both fields must match; the bytes are sign-extended to int before comparing, which works
         * because the listed values are small positives. Any other pair, e.g. type 3 code 1,
         * throws, so fromBytes and getType reject every non-echo message.
         */
        public static Type fromTypeAndCode(byte type, byte code) {
            for (Type each : values()) {
                if (each.type == type && each.code == code) {
                    return each;
                }
            }
            throw new IllegalArgumentException("Unknown ICMP packet, type: " + type
                    + ", code: " + code);
        }
    }
    
    private final byte[] header;
    private byte[] data;
    
    /**
     * 16 is the 8-byte header plus the 8-byte timestamp payload written by setTimeStampAsLong.
     */
    public static final int PACKET_SIZE_IN_BYTES = 16;
    
    /**
     * The arithmetic shift rejects anything outside 0..65535, negatives included: 65536 >> 16 is 1
     * and -1 >> 16 is -1. The checksum bytes stay 0 until fillCheckSum or setChecksum runs, and
     * the payload starts empty.
     */
    public IcmpV4Packet(int id, int sequence, Type type) {
        if (id >> 16 != 0) {
            throw new IllegalArgumentException("Too big ID value, only 16 bits allowed");
        }
        if (sequence >> 16 != 0) {
            throw new IllegalArgumentException("Too big Sequence value, only 16 bits allowed");
        }
        this.header = new byte[HEADER_LENGTH];
        setId(id);
        setSequence(sequence);
        setType(type);
        this.data = new byte[0];
    }
    
    private void setSequence(int sequence) {
        setNumberIntoByteArrayAtIndex(sequence, 6, 7, this.header);
    }

    private void setId(int id) {
        setNumberIntoByteArrayAtIndex(id, 4, 5, this.header);
    }
    
    /**
     * Keeps only the low 16 bits: for 0x1234 it writes 0x12 at the high index and 0x34 at the low
     * one. A negative short checksum promoted to int still yields its own two bytes, because the
     * higher bits are masked off.
     */
    private static void setNumberIntoByteArrayAtIndex(int number, int highByteIndex, int lowBytesndex, byte[] bytes) {
        bytes[highByteIndex] = (byte) ((number & 0xFF00) >> 8); 
        bytes[lowBytesndex] = (byte) (number & 0xFF);
    }
    
    /**
     * Stores the caller's array itself, so later changes to that array show in the packet; the
     * stored checksum is not updated here.
     */
    protected void setData(byte[] data) {
        this.data = data;
    }

    /**
     * The checksum field is zeroed in the copy before summing, so the output carries a freshly
     * computed checksum whatever the stored header field holds.
     */
    public byte[] toBytes() {
        byte[] result = copyHeaderAndData();
        result[CHECKSUM_HIGH_BYTE] = 0;
        result[CHECKSUM_LOW_BYTE] = 0;
        setChecksumIntoByteArray(calculateChecksum(result), result);
        return result;
    }

    private byte[] copyHeaderAndData() {
        byte[] result = new byte[getLength()];
        System.arraycopy(this.header, 0, result, 0, this.header.length);
        if (this.data.length != 0) {
            System.arraycopy(this.data, 0, result, HEADER_LENGTH, this.data.length);
        }
        return result;
    }

    private static void setChecksumIntoByteArray(int checksum, byte[] result) {
        setNumberIntoByteArrayAtIndex(checksum, CHECKSUM_HIGH_BYTE, CHECKSUM_LOW_BYTE, result);
    }
    
    /**
     * Sums big-endian 16-bit words, folds carries back into the low 16 bits and returns the one's
     * complement. Example: header 08 00 00 00 00 01 00 01 gives 0x0800 + 0x0000 + 0x0001 + 0x0001
     * = 0x0802, no carry, complement 0xF7FD.
     */
    private short calculateChecksum(byte[] bytes) {
        int nleft = bytes.length;
        int pos = 0;
        int sum = 0;

        while (nleft > 1) {
            sum += ((bytes[pos] & 0xFF) << 8) + (bytes[pos + 1] & 0xFF);
            nleft -= 2;
            pos += 2;
        }

        if (nleft == 1) {
            sum += bytes[pos];
        }

        // The first fold adds the carries above bit 15 to the low word; the second catches a carry
        // made by that addition, e.g. 0x1FFFF becomes 0x10000 and then 0x10001, whose low 16 bits
        // are what the short cast keeps.
        sum = (sum >> 16) + (sum & 0xFFFF);
        sum += (sum >> 16);

        sum = ~sum;

        return (short) sum;
    }

    private int getLength() {
        return this.header.length + this.data.length;
    }

    public int getId() {
        return getId(this.header);
    }

    private static int getId(byte[] header) {
        return getShortFromByteArray(header, 4, 5);
    }

    public int getSequence() {
        return getSequence(this.header);
    }
    
    private static int getSequence(byte[] header) {
        return getShortFromByteArray(header, 6, 7);
    }

    private static int getShortFromByteArray(byte[] bytes, int highByteIndex, int lowByteIndex) {
        return ((bytes[highByteIndex] & 0xFF) << 8) | (bytes[lowByteIndex] & 0xFF);
    }
    
    public void setType(Type type) {
        this.header[0] = (byte) type.type;
        this.header[1] = (byte) type.code;
    }

    public Type getType() {
        return getType(this.header);
    }

    private static Type getType(byte[] header) {
        return Type.fromTypeAndCode(header[0], header[1]);
    }

    public void setTimeStamp(TimePoint timestamp) {
        long millisFromEpoc = timestamp.asJavaUtilDate().getTime();
        setTimeStampAsLong(millisFromEpoc);
    }
    
    public void setTimeStampAsLong(long value) {
        setData(longValueAsBytes(value));
    }

    /**
     * Writes little-endian, byte 0 holding the lowest 8 bits: 0x0102 becomes 02 01 00 00 00 00 00
     * 00. The header fields, by contrast, are big-endian.
     */
    private byte[] longValueAsBytes(long value) {
        byte[] longValueByteArray = new byte[8];
        longValueByteArray[7]=(byte)((value >> 56) & 0xFF);
        longValueByteArray[6]=(byte)((value >> 48) & 0xFF);
        longValueByteArray[5]=(byte)((value >> 40) & 0xFF);
        longValueByteArray[4]=(byte)((value >> 32) & 0xFF);
        longValueByteArray[3]=(byte)((value >> 24) & 0xFF);
        longValueByteArray[2]=(byte)((value >> 16) & 0xFF);
        longValueByteArray[1]=(byte)((value >>  8) & 0xFF);
        longValueByteArray[0]=(byte)((value >>  0) & 0xFF);
        return longValueByteArray;
    }
    
    public byte[] getData() {
        return Arrays.copyOf(this.data, this.data.length);
    }
    
    /**
     * Reads the payload in the same little-endian order that longValueAsBytes writes; it needs at
     * least 8 payload bytes, otherwise the array access throws.
     */
    public long getTimeStampAsLong() {
        long value = 0; 
        long b8 = this.data[7] & 0xFF;
        long b7 = this.data[6] & 0xFF;
        long b6 = this.data[5] & 0xFF;
        long b5 = this.data[4] & 0xFF;
        long b4 = this.data[3] & 0xFF;
        long b3 = this.data[2] & 0xFF;
        long b2 = this.data[1] & 0xFF;
        long b1 = this.data[0] & 0xFF;
        
        value =  b8 << 56;
        value |= b7 << 48;
        value |= b6 << 40;
        value |= b5 << 32;
        value |= b4 << 24;
        value |= b3 << 16;
        value |= b2 << 8;
        value |= b1;
        
        return value;
    }

    private void setChecksum(int checksum) {
        setChecksumIntoByteArray(checksum, this.header);
    }
    
    public int getChecksum() {
        return getChecksumFrom(this.header);
    }
    
    /**
     * Rebuilds the packet through the normal constructor, so input whose type and code are not
     * echo request or reply throws. The received checksum is copied without checking, and every
     * byte after the 8-byte header becomes the payload.
     */
    public static IcmpV4Packet fromBytes(byte[] bytes) {
        if (bytes.length < HEADER_LENGTH) {
            throw new IllegalArgumentException("Too short input (" + bytes.length +
                    "), minimum size is the header, which is 8 bytes");
        }
        IcmpV4Packet packet = new IcmpV4Packet(getId(bytes), getSequence(bytes), getType(bytes));
        packet.setChecksum(getChecksumFrom(bytes));
        int dataLength = bytes.length - HEADER_LENGTH;
        if (dataLength != 0) {
            byte[] dataBytes = new byte[dataLength];
            System.arraycopy(bytes, HEADER_LENGTH, dataBytes, 0, dataLength);
            packet.setData(dataBytes);
        }
        return packet;
    }
    
    private static int getChecksumFrom(byte[] bytes) {
        return ((bytes[CHECKSUM_HIGH_BYTE] & 0xFF) << 8) | (bytes[CHECKSUM_LOW_BYTE] & 0xFF);
    }

    /**
     * calculateChecksum returns a short, which may be negative, so it is masked to 0..65535 before
     * comparing with the unsigned value read from bytes 2 and 3.
     */
    public boolean isChecksumValid() {
        byte[] bytes = copyHeaderAndData();
        int actualChecksum = getChecksumFrom(bytes);
        bytes[CHECKSUM_HIGH_BYTE] = 0;
        bytes[CHECKSUM_LOW_BYTE] = 0;
        int expectedCheckSum = calculateChecksum(bytes) & 0xFFFF;
        return actualChecksum == expectedCheckSum;
    }
    
    /**
     * Sums the header as it stands, current checksum bytes included; createPacket calls it while
     * those bytes are still zero from construction.
     */
    public void fillCheckSum() {
        setChecksum(calculateChecksum(copyHeaderAndData()));
    }
    
    @Override
    public int hashCode() {
        return Arrays.hashCode(this.header) ^ Arrays.hashCode(this.data);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        final IcmpV4Packet that = (IcmpV4Packet) obj;
        // The stored checksum is part of the header, so the same packet before and after
        // fillCheckSum does not compare equal.
        return Arrays.equals(that.header, this.header) &&
                Arrays.equals(that.data, this.data);
    }
    
    @Override
    public String toString() {
        return String.format("%s<header(%s,id:%s,seq:%s), payload(%s)>",
                getClass().getSimpleName(), getType(), getId(), getSequence(), describePayload());
    }
    
    private String describePayload() {
        // Only a payload of exactly 8 bytes is decoded as a timestamp; any other length prints
        // "none".
        if (this.data.length == 8) {
            return "timestamp: " + TimePoint.from(getTimeStampAsLong());
        }
        return "none";
    }
    

    /**
     * The timestamp is set before fillCheckSum because the checksum covers the payload.
     */
    public static IcmpV4Packet createPacket(long sendTime, int id, int sequence, Type type) {
        IcmpV4Packet result = new IcmpV4Packet(id, sequence, type);
        result.setTimeStampAsLong(sendTime);
        result.fillCheckSum();
        return result;
    }

}
