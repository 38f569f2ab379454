/*
 * Snapshots the statistics view for the most recent visualization in the data context and inserts
 * it as an inline image. The constructor fails if there is no visualization or it has no heatmap
 * type name. addStatistics takes the heatmap type, levels and statistics data from that
 * visualization and fills the view on the JavaFX thread. It snapshots the view into an image of
 * the view's preferred size and converts that to AWT. The display size comes from the tag in
 * millimetres, with negative meaning unset. A missing dimension is derived with a fixed
 * height/width ratio of 0.72. If neither dimension is set, the extent is left as created.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.tags.DocxVisualizationStatisticsTag;
import com.sellenia.sitesurvey.ui.heatmap.statistics.VisualizationStatisticsView;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.visualization.summary.VisualizationStatisticsData;

import java.awt.image.BufferedImage;
import java.util.Optional;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.WritableImage;

import org.docx4j.dml.wordprocessingDrawing.Inline;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.wml.P;

public class DocxVisualizationStatistics
{
    private final DocxTagSegment tagSeg;
    private final P paragraph;
    private final DocxVisualizationStatisticsTag tag;
    private final DocxVisualization visu;
    private final int index;

    public DocxVisualizationStatistics(DataContext context, DocxTagSegment tagSeg, P paragraph,
            DocxVisualizationStatisticsTag tag) {
        this.tagSeg = tagSeg;
        this.paragraph = paragraph;
        this.tag = tag;
        // Throws when no visualization has been produced earlier in the template.
        visu = EssDocxUtils.getLastVisualization(tagSeg, context);
        index = paragraph.getContent().size();

        String heatmapTypeName = visu.getHeatmapTypeName();
        if (heatmapTypeName == null) {
            throw DocxException.createInvalidReferenceToVisualizationHeatmap(tagSeg);
        }
    }

    public void addStatistics(WordprocessingMLPackage pkg, HeatmapSystem heatmapSystem) {
        final HeatmapType heatmapType = visu.getHeatmapType();
        final Levels levels = visu.getHeatmap().getLevels();
        final VisualizationStatisticsData statisticsData = visu.getVisualizationStatistics();
        final VisualizationStatisticsView view =
            VisualizationStatisticsView.create();

        // The snapshot is written into this preallocated image, so its size is the view's
        // preferred size whatever the pane's layout.
        WritableImage image = new WritableImage(VisualizationStatisticsView.STATISTICS_VIEW_PREFERRED_SIZE.width,
                VisualizationStatisticsView.STATISTICS_VIEW_PREFERRED_SIZE.height);
        // Updating and snapshotting the JavaFX node happen on the JavaFX thread, and the call
        // waits so the image is filled before conversion below.
        JavaFXUtil.runLaterAndWait(() -> {
            // Statistics are shown for the default area of the levels only.
            view.updateView(heatmapType, levels, statisticsData, Levels.DEFAULT_AREA_ID);
            // Gives the pane a scene before it is snapshotted. The Scene object itself is not
            // kept.
            new Scene(view.getPane());
            view.getPane().snapshot(new SnapshotParameters(), image);
        }, Optional.empty());

        BufferedImage bi = SwingFXUtils.fromFXImage(image, null);

        Inline imageInline = EssDocxUtils.createInlineImage(tagSeg, pkg, bi);
        // A width of 100 mm gives cx = 3,600,000 EMU. Without a height, cy = 3,600,000 × 0.72 =
        // 2,592,000 EMU, which is 72 mm.
        if (tag.getWidthInMillis() >= 0.0) {
            // Statistics width specified => calculate height with aspect ratio
            double widthEmus = tag.getWidthInMillis() * EssDocxUtils.EMUS_PER_MILLIMETRE;
            // Fixed height/width aspect ratio of the statistics view.
            double heightEmus = tag.getHeightInMillis() >= 0.0 ? tag.getHeightInMillis() * EssDocxUtils.EMUS_PER_MILLIMETRE
                    : widthEmus * 0.72;
            imageInline.getExtent().setCx((int) Math.round(widthEmus));
            imageInline.getExtent().setCy((int) Math.round(heightEmus));
        } else if (tag.getHeightInMillis() >= 0.0) {
            // Statistics height specified (but not width) => calculate width with aspect ratio
            double heightEmus = tag.getHeightInMillis() * EssDocxUtils.EMUS_PER_MILLIMETRE;
            // Fixed height/width aspect ratio of the statistics view.
            double widthEmus = tag.getWidthInMillis() >= 0.0 ? tag.getWidthInMillis() * EssDocxUtils.EMUS_PER_MILLIMETRE
                    : heightEmus / 0.72;
            imageInline.getExtent().setCx((int) Math.round(widthEmus));
            imageInline.getExtent().setCy((int) Math.round(heightEmus));
        }
        // Inserts at the index recorded when the handler was built.
        EssDocxUtils.addInlineImageToParagraph(paragraph, index, imageInline);
    }
}
