/*
 * Decodes a six-byte fixed-point number read through ByteParsingTools: a two-byte whole part, then
 * a four-byte unsigned fraction. Encoding in either direction throws, so the field can only be
 * read.
 */
package com.sellenia.coding.fields;

import com.sellenia.coding.util.ByteParsingTools;
import com.sellenia.util.text.TextUtil;

import java.text.DecimalFormat;

public class NoromaaFloatFieldCoding extends AbstractFieldCoding {
    
    /**
     * The fraction is divided by this value, 4294967295, which places it between 0 and 1.
     */
    private final static long DIVIDEWITH = 0xFFFFFFFFL;

    public byte[] toBytes(Object object) {
        throw new UnsupportedOperationException(getClass() + ".toBytes not supported");
    }

    public byte[] toBytes(String fieldValue) {
        throw new UnsupportedOperationException(getClass() + ".toBytes not supported");
    }

    public String toString(byte[] fieldData, int pos) {
        DecimalFormat format = TextUtil.getDecimalFormat(6);
        Float f = (Float)toObject(fieldData,pos);
        // The text is formatted with TextUtil.getDecimalFormat(6).
        return format.format(f);
    }

    public Object toObject(byte[] fieldData, int pos) {
        double fixedPart   = ByteParsingTools.getNumberFromNetworkBytes(fieldData,pos,2);
        double decimalPart = ByteParsingTools.getNumberFromNetworkBytesUnsigned(fieldData,pos+2,4);
        double theNumber;
        // The sign of the whole part decides the direction. A fraction of 0x80000000 with whole
        // part 3 gives about 3.5, and with -2 gives about -2.5.
        if (fixedPart>=0.0) {
            theNumber = fixedPart + (decimalPart / (double)DIVIDEWITH);
        } else {
            theNumber = fixedPart - (decimalPart / (double)DIVIDEWITH);
        }
        // Narrowing to float drops precision in the fraction.
        return new Float((float)theNumber);
    }

    public int getByteCount(byte[] data, int pos) {
        return 6;
    }

}
