/*
 * Holds the level scale and option wiring shared by the concrete heatmap types. Each instance
 * keeps a fixed default Levels and an optional user override. getLevels, isLevelsModified,
 * resetLevels and getUnitFormat all read that override and fall back to the defaults while it is
 * unset. updateVisualizationOptions copies the current selections out of the shared
 * VisualizationOptionsModel into a VisualizationOptions object, one setting per helper. The
 * protected helpers let a subclass change how single settings are filled.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationMode;
import com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsModel;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationOptions;
import com.sellenia.sitesurvey.model.requirements.SignalToNoiseRatioFunction;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.visualization.VisualizationVariables;

public abstract class BaseHeatmapType extends AbstractHeatmapType {

    private final Levels defaultLevels;
    private final String visualizationTypeName;
    private final VisualizationOptionsModel visualizationOptionsModel;

    /**
     * User-chosen levels. Null means no override is active, which is the state both at
     * construction and after resetLevels.
     */
    private Levels levels = null;

    public BaseHeatmapType(String name,
                           Levels defaultLevels,
                           String visualizationTypeName,
                           VisualizationMode visualizationMode,
                           VisualizationOptionsModel visualizationOptionsModel) {
        super(name, visualizationMode);
        this.defaultLevels = defaultLevels;
        this.visualizationTypeName = visualizationTypeName;
        this.visualizationOptionsModel = visualizationOptionsModel;
    }

    @Override
    public void setLevels(Levels levels) {
        this.levels = levels;
    }

    @Override
    public Levels getDefaultLevels() {
        return defaultLevels;
    }

    @Override
    public Levels getLevels() {
        // Example: after setLevels(custom) this returns custom and isLevelsModified is true; after
        // resetLevels it returns defaultLevels again.
        if (levels != null) {
            return levels;
        }
        return defaultLevels;
    }

    @Override
    public boolean isLevelsModified() {
        return levels != null;
    }

    @Override
    public void resetLevels() {
        levels = null;
    }

    @Override
    public void updateVisualizationOptions(VisualizationOptions visualizationOptions) {
        // Each helper reads one selection from visualizationOptionsModel and writes it to the
        // given options object. In the base implementations none of them reads what an earlier one
        // wrote.
        updateNetworkLoad(visualizationOptions);
        updateSignalStrengthLimit(visualizationOptions);
        updateDataRateSettings(visualizationOptions);
        updateMinimumDataRate(visualizationOptions);
        updateNthStrongestSignalStrength(visualizationOptions);
        updateSignalsAtChannel(visualizationOptions);
        updateExtrapolationMode(visualizationOptions);
        updateConversionFunction(visualizationOptions);
        updateMeasuredNoiseOption(visualizationOptions);
        updateNoiseTypeOption(visualizationOptions);
        updatePacketLossOption(visualizationOptions);
    }

    private void updatePacketLossOption(VisualizationOptions visualizationOptions){
        visualizationOptions.setPingPacketLossDisplayType(visualizationOptionsModel.getPingPacketLossDisplayTypeModel().getSelectedOption());
    }

    protected void updateNoiseTypeOption(VisualizationOptions visualizationOptions) {
        visualizationOptions.setNoiseType(visualizationOptionsModel.getNoiseTypeModel().getSelectedNoiseType());
    }

    private void updateMeasuredNoiseOption(VisualizationOptions visualizationOptions) {
        visualizationOptions.setMeasuredNoiseOption(visualizationOptionsModel.getNoiseOptionModel().getSelectedOption().getvalue());
    }

    private void updateConversionFunction(VisualizationOptions visualizationOptions) {
        // Both the conversion function and the data rate settings come from the adapter that is
        // active when this runs, so a change of adapter takes effect on the next update.
        WlanAdapter wlanAdapter = getCurrentlySelectedAdapter();
        visualizationOptions.setConversionFunction(wlanAdapter.getDataRateSettings().getConversionFunction());
    }

    protected WlanAdapter getCurrentlySelectedAdapter() {
        return visualizationOptionsModel.getActiveWlanAdapter().get();
    }

    private void updateExtrapolationMode(VisualizationOptions visualizationOptions) {
        // The selection holds a plain Object, so a selected item that is not an ExtrapolationMode
        // fails here with a ClassCastException.
        visualizationOptions.setExtrapolationMode((VisualizationVariables.ExtrapolationMode) visualizationOptionsModel.getExtrapolationModeSelection().getSelectedObject());
    }

    private void updateSignalsAtChannel(VisualizationOptions visualizationOptions) {
        visualizationOptions.setSignalsAtChannel(visualizationOptionsModel.getSignalsAtChannelModel().getSelectedChannelNumber());
    }

    private void updateNthStrongestSignalStrength(VisualizationOptions visualizationOptions) {
        visualizationOptions.setSignalStrengthOfNthStrongestAccessPoint(visualizationOptionsModel.getNthStrongestSignalStrengthModel().getIntValue());
    }

    protected void updateMinimumDataRate(VisualizationOptions visualizationOptions) {
        // Unlike the other settings, this one is not read from the model: the base always writes
        // the lowest-sensitivity rate constant, and a subclass must override it to use another
        // value.
        visualizationOptions.setMinimumDataRate(SignalToNoiseRatioFunction.LOWEST_SENSITIVITY_DATA_RATE);
    }

    protected void updateSignalStrengthLimit(VisualizationOptions visualizationOptions) {
        visualizationOptions.setSignalStrengthLimit(visualizationOptionsModel.getSignalStrengthLimitModel().getSignalStrengthLimit());
    }

    protected void updateNetworkLoad(VisualizationOptions visualizationOptions) {
        visualizationOptions.setNetworkLoad(visualizationOptionsModel.getNetworkLoadModel().getLoad());
    }

    protected void updateDataRateSettings(VisualizationOptions visualizationOptions) {
        visualizationOptions.setDataRateSettings(getCurrentlySelectedAdapter().getDataRateSettings());
    }

    @Override
    public UnitFormat getUnitFormat() {
        // Follows the active levels, so installing an override with a different unit format also
        // changes what this returns.
        return getLevels().getUnitFormat();
    }

    @Override
    public String getVisualizationTypeName() {
        return visualizationTypeName;
    }

    public VisualizationOptionsModel getVisualizationOptionsModel() {
        return visualizationOptionsModel;
    }
}
