/*
 * Reads an antenna type from a UTF-8 JSON stream with one shared Gson instance. That instance has
 * custom deserializers for angles, WCS mappings and vendor/model pairs. The parsed object is then
 * rebuilt through the AntennaType constructor, so the name given by the caller is applied and both
 * planes and their gains are freshly constructed. An empty JSON object for an angle or a WCS
 * mapping becomes a default value instead of failing. The class is abstract and has only static
 * members, so it cannot be instantiated directly.
 */
package com.sellenia.sitesurvey.project.writer;

import com.sellenia.commons.log.Log;
import com.sellenia.sitesurvey.model.accesspoint.Angle;
import com.sellenia.sitesurvey.model.antenna.AccessPointVendorModel;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.DefaultWcsMapping;
import com.sellenia.sitesurvey.model.antenna.Gain;
import com.sellenia.sitesurvey.model.antenna.Plane;
import com.sellenia.sitesurvey.model.antenna.UnknownAccessPointVendorModel;
import com.sellenia.sitesurvey.model.antenna.UnknownWcsMapping;
import com.sellenia.sitesurvey.model.antenna.WcsMapping;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

public abstract class AntennaTypeParser {
    private static final Log LOGGER = Log.get(AntennaTypeParser.class);

    /**
     * This instance is built once and used by every parse. Gson instances are thread-safe, so
     * concurrent calls can share it.
     */
    private static Gson gson = new GsonBuilder()
            .registerTypeAdapter(Angle.class, new AngleDeserializer())
            .registerTypeAdapter(WcsMapping.class, new WcsMappingDeserializer())
            .registerTypeAdapter(AccessPointVendorModel.class, new AccessPointVendorModelDeserializer())
            .create();

    private static class WcsMappingDeserializer implements JsonDeserializer<WcsMapping> {
        @Override
        public WcsMapping deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            // An empty object "{}" gives the unknown singleton. Otherwise all three keys must be
            // present, because get returns null for a missing key and getAsString would then
            // throw.
            if (jsonObject.keySet().isEmpty()) {
                return UnknownWcsMapping.UNKNOWN_WCS_MAPPING;
            }
            return new DefaultWcsMapping(
                    jsonObject.get("accessPointModel").getAsString(),
                    jsonObject.get("antennaName").getAsString(),
                    jsonObject.get("antennaType").getAsString());
        }
    }

    private static class AngleDeserializer implements JsonDeserializer<Angle> {
        @Override
        public Angle deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            // An empty object gives 0 degrees. Otherwise "degrees" is read as a double, so
            // {"degrees": 12.5} gives Angle.degrees(12.5).
            if (jsonObject.keySet().isEmpty()) {
                return Angle.degrees(0.0);
            }
            return Angle.degrees(jsonObject.get("degrees").getAsDouble());
        }
    }

    private static class AccessPointVendorModelDeserializer implements JsonDeserializer<AccessPointVendorModel> {
        @Override
        public AccessPointVendorModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            // Vendor and model are each nested one level deep, as in
            // {"vendor":{"vendor":"X"},"model":{"model":"Y"}}.
            String vendor = jsonObject.getAsJsonObject("vendor").get("vendor").getAsString();
            String model = jsonObject.getAsJsonObject("model").get("model").getAsString();
            // The unknown singleton is used only when both strings are empty. If just one is
            // empty, a real AccessPointVendorModel is still built.
            if (vendor.isEmpty() && model.isEmpty()) {
                return UnknownAccessPointVendorModel.getInstance();
            }
            return new AccessPointVendorModel(vendor, model);
        }
    }

    public static AntennaType parseAntennaType(String name, InputStream in) throws IOException {
        // Closing the JsonReader through try-with-resources also closes the reader and stream it
        // wraps, including the caller's stream.
        try (
                BufferedInputStream bs = new BufferedInputStream(in);
                InputStreamReader ir = new InputStreamReader(bs, StandardCharsets.UTF_8);
                JsonReader reader = new JsonReader(ir);) {
            AntennaType antennaTypeWithoutId = gson.fromJson(reader, AntennaType.class);
            // The name argument becomes the first constructor argument, and every other field is
            // passed on as parsed. The horizontal and elevation planes go through copyPlane.
            return new AntennaType(
                    name,
                    antennaTypeWithoutId.isDirectional(),
                    antennaTypeWithoutId.getFrequencyBand(),
                    antennaTypeWithoutId.getAccessPointVendorModel(),
                    antennaTypeWithoutId.getWcsMapping(),
                    antennaTypeWithoutId.getDefaultTiltAngle(),
                    copyPlane(antennaTypeWithoutId.getHorizontalPlane()),
                    copyPlane(antennaTypeWithoutId.getElevationPlane()),
                    antennaTypeWithoutId.getManufacturerMaximumGain(),
                    antennaTypeWithoutId.getAntennaTechnology(),
                    antennaTypeWithoutId.getDefaultMounting(),
                    antennaTypeWithoutId.getApCoupling());
        }
    }

    /**
     * Builds a new Plane from the parsed plane's alignment, gains and type. The gains are rebuilt
     * through their constructor too, since Gson leaves the fields of their base class unset.
     */
    private static Plane copyPlane(Plane plane) {
        // Gains keep their order. A plane with an empty gains list gets an empty list.
        return new Plane(
                plane.getAlignment(),
                plane.getGains().stream().map(gain -> new Gain(gain.getAngleInDegrees(), gain.getDBi()))
                        .collect(Collectors.toList()),
                plane.getType());
    }
}
