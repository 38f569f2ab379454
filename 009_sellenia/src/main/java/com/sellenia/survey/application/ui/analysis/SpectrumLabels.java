/*
 * Maps legend levels 0 to 5 to the text drawn under the spectrum legend. A static block copies
 * each constant's level and label into an unmodifiable map once, and get looks labels up by level.
 */
package com.sellenia.survey.application.ui.analysis;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

enum SpectrumLabels {

    //@formatter:off
    NOISE(0, "Noise"),
    COLOR_1(1, "0"),
    COLOR_2(2, "20"),
    COLOR_3(3, "40"),
    COLOR_4(4, "60"),
    COLOR_5(5, "80");
    //@formatter:on

    private final int level;
    private final String label;

    SpectrumLabels(int level, String label) {
        this.level = level;
        this.label = label;
    }

    /**
     * Returns null for any level without a constant, such as 6.
     */
    public static String get(int level) {
        return ENUM_MAP.get(level);
    }

    private static final Map<Integer, String> ENUM_MAP;

    static {
        Map<Integer, String> temp = new ConcurrentHashMap<>();
        for (SpectrumLabels item : SpectrumLabels.values()) {
            temp.put(item.level, item.label);
        }
        ENUM_MAP = Collections.unmodifiableMap(temp);
    }

    public String getLabel() {
        return label;
    }
}
