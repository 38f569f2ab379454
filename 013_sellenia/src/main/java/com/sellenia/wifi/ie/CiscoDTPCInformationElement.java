/*
 * Handles the element with ID 0x96 that carries a transmit power in dBm. The factory requires at
 * least 6 data bytes, the vendor OUI read from the data, and a type byte of 0 at index 3; create
 * then reads the power byte at index 4. toBytes re-encodes the power into a complete element
 * through InformationElementBuilder, and txPower alone drives equality and hashing.
 */
package com.sellenia.wifi.ie;

import com.sellenia.wifi.oui.OUIdentifier;

public class CiscoDTPCInformationElement extends AbstractInformationElement implements InformationElement {

    private static final int ID = 0x96;

    private static final int TX_POWER_INDEX = 4;
    private static final int AIRONET_DTPC_IE_TYPE = 0x00;
    private static final int AIRONET_DTPC_IE_TYPE_INDEX = 3;

    private static final int TAG_LENGTH = 6;
    public static final InformationElementFactory FACTORY = new InformationElementFactory() {
        @Override
        public boolean matches(int id, byte[] data) {
            return id == ID && data.length >= TAG_LENGTH && InformationElementParser.matchesOui(InformationElementParser.getOuiFrom(data), OUIdentifier.CISCO) && data[AIRONET_DTPC_IE_TYPE_INDEX] == AIRONET_DTPC_IE_TYPE;
        }

        @Override
        public InformationElement create(byte[] data) {
            return new CiscoDTPCInformationElement(parseTxPower(data));
        }
    };
    
    private final int txPower;
    private byte[] bytes;

    private static int parseTxPower(byte[] data) {
		// The byte is signed, so raw values 0x80..0xFF become negative dBm. For example, 0x11
		// gives 17 and 0xFF gives -1.
		return data[TX_POWER_INDEX];
	}

	public CiscoDTPCInformationElement(int txPower)
    {
        this.txPower = txPower;
    }

    @Override
    public int hashCode() {
        // The hash comes from the decimal string of the power, so equal powers give equal hashes.
        return Integer.toString(txPower).hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
            return false;
        if (obj.getClass() != getClass())
            return false;

        final CiscoDTPCInformationElement that = (CiscoDTPCInformationElement) obj;
        return that.txPower == this.txPower;
    }
    
    public byte[] toBytes() {
        // When bytes is null, the element is rebuilt from ID and encode() on every call.
        if(bytes==null) {
            return InformationElementBuilder.elementWith()
                    .id(ID)
                    .data(encode())
                    .build();
        }
        return bytes;
    }

    private byte[] encode() {
        // The type byte sits at index 3 and the power at index 4, the same positions the factory
        // checks and reads, so a parsed power encodes back to the same place. The cast keeps the
        // low 8 bits, so 17 becomes 0x11 and -1 becomes 0xFF.
        byte[] result = new byte[] {0x00,0x40,(byte)0x96,0x00,(byte)txPower,0x00};
        return result;
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "<" + txPower + " dBm>";
    }

    @Override
    public String describeShort()
    {
        return txPower + " dBm";
    }

	@Override
	public void accept(InformationElementVisitor visitor) {
		visitor.visit(this);
	}
	
    public int getTxPower() {
		return txPower;
	}

}
