package com.sellenia.model.wall.detection.cad.config;

import java.util.Map;
import java.util.TreeMap;

/**
 * The parameters of the CAD wall detection engine, by name. Scripted imports (the CadImportTesting
 * JMX bean) read and set them as a map.
 */
public class CadWallDetectionConfig {

    private final Map<String, Object> parameters = new TreeMap<>();

    /**
     * The engine's defaults: no parameter overridden.
     */
    public static CadWallDetectionConfig createDefault() {
        return new CadWallDetectionConfig();
    }

    public static CadWallDetectionConfig createFromMap(Map<String, Object> map) {
        CadWallDetectionConfig config = new CadWallDetectionConfig();
        config.parameters.putAll(map);
        return config;
    }

    public Map<String, Object> exportAsMap() {
        return new TreeMap<>(parameters);
    }

    @Override
    public String toString() {
        return "CadWallDetectionConfig" + parameters;
    }
}
