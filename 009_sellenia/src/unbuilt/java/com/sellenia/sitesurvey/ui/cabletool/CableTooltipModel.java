/*
 * Builds the map tooltip for cables that carry notes. getTooltip turns the pointer coordinates
 * into a map position and finds the cable segment there. If that segment's cable has notes, it
 * shows the note text at medium priority and attaches the note image when a real one exists.
 */
package com.sellenia.sitesurvey.ui.cabletool;

import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.cables.CableSegment;
import com.sellenia.sitesurvey.ui.NoteTooltip;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.support.CableNetworkEditor;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.NullImageResource;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.tooltip.TooltipItem;
import com.sellenia.ui.tooltip.TooltipModel;
import com.sellenia.ui.tooltip.TooltipPriority;

public class CableTooltipModel implements TooltipModel {

    private final MapPresentationModel mapPresentationModel;
    private final LayerController cableNoteLayerController;
    private final CableNetworkEditor cableService;

    public CableTooltipModel(MapPresentationModel mapPresentationModel, CableNetworkEditor cableService, LayerController cableNoteLayerController) {
        super();

        this.mapPresentationModel = mapPresentationModel;
        this.cableNoteLayerController = cableNoteLayerController;
        this.cableService = cableService;
    }

    @Override
    public TooltipItem getTooltip(double posX, double posY) {
        TooltipItem toolTipItem = null;

        // When the cable layer is hidden there is no tooltip, even over a cable.
        if (!cableNoteLayerController.isLayerVisible()) {
            return null;
        }

        CableSegment result = cableService.findCableSegment2(mapPresentationModel.createPosition(posX, posY), mapPresentationModel);
        // The result stays null when no segment is hit, the segment has no cable, or the cable has
        // no notes.
        if(result != null && result.getCable() != null && result.getCable().containsNotes()) {
            Cable cable = result.getCable();
            String tooltipTextFragment = NoteTooltip.createTooltipTextFragment(cable);
            ImageResource imageResource = NoteTooltip.getImageResource(cable);
            // A NullImageResource counts as no image, so the text-only item is built instead.
            if (imageResource != null && !(imageResource instanceof NullImageResource)) {
                toolTipItem = new TooltipItem(tooltipTextFragment, TooltipPriority.MEDIUM, imageResource);
            } else {
                toolTipItem = new TooltipItem(tooltipTextFragment, TooltipPriority.MEDIUM);
            }
        }
        return toolTipItem;
    }
}
