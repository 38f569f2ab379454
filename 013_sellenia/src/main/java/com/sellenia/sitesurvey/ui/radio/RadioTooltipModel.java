/*
 * Builds the hover tooltip for radios on the survey map. When the access point layer is visible,
 * the pointer coordinates are turned into a map position and the finder searches the repository
 * for radios there. The first radio in the returned list gets an HTML fragment, which is prefixed
 * with the access point style sheet link and wrapped as a medium priority tooltip item. A null
 * result means no tooltip at this point.
 */
package com.sellenia.sitesurvey.ui.radio;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.brand.StyleManager;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.ui.accesspoint.RadioFinder;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.tooltip.TooltipItem;
import com.sellenia.ui.tooltip.TooltipModel;
import com.sellenia.ui.tooltip.TooltipPriority;

import java.util.List;

public class RadioTooltipModel implements TooltipModel {

    private final MapPresentationModel mapPresentationModel;
    private final RadioFinder radioFinder;
    private final AccessPointRepository accessPointRepository;
    private final LayerController accessPointsLayerController;

    public RadioTooltipModel(
            MapPresentationModel mapPresentationModel, AccessPointRepository accessPointRepository,
            LayerController accessPointsLayerController, LayerController radioLayerController,
            LayerController measurementLayerController) {
        this.mapPresentationModel = mapPresentationModel;
        this.accessPointRepository = accessPointRepository;
        this.accessPointsLayerController = accessPointsLayerController;
        // The finder is built here from the radio and measurement layer controllers, which are not
        // stored, so the finder shares this model's map presentation model.
        this.radioFinder = new RadioFinder(this.mapPresentationModel, radioLayerController, measurementLayerController);
    }

    @Override
    public TooltipItem getTooltip(final double x, final double y) {
        // With the access point layer hidden, no radio tooltip is offered, even if radios lie
        // under the pointer.
        if (!accessPointsLayerController.isLayerVisible()) {
            return null;
        }
        // The x,y passed to getTooltip are converted to a map position
        // through the presentation model.
        Point<Double> point = new Point<>(x, y);
        Position position = mapPresentationModel.createPosition(point);

        List<Radio> radioList = radioFinder.find(position, accessPointRepository);
        // The finder may return several radios. Only index 0 is used, so the finder's ordering
        // decides which radio is described.
        if (!radioList.isEmpty()) {
            Radio nearestRadio = radioList.get(0);

            String radioTooltip = RadioTooltip.createTooltipFragment(nearestRadio);
            if (radioTooltip != null) {
                // The style sheet link goes in front of the fragment so the tooltip is styled as
                // an access point tooltip.
                String fullTooltip = StyleManager.getStyleSheetLinkFor(StyleManager.TooltipType.AP) + radioTooltip;
            	return fullTooltip == null ? null : new TooltipItem(fullTooltip, TooltipPriority.MEDIUM);
            }
        }
        return null;
    }
}
