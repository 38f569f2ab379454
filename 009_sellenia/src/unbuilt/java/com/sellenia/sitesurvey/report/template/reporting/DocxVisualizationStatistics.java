/*
 * Renders the statistics view of the data context's last visualization into a 700x500 JavaFX
 * snapshot, converts it to an AWT image and inserts it into a paragraph as an inline image. Like
 * the legend, the constructor rejects a missing visualization or one without a heatmap type name.
 * addStatistics reads the heatmap type, levels and statistics on the calling thread. It then does
 * all JavaFX view work inside the runnable passed to JavaFXUtil.runLaterAndWait before building
 * the docx image.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.tags.DocxVisualizationStatisticsTag;
import com.sellenia.sitesurvey.ui.heatmap.statistics.VisualizationStatisticsView;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.visualization.summary.VisualizationStatisticsData;

import java.util.Collections;
import java.util.Optional;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.WritableImage;

import org.docx4j.dml.wordprocessingDrawing.Inline;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.wml.P;

public class DocxVisualizationStatistics {

    private static final int IMAGE_WIDTH = 700;
    private static final int IMAGE_HEIGHT = 500;

    private final DocxTagSegment tagSeg;
    private final P paragraph;
    private final DocxVisualizationStatisticsTag tag;
    private final DocxVisualization visu;
    private final int index;

    public DocxVisualizationStatistics(DataContext dataContext, DocxTagSegment tagSeg, P paragraph, DocxVisualizationStatisticsTag tag) {
        this.tagSeg = tagSeg;
        this.paragraph = paragraph;
        this.tag = tag;
        // Throws a DocxException when the context has no last visualization.
        this.visu = EssDocxUtils.getLastVisualization(tagSeg, dataContext);
        this.index = paragraph.getContent().size();
        if (visu.getHeatmapTypeName() == null) {
            throw DocxException.createInvalidReferenceToVisualizationHeatmap(tagSeg);
        }
    }

    public void addStatistics(WordprocessingMLPackage wordMLPackage) {

        HeatmapType heatmapType = visu.getHeatmapType();
        Levels levels = visu.getHeatmap().getLevels();
        VisualizationStatisticsData statistics = visu.getVisualizationStatistics();

        VisualizationStatisticsView statisticsView = VisualizationStatisticsView.create();
        WritableImage image = new WritableImage(IMAGE_WIDTH, IMAGE_HEIGHT);
        // The view update, scene creation, sizing and snapshot all happen inside one runnable. The
        // pane is fully set up before it is drawn into the shared WritableImage.
        JavaFXUtil.runLaterAndWait(() -> {
            // Statistics are shown only for the default area id.
            statisticsView.updateView(heatmapType, levels, statistics, Collections.singleton(Levels.DEFAULT_AREA_ID));
            // The Scene only attaches the pane; no reference to it is kept.
            new Scene(statisticsView.getPane());
            statisticsView.getPane().setMinWidth(IMAGE_WIDTH);
            statisticsView.getPane().setMinHeight(IMAGE_HEIGHT);
            // The snapshot is written into the 700x500 WritableImage created above, and that image
            // is read after the call returns.
            statisticsView.getPane().snapshot(new SnapshotParameters(), image);
        }, Optional.empty());

        Inline inline = EssDocxUtils.createInlineImage(tagSeg, wordMLPackage, SwingFXUtils.fromFXImage(image, null));
        // WritableImage reports doubles, so this is 500.0/700.0 ≈ 0.714, not an integer division.
        double imageHeightToWidthRatio = image.getHeight() / image.getWidth();
        EssDocxUtils.scaleImage(this.tag.getWidthInMillis(), this.tag.getHeightInMillis(), imageHeightToWidthRatio, inline);
        EssDocxUtils.addInlineImageToParagraph(paragraph, index, inline);
    }

}
