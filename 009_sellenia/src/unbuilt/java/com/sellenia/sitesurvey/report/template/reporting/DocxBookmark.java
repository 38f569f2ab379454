/*
 * Renders the survey bookmark held by the DataContext as an inline image in a template paragraph.
 * The constructor captures the bookmark and the insertion index. generate builds a
 * ReportSurveyBookmarkImageBuilder and picks a frequency band, either the bookmark's own or
 * another one when the tag asks. It then paints a time view or a frequency view on the JavaFX
 * thread and inserts the resulting image, scaled to the tag's size, at the recorded index.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.report.ReportSurveyBookmarkImageBuilder;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.tags.DocxBookmarkTag;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorSpectrumSummary;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorUtils;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.FrequencyBand;

import java.awt.image.BufferedImage;
import java.util.concurrent.CountDownLatch;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.WritableImage;

import org.docx4j.dml.wordprocessingDrawing.Inline;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.wml.P;

public class DocxBookmark {
    private final DocxTagSegment tagSeg;
    private final P paragraph;
    private final DocxBookmarkTag tag;
    private final int index;
    private final SurveyBookmark surveyBookmark;

    public DocxBookmark(DataContext dataContext, DocxTagSegment tagSeg, 
            P paragraph, DocxBookmarkTag tag) {
        
        this.tagSeg = tagSeg;
        this.paragraph = paragraph;
        this.tag = tag;
        // The paragraph's content size at construction time, which is the position where the image
        // is later inserted.
        this.index = paragraph.getContent().size();
        
        surveyBookmark = dataContext.getSurveyBookmark();
    }

    public void generate(WordprocessingMLPackage wmlp, SurveyBookmarkReportingSystem surveyBookmarkReportingSystem) {
        // With no bookmark in context, the paragraph is left unchanged.
        if (surveyBookmark == null) {
            return;
        }
        ReportSurveyBookmarkImageBuilder builder = new ReportSurveyBookmarkImageBuilder(surveyBookmarkReportingSystem);
        generateSurveyBookmarkImage(surveyBookmark, builder, wmlp);
        
    }
    
    private void generateSurveyBookmarkImageForSettings(DocxBookmarkTag tag, Survey survey, TimePoint timePoint, Duration timeDuration,
            FrequencyBand band, ReportSurveyBookmarkImageBuilder builder, WordprocessingMLPackage wmlp) {

        // Preparation and painting run on the JavaFX thread, and the caller waits for them, so the
        // builder's images can be read right after this block.
        JavaFXUtil.runInJavaFXThreadAndWait(()->{
            // Suspension is switched off before preparing the inspector and switched back on only
            // after painting, at the end of this block.
            InspectorUtils.disableSuspendSystem();
            builder.prepareSurveyInspector(survey, timePoint, timeDuration, band, tag.getResolutionWidth(),
                    tag.getResolutionHeight());
            // Blocks until an empty task queued on the InspectorSpectrumSummary executor after
            // preparation has run, so that painting starts only after that point.
            awaitSpectrumData();
            // Only these three show values paint a time view. Any other value, "density" included,
            // paints no time view here.
            switch (tag.getShow()){
            case "spectrum-waterfall":
                builder.paintTimeView("spectrum-waterfall", band);
                break;
            case "signals":
                builder.paintTimeView("signals", band);
                break;
            case "active-survey":
                builder.paintTimeView("active-survey", band);
                break;
            }
            // The frequency view is painted only for "density" with signals, spectrum or both
            // enabled. Density with both disabled produces no image.
            if (tag.getShow().equals("density") && (tag.isShowSignals() || tag.isShowSpectrum())) {
                builder.paintFreqView(tag.isShowSignals(), tag.isShowSpectrum(), band);
            }
            InspectorUtils.enableSuspendSystem();
        });
        
        // The time view image takes precedence. The frequency view image is used only when no time
        // view was painted.
        WritableImage img = builder.getTimeViewImage() != null ? builder.getTimeViewImage() : builder.getFreqViewImage();
        
        if (img != null) {
            addSurveyBookmarkImage(img, wmlp);
        }
    }

    private void awaitSpectrumData() {
        CountDownLatch cdl = new CountDownLatch(1);
        InspectorSpectrumSummary.runInExecutor(()-> {
            cdl.countDown();
        });
        try {
            cdl.await();
        } catch (InterruptedException e) {}
    }

    private void generateSurveyBookmarkImage(SurveyBookmark surveyBookmark, ReportSurveyBookmarkImageBuilder builder, WordprocessingMLPackage wmlp) {
        // The show-other-band option replaces the bookmark's selected band with the one returned
        // by getOtherBand.
        if (tag.isShowOtherBand()) {
            generateSurveyBookmarkImageForSettings(tag, surveyBookmark.getSurvey(), surveyBookmark.getTimePoint(), 
                    surveyBookmark.getDurationSelection(), getOtherBand(surveyBookmark.getFrequencyBandSelection()), builder, wmlp);
        }else {
            generateSurveyBookmarkImageForSettings(tag, surveyBookmark.getSurvey(), surveyBookmark.getTimePoint(), 
                    surveyBookmark.getDurationSelection(), getProperBand(surveyBookmark.getFrequencyBandSelection()), builder, wmlp);
        }
    }

    private FrequencyBand getProperBand(FrequencyBand band) {
        if (!band.isKnown()) {
            // An unknown band selection falls back to SIX.
            return FrequencyBand.SIX; 
        }
        return band;
    }

    private FrequencyBand getOtherBand(FrequencyBand band) {
        // FIVE maps to TWO. Every other band, including TWO and SIX, maps to FIVE.
        if (band.equals(FrequencyBand.FIVE)) {
            return FrequencyBand.TWO;
        }
        return FrequencyBand.FIVE;
    }

    private void addSurveyBookmarkImage(WritableImage survey, WordprocessingMLPackage wmlp) {
        if (survey != null) {
            BufferedImage bufferedImage = SwingFXUtils.fromFXImage(survey, null);
            Inline inline = EssDocxUtils.createInlineImage(
                    tagSeg, wmlp, bufferedImage);
            // Height over width as a double, so a 1200x800 image gives about 0.667 instead of the
            // integer 0.
            double ratio = bufferedImage.getHeight() / (double)bufferedImage.getWidth();
            EssDocxUtils.scaleImage(tag.getWidthInMillis(), tag.getHeightInMillis(), 
                    ratio, inline);
            // Inserted at the index captured when this object was constructed.
            EssDocxUtils.addInlineImageToParagraph(paragraph, index, inline);
        }
    }

    public SurveyBookmark getSurveyBookmark() {
        return surveyBookmark;
    }
}
