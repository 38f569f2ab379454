/*
 * Stores a field as a four-byte big-endian int, which each subclass converts to and from its own
 * object and text forms through four hooks. Encoding turns the object or string into an int with a
 * hook, then toBytes(int) splits it. Decoding rebuilds the int with toInt at the given offset,
 * then hands it to a hook. Every field takes exactly four bytes, whatever the data.
 */
package com.sellenia.coding.fields;

import com.sellenia.util.NumberUtil;

public abstract class AbstractIntegerFieldCoding extends AbstractFieldCoding {
    
    protected abstract int    getIntFromString (String       value);
    protected abstract int    getIntFromObject (Object       object);
    protected abstract Object getObjectFromInt (int value);
    protected abstract String getStringFromInt(int number);
    
    /**
     * Most significant byte first. For example, 258 gives {0, 0, 1, 2}, and -1 gives four 0xFF
     * bytes.
     */
    public byte [] toBytes( int number ) {
        byte [] bytes=new byte[4];
        bytes[0] = (byte)((number>>24) & 0xFF);
        bytes[1] = (byte)((number>>16) & 0xFF);
        bytes[2] = (byte)((number>> 8) & 0xFF);
        bytes[3] = (byte)((number>> 0) & 0xFF);
        return bytes;
    }
    
    /**
     * Needs four bytes from pos onward. The bytes are joined most significant first, so {0, 0, 1,
     * 2} rebuilds 258.
     */
    public int toInt(byte [] bytes, int pos ) {
        int b1 = NumberUtil.toUnsignedInt(bytes[pos]);
        int b2 = NumberUtil.toUnsignedInt(bytes[pos+1]);
        int b3 = NumberUtil.toUnsignedInt(bytes[pos+2]);
        int b4 = NumberUtil.toUnsignedInt(bytes[pos+3]);
        
        int val = (b1<<24) + (b2<<16) + (b3<<8) + (b4<<0);
        
        return val;
    }

    public int getByteCount(byte [] data, int pos) {
        return 4;
    }
    
    public byte[] toBytes(Object object) {
        return toBytes(getIntFromObject(object));
    }

    public byte[] toBytes(String str) {
        return toBytes(getIntFromString(str));
    }

    public Object toObject(byte[] fieldData, int pos) {
        return getObjectFromInt(toInt(fieldData,pos));
    }


    public String toString(byte[] fieldData, int pos) {
        return getStringFromInt(toInt(fieldData,pos));
    }



}
