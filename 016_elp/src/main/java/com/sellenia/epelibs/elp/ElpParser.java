/*
 * Reads and writes the fixed binary layout of ELP packets on a ByteBuffer: a 16-byte header, a
 * 16-byte device block, and 16-byte items that each carry either an RSSI reading or an IR reading.
 * Each parse method reads from the buffer's current position, advances it past its block and fills
 * a plain public-field structure. Each generate method writes the same fields in the same order,
 * so its output parses back with the matching parse method. Multi-byte fields use the buffer's own
 * byte order, and the caller positions the buffer at each block in turn. An acknowledgement reuses
 * the received header's version and sequence.
 */
package com.sellenia.epelibs.elp;

import java.nio.ByteBuffer;

import org.apache.log4j.Logger;

public final class ElpParser {

    // --------------------------------------------------------------------------------
    // Static members

    public static final int HEADER_SIZE = 16; // 16 bytes in header

    public static final int DEVICE_SIZE = 16; // 16 bytes in device definition

    public static final int RSSI_DATA_SIZE = 16; // 16 bytes in one RSSI+IR data item

    public static final short TYPE_RSSI = 1;

    public static final short TYPE_ACK = 2;

    public static final short TYPE_ACK_W_INFO = 3;

    private static final byte MAGIC1 = 'E';

    private static final byte MAGIC2 = 'L';

    private static final byte MAGIC3 = 'P';

    private static final byte MAGIC4 = 0;

    /**
     * Written whole by generateHeader; parseHeader checks the same four bytes one at a time.
     */
    private static final byte[] MAGIC = new byte[] { MAGIC1, MAGIC2, MAGIC3, MAGIC4, };

    private static final Logger LOG = Logger.getLogger("epe.elp");

    // -------------------------------------------------------------------------------
    // Structures for parsed elp packets

    public static class Header {

        public short version; // 2 bytes

        /**
         * After parseHeader succeeds this is always one of TYPE_RSSI, TYPE_ACK or TYPE_ACK_W_INFO.
         */
        public short type;

        public short sequence; // 2 bytes

        public int timeStamp; // 4 bytes

        public short payloadLength; // 2 bytes
    }

    public static class Device {
        public byte[] mac = new byte[6]; // 6 bytes

        public short deviceType; // 2 bytes

        /**
         * Filled from a single byte read as unsigned, so the range is 0 to 255.
         */
        public short menuItemSelection;

        public short batteryLevel; // 1 byte

        public short messageId; //1 byte

        public short additionalInfo; // 1 byte

        /**
         * Holds only the low 15 bits of the wire field; the top bit goes to wantAck.
         */
        public short scanReason; // 2 bytes

        public boolean wantAck; 

        public short scannedChannels; // 2 bytes
    }

    public static class RssiData {
        public byte[] apMac = new byte[6]; // 6 bytes

        public short dBm; // 2 bytes

        public short channel; // 2 bytes

        public short txPower; // 2 bytes

        public int timeStamp; // 4 bytes
    }

    public static class IrData {
        public byte[] irID = new byte[4]; // 4 bytes

        public int timeStamp; // 4 bytes
    }

    /**
     * After parseRssiData exactly one of the two fields is set and the other is null.
     */
    public static class RssiIrData {
        public RssiData rssiData;

        public IrData irData;
    }

    // --------------------------------------------------------------------------------
    // Methods

    /**
     * Parses the header of an ELP packet.
     * 
     * @return null if the header is not correct ELP header, pBuf's position moved
     *         past the header
     */
    public static Header parseHeader(ByteBuffer pBuf) {
        // Asserts run only with -ea; without them a short buffer makes the get calls throw
        // BufferUnderflowException.
        assert (pBuf.remaining() >= HEADER_SIZE);

        // Check magic
        byte m1 = pBuf.get();
        byte m2 = pBuf.get();
        byte m3 = pBuf.get();
        byte m4 = pBuf.get();
        // A rejected packet still leaves the position 4 bytes further on.
        if (!(m1 == MAGIC1 && m2 == MAGIC2 && m3 == MAGIC3 && m4 == MAGIC4)) {
            // Masking with 0xff prints a negative byte as two hex digits, so -1 is shown as FF.
            LOG.warn("Invalid magic 0x" + Integer.toHexString(m1 & 0xff).toUpperCase() + " 0x" + Integer.toHexString(m2 & 0xff).toUpperCase() + " 0x" + Integer.toHexString(m3 & 0xff).toUpperCase() + " 0x" + Integer.toHexString(m4 & 0xff).toUpperCase() + ", packet ignored");
            return null;
        }

        // Get the rest of the fields
        Header ret = new Header();
        ret.version = pBuf.getShort();
        // Only versions 1 and 2 are accepted; on rejection the position has moved 6 bytes, or 8
        // bytes if the type is rejected.
        if (ret.version < 1 || ret.version > 2) {
            LOG.warn("Unknown protocol version " + ret.version + ", packet ignored");
            return null;
        }
        ret.type = pBuf.getShort();
        if (ret.type != TYPE_RSSI && ret.type != TYPE_ACK && ret.type != TYPE_ACK_W_INFO) {
            LOG.warn("Unknown packet type " + ret.type + ", packet ignored");
            return null;
        }
        ret.sequence = pBuf.getShort();
        ret.timeStamp = pBuf.getInt();
        // The payload length is taken as read and is not compared with the bytes left in the
        // buffer.
        ret.payloadLength = pBuf.getShort();
        
        return ret;
    }

    /**
     * Parses the device definition of an ELP packet.
     */
    public static Device parseDevice(ByteBuffer pBuf) {
        assert (pBuf.remaining() >= DEVICE_SIZE);

        Device ret = new Device();
        pBuf.get(ret.mac, 0, 6);
        ret.deviceType = pBuf.getShort();
        // toUnsigned keeps a byte of 0xC8 as 200 instead of -56.
        ret.menuItemSelection = toUnsigned(pBuf.get());
        ret.batteryLevel = toUnsigned(pBuf.get());
        ret.messageId = toUnsigned(pBuf.get());
        ret.additionalInfo = toUnsigned(pBuf.get());
        short scanShort = pBuf.getShort();
        // Example: a wire value of 0x8003 gives scanReason 3 and wantAck true; 0x0003 gives 3 and
        // false.
        ret.scanReason = (short) (scanShort & 0x7fff);
        ret.wantAck = ((scanShort & 0x8000) != 0);
        ret.scannedChannels = pBuf.getShort();

        return ret;
    }

    /**
     * Parses one RSSI or IR triplex.
     * 
     * @param toData
     *            is the receiver of the data.
     * @param pBuf
     *            is the buffer of ELP packet.
     */
    public static void parseRssiData(RssiIrData toData, ByteBuffer pBuf) {
        assert (pBuf.remaining() >= RSSI_DATA_SIZE);
        // Both are cleared first, so a reused toData never keeps the other kind of item from an
        // earlier call.
        toData.irData = null;
        toData.rssiData = null;

        byte b1 = pBuf.get();
        byte b2 = pBuf.get();
        // Two 0xFF bytes mark an IR item; any other pair is the first two bytes of the AP MAC.
        if (b1 == (byte) 0xff && b2 == (byte) 0xff) {
            toData.irData = new IrData();
            pBuf.get(toData.irData.irID, 0, 4);
            // These 6 bytes are padding that keeps an IR item at 16 bytes; generateIRData writes
            // them as zeros.
            pBuf.getShort(); // Skipping 2 bytes (short)
            pBuf.getShort(); // Skipping 2 bytes (short)
            pBuf.getShort(); // Skipping 2 bytes (short)
            toData.irData.timeStamp = pBuf.getInt();
        } else {
            toData.rssiData = new RssiData();
            // The two bytes already read belong to the MAC, so the other four are read in at
            // offset 2.
            toData.rssiData.apMac[0] = b1;
            toData.rssiData.apMac[1] = b2;
            pBuf.get(toData.rssiData.apMac, 2, 4);
            toData.rssiData.dBm = pBuf.getShort();
            toData.rssiData.channel = pBuf.getShort();
            toData.rssiData.txPower = pBuf.getShort();
            toData.rssiData.timeStamp = pBuf.getInt();
        }
    }

    /**
     * Generates an ELP header to the pBuf.
     */
    public static void generateHeader(ByteBuffer pBuf, short pVersion, short pType, short pSequence,
            int pTimeStamp, short pLength) {
        assert (pBuf.remaining() >= HEADER_SIZE);

        // The header is written in the order parseHeader reads it: magic, version, type, sequence,
        // timestamp and payload length, 16 bytes in all.
        pBuf.put(MAGIC);
        pBuf.putShort(pVersion);
        pBuf.putShort(pType);
        pBuf.putShort(pSequence);
        pBuf.putInt(pTimeStamp);
        pBuf.putShort(pLength);
    }

    public static void generateRssiHeader(ByteBuffer pBuf, short pSequence, int pTimeStamp,
            short pLength) {
        // Always writes protocol version 1.
        generateHeader(pBuf, (short) 1, TYPE_RSSI, pSequence, pTimeStamp, pLength);
    }
    
    public static void generateRssiHeader(ByteBuffer pBuf, short pSequence, int pTimeStamp,
            short pLength, short pVersion) {
        generateHeader(pBuf, pVersion, TYPE_RSSI, pSequence, pTimeStamp, pLength);
    }

    public static void generateDevice(ByteBuffer pBuf, byte[] pMac, short pDeviceType,
            short pMenuItemSelection, short pBatteryLevel, short pMessageId, 
            short pAdditionalInfo, short pScanReason, boolean pWantAck, short pScannedChannels) {
        assert (pBuf.remaining() >= DEVICE_SIZE);

        pBuf.put(pMac, 0, 6);
        pBuf.putShort(pDeviceType);
        // Each cast keeps only the low 8 bits, so 300 is written as 44.
        pBuf.put((byte) pMenuItemSelection);
        pBuf.put((byte) pBatteryLevel);
        pBuf.put((byte) pMessageId);
        pBuf.put((byte) pAdditionalInfo);
        short sr;
        if (pWantAck) {
            // Example: a scan reason of 3 is written as 0x8003 when an ack is wanted and as 0x0003
            // when it is not.
            sr = (short) (pScanReason | 0x8000);
        } else {
            sr = (short) (pScanReason & 0x7fff);
        }
        pBuf.putShort(sr);
        pBuf.putShort(pScannedChannels);
    }
    
    public static void generateDevice(ByteBuffer pBuf, byte[] pMac, short pDeviceType,
            short pBatteryLevel, short pAdditionalInfo, short pScanReason, boolean pWantAck, 
            short pScannedChannels) {
      // Menu item selection and message id are written as zero.
      generateDevice(pBuf, pMac, pDeviceType, (short) 0, pBatteryLevel, (short) 0, pAdditionalInfo, 
                     pScanReason, pWantAck, pScannedChannels);
    }

    public static void generateRssiData(ByteBuffer pBuf, byte[] pApMac, short pDbm, short pChannel,
            short pTxPower, int pTimeStamp) {
        assert (pBuf.remaining() >= RSSI_DATA_SIZE);

        // The six MAC bytes come first, so parseRssiData reads this as an RSSI item unless the MAC
        // starts with two 0xFF bytes.
        pBuf.put(pApMac, 0, 6);
        pBuf.putShort(pDbm);
        pBuf.putShort(pChannel);
        pBuf.putShort(pTxPower);
        pBuf.putInt(pTimeStamp);
    }

    public static void generateIRData(ByteBuffer pBuf, byte[] pIrId, int pTimeStamp) {
        assert (pBuf.remaining() >= RSSI_DATA_SIZE);

        // This is the marker that parseRssiData checks to tell an IR item from an RSSI item.
        pBuf.put((byte) 0xff);
        pBuf.put((byte) 0xff);
        pBuf.put(pIrId, 0, 4);
        pBuf.putShort((short) 0);
        pBuf.putShort((short) 0);
        pBuf.putShort((short) 0);
        pBuf.putInt(pTimeStamp);
    }
    
    public static void generateAck(ByteBuffer pBuf, Header receivedHeader, boolean commandsPending) {
        // Acknowledge with the same version number as the received ELP packet;
        // version 2 and later acknowledgements carry an info field
        short type = TYPE_ACK;
        short info = (short) 0xffff;
        short length = 0;
        // Version 2 and above: type 3, payload length 2, info 1 when commands are pending and 0
        // when not. Version 1: type 2, no payload, and the 0xffff initial value is never written.
        if (receivedHeader.version >= 2) {
            length = 2;
            type = TYPE_ACK_W_INFO;
            info = commandsPending ? (short)0x00001 : (short)0x00000;
        }
        // The header echoes the received sequence and always carries a timestamp of 0, so the ack
        // takes 16 bytes, or 18 bytes with the info field.
        generateHeader(pBuf, receivedHeader.version, type, receivedHeader.sequence, 0, length);
        if (receivedHeader.version >= 2) {
            pBuf.putShort(info);
        }
    }

    // --------------------------------------------------------------------------------
    // Private methods

    private static final short toUnsigned(byte b) {
        // Example: a byte of -1 becomes 255.
        return (short) (b & 0xff);
    }
}
