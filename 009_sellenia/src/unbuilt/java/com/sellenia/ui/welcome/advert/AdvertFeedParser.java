/*
 * Parses a JSON feed with Gson into an AdvertFeed. It rejects blank input, requires a top-level
 * "adverts" array, and validates each element into an AdvertItem. Elements that are not objects
 * are skipped, and for duplicate ids the first occurrence is kept. Any other item error fails the
 * whole parse, and every failure reaches the caller as an AdvertParseException.
 */
package com.sellenia.ui.welcome.advert;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parser for converting JSON advert feed strings to AdvertFeed containing a list of AdvertItem
 */
public class AdvertFeedParser {

    /**
     * One Gson instance is created per parser and reused for every call.
     */
    private final Gson gson;

    public AdvertFeedParser() {
        this.gson = new Gson();
    }

    /**
     * Parse JSON content to generate a list of advert items.
     *
     * @param jsonContent JSON string containing the advert feed
     * @return AdvertFeed containing the parsed AdvertItem objects
     * @throws AdvertParseException if parsing fails or data is invalid
     */
    public AdvertFeed parseFromJson(String jsonContent) throws AdvertParseException {
        // Input made only of whitespace, such as "   ", is rejected here as well.
        if (jsonContent == null || jsonContent.trim().isEmpty()) {
            throw new AdvertParseException("JSON content is null or empty");
        }

        try {
            JsonObject rootObject = gson.fromJson(jsonContent, JsonObject.class);
            List<AdvertItem> adverts = parseAdverts(rootObject);
            return new AdvertFeed(adverts);
        } catch (JsonSyntaxException e) {
            throw new AdvertParseException("Invalid JSON syntax", e);
        } catch (Exception e) {
            // This also catches AdvertParseException thrown by parseAdverts, so those errors reach
            // the caller rewrapped under this message with the original as the cause.
            throw new AdvertParseException("Failed to parse advert feed", e);
        }
    }

    private List<AdvertItem> parseAdverts(JsonObject rootObject) throws AdvertParseException {
        if (!rootObject.has("adverts")) {
            throw new AdvertParseException("Missing required field: adverts");
        }

        JsonElement advertsElement = rootObject.get("adverts");
        if (!advertsElement.isJsonArray()) {
            throw new AdvertParseException("Field 'adverts' must be an array");
        }

        JsonArray advertsArray = advertsElement.getAsJsonArray();
        List<AdvertItem> adverts = new ArrayList<>();

        // The index i is used in every message, so errors point at the array position.
        for (int i = 0; i < advertsArray.size(); i++) {
            try {
                JsonElement advertElement = advertsArray.get(i);
                if (!advertElement.isJsonObject()) {
                    AdvertService.warnIfVerbose(String.format("Skipping non-object advert at index %d", i));
                    continue;
                }

                JsonObject advertObject = advertElement.getAsJsonObject();
                AdvertItem advert = parseAdvertItem(advertObject, i);
                // This is a linear scan over the items kept so far, and the first occurrence wins.
                // For ids 3, 5, 3, indices 0 and 1 are kept and index 2 is skipped.
                boolean idExists = adverts.stream().anyMatch(idElem -> idElem.getId() == advert.getId());
                if (idExists) {
                    AdvertService.warnIfVerbose(String.format("There is already another advert with id %d; skipping advert at index %d.", advert.getId(), i));
                }
                else {
                    adverts.add(advert);
                }
            } catch (Exception e) {
                // Unlike skipped non-objects and duplicates, a bad field aborts the whole feed.
                throw new AdvertParseException("Failed to parse advert at index " + i, e);
            }
        }

        return adverts;
    }

    private AdvertItem parseAdvertItem(JsonObject advertObject, int index) throws AdvertParseException {
        // Parse required fields:
        int id = parseRequiredInt(advertObject, "id", index);
        // Checks run in a fixed order: id at least 0, start not after end, priority at least 0,
        // then non-empty audience and content. The first failing check is the one reported.
        if (id < 0) {
            throw new AdvertParseException("Invalid advert id: " + id);
        }
        String title = parseRequiredString(advertObject, "title", index);
        OffsetDateTime startDate = parseRequiredDateTime(advertObject, "startDate", index);
        OffsetDateTime endDate = parseRequiredDateTime(advertObject, "endDate", index);
        // Equal start and end dates are accepted; such an advert is then active only at that
        // instant.
        if (startDate.isAfter(endDate)) {
            throw new AdvertParseException("Start date is after end date");
        }
        int priority = parseRequiredInt(advertObject, "priority", index);
        if (priority < 0) {
            throw new AdvertParseException("Priority is negative");
        }
        List<String> targetAudience = parseRequiredStringArray(advertObject, "targetAudience", index);
        if (targetAudience.isEmpty()) {
            throw new AdvertParseException("TargetAudience is empty");
        }
        List<String> content = parseRequiredStringArray(advertObject, "content", index);
        if (content.isEmpty()) {
            throw new AdvertParseException("Content is empty");
        }

        // Parse optional fields:
        Map<String, String> metadata = parseOptionalMetadata(advertObject);

        return new AdvertItem(id, title, startDate, endDate, priority,
                targetAudience, content, metadata);
    }

    private int parseRequiredInt(JsonObject obj, String fieldName, int advertIndex) throws AdvertParseException {
        if (!obj.has(fieldName)) {
            throw new AdvertParseException(String.format("Missing required field '%s' in advert at index %d", fieldName, advertIndex));
        }
        try {
            // A value Gson cannot convert to an int, such as an object or an array, is rethrown
            // with the field name and advert index.
            return obj.get(fieldName).getAsInt();
        } catch (Exception e) {
            throw new AdvertParseException(String.format("Invalid integer value for field '%s' in advert at index %d", fieldName, advertIndex), e);
        }
    }

    private String parseRequiredString(JsonObject obj, String fieldName, int advertIndex) throws AdvertParseException {
        if (!obj.has(fieldName)) {
            throw new AdvertParseException(String.format("Missing required field '%s' in advert at index %d", fieldName, advertIndex));
        }
        try {
            return obj.get(fieldName).getAsString();
        } catch (Exception e) {
            throw new AdvertParseException(String.format("Invalid string value for field '%s' in advert at index %d", fieldName, advertIndex), e);
        }
    }

    private OffsetDateTime parseRequiredDateTime(JsonObject obj, String fieldName, int advertIndex) throws AdvertParseException {
        String dateStr = parseRequiredString(obj, fieldName, advertIndex);
        try {
            // OffsetDateTime.parse expects ISO-8601 with an offset, so a value without an offset
            // fails here.
            return OffsetDateTime.parse(dateStr);
        } catch (DateTimeParseException e) {
            throw new AdvertParseException(String.format("Invalid date format for field '%s' in advert at index %d", fieldName, advertIndex), e);
        }
    }

    private List<String> parseRequiredStringArray(JsonObject obj, String fieldName, int advertIndex) throws AdvertParseException {
        if (!obj.has(fieldName)) {
            throw new AdvertParseException(String.format("Missing required field '%s' in advert at index %d", fieldName, advertIndex));
        }

        JsonElement arrayElement = obj.get(fieldName);
        // Only a JSON array is accepted; a single string is not wrapped into a list.
        if (!arrayElement.isJsonArray()) {
            throw new AdvertParseException(String.format("Field '%s' must be an array in advert at index %d", fieldName, advertIndex));
        }

        JsonArray array = arrayElement.getAsJsonArray();
        List<String> result = new ArrayList<>();

        for (int i = 0; i < array.size(); i++) {
            try {
                // Primitive values are turned into strings, so the number 5 becomes "5". One
                // element that cannot be converted fails the whole advert, and the message reports
                // the inner index.
                result.add(array.get(i).getAsString());
            } catch (Exception e) {
                throw new AdvertParseException(String.format("Invalid string value at index %d in field '%s' of advert at index %d", i, fieldName, advertIndex), e);
            }
        }

        return result;
    }

    /**
     * Never returns null. A missing or non-object metadata field yields an empty map.
     */
    private Map<String, String> parseOptionalMetadata(JsonObject obj) {
        Map<String, String> metadata = new HashMap<>();

        if (obj.has("metadata")) {
            JsonElement metadataElement = obj.get("metadata");
            if (metadataElement.isJsonObject()) {
                JsonObject metadataObject = metadataElement.getAsJsonObject();
                for (String key : metadataObject.keySet()) {
                    try {
                        // Each value Gson cannot turn into a string, such as a nested object, is
                        // skipped on its own while the other keys are kept.
                        metadata.put(key, metadataObject.get(key).getAsString());
                    } catch (Exception e) {
                        AdvertService.warnIfVerbose(String.format("Skipping non-string metadata value for key: %s", key));
                    }
                }
            }
            else {
                AdvertService.warnIfVerbose("Metadata field is not an object, skipping");
            }
        }

        return metadata;
    }

    /**
     * Exception thrown when parsing advert feed data fails
     */
    public static class AdvertParseException extends Exception {
        public AdvertParseException(String message) {
            super(message);
        }

        public AdvertParseException(String message, Throwable cause) {
            super(message, cause);
        }
    }

}
