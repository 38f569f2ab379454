package com.sellenia.survey.application.ui.analysis;

import com.sellenia.locale.Messages;
import com.sellenia.util.MinScoreSelector;
import com.sellenia.util.text.TextUtil;
import com.sellenia.visualization.FillDistanceSetting;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;

/**
 * Lists analysis accuracy levels ordered from coarsest to finest fill distance: 12, 8, 5, 3 and 2.
 * Each level pairs a localized title with a FillDistanceSetting. Static helpers find a level by
 * ordinal, by constant name or by the closest slot size.
 */
public enum SpeedVsAccuracy {
    ROUGH_SKETCH(Messages.getString("SiteSurveyAnalysisOptionsView.roughSketch"), FillDistanceSetting.valueOf(12.0)),
    SKETCH(Messages.getString("SiteSurveyAnalysisOptionsView.sketch"), FillDistanceSetting.valueOf(8.0)),
    ACCURATE(Messages.getString("SiteSurveyAnalysisOptionsView.accurate"), FillDistanceSetting.valueOf(5.0)),
    VERY_ACCURATE(Messages.getString("SiteSurveyAnalysisOptionsView.veryAccurate"), FillDistanceSetting.valueOf(3.0)),
    SUPER_ACCURATE(Messages.getString("SiteSurveyAnalysisOptionsView.superAccurate"), FillDistanceSetting.valueOf(2.0));

    public static final SpeedVsAccuracy DEFAULT_SELECTION = VERY_ACCURATE;
    private final String title;
    private final FillDistanceSetting fillDistanceSetting;

    SpeedVsAccuracy(String title, FillDistanceSetting fillDistanceSetting) {
        this.title = title;
        this.fillDistanceSetting = fillDistanceSetting;
    }

    /**
     * When alwaysWithFillDistance is true, the title is replaced by the setting's metre fill
     * distance, shown in displayedUnit with zero decimals.
     */
    public String getTitle(boolean alwaysWithFillDistance, LengthUnit displayedUnit) {
        if (alwaysWithFillDistance)
            return displayedUnit.display(Length.metres(this.fillDistanceSetting.getFillDistanceM()),
                    TextUtil.getDecimalFormat(0));
        return this.title;
    }

    public FillDistanceSetting getFillDistanceSetting() {
        return this.fillDistanceSetting;
    }

    /**
     * Uses declaration order, so 0 is ROUGH_SKETCH and 4 is SUPER_ACCURATE. Any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static SpeedVsAccuracy fromIndex(int index) {
        return SpeedVsAccuracy.values()[index];
    }

    /**
     * Matches the exact, case-sensitive constant name and returns null instead of throwing when
     * nothing matches.
     */
    public static SpeedVsAccuracy fromName(String name) {
        for (SpeedVsAccuracy speedVsAccuracy : SpeedVsAccuracy.values()) {
            if (speedVsAccuracy.name().equals(name))
                return speedVsAccuracy;
        }
        return null;
    }

    /**
     * Scores each level by the absolute gap between slotSize and its setting's slot size. The
     * selector returns the level with the smallest score.
     */
    public static SpeedVsAccuracy findClosestWithSlotSize(double slotSize) {
        MinScoreSelector selector = new MinScoreSelector();
        for (SpeedVsAccuracy speedVsAccuracy : SpeedVsAccuracy.values()) {
            selector.update(speedVsAccuracy, Math.abs(slotSize - speedVsAccuracy.getFillDistanceSetting().getSlotSize()));
        }
        return (SpeedVsAccuracy) selector.get();
    }

    /**
     * The level with the smallest fill distance.
     */
    public static SpeedVsAccuracy highest() {
        return SUPER_ACCURATE;
    }
}
