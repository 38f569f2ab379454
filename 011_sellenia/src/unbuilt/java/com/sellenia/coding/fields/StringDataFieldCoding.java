/*
 * Stores a string as raw UTF-8 bytes with no length prefix. It reads from pos to the end of the
 * array, so the field takes up all the remaining data.
 */
package com.sellenia.coding.fields;

import java.io.UnsupportedEncodingException;

public class StringDataFieldCoding extends AbstractFieldCoding {

    /**
     * A null value fails here, because getBytes is called on it directly.
     */
    public byte[] toBytes(String fieldValue) {
        try {
            return fieldValue.getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String toString(byte[] fieldData, int pos) {
        try {
            return new String(fieldData, pos, fieldData.length - pos, "UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
    


    public int getByteCount(byte [] data, int pos) {
        // The field has no length of its own, so its size is whatever remains of the array.
        return data.length - pos;
    }
    

    public byte[] toBytes(Object object) {
        return toBytes((String)object);
    }

 
    /**
     * The object form is the decoded String itself.
     */
    public Object toObject(byte[] fieldData, int pos) {
        return toString(fieldData,pos);
    }
}
