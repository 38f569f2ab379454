/*
 * Supplies map tooltips for radios. When the access point layer is visible, it turns the pointer
 * position into a map position and finds nearby radios with a RadioFinder. It then builds an HTML
 * table fragment for the first radio with RadioTooltip and puts the tooltip stylesheet link in
 * front of it. The result is a medium-priority tooltip item, or null when the layer is hidden, no
 * radio is near, or the radio yields no rows.
 */
package com.sellenia.sitesurvey.ui.radio;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.brand.StyleManager;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.ui.accesspoint.RadioFinder;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.repository.FilteredRepositoryProxy;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.tooltip.TooltipItem;
import com.sellenia.ui.tooltip.TooltipModel;
import com.sellenia.ui.tooltip.TooltipPriority;

import java.util.List;

public class RadioTooltipModel implements TooltipModel {

    private final MapPresentationModel mapPresentationModel;
    private final RadioFinder radioFinder;
    private final FilteredRepositoryProxy<AccessPoint> accessPointRepository;
    private final LayerController accessPointsLayerController;

    public RadioTooltipModel(MapPresentationModel mapPresentationModel,
                             FilteredRepositoryProxy<AccessPoint> accessPointRepository,
                             LayerController accessPointsLayerController,
                             LayerController apLabelsLayerController,
                             LayerController meshLayerController) {
        this.mapPresentationModel = mapPresentationModel;
        this.accessPointRepository = accessPointRepository;
        this.accessPointsLayerController = accessPointsLayerController;
        // The label and mesh layer controllers are used only to build the RadioFinder and are not
        // kept.
        this.radioFinder = new RadioFinder(mapPresentationModel, apLabelsLayerController, meshLayerController);
    }

    @Override
    public TooltipItem getTooltip(double x, double y) {
        // A hidden access point layer shows no tooltip, and no search is done.
        if (!accessPointsLayerController.isLayerVisible()) {
            return null;
        }
        Point position = new Point(x, y);
        // The screen coordinates are converted to a map position by the presentation model before
        // the search.
        List<Radio> nearbyRadios = radioFinder.find(mapPresentationModel.createPosition(position), accessPointRepository);
        if (!nearbyRadios.isEmpty()) {
            // Only the first radio the finder returns is described.
            Radio radio = nearbyRadios.get(0);
            String htmlFragment = RadioTooltip.createTooltipFragment(radio);
            if (htmlFragment != null) {
                // The bare fragment is used, not the full html document, so that the stylesheet
                // link can come first.
                String htmlDoc = StyleManager.getTooltipStyleSheetLink() + htmlFragment;
                return htmlDoc == null ? null : new TooltipItem(htmlDoc, TooltipPriority.MEDIUM);
            }
        }
        return null;
    }

}
