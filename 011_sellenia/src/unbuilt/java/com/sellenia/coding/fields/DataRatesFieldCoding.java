/*
 * Stores up to eight rates in eight bytes, each as twice its value so that half steps fit. Text is
 * a comma-separated list. Zero bytes pad unused slots and are left out when printing.
 */
package com.sellenia.coding.fields;

import java.util.StringTokenizer;

public class DataRatesFieldCoding extends AbstractFieldCoding {

    public DataRatesFieldCoding() {
    }


    public byte[] toBytes(String fieldValue) {
        byte [] bytes = new byte[8];    
        StringTokenizer tokenizer = new StringTokenizer(fieldValue, ",");
        int i=0;
        // Tokens past the eighth are ignored. Any token that does not parse makes the whole result
        // null.
        while (tokenizer.hasMoreTokens() && i < 8) {
            try {
                float rate = Float.parseFloat(tokenizer.nextToken());
                // Doubling keeps one half step: "1,5.5,11" stores 2, 11 and 22, with the last five
                // bytes left at 0.
                bytes[i++] = (byte)(int)(rate*2f);
            } catch (Exception e) {
                return null; 
            }
        }
        return bytes;
    }

    public String toString(byte[] data, int pos) {
        StringBuffer buf = new StringBuffer();

        for (int i=0;i<8;i++) {
            // Read unsigned, so a stored 0xFF gives 255, which prints as 127.5.
            int num = data[pos+i] < 0 ? 0x100+data[pos+i] : data[pos+i];
            // A comma goes before every nonzero slot except the first slot, and an odd value adds
            // ".5", so 11 prints "5.5".
            if (num>0) {
                if (i>0) {
                    buf.append(',');
                }
                buf.append(num/2);
                if ((num&0x1) == 0x1) {
                    buf.append(".5");
                }
            }
        }
        buf.toString();                                                                   
        return buf.toString();
    }

    
    
    
    public int getByteCount(byte[] data, int pos) {
        return 8;
    }

    public byte[] toBytes(Object object) {
        if (object instanceof byte[] ) {
            return (byte[])object;
        }
        return null;
    }

    /**
     * Returns an eight-byte copy, or null when fewer than eight bytes remain after pos.
     */
    public Object toObject(byte[] fieldData, int pos) {
        if (fieldData.length-pos<8) {
            return null;
        }
        byte[] mac = new byte[8]; 
        System.arraycopy(fieldData, pos, mac, 0, 8);
        return mac;
    }
}
