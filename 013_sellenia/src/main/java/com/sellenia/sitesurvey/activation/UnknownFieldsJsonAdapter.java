/*
 * Keeps JSON members that match no mapped field, so they survive a read and the following write
 * with Gson. deserialize first lets the supplied Gson build the object from the whole element. It
 * then gathers every @SerializedName value on the fields declared directly in objectClass and
 * copies each JSON member whose key is not among them into a map. That map lives in the first
 * declared field annotated NotSerialized. serialize reverses this: it lets Gson build the tree and
 * then adds the stored members back onto it. For example, with {"name":"a","extra":1} where only
 * "name" is a @SerializedName value, "extra":1 is kept in the map and written out again.
 */
package com.sellenia.sitesurvey.activation;

import com.sellenia.accesspoint.NotSerialized;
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
 * Allows to preserve unknown fields also when doing
 * serialization and deserialization with Gson.
 *
 */
public class UnknownFieldsJsonAdapter<E> implements
		JsonDeserializer<E>,
		JsonSerializer<E> {

	private final Class<E> objectClass;
	private final Gson gson;

	public UnknownFieldsJsonAdapter(Class<E> objectClass, Gson gson) {
		this.objectClass = objectClass;
		this.gson = gson;
	}

	@Override
	public E deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {

		final JsonObject jsonObject = jsonElement.getAsJsonObject();
		final E result = gson.fromJson(jsonElement, type);
		// Fetched before the scan so that the map exists on the result. The members found below go
		// straight into the object's own map.
		final Map<String, JsonElement> unknownFields = getUnknownFields(result);
		final Map<String, Field> validFieldNames =	new HashMap<>();
		// Only @SerializedName values count as known names. A declared field without that
		// annotation adds no name, so a JSON member carrying its plain field name is stored as
		// unknown too. Inherited fields are not scanned.
		Stream.of(objectClass.getDeclaredFields()).forEach(field ->
				getSerializedNames(field).forEach(serName -> validFieldNames.put(serName, field)));

		jsonObject.entrySet().forEach(entry -> {
			if (!validFieldNames.containsKey(entry.getKey())) {
				unknownFields.put(entry.getKey(), entry.getValue());
			}
		});

		return result;
	}


	@Override
	public JsonElement serialize(E src,
								 Type typeOfSrc,
								 JsonSerializationContext context) {
		JsonElement result = gson.toJsonTree(src, typeOfSrc);
		Map<String, JsonElement> unknownFields = getUnknownFields(src);
		// add() replaces a member of the same name, so a stored entry overwrites what Gson
		// produced for that key.
		unknownFields.forEach(
				(key, value) -> result.getAsJsonObject().add(key, value));
		return result;
	}

	private Map<String, JsonElement> getUnknownFields(E object) {
		try {
			// Uses the first declared field that carries NotSerialized. The class must declare
			// one, or both directions fail with a JsonParseException.
			Optional<Field> unknownFiledsOpt = Stream
					.of(objectClass.getDeclaredFields())
					.filter(f -> f.getAnnotation(NotSerialized.class) !=	null).findFirst();
			if (unknownFiledsOpt.isEmpty()) {
				throw new JsonParseException("Object does not have UknownFields field");
			}
			Field unknownFields = unknownFiledsOpt.get();
			unknownFields.setAccessible(true);
			@SuppressWarnings("unchecked")
			Map<String, JsonElement> uf = (Map<String, JsonElement>) unknownFields.get(object);
			// The map is created on first use and stored back in the object, so later calls and
			// the caller see the same instance.
			if (uf == null) {
				uf = new HashMap<>();
				unknownFields.set(object, uf);
			}
			return uf;
		}
		catch (Exception e) {
			throw new JsonParseException("Error when fetching the UknownFields field", e);
		}

	}

	/**
	 * Yields zero or one name: the annotation's value() only. Alternate names are not added.
	 */
	private Stream<String> getSerializedNames(Field field) {
		List<String> customName = new ArrayList<>();
		SerializedName serializedNameAnnotation = field.getAnnotation(SerializedName.class);
		if (serializedNameAnnotation != null) {
			customName.add(serializedNameAnnotation.value());
		}
		return customName.stream();
	}

}
