/*
 * Turns a subset of an enum's constants into heatmap levels, one level per included constant,
 * placed at its ordinal and painted with its mapped color.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levels.DefaultLevels;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.heatmap.limits.FreeLimits;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class LevelsUtil {

    public static Levels levelsForEnumeration(List<? extends Enum<?>> includedItems,
            Class<?> enumClass, Map<? extends Enum<?>, Color> colorMap, UnitFormat unitFormat) {

        // The early return also keeps Collections.max below from running on an empty list, where
        // it would throw NoSuchElementException.
        if (includedItems.isEmpty()){
            return DefaultLevels.EMPTY;
        }

        final List<Double> limitList = new ArrayList<>();
        final List<Color> colorList = new ArrayList<>();

        // retrieve all possible levels for that enum
        for (Enum<?> item : (Enum[])enumClass.getEnumConstants()) {
            // Walking the enum's declaration order rather than includedItems keeps limits
            // ascending; for example, included ordinals 3 and 0 give limits [0, 3] with colors in
            // that order.
            if (includedItems.contains(item)) {
                limitList.add((double)item.ordinal());
                colorList.add(colorMap.get(item));
            }
        }

        // add an upper bound one past the highest included ordinal
        limitList.add(Collections.max(limitList) + 1);

        // With included ordinals 0, 2 and 3, the limits become [0, 2, 3, 4], always one more limit
        // than colors.
        return DefaultLevels.createWithConstantLevelSize(new FreeLimits(limitList),
                ColorRange.create(colorList.toArray(new Color[colorList.size()])), unitFormat,
                false);
    }

}
