package com.sellenia.sitesurvey.project.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides serialisation and deserialisation of the ESS into a json strings and
 * objects. Serialises and deserialises to/from json classes and a text
 * representation.
 */
public class JsonHelper {
    
    /**
     * One shared instance is used for all calls. Gson instances can be shared across threads. Byte
     * arrays become Base64 strings, and OffsetDateTime values use the fixed pattern below,
     * including subclasses.
     */
    private static final Gson gson =  new GsonBuilder().setPrettyPrinting()
            .registerTypeHierarchyAdapter(byte[].class, new BinaryAsBase64Adapter())
            .registerTypeHierarchyAdapter(OffsetDateTime.class, new DateAsRfc3339Adapter()).create();

    private static class BinaryAsBase64Adapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {
        
        @Override
        public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // Uses the basic Base64 alphabet with no line breaks. Invalid input throws
            // IllegalArgumentException.
            return Base64.getDecoder().decode(json.getAsString());
        }

        @Override
        public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(Base64.getEncoder().encodeToString(src));
        }
    }
    
    public static class DateAsRfc3339Adapter implements JsonSerializer<OffsetDateTime>, JsonDeserializer<OffsetDateTime> {

        /**
         * Writing always produces exactly three fraction digits and an offset, with a zero offset
         * written as Z. Reading requires that same shape, so a value without milliseconds fails to
         * parse.
         */
        private final DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        @Override
        public OffsetDateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            return OffsetDateTime.parse(json.getAsString(), dateTimeFormatter);
        }

        @Override
        public JsonElement serialize(OffsetDateTime src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.format(dateTimeFormatter));
        }
    }

    /**
     * Convert an object to our custom Json.
     */
    public static String toJson(Object src) {
        return gson.toJson(src);
    }

    /**
     * Create a new object from the given Json and object class.
     * 
     * @param <E> type of object
     * @param readString json to parse
     * @param cls the class of the object (top level always a Json object)
     * @return the created object
     * @throws JsonSyntaxException if the Json is invalid
     */
    public static <E> E fromJson(String readString, Class<E> cls) throws JsonSyntaxException {
        return gson.fromJson(readString, cls);
    }
    
    public static Map<String,Object> fromJsonToMap(Reader reader) {
        // The raw HashMap leaves nested values in Gson's default types. Numbers come back as
        // Double, and nested objects come back as maps.
        return gson.fromJson(reader, HashMap.class);       
    }

    /**
     * Create a new object from the given Json reader and object class.
     * 
     * @param reader the Json reader to read and consume
     * @param cls the class of the object (top level always a Json object)
     * @return the created object
     * @throws IOException if reading from the reader fails
     */
    public static <E> E fromJson(Reader reader, Class<E> cls) throws IOException {
        // JsonIOException is rethrown as IOException so read failures surface as checked I/O
        // errors. JsonSyntaxException still propagates unchecked.
        try {
            return gson.fromJson(reader, cls);
        } catch (JsonIOException ex) {
            throw new IOException(ex);
        }
    }

    /**
     * Takes a Type so generic targets such as a List of some class can be read, which a Class
     * cannot express.
     */
    public static <E> E fromJson(Reader reader, Type type) throws IOException {
        try {
            return gson.fromJson(reader, type);
        } catch (JsonIOException ex) {
            throw new IOException(ex);
        }
    }

}
