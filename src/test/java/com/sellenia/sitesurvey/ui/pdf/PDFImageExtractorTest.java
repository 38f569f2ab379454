package com.sellenia.sitesurvey.ui.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sellenia.accesspoint.CommandCallback;
import com.sellenia.commons.progress.DefaultTaskService;
import com.sellenia.survey.model.map.Map;

/**
 * Adding a map from a PDF: the import opens the file, takes its pages in order and turns each into
 * an SVG map image the size of the page as it is shown.
 */
public class PDFImageExtractorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void eachPageBecomesAnSvgOfItsShownSize() throws Exception {
        File pdf = folder.newFile("plan.pdf");
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage(new PDRectangle(612, 792)));
            PDPage landscape = new PDPage(new PDRectangle(612, 792));
            landscape.setRotation(90);
            document.addPage(landscape);
            document.save(pdf);
        }

        PDFImageExtractor extractor = new PDFImageExtractor();
        PDDocument document = extractor.openDocument(pdf);
        List<PDPage> pages = extractor.getPages(document);
        assertEquals(2, pages.size());

        File portraitSvg = new File(folder.getRoot(), "plan 1.svg");
        File landscapeSvg = new File(folder.getRoot(), "plan 2.svg");
        extractor.pdfPageToSVG(pages.get(0), portraitSvg.getPath());
        extractor.pdfPageToSVG(pages.get(1), landscapeSvg.getPath());
        extractor.closeDocument(document);

        assertEquals("612x792", svgSize(portraitSvg));
        assertEquals("792x612", svgSize(landscapeSvg));
    }

    @Test
    public void anEncryptedPdfIsRefused() throws Exception {
        File pdf = folder.newFile("locked.pdf");
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            document.encrypt("owner", "user");
            document.save(pdf);
        }

        try {
            new PDFImageExtractor().openDocument(pdf);
            fail("an encrypted PDF was opened");
        } catch (PDFException e) {
            assertEquals(PDFException.Reason.IS_ENCRYPTED, e.getContext());
        }
    }

    @Test
    public void aCorruptPdfIsReportedAsAFailedImport() throws Exception {
        File pdf = folder.newFile("broken.pdf");
        Files.write(pdf.toPath(), "not a pdf".getBytes(StandardCharsets.US_ASCII));

        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Exception> failure = new AtomicReference<>();
        new PDFMapImportPresenter(Optional.empty(), null, Runnable::run, new DefaultTaskService())
                .start(pdf, PDFMapImportPresenter.PDFMapImportMode.NEW_MAP, new CommandCallback<Map>() {
                    @Override
                    public void onSuccess(Collection<Map> objects) {
                        done.countDown();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        failure.set(e);
                        done.countDown();
                    }

                    @Override
                    public void executeResult(Runnable runnable) {
                        runnable.run();
                    }
                });

        assertTrue("the import never finished", done.await(10, TimeUnit.SECONDS));
        assertTrue(failure.get() instanceof PDFException);
    }

    private static String svgSize(File svg) throws Exception {
        String text = new String(Files.readAllBytes(svg.toPath()), StandardCharsets.UTF_8);
        Matcher root = Pattern.compile("<svg[^>]*>").matcher(text);
        if (!root.find()) {
            fail("no svg element in " + svg);
        }
        return attribute(root.group(), "width") + "x" + attribute(root.group(), "height");
    }

    private static String attribute(String element, String name) {
        Matcher m = Pattern.compile("\\s" + name + "=\"([^\"]*)\"").matcher(element);
        return m.find() ? m.group(1) : "";
    }
}
