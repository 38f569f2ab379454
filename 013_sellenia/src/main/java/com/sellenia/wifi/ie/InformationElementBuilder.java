/*
 * Accumulates an element body in a byte buffer through chained calls, then build() emits it as one
 * ID, length and body record. An optional three-byte OUI goes before the body and is counted in
 * the length. The id and oui setters can be called in any order before build(), and body bytes
 * keep the order of the data and pad calls.
 */
package com.sellenia.wifi.ie;

import com.sellenia.wifi.oui.OUIdentifier;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class InformationElementBuilder {
    /**
     * Holds only the body; the ID and length header is produced in build().
     */
    private final ByteArrayOutputStream data;
    private int id;
    private OUIdentifier oui;

    public InformationElementBuilder() {
        this(0);
    }

    /**
     * @param initialBufferSize size in bytes for intial backing buffer
     */
    public InformationElementBuilder(int initialBufferSize) {
        data = new ByteArrayOutputStream(initialBufferSize);
    }

    public static InformationElementBuilder elementWith() {
        return new InformationElementBuilder();
    }

    public InformationElementBuilder id(int id){
        this.id = id;
        return this;
    }

    public InformationElementBuilder oui(OUIdentifier oui){
        this.oui = oui;
        return this;
    }
    /**
     * Add data to this element based on the hex string.
     *
     * @param hexString
     */
    public InformationElementBuilder data(String hexString){
        // Reads two hex digits per step, so "0aff" writes 0x0A then 0xFF. An odd-length string
        // throws on the last pair, and a non-hex digit throws NumberFormatException.
        for (int index = 0; index < hexString.length(); index += 2) {
            int hex = Integer.parseInt(hexString.substring(index, index + 2), 16);
            data.write((byte) (hex & 0xff));
        }
        return this;
    }

    public InformationElementBuilder data(int number) {
        // Keeps only the low eight bits, so 0x1FF writes 0xFF.
        data.write((byte) (number & 0xff));
        return this;
    }

    public InformationElementBuilder data(byte[] bytes){
        if (bytes == null || bytes.length == 0) {
            return this;
        }
        try {
            data.write(bytes);
            return this;
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    public InformationElementBuilder padWithZeros(int zeroCount){
            return data(new byte[zeroCount]);
    }

    public InformationElementBuilder padWithOnes(int oneCount){
        byte[] d = new byte[oneCount];
        Arrays.fill(d, (byte) 0xFF);
        return data(d);
    }

    public byte[] build(){
        ByteArrayOutputStream result = new ByteArrayOutputStream(data.size());
        result.write((byte) (id & 0xff));
        if (oui !=null) {
            // The length covers OUI plus body and is masked to one byte, so a 5-byte body gives 8
            // and a 10-byte record, while sums above 255 keep only the low byte.
            result.write((byte) (data.size() + 3 & 0xff));
            result.write((byte) ((oui.getOuiValue() & 0xff0000) >> 16));
            result.write((byte) ((oui.getOuiValue() & 0x00ff00) >> 8));
            result.write((byte) (oui.getOuiValue() & 0x0000ff));
        }else {
            result.write((byte) (data.size() & 0xff));
        }
        try {
            data.writeTo(result);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
        return result.toByteArray();
    }
}
