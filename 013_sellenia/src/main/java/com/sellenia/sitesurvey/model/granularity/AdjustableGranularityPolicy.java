package com.sellenia.sitesurvey.model.granularity;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.visualization.FillDistanceSetting;
import com.sellenia.visualization.VisualizationModeEnum;

import java.util.EnumMap;
import java.util.Map;

/**
 * The granularity the user chooses: each visualization mode keeps its own fill distance (the
 * speed-versus-accuracy setting), and the one of the selected mode is in effect. Listeners hear
 * when the fill distance in effect changes.
 */
public class AdjustableGranularityPolicy implements GranularityPolicy {

    private final Map<VisualizationModeEnum, FillDistanceSetting> fillDistanceByMode =
            new EnumMap<>(VisualizationModeEnum.class);
    private final UpdateSupport fillDistanceUpdateSupport = new UpdateSupport();
    private VisualizationModeEnum visualizationMode = VisualizationModeEnum.SMOOTH;

    /**
     * Sets the fill distance of one mode; it takes effect when that mode is selected.
     */
    public void setGranularityFactor(VisualizationModeEnum mode, FillDistanceSetting fillDistanceSetting) {
        FillDistanceSetting before = getGlobalFillDistanceSetting();
        fillDistanceByMode.put(mode, fillDistanceSetting);
        fireIfChanged(before);
    }

    public void setVisualizationMode(VisualizationModeEnum visualizationMode) {
        FillDistanceSetting before = getGlobalFillDistanceSetting();
        this.visualizationMode = visualizationMode;
        fireIfChanged(before);
    }

    @Override
    public VisualizationModeEnum getVisualizationMode() {
        return visualizationMode;
    }

    /**
     * The fill distance of the selected mode; the default one while none was set for it.
     */
    @Override
    public FillDistanceSetting getGlobalFillDistanceSetting() {
        return fillDistanceByMode.getOrDefault(visualizationMode, FillDistanceSetting.DEFAULT);
    }

    public void addFillDistanceSettingUpdateListener(UpdateListener listener) {
        fillDistanceUpdateSupport.addUpdateListener(listener);
    }

    private void fireIfChanged(FillDistanceSetting before) {
        if (!before.equals(getGlobalFillDistanceSetting())) {
            fillDistanceUpdateSupport.stateUpdated();
        }
    }
}
