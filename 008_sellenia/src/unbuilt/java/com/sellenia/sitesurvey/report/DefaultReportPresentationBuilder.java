/*
 * Turns report content into an iText document, writing either PDF or RTF depending on the
 * DocWriter passed in. Map images are composed by ReportMapImageBuilder (base map first, then a
 * heatmap, surveys or access points), turned into iText Images, scaled to the printable area and
 * added with a caption and, for some heatmaps, a legend. Chapters and sections live on a deque:
 * startChapter pushes a numbered chapter, startSection nests a new section under whichever entry
 * is last, and the matching end calls pop it, so starts and ends must pair up. The font switches
 * to a Japanese CID font when the default locale is Japanese and that font loaded. Headers and
 * footers become PDF page events or RTF header and footer objects.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.type.AssociatedAccessPointHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.BssidUnitFormat;
import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.heatmap.type.NetworkIssuesHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.StrongestAccessPointHeatmapType;
import com.sellenia.sitesurvey.heatmap.unitformat.AccessPointUnitFormat;
import com.sellenia.sitesurvey.model.AccessPointsGroup;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.report.connectivity.AssociatedAccessPointRow;
import com.sellenia.sitesurvey.report.connectivity.AssociatedAccessPointTable;
import com.sellenia.sitesurvey.report.requirements.CriterionIconColumn;
import com.sellenia.sitesurvey.report.requirements.LimitColumn;
import com.sellenia.sitesurvey.report.requirements.ParametersColumn;
import com.sellenia.sitesurvey.report.requirements.QuantityFunctionColumn;
import com.sellenia.sitesurvey.ui.heatmap.LegendPainter;
import com.sellenia.survey.model.map.Map;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Chapter;
import com.lowagie.text.Chunk;
import com.lowagie.text.DocWriter;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Section;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.rtf.RtfWriter2;
import com.lowagie.text.rtf.field.RtfPageNumber;
import com.lowagie.text.rtf.headerfooter.RtfHeaderFooter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

public class DefaultReportPresentationBuilder implements ReportPresentationBuilder {

    /**
     * Font name and CMap encoding handed to BaseFont.createFont in the constructor; the resulting
     * font is used only when the default locale's language is Japanese.
     */
    private static final String JAPAN_FONT_NAME = "KozMinPro-Regular";
    private static final String JAPAN_FONT_ENCODING = "UniJIS-UCS2-H";
    private static final String DEFAULT_FONT_NAME = "Helvetica";
    /**
     * Access point markers are painted at the map's fit scale times this factor, e.g. a fit scale
     * of 3.82 gives 3.82 * 0.7 = 2.67.
     */
    private static final double ACCESS_POINT_SCALE_DOWN_FACTOR = 0.7;
    /**
     * The legend is rasterised at 1000 by 80 pixels and placed at a quarter of that size, 250 by
     * 20 points, aligned right under the heatmap.
     */
    private static final int LEGEND_HEIGHT = 80;
    private static final int LEGEND_WIDTH = 1000;
    private static final float LEGEND_SCALE = 0.25f;

    /**
     * Open chapter and its nested sections, innermost last; startSection attaches new sections to
     * the last entry.
     */
    private final Deque<Section> sections = new LinkedList<Section>();
    private final Document document;
    private final ReportRenderer renderer;
    /**
     * Chapters are numbered consecutively from 1 in the order startChapter is called.
     */
    private int nextChapterNumber = 1;
    /**
     * Counts heatmaps appended so far and is reported with numberOfHeatmaps as the total; only
     * appendHeatmapWithLegend advances it.
     */
    private int progress;
    private final int numberOfHeatmaps;
    /**
     * The concrete writer type decides how images are encoded, how header and footer are
     * installed, and whether the cover page ends with a page break.
     */
    private final DocWriter writer;
    private Font japaneseFont;
    private BaseFont japaneseBaseFont;

    /**
     * Loads the Japanese font once. If createFont throws DocumentException or IOException, both
     * font fields stay null and every font helper falls back to Helvetica.
     */
    public DefaultReportPresentationBuilder(Document document, ReportRenderer renderer, int numberOfHeatmaps, DocWriter writer) {
        this.document = document;
        this.renderer = renderer;
        this.numberOfHeatmaps = numberOfHeatmaps;
        this.writer = writer;
        this.progress = 0;
        try {
            japaneseBaseFont = BaseFont.createFont(JAPAN_FONT_NAME, JAPAN_FONT_ENCODING, false);
            japaneseFont = new Font(japaneseBaseFont, 12, Font.NORMAL);
        } catch (DocumentException e) {
        } catch (IOException e) {
        }        
    }

    @Override
    public void appendHeatmapImage(Map map, String heatmapTypeName) {
        // The renderer supplies both the heatmap and its caption, looked up by the same type name.
        Heatmap heatmap = renderer.getHeatmapForMap(heatmapTypeName, map);
        ReportMapImageBuilder imageBuilder = buildMapImageWithHeatmap(map, heatmap);
        // The legend is built from the same Heatmap object, so its colours match the painted
        // levels.
        appendHeatmapWithLegend(imageBuilder.getBufferedImage(), renderer.getHeatmapDescription(heatmapTypeName), createLegendImage(heatmap));
    }

    @Override
    public void appendHeatmapImageWithAccessPoints(Map map, List<CompositeAccessPoint> channelBondingAccessPoints,
            AccessPointsGroup myAccessPointGroup, String heatmapTypeName) {
        // Unlike buildMapImageWithHeatmap, access points are painted before the heatmap here.
        Heatmap heatmap = renderer.getHeatmapForMap(heatmapTypeName, map);
        ReportMapImageBuilder imageBuilder = new ReportMapImageBuilder(map);
        imageBuilder.paintMapImage();
        // The access points are given as keys with null row numbers, so no number is attached to
        // any of them.
        imageBuilder.paintAccessPoints(createMapWithOnlyKeys(channelBondingAccessPoints), myAccessPointGroup, accessPointScale(map));        
        imageBuilder.paintHeatmap(heatmap);
        appendHeatmapWithLegend(imageBuilder.getBufferedImage(), renderer.getHeatmapDescription(heatmapTypeName), createLegendImage(heatmap));
    }

    @Override
    public void appendAssociatedAccessPointHeatmap(Map map) {
        // Adds the heatmap without a legend; the colour key is the table of levels and
        // associations built below.
        Heatmap heatmap = renderer.getHeatmapForMap(AssociatedAccessPointHeatmapType.NAME, map);
        ReportMapImageBuilder imageBuilder = buildMapImageWithHeatmap(map, heatmap);
        appendHeatmap(imageBuilder.getBufferedImage(), renderer.getHeatmapDescription(AssociatedAccessPointHeatmapType.NAME));

        // Assumes the unit format of this heatmap type is a BssidUnitFormat; any other format
        // throws ClassCastException here.
        BssidUnitFormat bssidUnitFormat = (BssidUnitFormat)heatmap.getLevels().getUnitFormat();
        final List<AssociatedAccessPointRow> rows = new ArrayList<AssociatedAccessPointRow>();
        // The callback receives each level with its association and collects one row per call,
        // keeping the level's paint so table rows can be matched to colours on the map.
        BssidUnitFormat.Description description = new BssidUnitFormat.Description() {
            @Override
            public void apply(Level level, Association association) {
                rows.add(new AssociatedAccessPointRow(level.getPaint(), association));
            }
        };
        bssidUnitFormat.applyDescriptionFor(description, heatmap.getLevels());
        // The table appends itself through this builder, so it lands right after the heatmap image
        // in the document.
        new AssociatedAccessPointTable(rows).appendTo(this);
    }

    @Override
    public AccessPointAnnotations appendStrongestAccessPointHeatmap(Map map, AccessPointsGroup myAccessPointGroup) {
        Heatmap heatmap = renderer.getHeatmapForMap(StrongestAccessPointHeatmapType.NAME, map);
        ReportMapImageBuilder imageBuilder = buildMapImageWithHeatmap(map, heatmap);
        AccessPointAnnotations apAnnotations = createAccessPointRadioAnnotationsFrom(heatmap);        
        imageBuilder.paintAccessPoints(apAnnotations.getAccessPointRowNumbers(), myAccessPointGroup, accessPointScale(map));        
        appendHeatmap(imageBuilder.getBufferedImage(), renderer.getHeatmapDescription(StrongestAccessPointHeatmapType.NAME));
        return apAnnotations;
    }

    /**
     * Shared base for heatmap images: map first, heatmap second. Callers may paint more layers on
     * the returned builder.
     */
    private ReportMapImageBuilder buildMapImageWithHeatmap(Map map, Heatmap heatmap) {
        ReportMapImageBuilder result = new ReportMapImageBuilder(map);
        result.paintMapImage();
        result.paintHeatmap(heatmap);
        return result;
    }

    /**
     * Maps heatmap levels back to radios through the unit format. An empty heatmap, or one whose
     * format is not an AccessPointUnitFormat, gives empty annotations. Each level's low bound is
     * looked up as a bin; the first level that hits an access point gives it the label index + 1,
     * and every radio found is recorded with its level's paint. Example: if levels 0 and 2 are
     * radios of the same access point, it gets label 1 and both radios are kept with their own
     * colours.
     */
    private AccessPointAnnotations createAccessPointRadioAnnotationsFrom(Heatmap heatmap) {
        if (heatmap.isEmpty())
            return new AccessPointAnnotations();
        Levels levels = heatmap.getLevels();
        if (!(levels.getUnitFormat() instanceof AccessPointUnitFormat))
            return new AccessPointAnnotations();        
        AccessPointUnitFormat format = (AccessPointUnitFormat) levels.getUnitFormat();
        AccessPointAnnotations apAnnotations = new AccessPointAnnotations();
        for (int index = 0; index < levels.getLevelCount(); index++) {
            Level level = levels.getLevel(index);
            // Levels whose bin has no radio give null and are skipped, but their indexes still
            // count toward the labels that follow.
            Radio radio = format.getRadioAtHeatmapBin(level.lowBound());
            if (radio != null) {
                if (!apAnnotations.containsAccessPoint(radio.getOwner()))
                    apAnnotations.addAccessPointWithIndexLabel(radio.getOwner(), index + 1);
                apAnnotations.addRadioWithPaint(radio, level.getPaint());
            }
        }
        return apAnnotations;
    }

    /**
     * Adds caption, page-fitted image and optional legend in that order, then advances progress.
     * iText checked exceptions are rethrown as RuntimeException, so a failed add stops the report.
     */
    private void appendHeatmapWithLegend(BufferedImage heatmapImage, String heatmapDescription, Image legendImage) {
        try {
            appendHeatmapDescription(heatmapDescription);
            Image reportImage = createReportImage(heatmapImage);
            reportImage.setAlignment(Image.ALIGN_CENTER);
            document.add(reportImage);
            // appendHeatmap passes null for the legend, so only the heatmap image is added.
            if (legendImage != null)
                document.add(legendImage);
            // Runs only after every add has succeeded, so progress counts heatmaps actually
            // written.
            advanceProgress();
        } catch (BadElementException e) {
            throw new RuntimeException(e);
        } catch (DocumentException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }        
    }
    
    private void appendHeatmap(BufferedImage heatmapImage, String heatmapDescription) {
        appendHeatmapWithLegend(heatmapImage, heatmapDescription, null);
    }

    /**
     * One blank line above the caption and two below it, before the image.
     */
    private void appendHeatmapDescription(String heatmapDescription) throws DocumentException {
        document.add(Chunk.NEWLINE);
        document.add(new Chunk(heatmapDescription, getFont()));
        document.add(Chunk.NEWLINE);
        document.add(Chunk.NEWLINE);
    }

    /**
     * Uses the shared 12 point Japanese font when it loaded and the locale is Japanese, otherwise
     * Helvetica at the FontFactory default size.
     */
    private Font getFont() {
        if (japaneseFont != null && isJapanLanguage())
            return japaneseFont;
        return FontFactory.getFont(DEFAULT_FONT_NAME);
    }
    
    /**
     * The Japanese branch builds a new Font each call, so callers may change its style without
     * touching the shared japaneseFont.
     */
    private Font getFont(int size) {
        if (japaneseFont != null && isJapanLanguage())
            return new Font(japaneseBaseFont, size);
        return FontFactory.getFont(DEFAULT_FONT_NAME, size);
    }
    
    /**
     * Bold Helvetica for titles. The Japanese font has no bold variant here, so Japanese titles
     * only differ by size.
     */
    private Font getTitleFont(int size) {
        if (japaneseFont != null && isJapanLanguage())
            return new Font(japaneseBaseFont, size);
        return FontFactory.getFont("Helvetica-Bold", size);
    }
    
    /**
     * Only the default locale's language is compared, so any Japanese locale, whatever its
     * country, selects the Japanese font.
     */
    private boolean isJapanLanguage() {
        return Locale.getDefault().getLanguage().equals(Locale.JAPAN.getLanguage());
    }

    @Override
    public void addAccessPointsImage(Map map, AccessPointsGroup myAccessPointGroup, java.util.Map<CompositeAccessPoint, Integer> accessPointRowNumbers) {
        ReportMapImageBuilder imageBuilder = new ReportMapImageBuilder(map);
        imageBuilder.paintMapImage();
        imageBuilder.paintAccessPoints(accessPointRowNumbers, myAccessPointGroup, accessPointScale(map));
        BufferedImage bufferedImage = imageBuilder.getBufferedImage();
        try {
            document.add(Chunk.NEWLINE);
            document.add(createReportImage(bufferedImage));
        } catch (BadElementException e) {
            throw new RuntimeException(e);
        } catch (DocumentException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Example: a fit scale of 3.82 becomes 2.67 for markers.
     */
    private double accessPointScale(Map map) {
        return scale(map) * ACCESS_POINT_SCALE_DOWN_FACTOR;
    }

    /**
     * Always fits the image to the printable width and 60 percent of the printable height.
     */
    private Image createReportImage(BufferedImage bufferedImage) throws BadElementException, IOException {
        Image createImage = createImage(bufferedImage);
        scaleImageToPage(document, createImage);
        return createImage;
    }
    
    private Image createLegendImage(Heatmap heatmap) {
        // A new BufferedImage starts black, so the legend is painted onto a white fill.
        BufferedImage legendImage = new BufferedImage(LEGEND_WIDTH, LEGEND_HEIGHT, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g2 = legendImage.createGraphics();
        g2.setColor(Color.WHITE);
        g2.fillRect(0, 0, LEGEND_WIDTH, LEGEND_HEIGHT);
        try {
            // The last flag asks the painter to describe bins; it is true only for the network
            // issues heatmap.
            LegendPainter.INSTANCE.paint(g2, heatmap, LEGEND_WIDTH, LEGEND_HEIGHT, shouldDescribeBins(heatmap));       
        } finally {
            // Releases the graphics context even when painting throws.
            g2.dispose();
        }
        Image image;
        try {
            image = createImage(legendImage);
        } catch (BadElementException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Absolute sizes in points: 1000 * 0.25 = 250 wide and 80 * 0.25 = 20 high.
        image.scaleAbsoluteWidth(LEGEND_WIDTH * LEGEND_SCALE);
        image.scaleAbsoluteHeight(LEGEND_HEIGHT * LEGEND_SCALE);
        image.setAlignment(Image.ALIGN_RIGHT);
        return image;
    }

    private boolean shouldDescribeBins(Heatmap heatmap) {
        return NetworkIssuesHeatmapType.NAME.equals(heatmap.getTypeName());
    }

    /**
     * PDF output takes the AWT image directly; any other writer gets the image encoded as PNG
     * bytes first, which also adds an ImageIO step that can throw IOException.
     */
    public Image createImage(BufferedImage image) throws BadElementException, IOException {
        if (writer instanceof PdfWriter) {
            return Image.getInstance(image, null);
        } else {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            ImageIO.write(image, "png", bout);
            return Image.getInstance(bout.toByteArray());
        }
    }

    /**
     * scaleToFit keeps the aspect ratio and sizes the image to whichever bound is tighter.
     */
    private static void scaleImageToPage(Document document, Image image) {
        float width = maximumImageWidth(document);
        float height = maximumImageHeight(document);
        image.scaleToFit(width, height);
    }

    /**
     * Printable width: page width less left and right margins, e.g. 595 - 36 - 36 = 523 points.
     */
    private static float maximumImageWidth(Document document) {
        return document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin(); 
    }

    /**
     * Only 60 percent of the printable height is allowed, e.g. (842 - 36 - 36) * 0.6 = 462 points,
     * which leaves room for the caption and legend on the same page.
     */
    private static float maximumImageHeight(Document document) {
        float scaleFactor = 0.6f;
        return (document.getPageSize().getHeight() - document.bottomMargin() - document.topMargin()) * scaleFactor;
    }

    @Override
    public void startSection(String title) {
        startSection(title, true);
    }

    @Override
    public void startSectionWithoutNumbering(String title) {
        startSection(title, false);
    }

    /**
     * Precondition: a chapter or section must already be open, since the new section is attached
     * to the last deque entry; with an empty deque getLast throws NoSuchElementException. The
     * section is pushed so later sections nest inside it until endSection.
     */
    @Override
    public void startSection(String title, boolean useNumbering) {
        try {
            Section section = sections.getLast().addSection(createSectionTitleParagraph(title));
            // A number depth of 0 hides the section number in its title.
            if (!useNumbering)
                section.setNumberDepth(0);
            document.add(section);
            sections.addLast(section);
        } catch (DocumentException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Pops only the innermost entry; each call must match a startSection or the nesting shifts.
     */
    @Override
    public void endSection() {
        sections.removeLast();
    }

    @Override
    public void startCoverpage(String title) {
        try {
            document.add(createTitleParagraph(title));
        } catch (DocumentException e) {
            throw new RuntimeException(e);
        }
    }

    private Paragraph createTitleParagraph(String string) {
        Paragraph title = new Paragraph(string, getTitleFont(24));
        title.setAlignment(Element.ALIGN_CENTER);
        return title;
    }

    /**
     * getFont(12) returns a new Font, so setting it bold affects only this title.
     */
    private Paragraph createSectionTitleParagraph(String title) {
        Font font = getFont(12);
        font.setStyle(Font.BOLD);
        return new Paragraph(title, font);
    }

    @Override
    public void startChapter(String name) {
        com.lowagie.text.Chapter chapter = new com.lowagie.text.Chapter(createChapterTitleParagraph(name), newChapterNumber());
        // Each chapter starts on a new page.
        chapter.setTriggerNewPage(true);
        try {
            document.add(chapter);
        } catch (DocumentException e) {
            throw new RuntimeException(e);
        }
        sections.addLast(chapter);
    }

    private Paragraph createChapterTitleParagraph(String name) {
        return new Paragraph(name, getFont(16));
    }

    private int newChapterNumber() {
        // Returns the current number, then increments it: first call 1, next 2.
        return nextChapterNumber++;
    }

    @Override
    public void endChapter() {
        sections.removeLast();
    }

    @Override
    public void newPage() {
        document.newPage();
    }

    /**
     * Tells the renderer how many of numberOfHeatmaps are done, e.g. 3 of 10 after the third
     * heatmap.
     */
    private void advanceProgress() {
        progress++;
        renderer.advanceProgress(numberOfHeatmaps, progress);
    }

    @Override
    public <T> void buildTable(ReportTableModel<T> reportTableModel) {
        // Cell text uses the same locale-dependent font as paragraphs.
        TableBuilder<T> tableBuilder = new TableBuilder<T>(reportTableModel, getFont());
        tableBuilder.build();
        try {
            document.add(tableBuilder.getTable());
        } catch (DocumentException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void appendSurveysMapImage(Map map, List<Survey> surveys) {
        ReportMapImageBuilder imageBuilder = new ReportMapImageBuilder(map);
        imageBuilder.paintMapImage();
        imageBuilder.paintSurveys(surveys, scale(map));
        try {
            document.add(Chunk.NEWLINE);
            document.add(createReportImage(imageBuilder.getBufferedImage()));
        } catch (BadElementException e) {
            throw new RuntimeException(e);
        } catch (DocumentException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /*
     * scale map so that it will fit in the report
     */
    private double scale(Map map) {
        float width = maximumImageWidth(document);
        float height = maximumImageHeight(document);
        float sx = map.getWidth() / width;
        float sy = map.getHeight() / height;
        return Math.max(sx, sy);
    }

    @Override
    public void appendParagraph(String text) {
        try {
            document.add(new Paragraph(text, getFont()));
        } catch (DocumentException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void appendCenteredImage(BufferedImage image) {
        try {
            Image reportImage = createImage(image);
            reportImage.setAlignment(Image.ALIGN_CENTER);
            float width = maximumImageWidth(document);
            float height = maximumImageHeight(document);
            if (width < reportImage.getWidth() || height < reportImage.getHeight())
                reportImage.scaleToFit(width, height);
            document.add(reportImage);
        } catch (BadElementException e) {
            throw new RuntimeException(e);
        } catch (DocumentException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void endCoverPage() {
        if (writer instanceof PdfWriter) {
            newPage();
        }
    }

    @Override
    public void appendFloorSummaryImage(Map map, List<Survey> surveys, List<CompositeAccessPoint> aps, AccessPointsGroup myAps) {
        ReportMapImageBuilder builder = new ReportMapImageBuilder(map);
        builder.paintMapImage();
        builder.paintSurveys(surveys, scale(map));
        builder.paintAccessPoints(createMapWithOnlyKeys(aps), myAps, accessPointScale(map));
        try {
            document.add(Chunk.NEWLINE);
            String summaryTitleFormat = Messages.getString("DefaultReportPresentationBuilder.summaryTitleFormat"); //$NON-NLS-1$
            String summaryTitle = MessageFormat.format(summaryTitleFormat, map.getName());
            document.add(new Paragraph(summaryTitle, getFont()));
            document.add(Chunk.NEWLINE);
            document.add(createReportImage(builder.getBufferedImage()));
        } catch (BadElementException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (DocumentException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Values are null, so the result carries the access points without row numbers; duplicate
     * entries in the list collapse to one key.
     */
    private HashMap<CompositeAccessPoint, Integer> createMapWithOnlyKeys(List<CompositeAccessPoint> keys) {
        HashMap<CompositeAccessPoint, Integer> result = new HashMap<CompositeAccessPoint, Integer>();
        for (CompositeAccessPoint each : keys)
            result.put(each, null);
        return result;
    }

    @Override
    public void appendRequirementDescription(Requirement requirement) {
        List<ReportTableColumn<RequirementCriterion<?>>> columns = new ArrayList<ReportTableColumn<RequirementCriterion<?>>>();
        // Column widths 5, 35, 15 and 45 add up to 100. The icon column gets this builder, giving
        // it access to image creation.
        columns.add(new CriterionIconColumn(5.0f, this));
        columns.add(new QuantityFunctionColumn(35.0f));
        columns.add(new LimitColumn(15.0f));
        columns.add(new ParametersColumn(45.0f));

        List<RequirementCriterion<?>> rows = requirement.listCriteria();
        ReportTableModel<RequirementCriterion<?>> reportTableModel = 
            ReportTableModel.createTableModel(columns, rows);
        try {
            Font font = getFont();
            document.add(new Chunk(Messages.getString("DefaultReportPresentationBuilder.RequirementDescriptionPrefix") + " ", font)); //$NON-NLS-1$ //$NON-NLS-2$
            // Copies the font before making it bold, so the shared Japanese font stays normal for
            // later text.
            Font bold = new Font(font);
            bold.setStyle(Font.BOLD);
            document.add(new Chunk(requirement.getDisplayName(), bold));
        } catch (DocumentException e) {
            throw new RuntimeException(e);
        }
        buildTable(reportTableModel);
    }

    @Override
    public void setHeader(final String title) {
        if (writer instanceof RtfWriter2) {
            document.setHeader(new HeaderFooter(new Phrase(title, getFont()), false));
        } else if (writer instanceof PdfWriter) {
            final PdfWriter pdfWriter = (PdfWriter) writer;
            pdfWriter.setPageEvent(new PdfPageEventHelper() {

                @Override
                public void onEndPage(PdfWriter writer, Document document) {
                    PdfPTable table = new PdfPTable(1);
                    PdfPCell cell = new PdfPCell(new Phrase(title, getFont()));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setBorder(Rectangle.NO_BORDER);
                    table.addCell(cell);
                    // Total width must be set before getTotalHeight, which the next call needs to
                    // place the table.
                    table.setTotalWidth(document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin());
                    // writeSelectedRows takes the table's top edge, so adding its height puts the
                    // bottom of the header on the top margin line, above the content area.
                    table.writeSelectedRows(0, -1, document.leftMargin(), document.getPageSize().getHeight() - document.topMargin() + table.getTotalHeight(), writer.getDirectContent());
                }
            });
        }
    }

    @Override
    public void setFooter(BufferedImage image) {
        try {
            final Image footerImage = createImage(image);
            if (writer instanceof RtfWriter2) {
                addRtfFooter(footerImage);
            } else if (writer instanceof PdfWriter) {
                addPdfFooter(footerImage);
            }
        } catch (BadElementException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * At the end of each page a borderless two-column table is drawn: footer image on the left,
     * current page number on the right.
     */
    private void addPdfFooter(final Image footerImage) {
        final PdfWriter pdfWriter = (PdfWriter) writer;
        pdfWriter.setPageEvent(new PdfPageEventHelper() {

            @Override
            public void onEndPage(PdfWriter writer, Document document) {
                PdfPTable table = new PdfPTable(2);
                // scalePercent works from the image's own size, so repeating it on every page
                // keeps the same 67 percent.
                setProperScale(footerImage);
                PdfPCell imageCell = new PdfPCell(footerImage, false);
                imageCell.setBorder(Rectangle.NO_BORDER);
                table.addCell(imageCell);
                PdfPCell pageNumberCell = new PdfPCell(new Phrase("" + writer.getCurrentPageNumber(), getFont()));
                pageNumberCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                pageNumberCell.setBorder(Rectangle.NO_BORDER);
                table.addCell(pageNumberCell);
                table.setTotalWidth(document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin());
                // The top edge sits on the bottom margin line, so the footer is drawn inside the
                // bottom margin below the content.
                table.writeSelectedRows(0, -1, document.leftMargin(), document.bottomMargin(), writer.getDirectContent());
            }

        });
    }

    /**
     * RTF stores the footer in the document, and RtfPageNumber is a page field, so each page gets
     * its own number without a page event.
     */
    private void addRtfFooter(final Image footerImage) throws BadElementException {
        Table table = new Table(2);
        table.setBorder(Rectangle.NO_BORDER);
        // Table width of 100 percent spans the whole text width.
        table.setWidth(100f);
        setProperScale(footerImage);
        Cell imageCell = new Cell(footerImage);
        imageCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(imageCell);

        Cell pageNumberCell = new Cell(new RtfPageNumber(getFont()));
        pageNumberCell.setBorder(Rectangle.NO_BORDER);
        pageNumberCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(pageNumberCell);
        writer.setFooter(new RtfHeaderFooter(table));
    }

    /**
     * Shared by both footer paths so PDF and RTF footers get the same 67 percent image size.
     */
    private void setProperScale(Image footerImage) {
        footerImage.scalePercent(67.0f);
    }

}
