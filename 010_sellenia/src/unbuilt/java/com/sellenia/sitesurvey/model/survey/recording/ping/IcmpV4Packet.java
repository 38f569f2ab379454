/*
 * Builds, parses and checks ICMPv4 echo packets, held as an 8-byte header (type, code, checksum,
 * ID, sequence) plus a data block that carries a timestamp. createPacket chains the steps for an
 * outgoing packet: construct with ID, sequence and type, store the timestamp as data, then fill
 * the header checksum. fromBytes goes the other way, copying header fields and data from a
 * received buffer without verifying the checksum; isChecksumValid does that check separately.
 * toBytes produces a fresh array with a recomputed checksum, whatever checksum the header holds.
 */
package com.sellenia.sitesurvey.model.survey.recording.ping;

import com.domainlanguage.time.TimePoint;

import java.util.Arrays;

public class IcmpV4Packet {
    
    /**
     * Header offsets: bytes 0 and 1 hold type and code, 2 and 3 the checksum, 4 and 5 the ID, and
     * 6 and 7 the sequence, each pair high byte first.
     */
    private static final int CHECKSUM_LOW_BYTE = 3;
    private static final int CHECKSUM_HIGH_BYTE = 2;
    private static final int HEADER_LENGTH = 8;

    private final static int BYTE_MASK = 0xff;
    private final static int TWO_BYTE_MASK = 0xffff;
    
    public enum Type {
        /**
         * Type and code values from the ICMP echo definitions: request 8/0, reply 0/0.
         */
        ECHO_REQUEST(0x08, 0), 
        ECHO_REPLY(0x00, 0);
        public final int type;
        public final int code;

        private Type(int type, int code) {
            this.type = type;
            this.code = code;
        }
        
        /**
         * Any other type and code pair throws, so getType, toString and fromBytes fail on non-echo
         * packets.
         */
        public static Type fromTypeAndCode(byte type, byte code) {
            for (Type each : values()) {
                if (each.type == type && each.code == code) {
                    return each;
                }
            }
            throw new IllegalArgumentException("Unknown ICMP packet, type: " + type + ", code: " + code);
        }
    }

    private final byte[] header;
    private byte[] data;

    /**
     * Header plus the 8-byte timestamp data.
     */
    public static final int PACKET_SIZE_IN_BYTES = 16;

    public IcmpV4Packet( int id, int sequence, Type type ) {
        // Rejects anything outside 0..65535: 70000 >> 16 is 1, and a negative value shifts to -1.
        if (id >> 16 != 0) {
            throw new IllegalArgumentException("Too big ID value, only 16 bits allowed");
        }
        if (sequence >> 16 != 0) {
            throw new IllegalArgumentException("Too big Sequence value, only 16 bits allowed");
        }

        header = new byte[HEADER_LENGTH];
        setId(id);
        setSequence(sequence);
        setType(type);
        
        // Data starts empty, so getTimeStamp returns null and getTimeStampAsLong throws until data
        // is set.
        data = new byte[0];
    }

    private void setSequence( int sequence ) {
        setNumberIntoByteArrayAtIndex(sequence, 6, 7, header);
    }

    private void setId( int id ) {
        setNumberIntoByteArrayAtIndex(id, 4, 5, header);
    }

    private static void setNumberIntoByteArrayAtIndex( int number, int highByteIndex, int lowByteIndex, byte[] bytes ) {
        // Writes 16 bits big-endian, so 0x1234 gives 0x12 then 0x34; the masks drop any bits above
        // 16.
        bytes[ highByteIndex ] = (byte)((number & 0xFF00) >> 8 );
        bytes[ lowByteIndex ] = (byte) ( number & 0xFF );
    }

    protected void setData( byte[] data ) {
        // Keeps the caller's array itself, so later changes to that array show up in the packet.
        this.data = data;
    }
    
    public byte[] toBytes() {
        byte[] result = copyHeaderAndData();
        // The checksum bytes are zeroed in the copy before summing, because the checksum is
        // computed with its own field empty; the header keeps its stored value.
        result[CHECKSUM_HIGH_BYTE] = 0;
        result[CHECKSUM_LOW_BYTE] = 0;
        setChecksumIntoByteArray(calculateChecksum(result), result);
        return result;
    }

    private byte[] copyHeaderAndData() {
        byte[] result = new byte[getLength()];
        System.arraycopy(header, 0, result, 0, header.length);
        if (data.length != 0) {
            System.arraycopy(data, 0, result, HEADER_LENGTH, data.length);
        }
        return result;
    }

    private static void setChecksumIntoByteArray( int checksum, byte[] result ) {
        setNumberIntoByteArrayAtIndex(checksum, CHECKSUM_HIGH_BYTE, CHECKSUM_LOW_BYTE, result);
    }

    private short calculateChecksum(byte[] bytes) {
        // Compute Internet Checksum over the given bytes
        int nleft = bytes.length;
        int pos = 0;
        int sum = 0;

        while (nleft > 1) {
          // Adds big-endian 16-bit words; for example, header 08 00 00 00 00 01 00 01 sums to
          // 0x0802, the fold leaves it unchanged, and the flip turns it into 0xF7FD.
          sum += ((bytes[pos] & BYTE_MASK) << 8) + (bytes[pos + 1] & BYTE_MASK);
          nleft -= 2;
          pos += 2;
        }
        if (nleft == 1) {
          sum += bytes[pos];
        }
        sum = (sum >> 16) + (sum & 0xFFFF); // add high 16 bits to low 16 bits
        sum += (sum >> 16); // add carry
        sum ^= 0xFFFFFFFF;  // flip bits
        return (short) sum;
    }

    private int getLength() {
        return header.length + data.length;
    }

    public int getId() {
        return getId(header);
    }

    private static int getId(byte[] header) {
        return getShortFromByteArray(header, 4, 5);
    }

    public int getSequence() {
        return getSequence(header);
    }

    private static int getSequence( byte[] header ) {
        return getShortFromByteArray(header, 6, 7);
    }
    
    private static int getShortFromByteArray(byte[] bytes, int highByteIndex, int lowByteIndex) {
        // Masking stops sign extension, so bytes 0xFF 0xFE read as 65534 rather than a negative
        // number.
        return ((bytes[highByteIndex] & BYTE_MASK) << 8) | (bytes[lowByteIndex] & BYTE_MASK);
    }
    
    public void setType(Type type) {
        header[0]= (byte) type.type;
        header[1]= (byte) type.code;
    }

    public Type getType() {
        return getType(header);
    }

    private static Type getType(byte[] header) {
        return IcmpV4Packet.Type.fromTypeAndCode(header[0], header[1]);
    }
    
    public void setTimeStamp(TimePoint timestamp) {
        // Stores milliseconds since the epoch in the same 8-byte layout that setTimeStampAsLong
        // uses.
        long millisFromEpoc = timestamp.asJavaUtilDate().getTime();
        setTimeStampAsLong(millisFromEpoc);
    }

    public void setTimeStampAsLong(long value) {
        setData(longValueAsBytes(value));
    }

    private byte[] longValueAsBytes( long value ) {
        long tmp = value;
        byte[] longValueByteArray = new byte[8];
        // Little-endian layout with byte 0 holding the lowest 8 bits, so 0x0102 becomes 02 01
        // followed by six zero bytes.
        longValueByteArray[7] = (byte) ((tmp >> 56) & 0xffL);
        longValueByteArray[6] = (byte) ((tmp >> 48) & 0xffL);
        longValueByteArray[5] = (byte) ((tmp >> 40) & 0xffL);
        longValueByteArray[4] = (byte) ((tmp >> 32) & 0xffL);
        longValueByteArray[3] = (byte) ((tmp >> 24) & 0xffL);
        longValueByteArray[2] = (byte) ((tmp >> 16) & 0xffL);
        longValueByteArray[1] = (byte) ((tmp >> 8) & 0xffL);
        longValueByteArray[0] = (byte) ((tmp) & 0xffL);
        return longValueByteArray;
    }

    public byte[] getData() {
        return Arrays.copyOf(data, data.length);
    }

    public TimePoint getTimeStamp() {
        if (data.length == 0) {
            return null;
        }
        return TimePoint.from(getTimeStampAsLong());
    }
    
    public long getTimeStampAsLong() {
        long value = 0;
        // Reads bytes 0 to 7 little-endian, reversing longValueAsBytes; fewer than 8 data bytes
        // throw ArrayIndexOutOfBoundsException, and extra bytes are ignored.
        long b8 = (data[7] & 0xffL);
        long b7 = (data[6] & 0xffL);
        long b6 = (data[5] & 0xffL);
        long b5 = (data[4] & 0xffL);
        long b4 = (data[3] & 0xffL);
        long b3 = (data[2] & 0xffL);
        long b2 = (data[1] & 0xffL);
        long b1 = (data[0] & 0xffL);
        value = (b8 << 56);
        value |= (b7 << 48);
        value |=  (b6 << 40);
        value |= (b5 << 32);
        value |= (b4 << 24);
        value |= (b3 << 16);
        value |= (b2 << 8);
        value |= b1;
        return value;
    }

    private  void setChecksum(int checksum) {
        setChecksumIntoByteArray(checksum, header);
    }


    public int getChecksum() {
        return getChecksumFrom(header);
    }


    public static IcmpV4Packet fromBytes(byte[] bytes) {
        // Shorter input cannot hold the header fields read below.
        if (bytes.length < HEADER_LENGTH) {
            throw new IllegalArgumentException("Too short input (" + bytes.length + "), minimum size is the header, " +
                                               "which is " + HEADER_LENGTH + " bytes");
        }
        // ID and sequence read as 0..65535, so they always pass the constructor checks; the type
        // lookup throws for non-echo packets.
        IcmpV4Packet packet = new IcmpV4Packet(getId(bytes), getSequence(bytes), getType(bytes));
        // The received checksum is kept as it is, not recalculated.
        packet.setChecksum(getChecksumFrom(bytes));
        int dataLength = bytes.length - HEADER_LENGTH;
        // With no data, the empty array from the constructor stays in place.
        if (dataLength != 0) {
            byte[] dataBytes = new byte[dataLength];
            System.arraycopy(bytes, HEADER_LENGTH, dataBytes, 0, dataLength);
            packet.setData(dataBytes);
        }
        return packet;
    }

    private static int getChecksumFrom(byte[] bytes) {
        return ((bytes[CHECKSUM_HIGH_BYTE] & BYTE_MASK) << 8) | (bytes[CHECKSUM_LOW_BYTE] & BYTE_MASK);
    }

    public boolean isChecksumValid() {
        byte[] bytes = copyHeaderAndData();
        int actualChecksum = getChecksumFrom(bytes);
        bytes[CHECKSUM_HIGH_BYTE] = 0;
        bytes[CHECKSUM_LOW_BYTE] = 0;
        // The mask turns the signed short back into 0..65535 to match getChecksumFrom, so 0xF7FD
        // held as -2051 becomes 63485.
        int expectedCheckSum = (calculateChecksum(bytes) & TWO_BYTE_MASK);
        return actualChecksum == expectedCheckSum;
    }

    public void fillCheckSum() {
        // The sum covers the header's current checksum bytes; in createPacket they are still zero
        // from construction.
        byte[] packetBytes = copyHeaderAndData();
        setChecksum(calculateChecksum(packetBytes));
    }

    /**
     * hashCode and equals compare header and data by content, so two packets with identical bytes
     * are equal.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(header) ^ Arrays.hashCode(this.data);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        IcmpV4Packet that = (IcmpV4Packet) obj;
        return Arrays.equals(that.header, this.header) && Arrays.equals(that.data, this.data);
    }

    @Override
    public String toString() {
        // The timestamp is shown only when data holds the 8 bytes it needs; otherwise it prints as
        // null.
        return String.format("%s,id:%s,seq:%s,timestamp:%s", getType(), getId(), getSequence(),
                             data.length >= 8 ? Long.valueOf(getTimeStampAsLong()) : null);
    }

    public static IcmpV4Packet createPacket(long sendTime, int id, int sequence, IcmpV4Packet.Type type) {
        IcmpV4Packet result = new IcmpV4Packet(id, sequence, type);
        result.setTimeStampAsLong(sendTime);
        result.fillCheckSum();
        return result;
    }
}
