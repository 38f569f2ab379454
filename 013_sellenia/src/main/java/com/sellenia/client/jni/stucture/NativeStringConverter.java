package com.sellenia.client.jni.stucture;

/**
 * Reads the character buffers of the card API's records: a C string, ending at the first zero byte or at the end of
 * the buffer, in the platform's encoding.
 */
public final class NativeStringConverter {

    private NativeStringConverter() {
    }

    public static String asString(byte[] buffer) {
        int length = 0;
        while (length < buffer.length && buffer[length] != 0) {
            length++;
        }
        return new String(buffer, 0, length);
    }
}
