/*
 * An unchanging tooltip entry holding display text, a priority that decides which entries the
 * composite model keeps, and an image resource.
 */
package com.sellenia.ui.tooltip;

import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.NullImageResource;

public class TooltipItem {

    private final String text;
    private final TooltipPriority priority;
    private final ImageResource imageResource;

    public TooltipItem(String text, TooltipPriority priority) {
        // Without an image, the shared NullImageResource instance fills the slot, so the image
        // field is not null here; the composite model's combine skips such placeholders.
        this(text, priority, NullImageResource.getInstance());
    }

    public TooltipItem(String text, TooltipPriority priority, ImageResource imageResource) {
        this.text = text;
        this.priority = priority;
        this.imageResource = imageResource;
    }

    public String getText() {
        return text;
    }

    public TooltipPriority getPriority() {
        return priority;
    }

    public ImageResource getImageResource() {
        return imageResource;
    }

}
