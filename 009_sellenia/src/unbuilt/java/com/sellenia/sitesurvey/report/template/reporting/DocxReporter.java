/*
 * Fills a Word package from a parsed template. The public entry point walks the segments of the
 * main document, then the segments of each header and footer part linked from it. During the walk,
 * plain document elements are copied into the target part through a stack of open elements, and
 * data and count tags are handled at once. If/else/endif tags are evaluated as they appear, and
 * loop tags repeat their body by jumping back in the segment list; tags that produce images
 * (visualizations, legends, statistics, bookmarks, notes, images) are queued with the paragraph
 * they belong to. After the walk the queued items are rendered in a fixed order with weighted
 * progress reports and cancel checks, and paragraphs that stayed without runs are removed. All
 * walk state lives in instance fields that each part's pass resets, so passes on one reporter must
 * run one after another.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.performance.PerformanceAnalyzer;
import com.sellenia.sitesurvey.heatmap.HeatmapReportingSystem;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.limits.RangeLimits;
import com.sellenia.sitesurvey.heatmap.limits.RequirementLimit;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.report.template.DocxDocumentSegment;
import com.sellenia.sitesurvey.report.template.DocxElement;
import com.sellenia.sitesurvey.report.template.DocxElementStart;
import com.sellenia.sitesurvey.report.template.DocxElementType;
import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.DocxSection;
import com.sellenia.sitesurvey.report.template.DocxSegment;
import com.sellenia.sitesurvey.report.template.DocxSegmentType;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.conditional.DocxConditionalContext;
import com.sellenia.sitesurvey.report.template.tags.DocxAbstractConditionalTag;
import com.sellenia.sitesurvey.report.template.tags.DocxBookmarkTag;
import com.sellenia.sitesurvey.report.template.tags.DocxCountTag;
import com.sellenia.sitesurvey.report.template.tags.DocxDataTag;
import com.sellenia.sitesurvey.report.template.tags.DocxFilter;
import com.sellenia.sitesurvey.report.template.tags.DocxIfTag;
import com.sellenia.sitesurvey.report.template.tags.DocxLoopStartTag;
import com.sellenia.sitesurvey.report.template.tags.DocxNoteImageTag;
import com.sellenia.sitesurvey.report.template.tags.DocxTag;
import com.sellenia.sitesurvey.report.template.tags.DocxUseRequirementTag;
import com.sellenia.sitesurvey.report.template.tags.DocxVisualizationLegendTag;
import com.sellenia.sitesurvey.report.template.tags.DocxVisualizationStatisticsTag;
import com.sellenia.sitesurvey.report.template.tags.DocxVisualizationTag;
import com.sellenia.sitesurvey.ui.customnote.NoteContainerUtils;
import com.sellenia.sitesurvey.ui.heatmap.legend.LegendReportPreferences;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.LengthUnitSetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.docx4j.XmlUtils;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.FooterPart;
import org.docx4j.openpackaging.parts.WordprocessingML.HeaderPart;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;
import org.docx4j.openpackaging.parts.relationships.RelationshipsPart;
import org.docx4j.relationships.Relationship;
import org.docx4j.wml.Br;
import org.docx4j.wml.ContentAccessor;
import org.docx4j.wml.P;
import org.docx4j.wml.R;
import org.docx4j.wml.Tc;
import org.jvnet.jaxb2_commons.ppp.Child;

/**
 * Fill a docx document with data
 */
public class DocxReporter {
    /**
     * Sentinel for loopSkip meaning that no empty loop is being skipped; any other value is the
     * loop stack depth at which skipping ends.
     */
    private static final int NO_LOOP_SKIP = -1;
    /**
     * Relative progress weights: the segment walk counts as 100 and each queued item adds its
     * type's weight to the total, so a bookmark (20) moves the bar four times as far as a picture
     * note (5).
     */
    private static final int PROGRESS_WEIGHT_GENERATION = 100;
    private static final int PROGRESS_WEIGHT_VISU_WITH_HEATMAP = 20;
    private static final int PROGRESS_WEIGHT_VISU_WITHOUT_HEATMAP = 5;
    private static final int PROGRESS_WEIGHT_LEGEND = 1;
    private static final int PROGRESS_WEIGHT_VISU_STATISTIC = 2;
    private static final int PROGRESS_WEIGHT_BOOKMARKS = 20;
    private static final int PROGRESS_WEIGHT_PICTURE_NOTES = 5;
    private static final int PROGRESS_WEIGHT_IMAGES = 5;
    private static final int PROGRESS_WEIGHT_ACCESS_POINT_NOTES = 5;

    /**
     * Shared data state handed to every tag handler and queued item; it is reset at the start of
     * each part's pass.
     */
    private final DataContext context;
    /**
     * Paragraphs that had no runs when their END element closed them; they are checked again after
     * all queued items are rendered, because those items may add runs later.
     */
    private final LinkedList<P> emptyParagraphCandidates = new LinkedList<>();

    /**
     * Open copies of template elements, innermost last; the bottom entry is the target part, and
     * the last entry is where the next copied element is added.
     */
    private final LinkedList<Object> elementStack = new LinkedList<>();
    /**
     * Active loops, innermost last; a nested loop start is pushed anew on every pass through the
     * outer loop's body.
     */
    private final LinkedList<LoopMeta<?>> loopStack = new LinkedList<>();
    /**
     * One entry for each if tag whose endif has not been seen yet; content passes only if every
     * entry passes.
     */
    private final LinkedList<ConditionalMeta> ifCountStack = new LinkedList<>();

    /**
     * Items queued during the walk and rendered afterwards; each one holds the paragraph that was
     * current when its tag was met.
     */
    private final List<DocxBookmark> bookmarks = new LinkedList<>();
    private final List<DocxVisualization> visualizations = new LinkedList<>();
    private final List<DocxVisualizationLegend> visualizationLegends = new LinkedList<>();
    private final List<DocxVisualizationStatistics> visualizationStatistics = new LinkedList<>();
    private final List<DocxMapNote> pictureNotes = new LinkedList<>();
    private final List<DocxAccessPointNote> accessPointNotes = new LinkedList<>();
    private final List<DocxImage> images = new LinkedList<>();
    private final HeatmapSystem heatmapSystem;

    private final DataHelper dataHelper;
    /**
     * Builds the item sources for loop and count tags, and is handed to the conditional context
     * when if tags are evaluated.
     */
    private final ReportLoopFactory reportLoopFactory = new ReportLoopFactory();
    private final SurveyBookmarkReportingSystem surveyBookmarkReportingSystem;
    private final LengthUnitSetting lengthUnitSelection;
    private final Executor uiExecutor;

    public DocxReporter(SiteSurveyDomain domain,
                        AccessPointEditor editor,
                        HeatmapSystem heatmapSystem,
                        ProjectService projectService,
                        RequirementsService requirementsService,
                        SurveyBookmarkReportingSystem surveyBookmarkReportingSystem,
                        LengthUnitSetting lengthUnitSonfiguration,
                        Executor uiExecutor,
                        ViewOffsetManager viewOffsetManager,
                        boolean useNetworkFilter) {
        // The data context is built once here and kept across parts; generate only resets it.
        this.context = new DataContext(domain, editor, requirementsService, viewOffsetManager, useNetworkFilter);
        this.heatmapSystem = heatmapSystem;
        this.dataHelper = new DataHelper(context, projectService);
        this.surveyBookmarkReportingSystem = surveyBookmarkReportingSystem;
        this.lengthUnitSelection = lengthUnitSonfiguration;
        this.uiExecutor = uiExecutor;
    }

    /**
     * Renders the main document part first, then every header and footer part reached through the
     * main part's relationships, looking up each part's segments by section type and part name. A
     * part with no entry in the map gets a null list, and the inner generate then returns without
     * changes. Timings are recorded once for the main section and once for all headers and footers
     * together.
     */
    public WordprocessingMLPackage generate(Map<DocxSection,List<DocxSegment>> segments, WordprocessingMLPackage wordPackage, DocxReportProgress docxReportProgress, AtomicBoolean cancel, PerformanceAnalyzer analyzer) {
        analyzer.startTiming("main-section");
        MainDocumentPart mainPart = wordPackage.getMainDocumentPart();
        generate(segments.get(DocxSection.MAIN_SECTION), wordPackage, mainPart, docxReportProgress, cancel, analyzer);
        analyzer.endTiming();
        analyzer.startTiming("header-footer");
        RelationshipsPart rp = mainPart.getRelationshipsPart();
        for(Relationship r : rp.getRelationships().getRelationship() ) {
            // Relationships of any other type are passed over; only header and footer parts
            // receive segments.
            if (r.getType().equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/header")) {
                HeaderPart hp = (HeaderPart)rp.getPart(r);
                generate(segments.get(new DocxSection(DocxSection.DocxSectionType.HEADER, hp.getPartName().getName())), wordPackage, hp, docxReportProgress, cancel, analyzer);
            } else if (r.getType().equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/footer")) {
                FooterPart fp = (FooterPart)rp.getPart(r);
                generate(segments.get(new DocxSection(DocxSection.DocxSectionType.FOOTER, fp.getPartName().getName())), wordPackage, fp, docxReportProgress, cancel, analyzer);
            }
        }
        analyzer.endTiming();
        return wordPackage;
    }

    /**
     * Handle a document segment for reporting
     * @param segmentList the segments valid for this step of reporting
     * @param wordPackage the document part that is added to
     * @param base the document part model set up to add elements
     * @param docxReportProgress a callback for progress indication
     * @param cancel a possibility to cancel the reporting
     * @return the modifed word package
     */
    public WordprocessingMLPackage generate(List<DocxSegment> segmentList,
                                            WordprocessingMLPackage wordPackage,
                                            Object base,
                                            DocxReportProgress docxReportProgress,
                                            AtomicBoolean cancel,
                                            PerformanceAnalyzer analyzer) {
        // Loop stack depth of the empty loop whose body is being skipped, or NO_LOOP_SKIP.
        int loopSkip = NO_LOOP_SKIP;
        // A null segment list or base means there is nothing to render for this part, so the
        // package is returned untouched.
        if (segmentList == null || base == null) {
            return wordPackage;
        }
        // Clears the state left from the previous part, so the queued items of one part are not
        // rendered again for the next part.
        context.reset();
        elementStack.clear();
        loopStack.clear();
        bookmarks.clear();
        pictureNotes.clear();
        accessPointNotes.clear();
        images.clear();
        visualizations.clear();
        visualizationLegends.clear();
        visualizationStatistics.clear();
        Set<com.sellenia.survey.model.map.Map> siteSurveyMaps = new HashSet<>();
        Iterator<?> mapIterator = context.getDomain().getMapRepository().findAll();
        while (mapIterator.hasNext()) {
            siteSurveyMaps.add((com.sellenia.survey.model.map.Map) mapIterator.next());
        }
        // Without a package nothing is copied, so the target part is not put on the element stack.
        if (wordPackage != null) {
            elementStack.add(base);
        }
        // LOOP_END changes the index inside the loop body, setting it back to a loop start so that
        // the for-increment resumes at the first segment of that loop's body.
        for (int index = 0; index < segmentList.size(); ++index) {
            DocxSegment docxSegment = segmentList.get(index);
            // Cancel is checked before each segment; an early return leaves the part partly filled
            // and skips all queued rendering.
            if (cancel.get()) {
                return wordPackage;
            }
            if (docxSegment.getType() == DocxSegmentType.DOCUMENT) {
                if (loopSkip != NO_LOOP_SKIP) continue;   // Skip everything while inside a loop that has no items
                // The base elements are copied under the current top of the element stack. colPos
                // gives the first base element level 0 and the following ones 1, 2, and so on, and
                // recurse uses that level to decide which closed paragraphs may be removed.
                if (passConditional()) {
                    DocxDocumentSegment documentSegment = (DocxDocumentSegment)docxSegment;
                    if (wordPackage != null) {
                        int colPos = 0;
                        for (DocxElement docxElement : documentSegment.getBaseElements()) {
                            recurse(docxElement, colPos++);
                        }
                    }
                }
                continue;
            }
            if (docxSegment.getType() != DocxSegmentType.TAG) continue;
            DocxTagSegment tagSegment = (DocxTagSegment) docxSegment;
            DocxTag tag = tagSegment.getTag();
            switch (tag.getType()) {
                case DATA: {
                    // Every content tag is ignored while an empty loop is being skipped and,
                    // through passConditional, while any open if fails.
                    if (loopSkip != NO_LOOP_SKIP) continue;
                    if (passConditional()) {
                        data(tagSegment, wordPackage, (DocxDataTag)tag);
                    }
                    continue;
                }
                case VISUALIZATION: {
                    if (loopSkip != NO_LOOP_SKIP) continue;
                    if (passConditional()) {
                        // Visualizations are only queued here, and the image is made after the
                        // walk. The paragraph captured now is where it will be placed, and the
                        // context records it as the last visualization for the tags that follow.
                        DocxVisualization visualization = new DocxVisualization(context,
                                tagSegment, getParagraphAncestor(), (DocxVisualizationTag) tag,
                                lengthUnitSelection,
                                uiExecutor);
                        visualizations.add(visualization);
                        context.setLastVisualization(visualization);
                    }
                    continue;
                }
                case VISUALIZATION_LEGEND: {
                    if (loopSkip != NO_LOOP_SKIP) continue;
                    if (passConditional()) {
                        DocxVisualizationLegend visLegend = new DocxVisualizationLegend(context,
                                tagSegment, getParagraphAncestor(), (DocxVisualizationLegendTag) tag);
                        visualizationLegends.add(visLegend);
                    }
                    continue;
                }
                case VISUALIZATION_STATISTICS: {
                    if (loopSkip != NO_LOOP_SKIP) continue;
                    if (passConditional()) {
                        DocxVisualizationStatistics visStatistics = new DocxVisualizationStatistics(context,
                                tagSegment, getParagraphAncestor(), (DocxVisualizationStatisticsTag)tag);
                        visualizationStatistics.add(visStatistics);
                    }
                    continue;
                }
                case USE_REQUIREMENT: {
                    if (loopSkip != NO_LOOP_SKIP) continue;
                    if (passConditional()) {
                        // Sets the requirement that later tags read from the context; an unknown
                        // identifier aborts the report with an exception.
                        useRequirement(tagSegment, (DocxUseRequirementTag)tag);
                    }
                    continue;
                }
                case BOOKMARK: {
                    if (loopSkip != NO_LOOP_SKIP) continue;
                    if (passConditional()) {
                        DocxBookmark docxBookmark = new DocxBookmark(context, tagSegment, getParagraphAncestor(), (DocxBookmarkTag) tag);
                        bookmarks.add(docxBookmark);
                    }
                    continue;
                }
                case PICTURE_NOTE: {
                    if (loopSkip != NO_LOOP_SKIP) continue;
                    if (passConditional()) {
                        DocxMapNote mapNote = new DocxMapNote(context, tagSegment, getParagraphAncestor(), (DocxNoteImageTag) tag);
                        pictureNotes.add(mapNote);
                    }
                    continue;
                }
                case ACCESS_POINT_NOTE: {
                    if (loopSkip != NO_LOOP_SKIP) continue;
                    if (passConditional()) {
                        DocxAccessPointNote mapNote = new DocxAccessPointNote(context, tagSegment, getParagraphAncestor(), (DocxNoteImageTag) tag);
                        accessPointNotes.add(mapNote);
                    }
                    continue;
                }
                case NOTE_IMAGE: {
                    if (loopSkip != NO_LOOP_SKIP) continue;
                    if (passConditional()) {
                        DocxImage image = new DocxImage(context, tagSegment, getParagraphAncestor(), (DocxNoteImageTag) tag);
                        images.add(image);
                    }
                    continue;
                }
                case COUNT: {
                    if (loopSkip != NO_LOOP_SKIP) continue;
                    if (passConditional()) {
                        // The count is written immediately into the current paragraph, unlike
                        // image tags, which are deferred.
                        count(tagSegment, wordPackage, (DocxCountTag)tag);
                    }
                    continue;
                }
                case IF: {
                    if (loopSkip != NO_LOOP_SKIP) continue;
                    // If tags are pushed even inside a failing branch, so each endif still pops
                    // its own if. They are ignored only while an empty loop is skipped, where an
                    // if and its endif inside the skipped body are both dropped.
                    handleIf(tagSegment, wordPackage, (DocxIfTag)tag);
                    continue;
                }
                case ELSE: {
                    if (loopSkip != NO_LOOP_SKIP) continue;
                    handleElse(tagSegment);
                    continue;
                }
                case ENDIF: {
                    if (loopSkip != NO_LOOP_SKIP) continue;
                    handleEndif(tagSegment);
                    continue;
                }
                case LOOP_START: {
                    // A loop start inside a failing if is ignored entirely, and so is its end,
                    // since both check passConditional first.
                    if (!passConditional()) continue;
                    ReportLoop<?> loop = createReportLoopFromTag(tagSegment, ((DocxLoopStartTag)tag).getFilter(), "loop-start", ((DocxLoopStartTag)tag).getLoopType());
                    // The loop remembers the index of its own start tag. Jumping back there lets
                    // the for-increment land on the first body segment, so the start tag is not
                    // evaluated again.
                    LoopMeta<?> loopMeta = new LoopMeta<>(loop, index);
                    loopStack.add(loopMeta);
                    // While skipping, nested loop starts are still pushed, so that their ends pop
                    // the matching entries; they are never advanced.
                    if (loopSkip != NO_LOOP_SKIP) continue;
                    // next moves to the first item. If there is no item, loopSkip records this
                    // loop's depth: an empty loop pushed as the only entry sets loopSkip to 0, and
                    // its body is skipped until the stack shrinks back to 0 entries.
                    if (!loopMeta.next()) {
                        loopSkip = loopStack.size() - 1;
                    }
                    continue;
                }
                case LOOP_END: {
                    if (!passConditional()) continue;
                    // While skipping, each end pops one loop, and skipping stops once the empty
                    // loop that started it is popped. Worked case: an empty outer loop sets
                    // loopSkip to 0 at size 1; an inner start makes the size 2; its end brings it
                    // back to 1, which is still skipping; the outer end brings it to 0, which ends
                    // skipping.
                    if (loopSkip != NO_LOOP_SKIP) {
                        loopStack.removeLast();
                        if (loopStack.size() <= loopSkip) {
                            loopSkip = NO_LOOP_SKIP;
                        }
                        continue;
                    }
                    LoopMeta meta = loopStack.peekLast();
                    // Advancing succeeded, so the body is run again for the next item.
                    if (meta.next()) {
                        index = meta.getStartIndex();
                        continue;
                    }
                    // The loop is exhausted, so it is popped and the walk continues after its end
                    // tag.
                    loopStack.removeLast();
                }
            }
        }
        if (!ifCountStack.isEmpty()) {
            // An if still open at the end of the part aborts the report, naming the outermost
            // unclosed if.
            throw DocxException.createMissingReference(ifCountStack.getFirst().tagSegment, "if", "endif");
        }

        Set<Object> essSurveyFloors = new HashSet<>();
        Set<Object> heatmapSurveyFloors = new HashSet<>();
        List<DocxVisualization> nonHeatmapVisu = new ArrayList<>();
        List<DocxVisualization> essVisu = new ArrayList<>();
        // Progress total is 100 for the walk plus each queued item's weight. For example, two
        // plain visualizations, one heatmap visualization and one bookmark give 100 + 2 x 5 + 20 +
        // 20 = 150.
        int progressWork = PROGRESS_WEIGHT_GENERATION;
        for(DocxVisualization visualization: visualizations) {
            // A null heatmap type name marks a visualization without a heatmap; these go to the
            // first render pass, which has no analysis mode.
            if(visualization.getHeatmapTypeName() == null) {
                progressWork += PROGRESS_WEIGHT_VISU_WITHOUT_HEATMAP;
                nonHeatmapVisu.add(visualization);
            } else {
                progressWork += PROGRESS_WEIGHT_VISU_WITH_HEATMAP;
                if(visualization.isSiteSurveyAnalysisMode()) {
                    essSurveyFloors.add(visualization.getFloor());
                } else {
                    heatmapSurveyFloors.add(visualization.getFloor());
                }
                // Heatmap visualizations in site-survey analysis mode make up the second render
                // pass.
                if(visualization.isSiteSurveyAnalysisMode()) {
                    essVisu.add(visualization);
                }
            }
        }
        progressWork += (visualizationLegends.size() * PROGRESS_WEIGHT_LEGEND);
        progressWork += (visualizationStatistics.size() * PROGRESS_WEIGHT_VISU_STATISTIC);
        progressWork += (bookmarks.size() * PROGRESS_WEIGHT_BOOKMARKS);
        progressWork += (pictureNotes.size() * PROGRESS_WEIGHT_PICTURE_NOTES);
        progressWork += (accessPointNotes.size() * PROGRESS_WEIGHT_ACCESS_POINT_NOTES);
        progressWork += (images.size() * PROGRESS_WEIGHT_IMAGES);
        // Both passes render floors in order of floor name; ties keep tag order because
        // Collections.sort is stable.
        Comparator<DocxVisualization> floorSorter = new Comparator<DocxVisualization>() {
            @Override
            public int compare(DocxVisualization o1, DocxVisualization o2) {
                return o1.getFloor().getName().compareTo(o2.getFloor().getName());
            }
        };
        Collections.sort(nonHeatmapVisu, floorSorter);
        Collections.sort(essVisu, floorSorter);
        analyzer.startTiming("visu-heatmap-validate");
        // The heatmap visualizations are validated in their own reporting session before anything
        // is rendered, so an invalid one fails before any image is made. endReporting sits in
        // finally, so the session is closed even when validation throws.
        heatmapSystem.getReportingSystem().startReporting(HeatmapReportingSystem.ReportingAnalysisMode.SITE_SURVEY);
        try {
            for (DocxVisualization visualization : essVisu) {
                visualization.validate(heatmapSystem.getReportingSystem(), HeatmapReportingSystem.ReportingAnalysisMode.SITE_SURVEY);
            }
        } finally {
            heatmapSystem.getReportingSystem().endReporting();
        }

        analyzer.endTiming();
        // Progress resumes after the walk's weight of 100; every render helper shares this counter
        // and adds its item's weight to it.
        AtomicInteger progressDone = new AtomicInteger(PROGRESS_WEIGHT_GENERATION);
        analyzer.startTiming("generate-visualization-noheatmap");
        // A null analysis mode tells the render and progress code that no heatmap is drawn.
        generateVisualizations(wordPackage, nonHeatmapVisu, null, cancel, docxReportProgress, progressDone, progressWork, analyzer);
        analyzer.endTiming();
        if(cancel.get()) {
            return wordPackage;
        }
        analyzer.startTiming("generate-visualizations-heatmap");
        // A second session is opened for rendering, and the network filter is switched on only
        // when the reporter was built with it.
        heatmapSystem.getReportingSystem().startReporting(HeatmapReportingSystem.ReportingAnalysisMode.SITE_SURVEY);
        if (context.useNetworkFilter) {
            heatmapSystem.getReportingSystem().useNetworkFilter();
        }
        try {
            generateVisualizations(wordPackage, essVisu, HeatmapReportingSystem.ReportingAnalysisMode.SITE_SURVEY, cancel, docxReportProgress, progressDone, progressWork, analyzer);
        } finally {
            heatmapSystem.getReportingSystem().endReporting();
        }
        analyzer.endTiming();
        if(cancel.get()) {
            return wordPackage;
        }
        // Legends and statistics are rendered after both visualization passes; each group reports
        // progress once and adds its whole weight at once.
        if (visualizationLegends.size() > 0) {
            docxReportProgress.progress(progressDone.get(), progressWork, "DocxReportProgress.GeneratingLegends",
                    Collections.emptyMap());

            for (DocxVisualizationLegend visualizationLegend : visualizationLegends) {
                addLegendIf(wordPackage, visualizationLegend);
            }
            progressDone.addAndGet(visualizationLegends.size() * PROGRESS_WEIGHT_LEGEND);
        }
        if(cancel.get()) {
            return wordPackage;
        }
        if (visualizationStatistics.size() > 0) {
            docxReportProgress.progress(progressDone.get(), progressWork, "DocxReportProgress.GeneratingStatistics",
                    Collections.emptyMap());
            for (DocxVisualizationStatistics statisticGen : visualizationStatistics) {
                statisticGen.addStatistics(wordPackage);
            }
            progressDone.addAndGet(visualizationStatistics.size() * PROGRESS_WEIGHT_VISU_STATISTIC);
        }
        if(cancel.get()) {
            return wordPackage;
        }
        // For the remaining image kinds, the helpers check cancel before each item instead of
        // between groups.
        if (bookmarks.size() > 0) {
            generateBookmarkImages(wordPackage, bookmarks, cancel, docxReportProgress, progressDone, progressWork);
        }
        if (pictureNotes.size() > 0) {
            generatePictureNoteImages(wordPackage, pictureNotes, cancel, docxReportProgress, progressDone, progressWork);
        }
        if (accessPointNotes.size() > 0) {
            generateAccessPointNoteImages(wordPackage, accessPointNotes, cancel, docxReportProgress, progressDone, progressWork);
        }
        if (images.size() > 0) {
            generateNoteImages(wordPackage, images, cancel, docxReportProgress, progressDone, progressWork);
        }
        // Runs after every queued item has been placed, so only the paragraphs that still have no
        // runs are removed.
        cleanEmptyTagParagraphs();
        return wordPackage;
    }

    /**
     * Chooses between one legend per requirement limit and a single default legend. Separate
     * legends are made only when there is more than one limit and at least one limit has a type
     * other than NONE. In that case each limit with at least one area gets its own legend, and
     * limits without areas get none.
     */
    private void addLegendIf(WordprocessingMLPackage wordPackage, DocxVisualizationLegend visualizationLegend) {
        List<RequirementLimit> reqLimits = visualizationLegend.getAllRequirementLimits();
        if(hasMultipleRequirementLimits(reqLimits) &&
                reqLimits.size() > 1) {
            reqLimits.stream().filter(l -> !l.getAreaIds().isEmpty()).forEach(l -> {
                addOneLimitLegend(wordPackage, visualizationLegend, l);
            });
        } else {
            addOneLegend(wordPackage, visualizationLegend);
        }
    }

    /**
     * Uses the limit's first area id, and the display name for that id, as the legend's area and
     * title. Callers pass only limits with a non-empty area list, so index 0 exists.
     */
    private void addOneLimitLegend(WordprocessingMLPackage wordPackage, DocxVisualizationLegend visualizationLegend, RequirementLimit requirementLimit) {
        UUID id = requirementLimit.getAreaIds().get(0);
        String name = requirementLimit.getDisplayName(id);
        visualizationLegend.addLegend(wordPackage, new LegendReportPreferences(id, name,
                true,
                true,
                true,
                true,
                0.4f, 2));
    }

    private void addLegendLimitsNoColors(WordprocessingMLPackage wordPackage, DocxVisualizationLegend visualizationLegend) {
        visualizationLegend.addLegend(wordPackage, new LegendReportPreferences(Levels.DEFAULT_AREA_ID, "",
                true,
                false,
                false,
                false,
                0.5f, 0));
    }
    /**
     * Single legend for the default area with an empty name, used whenever per-limit legends are
     * not chosen.
     */
    private void addOneLegend(WordprocessingMLPackage wordPackage, DocxVisualizationLegend visualizationLegend) {
        visualizationLegend.addLegend(wordPackage, new LegendReportPreferences(Levels.DEFAULT_AREA_ID, "",
                true,
                true,
                false,
                true,
                0.5f, 0));
    }

    /**
     * True when any limit has a type other than NONE, however many limits there are; the caller
     * checks the count separately.
     */
    private boolean hasMultipleRequirementLimits(List<RequirementLimit> reqLimits) {
        return reqLimits.stream().anyMatch(l -> l.getRequirementLimitType() != RangeLimits.RequirementLimitType.NONE);
    }

    /**
     * Renders each queued access point note, labelling the progress message with the note's
     * formatted name. Progress is reported before the weight is added, so the reported value
     * covers only the items already finished.
     */
    private void generateAccessPointNoteImages(WordprocessingMLPackage wordPackage,
                                         List<DocxAccessPointNote> accessPointNotes,
                                         AtomicBoolean cancel,
                                         DocxReportProgress docxReportProgress,
                                         AtomicInteger progressDone,
                                         int progressWork) {
        for (DocxAccessPointNote mapNote : this.accessPointNotes) {
            if (cancel.get()) {
                break;
            }
            Map<String, String> progressParams = new HashMap<String, String>();
            progressParams.put("apNote", NoteContainerUtils.formatString(mapNote.getAccessPointNote().getName()));
            docxReportProgress.progress(progressDone.get(), progressWork, "DocxReportProgress.GeneratingAccessPointNoteImages",
                    progressParams);
            progressDone.addAndGet(PROGRESS_WEIGHT_ACCESS_POINT_NOTES);
            mapNote.generate(wordPackage);
        }
    }

    /**
     * Bookmark images are rendered through the survey bookmark reporting system, and the progress
     * text names the bookmark's frequency band selection.
     */
    private void generateBookmarkImages(WordprocessingMLPackage wordPackage,
                                        List<DocxBookmark> bookmarks,
                                        AtomicBoolean cancel,
                                        DocxReportProgress docxReportProgress,
                                        AtomicInteger progressDone,
                                        int progressWork) {
        for (DocxBookmark bookmark : bookmarks) {
            if (cancel.get()) {
                break;
            }
            Map<String, String> progressParams = new HashMap<String, String>();
            progressParams.put("bookmark", NoteContainerUtils.formatString(bookmark.getSurveyBookmark().getFrequencyBandSelection().describe()));
            docxReportProgress.progress(progressDone.get(), progressWork, "DocxReportProgress.GeneratingBookmarkImages",
                    progressParams);
            progressDone.addAndGet(PROGRESS_WEIGHT_BOOKMARKS);
            bookmark.generate(wordPackage, surveyBookmarkReportingSystem);
        }
    }

    /**
     * Progress names each picture note by its first text; the loop stops before the next note once
     * cancel is set.
     */
    private void generatePictureNoteImages(WordprocessingMLPackage wordPackage,
                                           List<DocxMapNote> mapNotes,
                                           AtomicBoolean cancel,
                                           DocxReportProgress docxReportProgress,
                                           AtomicInteger progressDone,
                                           int progressWork) {
        for (DocxMapNote mapNote : mapNotes) {
            if (cancel.get()) {
                break;
            }
            Map<String, String> progressParams = new HashMap<String, String>();
            progressParams.put("pictureNote", NoteContainerUtils.formatString(mapNote.getMapNote().getFirstText()));
            docxReportProgress.progress(progressDone.get(), progressWork, "DocxReportProgress.GeneratingPictureNoteImages",
                    progressParams);
            progressDone.addAndGet(PROGRESS_WEIGHT_PICTURE_NOTES);
            mapNote.generate(wordPackage);
        }
    }

    /**
     * Progress messages for plain note images carry no parameters, because no item detail is
     * passed to them.
     */
    private void generateNoteImages(WordprocessingMLPackage wordPackage,
                                    List<DocxImage> images,
                                    AtomicBoolean cancel,
                                    DocxReportProgress docxReportProgress,
                                    AtomicInteger progressDone,
                                    int progressWork) {
        for (DocxImage mapNote : images) {
            if (cancel.get()) {
                break;
            }
            Map<String, String> progressParams = new HashMap<String, String>();
            docxReportProgress.progress(progressDone.get(), progressWork, "DocxReportProgress.GeneratingNoteImages",
                    progressParams);
            progressDone.addAndGet(PROGRESS_WEIGHT_IMAGES);
            mapNote.generate(wordPackage);
        }
    }

    /**
     * Shared renderer for both visualization passes. A null analysisMode means no heatmap, which
     * also selects the progress message and the smaller weight. Each item adds its weight before
     * it is generated, and a set cancel flag stops the loop before the next item.
     */
    private void generateVisualizations(WordprocessingMLPackage wordPackage,
                                        List<DocxVisualization> visualizationList,
                                        HeatmapReportingSystem.ReportingAnalysisMode analysisMode,
                                        AtomicBoolean cancel,
                                        DocxReportProgress docxReportProgress,
                                        AtomicInteger progressDone,
                                        int progressWork,
                                        PerformanceAnalyzer analyzer) {
        for (DocxVisualization visualization : visualizationList) {
            if (cancel.get()) {
                break;
            }
            Map<String, String> progressParams = new HashMap<String, String>();
            progressParams.put("floor", visualization.getFloor().getName());
            if(analysisMode == null) {
                docxReportProgress.progress(progressDone.get(), progressWork, "DocxReportProgress.GeneratingVisualziationWithoutHeatmap",
                        progressParams);
                progressDone.addAndGet(PROGRESS_WEIGHT_VISU_WITHOUT_HEATMAP);
            } else {
                progressParams.put("heatmap", visualization.getHeatmapTypeName());
                docxReportProgress.progress(progressDone.get(), progressWork, "DocxReportProgress.GeneratingVisualziationWithHeatmap",
                        progressParams);
                progressDone.addAndGet(PROGRESS_WEIGHT_VISU_WITH_HEATMAP);
            }
            visualization.generate(heatmapSystem.getReportingSystem(), analysisMode, wordPackage, analyzer);
        }
    }

    private void useRequirement(DocxTagSegment tagSegment, DocxUseRequirementTag tag) {
        // The identifier is resolved against the requirements known to the context.
        Optional<Requirement> requirement = context.getRequirementByIdentifier(tag.getIdentifier());
        if(!requirement.isPresent()) {
            throw DocxException.createUnknownRequirement(tagSegment, tag.getIdentifier());
        }
        context.setActiveRequirement(requirement.get());
    }

    /**
     * An nl tag adds a run with a line break to the current paragraph. Inside a loop the break is
     * added only when another item follows, so items are separated without a trailing break;
     * outside any loop the break is always added. Other data types go to dataHelper: names ending
     * in -icon and ap-color become icons, and everything else becomes a value.
     */
    private void data(DocxTagSegment tagSegment, WordprocessingMLPackage wordPackage, DocxDataTag tag) {
        if ("nl".equals(tag.getDataType()) ) {
            P parent = getParagraphAncestor();
            LoopMeta meta = loopStack.peekLast();
            if (parent != null && (meta == null || meta.hasNext())) {
                R r = new R();
                Br br = new Br();
                br.setParent(r);
                r.getContent().add(br);
                r.setParent(parent);
                parent.getContent().add(r);
            }
        } else {
            String dataType = tag.getDataType();
            if (dataType.endsWith("-icon") ||
                    dataType.equals("ap-color")) {
                dataHelper.addDataIcon(wordPackage, getParagraphAncestor(), tagSegment, tag);
            } else {
                dataHelper.addDataValue(wordPackage, getParagraphAncestor(), tagSegment, tag);
            }
        }
    }

    /**
     * Counts the items matched by the tag's filter by walking a fresh loop iterator to its end,
     * then writes the number as a copy of the tag's own run so that the text keeps the run's
     * formatting.
     */
    private void count(DocxTagSegment tagSegment, WordprocessingMLPackage wordPackage, DocxCountTag tag) {
        ReportLoop<?> loop = createReportLoopFromTag(tagSegment, tag.getFilter(), "count", tag.getCountType());
        Iterator<?> iterator = loop.getIterator();
        int count = 0;
        while(iterator.hasNext()) {
            count++;
            iterator.next();
        }
        // The deep copy keeps the template run's properties; its content is cleared so that only
        // the count text remains.
        R r = (R)XmlUtils.deepCopy(tag.getRun());
        r.getContent().clear();
        EssDocxUtils.appendTextContentForRun(r, Integer.toString(count));
        getParagraphAncestor().getContent().add(r);
    }

    /**
     * The condition is evaluated at once against the current context, and the result stays fixed
     * for the whole if block.
     */
    private void handleIf(DocxTagSegment dts, WordprocessingMLPackage wordPackage, DocxIfTag ift) {
        ifCountStack.add(new ConditionalMeta(dts, ift, ift.getConditional().matches(new DocxConditionalContext(context, reportLoopFactory))));
    }

    /**
     * Switches the innermost open if to its else branch, which inverts whether its content passes.
     */
    private void handleElse(DocxTagSegment dts) {
        if(ifCountStack.isEmpty()) {
            throw DocxException.createMissingReference(dts, "else", "if");
        }
        ConditionalMeta meta = ifCountStack.getLast();
        meta.inElse();
    }

    /**
     * Closes the innermost open if by removing it from the stack.
     */
    private void handleEndif(DocxTagSegment dts) {
        if(ifCountStack.isEmpty()) {
            DocxException.createMissingReference(dts, "endif", "if");
        }
        ifCountStack.pollLast();
    }

    /**
     * Callers pass the tag kind ('loop-start' or 'count') and the tag's own loop or count type as
     * the last two arguments.
     */
    private ReportLoop<?> createReportLoopFromTag(DocxTagSegment tagSegment, DocxFilter filter, String context1, String context2) {
        return reportLoopFactory.generateLoop(tagSegment, context, filter, context1, context2);
    }

    /**
     * A paragraph counts as empty when none of its direct children is a run; runs nested deeper,
     * such as inside a hyperlink, are not seen.
     */
    private boolean containsRuns(P p) {
        for (Object object : p.getContent()) {
            if (object instanceof R) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes each candidate paragraph that still has no runs from its parent's content; the
     * parent link was set when the paragraph was copied in recurse.
     */
    private void cleanEmptyTagParagraphs() {
        for (P candidate : emptyParagraphCandidates) {
            if (!containsRuns(candidate)) {
                // remove candidate
                ContentAccessor parent = (ContentAccessor) candidate.getParent();
                parent.getContent().remove(candidate);
            }
        }
    }

    /**
     * Copies one template element tree into the current container. START copies the element,
     * pushes the copy and recurses into its children with level + 1; whole document parts are not
     * copied, so their children go straight into the current container. END pops the innermost
     * open element. A popped paragraph becomes a removal candidate only at level 0, and only when
     * it has no runs, has a parent and that parent is not a table cell.
     */
    private void recurse(DocxElement docxElement, int level) {
        if (docxElement.getType() == DocxElementType.END) {
            Object o = elementStack.pollLast();
            if (level == 0 && o instanceof P) {
                Object parent = ((P) o).getParent();
                // Table cells keep their paragraphs, since a cell in WordprocessingML must contain
                // at least one paragraph.
                if (!containsRuns((P) o) && parent != null && !(parent instanceof Tc)) {
                    emptyParagraphCandidates.add((P) o);
                }
            }
            return;
        }
        if (docxElement.getType() == DocxElementType.START) {
            DocxElementStart docxElementStart = (DocxElementStart) docxElement;
            ContentAccessor parent = (ContentAccessor) elementStack.peekLast();
            // Document parts themselves are not copied, only their children
            if (!(docxElementStart.getElement() instanceof MainDocumentPart) &&
                    !(docxElementStart.getElement() instanceof HeaderPart) &&
                    !(docxElementStart.getElement() instanceof FooterPart)) {
                // The deep copy lets one template element be emitted many times, once per loop
                // item, without sharing nodes between copies.
                Object copy = XmlUtils.deepCopy(docxElementStart.getElement());
                // Setting the parent lets getParent find the container later, which
                // cleanEmptyTagParagraphs relies on.
                if (copy instanceof Child) {
                    ((Child) copy).setParent(parent);
                }
                parent.getContent().add(copy);
                elementStack.add(copy);
            }
            for (DocxElement child : docxElementStart.getChildren()) {
                recurse(child, level + 1);
            }
        }
    }

    /**
     * Innermost open paragraph, found by searching from the top of the element stack; null when a
     * tag sits outside any paragraph.
     */
    private P getParagraphAncestor() {
        for (int i = elementStack.size() - 1; i >= 0; --i) {
            Object o = elementStack.get(i);
            if (o instanceof P) {
                return (P) o;
            }
        }
        return null;
    }

    /**
     * Content passes only when every open if passes, so a true if nested inside a false one still
     * hides its content.
     */
    private boolean passConditional() {
        if (!ifCountStack.isEmpty() ) {
            for (ConditionalMeta meta : ifCountStack) {
                if(!meta.shouldPass()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * State of one open if: the tag segment used in error messages, the fixed result of its
     * condition, and whether its else has been reached.
     */
    private static class ConditionalMeta {
        final DocxTagSegment tagSegment;
        private final DocxAbstractConditionalTag tag;
        private final boolean matched;

        private boolean isInElse = false;
        public ConditionalMeta(DocxTagSegment tagSegment, DocxAbstractConditionalTag tag, boolean matched) {
            this.tagSegment = tagSegment;
            this.tag = tag;
            this.matched = matched;
        }

        void inElse() {
            this.isInElse = true;
        }

        /**
         * Worked cases: matched with no else passes; matched inside else is hidden; unmatched
         * before else is hidden; unmatched inside else passes.
         */
        public boolean shouldPass() {
            //Pass straight if we match and we are not in else
            return matched ^ isInElse;
        }
    }

    /**
     * One active loop: its item source, plus the segment index of its start tag, which is the jump
     * target for each further iteration.
     */
    private static class LoopMeta<E> {
        private final ReportLoop<E> loop;
        private final int startIndex;
        public LoopMeta(ReportLoop<E> loop, int startIndex) {
            this.loop = loop;
            this.startIndex = startIndex;
        }

        public int getStartIndex() {
            return startIndex;
        }

        /**
         * Advances to the next item; a null item is treated as the end of the loop.
         */
        public boolean next() {
            return loop.next() != null;
        }

        /**
         * Reports whether another item follows without advancing; nl tags use it to omit the break
         * after the last item.
         */
        public boolean hasNext() {
            return loop.hasNext();
        }
    }

    /**
     * Orders user-defined areas by their requirement's display name in descending order, since it
     * compares the second argument's name to the first's.
     */
    public class UserDefinedComparator implements Comparator<UserDefinedArea> {

        public UserDefinedComparator() {

        }

        @Override
        public int compare(UserDefinedArea o1, UserDefinedArea o2) {
            return getName(o2).compareTo(getName(o1));
        }

        public String getName(UserDefinedArea area) {
            return area.getRequirement().getName().getDisplayName();
        }
    }
}
