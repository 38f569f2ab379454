/*
 * Holds the transmit power, in dBm, of a TPC Report element (ID 35). The shared FACTORY accepts a
 * payload of at least one byte and reads the power from its first byte. On output, toBytes wraps
 * the power and a trailing zero byte with the element ID through InformationElementBuilder.
 * Equality and hashing depend only on the power.
 */
package com.sellenia.wifi.ie;

public class TPCReportInformationElement extends AbstractInformationElement implements InformationElement {

    private static final int ID = 35;
    private static final int TX_POWER_INDEX = 0;
    private static final int TAG_LENGTH = 1;

    public static final InformationElementFactory FACTORY = new InformationElementFactory() {

        @Override
        public boolean matches(int id, byte[] data) {
            // Only one byte is read, so any longer payload is accepted and the extra bytes are
            // ignored.
            return id == ID && data.length >= TAG_LENGTH;
        }

        @Override
        public InformationElement create(byte[] data) {
            return new TPCReportInformationElement(parseTxPower(data));
        }
    };

    private static int parseTxPower(byte[] data) {
        // The byte widens to int with its sign, so 0xFB reads as -5 dBm.
        return data[TX_POWER_INDEX];
    }

    private final int txPower;
    private byte[] bytes;

    public TPCReportInformationElement(int txPower) {
        super();
        this.txPower = txPower;
    }

    @Override
    public int hashCode() {
        // Hashes the decimal text of txPower, which stays consistent with equals comparing txPower
        // alone.
        return Integer.toString(txPower).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null) {
            return false;
        } else if(obj.getClass() != getClass()) {
            return false;
        } else {
            TPCReportInformationElement that = (TPCReportInformationElement)obj;
            return that.txPower == txPower;
        }
    }

    public byte[] toBytes() {
        if(bytes == null) {
            return InformationElementBuilder.elementWith()
                            .id(ID)
                            .data(encode())
                            .build();
        }
        return bytes;
    }

    private byte[] encode() {
        // Writes two data bytes: the power, cut to its low eight bits, and a zero.
        byte[] result = {(byte)txPower, 0 };
        return result;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "<" + txPower + " dBm>";
    }

    @Override
    public String describeShort() {
        return "" + txPower + " dBm";
    }

    @Override
    public void accept(InformationElementVisitor visitor) {
        visitor.visit(this);
    }

    public int getTxPower() {
        return txPower;
    }

}
