/*
 * Supplies a tooltip for the map note container under a screen point, or null when there is no
 * container or the note layer is hidden. The point is turned into a map position and looked up
 * with a MapNoteFinder built from the same presentation model and note service.
 */
package com.sellenia.sitesurvey.ui.mapnote;

import com.sellenia.sitesurvey.model.mapnote.MapNoteContainer;
import com.sellenia.sitesurvey.ui.NoteTooltip;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.NullImageResource;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.tooltip.TooltipItem;
import com.sellenia.ui.tooltip.TooltipModel;
import com.sellenia.ui.tooltip.TooltipPriority;
import com.sellenia.support.MapNoteRemover;

public class MapNoteTooltipModel implements TooltipModel {

    private final MapPresentationModel mapPresentationModel;
    private final MapNoteFinder mapNoteFinder;
    private final LayerController mapNoteLayerController;  
     
    public MapNoteTooltipModel(MapPresentationModel mapPresentationModel,
            MapNoteRemover mapNoteService, LayerController mapNoteLayerController) {
        this.mapPresentationModel = mapPresentationModel;
        this.mapNoteLayerController = mapNoteLayerController;
        mapNoteFinder = new MapNoteFinder(mapPresentationModel, mapNoteService);
    }
     
    @Override
    public TooltipItem getTooltip(double x, double y) {
        // A hidden note layer suppresses tooltips before any lookup is made.
        if (!mapNoteLayerController.isLayerVisible()) {
            return null;
        }
        final Position position = mapPresentationModel.createPosition(x, y);
        final MapNoteContainer container = mapNoteFinder.find(position);
      
        if (container != null) {
            
            String tooltipText = NoteTooltip.createTooltipTextFragment(container);

            final ImageResource imageResource = NoteTooltip.getImageResource(container);
            // An image is attached only when a real resource exists; both null and the
            // NullImageResource placeholder fall through to a text-only tooltip at the same
            // priority.
            if (imageResource != null && !(imageResource instanceof NullImageResource)) {
                return new TooltipItem(tooltipText, TooltipPriority.MEDIUM, imageResource);
            }
            
            return new TooltipItem(tooltipText, TooltipPriority.MEDIUM);
        }
        
        return null;
    }
    
}
