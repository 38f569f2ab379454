/*
 * Builds tooltip parts for a custom note from its first entry. These are an HTML fragment with the
 * custom-note stylesheet link and at most four lines of text, the image resource of the first
 * attached image, and a JavaFX image loaded from a tooltip item.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.sitesurvey.brand.StyleManager;
import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.sitesurvey.model.image.Image;
import com.sellenia.sitesurvey.ui.customnote.CustomNoteUtils;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.NullImageResource;
import com.sellenia.ui.tooltip.TooltipItem;

public class CustomNoteTooltip {

    public static String createTooltipTextFragment(CustomNote customNote) {
        // A null note gives null; a note with no entries gives a styled but empty div.
        if (customNote == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(StyleManager.getStyleSheetLinkFor(StyleManager.TooltipType.CUSTOM_NOTE));
        sb.append("<div class=\"custom-note-text\">");
        CustomNoteTooltipHelper.appendHtmlText(customNote.containsNotes() ? customNote.getFirstNote().getText() : "",
            sb);
        sb.append("</div>");
        return sb.toString();
    }

    public static ImageResource getImageResource(CustomNote customNote) {
        // customNote must be non-null; without notes or images the NullImageResource singleton is
        // returned rather than null.
        if (customNote.containsNotes() && customNote.getFirstNote().hasImages()) {
            return customNote.getFirstNote().getImages().get(0).getImageResource();
        }
        return NullImageResource.getInstance();
    }

    public static javafx.scene.image.Image createTooltipImage(TooltipItem tooltipItem) {
        // A null item, a null resource or the NullImageResource placeholder yields null without
        // trying to load anything.
        if (tooltipItem != null && tooltipItem.getImageResource() != null
                && !(tooltipItem.getImageResource() instanceof NullImageResource)) {
            return CustomNoteUtils.loadJfxImage(tooltipItem.getImageResource());
        }
        return null;
    }
}
