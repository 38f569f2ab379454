/*
 * Supplies the map tooltip for a picture note under the mouse. When the picture note layer is
 * visible, the mouse coordinates are turned into a map position, and a finder looks up a note
 * there. The tooltip is built at medium priority from the note's text, with the note's image added
 * when one exists. Returns null when the layer is hidden or no note is found.
 */
package com.sellenia.sitesurvey.ui.picturenote;

import com.sellenia.sitesurvey.model.picturenote.PictureNote;
import com.sellenia.sitesurvey.ui.CustomNoteTooltip;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.NullImageResource;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.tooltip.TooltipItem;
import com.sellenia.ui.tooltip.TooltipModel;
import com.sellenia.ui.tooltip.TooltipPriority;
import com.sellenia.accesspoint.PictureNoteManager;

public class PictureNoteTooltipModel implements TooltipModel {

    private final MapPresentationModel mapPresentationModel;
    private final PictureNoteFinder pictureNoteFinder;
    private final LayerController pictureNoteLayerController;

    public PictureNoteTooltipModel(MapPresentationModel mapPresentationModel,
                            PictureNoteManager pictureNoteManager, LayerController pictureNoteLayerController) {
        this.mapPresentationModel = mapPresentationModel;
        this.pictureNoteLayerController = pictureNoteLayerController;
        // The finder is built once here from the same presentation model and note manager.
        pictureNoteFinder = new PictureNoteFinder(mapPresentationModel,
                                             pictureNoteManager);
    }

    @Override
    public TooltipItem getTooltip(double mouseX, double mouseY) {
        // A hidden layer short-circuits before any note lookup, so hidden notes never show
        // tooltips.
        if (!pictureNoteLayerController.isLayerVisible()) {
            return null;
        }

        PictureNote note = pictureNoteFinder.find(mapPresentationModel.createPosition(mouseX, mouseY));
        if (note != null) {
            String text = CustomNoteTooltip.createTooltipTextFragment(note);
            final ImageResource imageResource = CustomNoteTooltip.getImageResource(note);
            // A null result and a NullImageResource both count as having no image, and the
            // text-only tooltip is used.
            if (imageResource != null && !(imageResource instanceof NullImageResource)) {
                return new TooltipItem(text, TooltipPriority.MEDIUM, imageResource);
            }
            return new TooltipItem(text, TooltipPriority.MEDIUM);
        }
        return null;
    }

}
