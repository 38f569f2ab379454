/*
 * Holds a fill distance per visualization mode and the mode in use; the fill distance in use is
 * the setting of the current mode. Both setters read that setting before the change and fire an
 * update to listeners only when it differs afterwards.
 */
package com.sellenia.sitesurvey.model.granularity;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.visualization.FillDistanceSetting;
import com.sellenia.visualization.VisualizationModeEnum;

import java.util.EnumMap;
import java.util.Map;

/**
 * The granularity the user chooses: a fill distance for each visualization mode (default
 * FillDistanceSetting.DEFAULT) and the mode in use (SMOOTH at first). Listeners hear when the fill
 * distance in use changes.
 */
public class AdjustableGranularityPolicy implements GranularityPolicy {

    /**
     * Modes never set have no entry here and fall back to FillDistanceSetting.DEFAULT.
     */
    private final Map<VisualizationModeEnum, FillDistanceSetting> fillDistanceSettings =
            new EnumMap<>(VisualizationModeEnum.class);
    private VisualizationModeEnum visualizationMode = VisualizationModeEnum.SMOOTH;
    private final UpdateSupport fillDistanceSettingUpdateSupport = new UpdateSupport();

    public void setGranularityFactor(VisualizationModeEnum mode, FillDistanceSetting fillDistanceSetting) {
        // Read before the put: changing the setting of a mode not in use leaves the setting in use
        // as it was, so no update fires.
        FillDistanceSetting before = getGlobalFillDistanceSetting();
        fillDistanceSettings.put(mode, fillDistanceSetting);
        fireIfChanged(before);
    }

    public void setVisualizationMode(VisualizationModeEnum visualizationMode) {
        FillDistanceSetting before = getGlobalFillDistanceSetting();
        // Switching between two modes with equal settings fires nothing, for example two modes
        // never set and so both DEFAULT.
        this.visualizationMode = visualizationMode;
        fireIfChanged(before);
    }

    @Override
    public VisualizationModeEnum getVisualizationMode() {
        return visualizationMode;
    }

    @Override
    public FillDistanceSetting getGlobalFillDistanceSetting() {
        return fillDistanceSettings.getOrDefault(visualizationMode, FillDistanceSetting.DEFAULT);
    }

    public void addFillDistanceSettingUpdateListener(UpdateListener listener) {
        fillDistanceSettingUpdateSupport.addUpdateListener(listener);
    }

    private void fireIfChanged(FillDistanceSetting before) {
        if (!before.equals(getGlobalFillDistanceSetting())) {
            fillDistanceSettingUpdateSupport.fireUpdate();
        }
    }
}
