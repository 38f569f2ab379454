/*
 * Supplies the map tooltip for a cable that carries notes. Given a pointer position, it finds the
 * cable segment there and builds a medium-priority tooltip from the cable's note text, adding an
 * image only when one is present. It returns null, meaning no tooltip, when the cable note layer
 * is hidden, when no segment is under the point, or when the cable has no notes.
 */
package com.sellenia.sitesurvey.ui.cabletool;

import com.sellenia.accesspoint.CableService;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.cables.CableSegment;
import com.sellenia.sitesurvey.ui.CustomNoteTooltip;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.NullImageResource;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.tooltip.TooltipItem;
import com.sellenia.ui.tooltip.TooltipModel;
import com.sellenia.ui.tooltip.TooltipPriority;

public class CableTooltipModel implements TooltipModel {

    private final MapPresentationModel mapPresentationModel;
    private final LayerController cableNoteLayerController;
    private final CableService cableService;

    public CableTooltipModel(MapPresentationModel mapPresentationModel, CableService cableService, LayerController cableNoteLayerController) {
        this.mapPresentationModel = mapPresentationModel;
        this.cableNoteLayerController = cableNoteLayerController;
        this.cableService = cableService;
    }

    @Override
    public TooltipItem getTooltip(double x, double y) {

        // Checked first, so a hidden layer never triggers the segment lookup.
        if (!cableNoteLayerController.isLayerVisible()) {
            return null;
        }
        CableSegment segment = this.cableService.findSegmentAt(this.mapPresentationModel.createPosition(x, y), this.mapPresentationModel);
        if (segment != null
                && segment.getCable() != null
                && segment.getCable().containsNotes()) {
            Cable cable = segment.getCable();
            String tooltipText = CustomNoteTooltip.createTooltipTextFragment(cable);
            ImageResource imageResource = CustomNoteTooltip.getImageResource(cable);
            // A null result and a NullImageResource both count as having no image, so the
            // text-only tooltip is used.
            if (imageResource == null || imageResource instanceof NullImageResource) {
                return new TooltipItem(tooltipText, TooltipPriority.MEDIUM);
            } else {
                return new TooltipItem(tooltipText, TooltipPriority.MEDIUM, imageResource);
            }
        }

        return null;
    }

}
