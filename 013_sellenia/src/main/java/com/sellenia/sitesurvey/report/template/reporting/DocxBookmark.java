/*
 * Renders one survey bookmark as an image and inserts it into a template paragraph at the position
 * it had when this handler was built. The constructor records that position and reads the bookmark
 * from the data context. When generate finds a bookmark, it creates an image builder over the
 * reporting system and picks either the bookmark's own frequency band or the other band. The view
 * named by the tag is then prepared and painted on the JavaFX thread. The painted time view, or
 * else the frequency view, is converted to an AWT image, sized from the tag's millimetre or inch
 * settings and added as a new run.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.report.ReportSurveyBookmarkImageBuilder;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.tags.DocxBookmarkTag;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.FrequencyBand;

import java.awt.image.BufferedImage;
import java.util.Optional;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.WritableImage;

import org.docx4j.dml.wordprocessingDrawing.Inline;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.wml.P;

/**
 * Handles a bookmark tag in the template.
 *
 * The class is used to add an image of a bookmark into the document.
 * The image is either the time view or the frequency view of the bookmark.
 */
public class DocxBookmark
{
    private final DocxTagSegment tagSeg;
    private final P paragraph;
    private final DocxBookmarkTag tag;
    private final int index;
    private final SurveyBookmark surveyBookmark;

    public DocxBookmark(DataContext context, DocxTagSegment tagSeg, P paragraph,
                        DocxBookmarkTag tag) {
        this.tagSeg = tagSeg;
        this.paragraph = paragraph;
        this.tag = tag;
        // The paragraph's content size at construction is the insertion point, so anything
        // appended to the paragraph later stays after the image.
        this.index = paragraph.getContent().size();
        this.surveyBookmark = context.getSurveyBookmark();
    }

    public void generate(WordprocessingMLPackage pkg, SurveyBookmarkReportingSystem bmReportSystem) {
        // With no bookmark in the context, the paragraph is left unchanged.
        if (surveyBookmark == null) {
            return;
        }
        ReportSurveyBookmarkImageBuilder busy = new ReportSurveyBookmarkImageBuilder(bmReportSystem);
        generateSurveyBookmarkImage(surveyBookmark, busy, pkg);
    }

    private void generateSurveyBookmarkImageForSettings(DocxBookmarkTag tag, Survey survey,
                                                        TimePoint startTime, Duration duration,
                                                        FrequencyBand band, SurveyBookmark surveyBookmark,
                                                        ReportSurveyBookmarkImageBuilder busy,
                                                        WordprocessingMLPackage pkg) {

        // The builder is prepared and painted on the JavaFX thread, and the call waits for it, so
        // the image reads below come after painting.
        JavaFXUtil.runInJavaFXThreadAndWait(() -> {
            busy.prepareSurveyInspector(survey, startTime, duration, band, surveyBookmark.getPosition(),
                    tag.getResolutionWidth(), tag.getResolutionHeight());
            // The three time-view names are passed through as they are. "density" paints the
            // frequency view only when signals or spectrum (or both) are requested. Any other
            // value paints neither view in this block.
            if (tag.getShow().equals("spectrum-waterfall")){
                busy.paintTimeView("spectrum-waterfall");
            }else if (tag.getShow().equals("signals")){
                busy.paintTimeView("signals");
            }else if (tag.getShow().equals("active-survey")){
                busy.paintTimeView("active-survey");
            }
            if (tag.getShow().equals("density") && (tag.isShowSignals() || tag.isShowSpectrum())){
                busy.paintFreqView(tag.isShowSignals(), tag.isShowSpectrum());
            }

        });
        // When both images are present, the time view wins.
        WritableImage outputImage = busy.getTimeViewImage() != null ? busy.getTimeViewImage() : busy.getFreqViewImage();
        if (outputImage != null){
            addSurveyBookmarkImage(outputImage, pkg, surveyBookmark, tag);
        }

    }

    private void generateSurveyBookmarkImage(SurveyBookmark bm, ReportSurveyBookmarkImageBuilder busy,
                                             WordprocessingMLPackage pkg){
        // With the other-band option the bookmark's selected band is swapped. All other settings
        // (survey, time point, duration) come from the bookmark unchanged.
        if (tag.isShowOtherBand()) {
            generateSurveyBookmarkImageForSettings(tag, bm.getSurvey(), bm.getTimePoint(),
                    bm.getDurationSelection(), getOtherBand(bm.getFrequencyBandSelection()),
                    bm, busy, pkg);

        } else {
            generateSurveyBookmarkImageForSettings(tag, bm.getSurvey(), bm.getTimePoint(),
                    bm.getDurationSelection(), bm.getFrequencyBandSelection(),
                    bm, busy, pkg);
        }
    }

    /**
     * Maps TWO to FIVE and every other band, FIVE included, to TWO. A null band fails on the
     * equals call.
     */
    private FrequencyBand getOtherBand(FrequencyBand frequencyBand) {
        if (frequencyBand.equals(FrequencyBand.TWO)) {
            return FrequencyBand.FIVE;
        }
        return FrequencyBand.TWO;
    }

    /**
     * Millimetres win when present, and inches are used only as a fallback. For example, 2 inches
     * becomes 50.8 mm. If neither is given, the result is empty.
     */
    private Optional<Double> calculateValueInMillis(Optional<Double> millis, Optional<Double> inches){
        if (!millis.isPresent() && inches.isPresent()){
            return Optional.of(inches.get() * 25.4);
        }
        return millis;
    }
    private void addSurveyBookmarkImage(WritableImage image, WordprocessingMLPackage pkg,
                                        SurveyBookmark surveyBookmark, DocxBookmarkTag tag) {
        if (image != null) {
            BufferedImage img = SwingFXUtils.fromFXImage(image, null);
            Optional<Double> widthInMillis = calculateValueInMillis(tag.getWidthInMillis(), tag.getWidthInInches());
            Optional<Double> heightInMillis = calculateValueInMillis(tag.getHeightInMillis(), tag.getHeightInInches());
            // The ratio of the painted pixels is handed to scaleIamge along with the optional
            // millimetre sizes. For example, 800×600 gives 0.75.
            double heightWidthRatio = ((double) img.getHeight()) / img.getWidth();
            Inline inlineImage = EssDocxUtils.createInlineImage(tagSeg, pkg, img);

            DocxVisualization.scaleIamge(widthInMillis, heightInMillis, heightWidthRatio, inlineImage);

            // Inserts at the index captured in the constructor, not at the paragraph's current
            // end.
            EssDocxUtils.addInlineImageToParagraph(paragraph, index, inlineImage);
        }

    }

    public SurveyBookmark getSurveyBookmark() {
        return surveyBookmark;
    }
}
