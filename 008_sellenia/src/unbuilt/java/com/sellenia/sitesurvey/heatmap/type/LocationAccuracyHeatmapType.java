/*
 * Heatmap type for positioning error measured in meters. Its levels come from
 * createLevelsWithinIntervalAndOpenEnd over 0 to 20 in steps of 2, drawn from green to red. The
 * levels are registered as distance levels. It always uses the generic WLAN adapter and always
 * turns map error vectors on. The tooltip is a localized template filled with the description body
 * and the names supplied by the default Brand.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.sitesurvey.brand.Brand;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.limits.ConstantSpacingLimits;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationMode;
import com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsModel;
import com.sellenia.sitesurvey.heatmap.unitformat.DefaultUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationLevels;
import com.sellenia.sitesurvey.ui.errorvector.ErrorVectorPublisher;
import com.sellenia.survey.model.adapter.WlanAdapter;

import java.text.MessageFormat;

public class LocationAccuracyHeatmapType extends PositioningConstantLevelsHeatmapType {
    public static final String NAME = Messages.getString("ConstantLevelsHeatmapType.LocationAccuracyName");

    public LocationAccuracyHeatmapType(VisualizationMode mode, VisualizationOptionsModel visualizationOptionsModel) {
        super(NAME, createLevels(), "TestError", mode, visualizationOptionsModel);
    }

    private static Levels createLevels() {
        return new Levels(ConstantSpacingLimits
                .createLevelsWithinIntervalAndOpenEnd(0.0, 20.0, 2.0), ColorRange.GREEN_RED, DefaultUnitFormat.METER);
    }

    /**
     * This overrides the adapter choice of the parent type, so the heatmap does not depend on
     * which adapter is selected.
     */
    @Override
    protected WlanAdapter getCurrentlySelectedAdapter() {
        // We use generic adapter
        return WlanAdapter.GENERIC_ADAPTER;
    }
    
    @Override
    public void updateLevels(VisualizationLevels visualizationLevels) {
        visualizationLevels.setDistanceLevels(getLevels());
    }
    
    @Override
    public void synchErrorVectors(ErrorVectorPublisher errorVectorPublisher) {
        // we always show error vectors in this mode
        errorVectorPublisher.setMapErrorVectorsEnabled(true);
    }

    @Override
    public String getHTMLDescription() {
        String toolTipText = Messages.getString("LocationAccuracyHeatmapType.ToolTipText");
        String mainDescriptionBody = Messages.getString("LocationAccuracyHeatmapType.MainDescriptionBody");
        Brand brand = Brand.getDefaultBrand();
        // The placeholders {0} to {3} receive, in order, the main body, the application name, the
        // RTLS name and the engine name.
        return MessageFormat.format(toolTipText, mainDescriptionBody, brand.getApplicationName(),
                brand.getRtlsName(), brand.getEngineName());
    }

    @Override
    public String getReportDescription() {
        // The report uses only the main body, without the tooltip template or the brand names.
        return Messages.getString("LocationAccuracyHeatmapType.MainDescriptionBody");
    }

}
