/*
 * Lists five accuracy levels, each pairing a localized title with a fill-distance setting built
 * from values that fall from 12 to 2 as accuracy rises. Callers can look a level up by ordinal, by
 * constant name or by nearest slot size. A level can be shown either by its title or by its fill
 * distance in a chosen length unit.
 */
package com.sellenia.survey.application.ui.analysis;

import com.sellenia.locale.Messages;
import com.sellenia.util.MinScoreSelector;
import com.sellenia.util.text.TextUtil;
import com.sellenia.visualization.FillDistanceSetting;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;

public enum SpeedVsAccuracy {
    //@formatter:off
    ROUGH_SKETCH(Messages.getString("SiteSurveyAnalysisOptionsView.low"),      FillDistanceSetting.valueOf(12.0)),      // 0
    SKETCH(Messages.getString("SiteSurveyAnalysisOptionsView.fair"),           FillDistanceSetting.valueOf(8.0)),       // 1
    ACCURATE(Messages.getString("SiteSurveyAnalysisOptionsView.normal"),       FillDistanceSetting.valueOf(5.0)),       // 2
    VERY_ACCURATE(Messages.getString("SiteSurveyAnalysisOptionsView.high"),    FillDistanceSetting.valueOf(3.0)),       // 3
    SUPER_ACCURATE(Messages.getString("SiteSurveyAnalysisOptionsView.max"),    FillDistanceSetting.valueOf(2.0));        // 4
    //@formatter:on

    public static final SpeedVsAccuracy DEFAULT_SELECTION = VERY_ACCURATE;

    private final String title;
    private final FillDistanceSetting fillDistanceSetting;

    SpeedVsAccuracy(String title, FillDistanceSetting fillDistanceSetting) {
        this.title = title;
        this.fillDistanceSetting = fillDistanceSetting;
    }

    /**
     * With displayDistance set, shows the setting's fill distance, taken as metres, in the given
     * unit with no decimals; otherwise returns the localized title.
     */
    public String getTitle(boolean displayDistance, LengthUnit lengthUnit) {
        if (displayDistance) {
            Length distance = Length.metres(this.fillDistanceSetting.getFillDistanceM());
            return lengthUnit.display(distance, TextUtil.getDecimalFormat(0));
        }
        return title;
    }

    public FillDistanceSetting getFillDistanceSetting() {
        return fillDistanceSetting;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for an index outside 0 to 4.
     */
    public static SpeedVsAccuracy fromIndex(int index) {
        return SpeedVsAccuracy.values()[index];
    }

    /**
     * Returns null instead of throwing when no constant has that name, unlike valueOf.
     */
    public static SpeedVsAccuracy fromName(String name) {
        for (SpeedVsAccuracy item : SpeedVsAccuracy.values()) {
            if (item.name().equals(name)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Scores each option by the absolute difference between its slot size and the given value, and
     * returns the option with the lowest score.
     */
    public static SpeedVsAccuracy findClosestWithSlotSize(double fillDistanceSlotSize) {
        MinScoreSelector<SpeedVsAccuracy> selector = new MinScoreSelector<>();
        for (SpeedVsAccuracy option : values()) {
            double diff = Math.abs(fillDistanceSlotSize - option.getFillDistanceSetting().getSlotSize());
            selector.update(option, diff);
        }
        return selector.get();
    }

    public static SpeedVsAccuracy highest() {
        return SUPER_ACCURATE;
    }
}
