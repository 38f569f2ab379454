/*
 * Produces what a note's tooltip shows. The text is the first note's text, cut to four lines and
 * placed in a div after the tooltip style sheet link. The image is the first image of the first
 * note, or a null image resource, which createTooltipImage turns into a null JavaFX image.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.sitesurvey.brand.StyleManager;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainer;
import com.sellenia.sitesurvey.ui.customnote.NoteContainerUtils;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.NullImageResource;
import com.sellenia.ui.tooltip.TooltipItem;

public class NoteTooltip {
    /*
     * HTML break to be used as wrap character in tooltip (multiple lines)
     */
    public static final String HTML_LINE_BREAK = "<br />";
    /**
     * Matches Windows and Unix line endings, with CRLF tried first so it becomes one break, not
     * two.
     */
    private static final String STRING_LINE_BREAKS_REGEXP = "(\r\n|\n)";

    /**
     * Every line ending becomes an HTML break, the text is split on those breaks, and at most four
     * pieces are joined back. For example, "a\nb\nc\nd\ne" gives "a<br />b<br />c<br />d...". Any
     * break tags already in the text also count as lines, trailing empty lines are dropped by
     * split, and an empty string yields nothing.
     */
    private static void appendHtmlText(String tooltipText,
            StringBuilder htmlBuilder) {
        String tooltipWithHtmlBreaks = tooltipText.replaceAll(
                STRING_LINE_BREAKS_REGEXP, HTML_LINE_BREAK);
        String[] splitText = tooltipWithHtmlBreaks.split(HTML_LINE_BREAK);

        String toolTip = "";
        if (splitText != null && splitText.length > 0) {
            int indexMax = 4;
            for (int index = 0; index < splitText.length && index < indexMax; index++) {
                if (index > 0) {
                    toolTip = toolTip + HTML_LINE_BREAK;
                }
                toolTip = toolTip + splitText[index];
            }
            if (splitText.length > indexMax) {
                toolTip = toolTip + "...";
            }
        }
        htmlBuilder.append(toolTip);
    }

    /**
     * Returns null for a null container. A container without notes still gives the style link and
     * an empty div.
     */
    public static String createTooltipTextFragment(NoteContainer noteContainer) {
        String toolTipText = null;
        if (noteContainer != null) {
            StringBuilder htmlBuilder = new StringBuilder();
            htmlBuilder.append(StyleManager.getTooltipStyleSheetLink());
            htmlBuilder.append("<div>");

            String tooltipText = noteContainer.containsNotes() ? noteContainer.getFirstText() : "";
            appendHtmlText(tooltipText, htmlBuilder);

            htmlBuilder.append("</div>");

            toolTipText = htmlBuilder.toString();
        }
        return toolTipText;
    }

    /**
     * The container must not be null, since containsNotes is called on it directly.
     */
    public static ImageResource getImageResource(NoteContainer noteContainer) {
        if (noteContainer.containsNotes() && noteContainer.getFirstNote().hasImages()) {
            return noteContainer.getFirstNote().getImages().get(0).getImageResource();
        } else {
            return NullImageResource.getInstance();
        }
    }

    /**
     * Returns null when the item, its image resource, or a null-image placeholder leaves nothing
     * to load; otherwise it loads the resource as a JavaFX image.
     */
    public static javafx.scene.image.Image createTooltipImage(TooltipItem tooltipmage) {
        if (tooltipmage != null && tooltipmage.getImageResource() != null
                && !(tooltipmage.getImageResource() instanceof NullImageResource)) {
            javafx.scene.image.Image noteImage = NoteContainerUtils.loadJfxImage(tooltipmage.getImageResource());
            return noteImage;
        }
        return null;
    }
}
