/*
 * Mirrors a native HT capability block and decodes its fields. Single bits of the capabilities
 * word are tested against public masks, and the two-bit RX STBC field is read from bits 8 and 9.
 * The MCS bitmap in mcsSet bytes 0 to 9 becomes a list of indices, and the highest data rate is
 * taken from bytes 10 and 11. copyOfMcsSet supplies int copies, so the decoders can mask bytes
 * without changing the struct.
 */
package com.sellenia.client.structure;

import com.smardec.j2native.Argument;
import com.smardec.j2native.ArrayArgument;
import com.smardec.j2native.Structure;
import com.smardec.j2native.UInt16;
import com.smardec.j2native.UInt32;
import com.smardec.j2native.UInt8;

import java.util.ArrayList;
import java.util.List;

public class HTCAP extends Structure {
	
	public static enum RX_STBC_STREAM_SUPPORT {
		NONE, ONE, TWO, THREE
	};


	/**
	 * Bit masks tested against capabilities. For example, capabilities 0x0062 has CHANNEL_WIDTH_40
	 * (0x02), SGI_20 (0x20) and SGI_40 (0x40) set, but not GREENFIELD or TX_STBC.
	 */
	public static final int CHANNEL_WIDTH_40 = 0x02;
    public static final int SGI_20 = 0x20;
    public static final int SGI_40 = 0x40;
    public static final int GREENFIELD = 0x10;
    public static final int TX_STBC = 0x80;

    /**
     * Applied after capabilities is shifted right by 8, so it keeps bits 8 and 9 of the word.
     */
    private static final int RX_STBC_STREAM_MASK = 0x3;
    private static final int RX_STBC_STREAMS_FIELD_NONE = 0;
    private static final int RX_STBC_STREAMS_FIELD_ONE = 1;
    private static final int RX_STBC_STREAMS_FIELD_TWO = 2;
    private static final int RX_STBC_STREAMS_FIELD_THREE = 3;
	
	
    public UInt16 capabilities = new UInt16();
    public UInt8 maxAMpdu = new UInt8();
    public UInt8 mpduDensity = new UInt8();
    public UInt8 [] mcsSet = ArrayHelper.createUInt8Array(16);
    public UInt16 extendedCapabilities = new UInt16();
    public UInt32 txBfCapabilities = new UInt32();
    public UInt8 antennaCapabilities = new UInt8();
	
	public HTCAP() {
		super(new Argument[0], 1);
		
        initialize(new Argument [] {capabilities, maxAMpdu, mpduDensity, new ArrayArgument(mcsSet), 
                extendedCapabilities, txBfCapabilities, antennaCapabilities });
	}

    public boolean isSgi20()
    {
        return (this.capabilities.intValue() & SGI_20) != 0;
    }

    public boolean isSgi40()
    {
        return (this.capabilities.intValue() & SGI_40) != 0;
    }

    public boolean isChannelBondingSupported()
    {
        return (this.capabilities.intValue() & CHANNEL_WIDTH_40) != 0;
    }

    public boolean isGreenfield()
    {
        return (this.capabilities.intValue() & GREENFIELD) != 0;
    }

    public RX_STBC_STREAM_SUPPORT getRxSTBCStreamSupport()
    {
        // For example, capabilities 0x0262 shifts to 0x02, and masking gives 2, so the result is
        // TWO. The two-bit mask only allows 0 to 3, and every one of those is a case, so the final
        // return is reached by no masked value; Java still requires it after the switch.
        int support = (this.capabilities.intValue() >> 8);
        support = support & RX_STBC_STREAM_MASK;
        switch (support)
        {
            case RX_STBC_STREAMS_FIELD_NONE:
                return RX_STBC_STREAM_SUPPORT.NONE;
            case RX_STBC_STREAMS_FIELD_ONE:
                return RX_STBC_STREAM_SUPPORT.ONE;
            case RX_STBC_STREAMS_FIELD_TWO:
                return RX_STBC_STREAM_SUPPORT.TWO;
            case RX_STBC_STREAMS_FIELD_THREE:
                return RX_STBC_STREAM_SUPPORT.THREE;
        }
        return RX_STBC_STREAM_SUPPORT.NONE;
    }

    public List<Integer> getSupportedMcsSet()
    {
        List<Integer> result = new ArrayList<Integer>();
        int [] mcsSetCopy = copyOfMcsSet();
        /*
         * Only the low 5 bits of octet 10 are used, so its top 3 bits are
         * ignored.
         */
        mcsSetCopy[9] = mcsSetCopy[9] & 0x1F;
        // Only bitmap bytes 0 to 9 are scanned. Bit b of byte i gives index i*8 + b, so with byte
        // 9 cut to five bits the highest possible index is 9*8 + 4 = 76. For example, byte 0 =
        // 0xFF and byte 1 = 0x03 give indices 0 to 9.
        for (int byteIndex = 0; byteIndex < 10; byteIndex++)
        {
            int currentBits = mcsSetCopy[byteIndex];

            for (int bitIndex = 0; bitIndex < 8; bitIndex++)
            {
                if ((currentBits & 1) != 0)
                {
                    int mcsIndex = bitIndex + byteIndex * 8;
                    result.add(Integer.valueOf(mcsIndex));
                }
                // Moves the next bit into position 0. After eight shifts the byte is used up, and
                // the indices come out in ascending order.
                currentBits >>= 1;
            }
        }
        return result;
    }

    /**
     * Returns a fresh int array with one value per mcsSet element, so the callers' masking never
     * writes back into the native fields.
     */
    private int[] copyOfMcsSet()
    {
        int[] mcsSetCopy = new int[this.mcsSet.length];
        for (int i = 0; i < mcsSet.length; i++)
        {
            mcsSetCopy[i] = mcsSet[i].intValue();
        }
        return mcsSetCopy;
    }

    /**
     * Only ten bits are kept, so the result always lies between 0 and 1023.
     */
    public int getHighestSupportedDataRate()
    {
        int[] mcsSet = copyOfMcsSet();
        // Byte 10 supplies the low 8 bits and bits 0-1 of byte 11 supply the high 2 bits.
        // For example, 0x2C and 0x01 give 0x2C | 0x100 = 300.
        return combineAsDataRate(mcsSet[10], (mcsSet[11] & 0x03));
    }

    private int combineAsDataRate(int byteTen, int byteEleven)
    {
        // Shifts bind tighter than |, so this is byteTen | (byteEleven << 8).
        return byteTen | byteEleven<<8;
    }

    /**
     * Tests bit 0x80 of the capabilities word, the same word read by the other flag tests.
     */
    public boolean isTxSTBCSupported()
    {
        return (this.capabilities.intValue() & TX_STBC) != 0;
    }
}
