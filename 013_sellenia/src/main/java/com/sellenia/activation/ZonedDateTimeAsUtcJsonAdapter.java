/*
 * Gson adapter that turns a ZonedDateTime into a JSON string and back. A value written in any zone
 * reads back at the same instant in UTC, because serialize converts to UTC first and deserialize
 * keeps whatever zone the text carries.
 */
package com.sellenia.activation;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Writes a ZonedDateTime as ISO-8601 text in UTC, for example "2024-05-01T10:15:30Z"; reads any
 * ISO-8601 zoned date and time.
 */
public class ZonedDateTimeAsUtcJsonAdapter implements JsonSerializer<ZonedDateTime>, JsonDeserializer<ZonedDateTime> {

    @Override
    public JsonElement serialize(ZonedDateTime src, Type typeOfSrc, JsonSerializationContext context) {
        // Converting to UTC keeps the instant but drops the zone id, and ISO_OFFSET_DATE_TIME then
        // writes Z, so 12:15+02:00 becomes 10:15Z.
        return new JsonPrimitive(src.withZoneSameInstant(ZoneOffset.UTC).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
    }

    @Override
    public ZonedDateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // ISO_ZONED_DATE_TIME also accepts a bracketed region id after the offset. Text it cannot
        // parse raises DateTimeParseException, not JsonParseException.
        return ZonedDateTime.parse(json.getAsString(), DateTimeFormatter.ISO_ZONED_DATE_TIME);
    }
}
