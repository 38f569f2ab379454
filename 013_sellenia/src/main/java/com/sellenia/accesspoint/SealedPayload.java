/*
 * Holds a small state record (a marker, a prerelease flag, a timestamp and an idle flag) that is
 * turned into a keyed string. encrypt serializes the record to JSON, XORs the UTF-8 bytes with the
 * repeating key bytes, and Base64-encodes the result. decrypt reverses these steps and accepts the
 * result only when the marker matches. The Gson instance uses UnknownFieldsJsonAdapter, and
 * copyWith copies unknownFields into the new payload.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.activation.UnknownFieldsJsonAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class SealedPayload {
    private static final Charset charset = Charset.forName("UTF-8");

    // Keeps JSON fields this class does not know when reading and writing
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(SealedPayload.class, new UnknownFieldsJsonAdapter<SealedPayload>(
                    SealedPayload.class,
                    new GsonBuilder().create()))
            .create();

    /**
     * Transient, so Gson's default field serialization skips the map itself.
     */
    @NotSerialized
    private final transient Map<String, JsonElement> unknownFields =
            new HashMap<String, JsonElement>();

    // Checked after decryption to reject content decoded with a wrong key
    @SerializedName("m")
    private final String marker;

    @SerializedName("pr")
    private final boolean prerelease;

    /**
     * Boxed, so it may be null.
     */
    @SerializedName("t")
    private final Long timestamp;

    @SerializedName("i")
    private final boolean idle;

    public SealedPayload(boolean prerelease, Long timestamp, boolean idle) {
        // Set in every constructed payload, which gives encrypt output the marker that decrypt
        // checks.
        this.marker = "]X<{!d'=";
        this.prerelease = prerelease;
        this.timestamp = timestamp;
        this.idle = idle;
    }

    public boolean isPrerelease() {
        return prerelease;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public boolean isIdle() {
        return idle;
    }

    /**
     * Builds a payload with new values and carries over whatever the original held in
     * unknownFields.
     */
    public SealedPayload copyWith(boolean prerelease, Long timestamp, boolean idle) {
        SealedPayload copy = new SealedPayload(prerelease, timestamp, idle);
        copy.unknownFields.putAll(unknownFields);
        return copy;
    }

    /**
     * The key must not be empty, or i % keyBytes.length divides by zero and throws
     * ArithmeticException.
     */
    public String encrypt(String encryptKey) {
        byte[] payloadBytes = gson.toJson(this).getBytes(charset);
        byte[] keyBytes = encryptKey.getBytes(charset);
        byte[] encryptedBytes = new byte[payloadBytes.length];

        for (int i = 0; i < payloadBytes.length; ++i) {
            // The key repeats: with a 3-byte key, payload byte 4 uses key byte 1 (4 % 3).
            byte keyByte = keyBytes[i % keyBytes.length];
            encryptedBytes[i] = (byte)(payloadBytes[i] ^ keyByte);
        }

        return Base64.getEncoder().encodeToString(encryptedBytes);
    }

    public static SealedPayload decrypt(String encryptedPayload, String encryptKey)
            throws IOException {
        // Malformed Base64 throws IllegalArgumentException here, outside the try, so it is not
        // turned into an IOException.
        byte[] encryptedBytes = Base64.getDecoder().decode(encryptedPayload);
        byte[] keyBytes = encryptKey.getBytes(charset);
        byte[] decryptedBytes = new byte[encryptedBytes.length];

        // XOR with the same key byte twice restores the original, so this loop mirrors encrypt.
        for (int i = 0; i < encryptedBytes.length; ++i) {
            byte keyByte = keyBytes[i % keyBytes.length];
            decryptedBytes[i] = (byte)(encryptedBytes[i] ^ keyByte);
        }

        try {
            String decryptedPayload = new String(decryptedBytes, charset);
            // Empty input makes Gson return null, and reading res.marker then fails. That failure,
            // like any parse error, becomes an IOException below.
            SealedPayload res = gson.fromJson(decryptedPayload, SealedPayload.class);
            if ("]X<{!d'=".equals(res.marker)) {
                return res;
            } else {
                throw new IOException();
            }
        } catch (IOException x) {
            throw x;
        } catch (Exception x) {
            throw new IOException(x);
        }
    }
}
