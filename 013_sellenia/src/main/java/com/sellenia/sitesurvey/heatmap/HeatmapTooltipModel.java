/*
 * Builds map tooltips from the currently published heatmap. The view point is converted to model
 * coordinates, the heatmap describes that point, and the text is prefixed with the visualization
 * stylesheet link.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.brand.StyleManager;
import com.sellenia.sitesurvey.brand.StyleManager.TooltipType;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.ui.tooltip.TooltipItem;
import com.sellenia.ui.tooltip.TooltipModel;
import com.sellenia.ui.tooltip.TooltipPriority;

public class HeatmapTooltipModel implements TooltipModel {

    private final HeatmapPublisher heatmapPublisher;
    private final MapPresentationModel mapPresentationModel;
    private final MapModel mapModel;

    public HeatmapTooltipModel(HeatmapPublisher heatmapPublisher, MapPresentationModel mapPresentationModel, MapModel mapModel) {
        this.heatmapPublisher = heatmapPublisher;
        this.mapPresentationModel = mapPresentationModel;
        this.mapModel = mapModel;
    }

    @Override
    public TooltipItem getTooltip(double x, double y) {
        // Reads the heatmap on every call, so the tooltip always reflects whatever was published
        // last.
        final String description = heatmapPublisher.getHeatmap()
            .describe(mapPresentationModel.convertToModel(new Point<>(x,y)), mapModel);
        // An empty description yields null, so points the heatmap cannot describe produce no
        // tooltip.
        if (description.length() == 0) {
            return null;
        }
        // Marked low priority so other tooltip sources can take precedence over heatmap values.
        return new TooltipItem(StyleManager.getStyleSheetLinkFor(TooltipType.VISUALIZATION) + description, TooltipPriority.LOW);
    }

}
