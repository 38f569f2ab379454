/*
 * Holds a list of DeviceActivity records and turns it into JSON or back through one shared Gson
 * instance. toJson writes the current list under the key activeUsages, and fromReader builds a new
 * report from a character stream.
 */
package com.sellenia.support;

import com.sellenia.accesspoint.ActivationInfo;
import com.sellenia.accesspoint.NotSerialized;
import com.sellenia.activation.ZonedDateTimeAsUtcJsonAdapter;
import com.sellenia.sitesurvey.activation.UnknownFieldsJsonAdapter;
import com.sellenia.sitesurvey.project.json.JsonHelper.DateAsRfc3339Adapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.io.Reader;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActiveUsageReport {

    /**
     * Static, so every report shares one Gson and its adapters. OffsetDateTime and its subtypes go
     * through DateAsRfc3339Adapter and ZonedDateTime through ZonedDateTimeAsUtcJsonAdapter.
     * ActivationInfo goes through UnknownFieldsJsonAdapter, which gets its own inner Gson carrying
     * only the OffsetDateTime adapter.
     */
    private static final Gson gson = new GsonBuilder()
            .registerTypeHierarchyAdapter(OffsetDateTime.class, new DateAsRfc3339Adapter())
            .registerTypeAdapter(ActivationInfo.class, new UnknownFieldsJsonAdapter<>(ActivationInfo.class, new GsonBuilder()
                    .registerTypeHierarchyAdapter(OffsetDateTime.class, new DateAsRfc3339Adapter()).create())
            )
            .registerTypeHierarchyAdapter(ZonedDateTime.class, new ZonedDateTimeAsUtcJsonAdapter())
            .create();

    /**
     * Because it is transient, Gson skips it when reading and when writing; it starts empty and
     * nothing in this class writes to it.
     */
    @NotSerialized
    private final transient Map<String, JsonElement> additionalProperties = new HashMap<>();

    @SerializedName("activeUsages")
    private final List<DeviceActivity> activeUsages;

    /**
     * Gson uses this constructor when deserializing, so if the input lacks activeUsages the field
     * stays an empty ArrayList rather than null.
     */
    public ActiveUsageReport() {
        this(new ArrayList<>());
    }

    /**
     * Keeps the caller's list itself, and getActiveUsages hands back that same list, so edits to
     * it show up in the next toJson.
     */
    public ActiveUsageReport(List<DeviceActivity> activeUsages) {
        this.activeUsages = activeUsages;
    }

    public List<DeviceActivity> getActiveUsages() {
        return activeUsages;
    }

    public String toJson() {
        return gson.toJson(this);
    }

    public static ActiveUsageReport fromReader(Reader reader) {
        return gson.fromJson(reader, ActiveUsageReport.class);
    }
}
