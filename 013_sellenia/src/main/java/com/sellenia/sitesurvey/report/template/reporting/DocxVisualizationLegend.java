/*
 * Paints the level legend of the most recent visualization in the data context into a fixed-size
 * pixel image and inserts it into the paragraph. The constructor fails right away if there is no
 * such visualization or it has no heatmap type name. The display size comes from the tag in
 * millimetres, where a negative value means unset. A width alone gives a height of width/12, a
 * height alone gives a width of height×12, and with neither set the inline keeps the extent it was
 * created with.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.heatmap.limits.RequirementLimit;
import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.tags.DocxVisualizationLegendTag;
import com.sellenia.sitesurvey.ui.heatmap.legend.LegendPainter;
import com.sellenia.sitesurvey.ui.heatmap.legend.LegendReportPreferences;
import com.sellenia.sitesurvey.ui.levels.LevelsPainter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;

import org.docx4j.dml.wordprocessingDrawing.Inline;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.wml.P;

public class DocxVisualizationLegend
{
    /**
     * These are pixel dimensions of the painted legend. The displayed size is set separately from
     * the tag.
     */
    private static final int LEGEND_HEIGHT = 30;
    private static final int LEGEND_WIDTH = 375;

    private final DocxTagSegment tagSeg;
    private final P paragraph;
    private final DocxVisualizationLegendTag tag;
    private final DocxVisualization visu;
    private final int index;

    public DocxVisualizationLegend(DataContext context, DocxTagSegment tagSeg,
            P paragraph, DocxVisualizationLegendTag tag) {
        this.tagSeg = tagSeg;
        this.paragraph = paragraph;
        this.tag = tag;
        // Throws if the context has no visualization yet, so the legend tag must follow a
        // visualization tag.
        visu = EssDocxUtils.getLastVisualization(tagSeg, context);
        index = paragraph.getContent().size();

        String heatmapTypeName = visu.getHeatmapTypeName();
        if (heatmapTypeName == null) {
            // Failing here stops the handler before anything is added to the paragraph.
            throw DocxException.createInvalidReferenceToVisualizationHeatmap(tagSeg);
        }
    }

    public void addLegend(WordprocessingMLPackage pkg, LegendReportPreferences preferences) {
        final Heatmap heatmap = visu.getHeatmap();

        int width = LEGEND_WIDTH;
        int height = LEGEND_HEIGHT;
        BufferedImage img =
                new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);

        // A new TYPE_3BYTE_BGR image starts all black, so the background is filled white before
        // the levels are painted.
        Graphics2D g2d = img.createGraphics();
        g2d.setColor(Color.WHITE);
        g2d.fillRect(0, 0, width, height);
        try {
            boolean describeBins = LegendPainter.shouldDescribeBins(heatmap);
            LevelsPainter.INSTANCE.paintByArea(g2d, heatmap, width, height,
                    describeBins, preferences);
        } finally {
            // Disposed in finally, so the graphics context is released even if painting throws.
            g2d.dispose();
        }

        Inline image = EssDocxUtils.createInlineImage(tagSeg, pkg, img);
        // A width of 100 mm gives cx = 3,600,000 EMU. If no height is set, cy = 300,000 EMU, about
        // 8.3 mm.
        if (tag.getWidthInMillis() >= 0.0) {
            // Legend width specified => calculate height with aspect ratio
            double widthEmus = tag.getWidthInMillis() * EssDocxUtils.EMUS_PER_MILLIMETRE;
            double heightEmus =
                    tag.getHeightInMillis() >= 0.0 ? tag.getHeightInMillis() * EssDocxUtils.EMUS_PER_MILLIMETRE : widthEmus / 12.0;
            image.getExtent().setCx((int) Math.round(widthEmus));
            image.getExtent().setCy((int) Math.round(heightEmus));
        } else if (tag.getHeightInMillis() >= 0.0) {
            // Legend height specified (but not width) => calculate width with aspect ratio
            double heightEmus = tag.getHeightInMillis() * EssDocxUtils.EMUS_PER_MILLIMETRE;
            // A height of 10 mm gives cy = 360,000 EMU and cx = 4,320,000 EMU, which is 120 mm.
            double widthEmus =
                    tag.getWidthInMillis() >= 0.0 ? tag.getWidthInMillis() * EssDocxUtils.EMUS_PER_MILLIMETRE : heightEmus * 12.0;
            image.getExtent().setCx((int) Math.round(widthEmus));
            image.getExtent().setCy((int) Math.round(heightEmus));
        }
        EssDocxUtils.addInlineImageToParagraph(paragraph, index, image);
    }

    /**
     * Reads the limits from the heatmap of the same visualization the legend is drawn for.
     */
    public List<RequirementLimit> getAllRequirementLimits() {
        final Heatmap heatmap = visu.getHeatmap();
        return heatmap.getLevels().getLevelList().getRequirementLimits();
    }

}
