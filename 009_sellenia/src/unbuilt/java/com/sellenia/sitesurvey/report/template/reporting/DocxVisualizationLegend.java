/*
 * Renders the colour legend of the data context's last visualization as a 375x30 pixel PNG and
 * inserts it into a paragraph as an inline image. The constructor resolves the visualization and
 * fails early with a DocxException if there is none or if it has no heatmap type name. addLegend
 * paints the levels, then sizes the image to the tag's millimetre box and inserts it at the
 * paragraph position recorded at construction.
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

public class DocxVisualizationLegend {

    private static final int LEGEND_HEIGHT = 30;
    private static final int LEGEND_WIDTH = 375;

    private final DocxTagSegment tagSeg;
    private final P paragraph;
    private final DocxVisualizationLegendTag tag;
    private final DocxVisualization visu;
    private final int index;

    public DocxVisualizationLegend(DataContext dataContext, DocxTagSegment tagSeg, P paragraph, DocxVisualizationLegendTag tag) {
        this.tagSeg = tagSeg;
        this.paragraph = paragraph;
        this.tag = tag;
        // Throws a DocxException when the context has no last visualization, so visu is never null
        // past this line.
        this.visu = EssDocxUtils.getLastVisualization(tagSeg, dataContext);
        this.index = paragraph.getContent().size();
        // The heatmap type name is checked here so a bad template reference fails while the tag is
        // being set up, before addLegend is called.
        if (visu.getHeatmapTypeName() == null) {
            throw DocxException.createInvalidReferenceToVisualizationHeatmap(tagSeg);
        }
    }

    public void addLegend(WordprocessingMLPackage wordMLPackage, LegendReportPreferences legendPreferences) {
        Heatmap heatmap = visu.getHeatmap();
        // The white fill below gives the legend an opaque background; it is drawn before the
        // levels so the painter draws on top of it.
        BufferedImage image = new BufferedImage(LEGEND_WIDTH, LEGEND_HEIGHT, BufferedImage.TYPE_3BYTE_BGR);

        Graphics2D grc = image.createGraphics();
        grc.setColor(Color.WHITE);
        grc.fillRect(0, 0, LEGEND_WIDTH, LEGEND_HEIGHT);
        try {
            // Only the describe-bins choice comes from LegendPainter, and whether to describe bins
            // depends on the heatmap. Layout preferences come from the caller.
            LevelsPainter.INSTANCE.paintByArea(grc, heatmap, LEGEND_WIDTH, LEGEND_HEIGHT,
                    LegendPainter.shouldDescribeBins(heatmap),
                    legendPreferences);
        } finally {
            // Disposed in finally so the graphics context is released even if painting throws.
            grc.dispose();
        }

        Inline inline = EssDocxUtils.createInlineImage(tagSeg, wordMLPackage, image);
        // The ratio comes from the fixed pixel size, 30/375 = 0.08. A tag box of 100 mm width
        // alone therefore gives a legend 8 mm high.
        double imageHeightToWidthRatio = ((double) LEGEND_HEIGHT) / ((double) LEGEND_WIDTH);
        EssDocxUtils.scaleImage(this.tag.getWidthInMillis(), this.tag.getHeightInMillis(), imageHeightToWidthRatio, inline);
        EssDocxUtils.addInlineImageToParagraph(paragraph, index, inline);
    }

    public List<RequirementLimit> getAllRequirementLimits() {
        return this.visu.getHeatmap().getLevels().getLevelList().getRequirementLimits();
    }
}
