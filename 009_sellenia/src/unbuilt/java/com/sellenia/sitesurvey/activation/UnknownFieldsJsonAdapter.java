/*
 * Gson adapter that keeps JSON members the target class does not map, so they survive a read and
 * write. Reading lets the wrapped Gson build the object, then copies each top-level member whose
 * key matches no @SerializedName value of the class's declared fields into the map in its
 * @UnknownFields field. Writing serializes with the wrapped Gson and adds those entries back.
 */
package com.sellenia.sitesurvey.activation;

import com.sellenia.support.UnknownFields;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * This JsonSerializer makes it possible for Object classes implement UnknownField functionality using internally
 * annotated {@link UnknownFields} field of Map<String, JsonElement>.
 * It uses the {@link SerializedName} values of the declared fields to distinguish
 * the known fields schema and stores anything else in that original Map.
 */
public class UnknownFieldsJsonAdapter<E> implements JsonDeserializer<E>, JsonSerializer<E>{

    /**
     * Fields come from this class, not from the Type passed to each call, and getDeclaredFields
     * leaves out inherited ones.
     */
    private final Class<E> targetClass;
    private final Gson gson;

    public UnknownFieldsJsonAdapter(Class<E> targetClass, Gson gson) {
        this.targetClass = targetClass;
        this.gson = gson;
    }

    @Override
    public E deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        JsonObject allFields = json.getAsJsonObject();
        E result = gson.fromJson(json, typeOfT);
        Map<String, JsonElement> unknownFields = getUnknownFields(result);
        // A field without @SerializedName adds no key, so a member named after it still counts as
        // unknown. Example: with only @SerializedName("id") declared, {"id":1,"x":2} stores just
        // x.
        Map<String, Field> declaredFields = new HashMap<>();
        Stream.of(targetClass.getDeclaredFields()).forEach(f ->
                getSerializedNames(f).forEach(n ->
                        declaredFields.put(n, f)));

        allFields.entrySet().forEach(e -> {
            if (!declaredFields.containsKey(e.getKey())) {
                unknownFields.put(e.getKey(), e.getValue());
            }});

        return result;
    }

    @Override
    public JsonElement serialize(E src, Type typeOfSrc, JsonSerializationContext context) {

        // JsonObject.add replaces a member with the same key, so a stored unknown entry overrides
        // a known field of that name.
        JsonElement jsonElement = gson.toJsonTree(src, typeOfSrc);
        Map<String, JsonElement> unknownFields = getUnknownFields(src);
        unknownFields.forEach((k, v) -> jsonElement.getAsJsonObject().add(k, v));

        return jsonElement;
    }

    /**
     * Returns the live map, creating and storing an empty HashMap when the field is null so
     * additions persist on the object; every failure, including a class with no annotated field,
     * surfaces as JsonParseException.
     */
    private Map<String, JsonElement> getUnknownFields(E object) {
        try {
            Optional<Field> uknownFields = Stream.of(targetClass.getDeclaredFields())
                    .filter(f -> f.getAnnotation(UnknownFields.class) != null)
                    .findFirst();
            if (uknownFields.isEmpty()) {
                throw new JsonParseException("Object does not have UknownFields field");
            } else {
                Field field = uknownFields.get();
                field.setAccessible(true);
                Map<String, JsonElement> result = (Map<String, JsonElement>) field.get(object);
                if (result == null) {
                    result = new HashMap<>();
                    field.set(object, result);
                }
                return result;
            }
        } catch (Exception e) {
            throw new JsonParseException("Error when fetching the UknownFields field", e);
        }
    }

    /**
     * Yields at most one name, the annotation value; alternate names are ignored.
     */
    private Stream<String> getSerializedNames(Field field) {
        List<String> list = new ArrayList<>();
        SerializedName serializedName = field.getAnnotation(SerializedName.class);
        if (serializedName != null) {
            list.add(serializedName.value());
        }
        return list.stream();
    }
}
