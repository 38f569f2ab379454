/*
 * Fills a Word document from a parsed template: each part's segment list is replayed into that
 * part, copying template XML and expanding loops. It also honours if/else/endif blocks and writes
 * data and count values in place. Tags that need rendering (visualizations, legends, statistics,
 * bookmarks, notes and images) are only collected during that pass, each bound to its enclosing
 * paragraph. They are rendered afterwards in a fixed order, with weighted progress and
 * cancellation checks. The element, loop and conditional stacks and the collected-tag lists are
 * instance state shared by every method, so calls must not overlap on one instance. Candidate
 * paragraphs that still have no runs are removed last.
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
import com.sellenia.sitesurvey.ui.customnote.CustomNoteUtils;
import com.sellenia.sitesurvey.ui.heatmap.legend.LegendReportPreferences;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.accesspoint.LengthUnitSetting;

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

/**
 * Holds mutable per-run state: each call to the segment-level generate clears most of it before
 * replaying segments, then renders what was collected.
 */
public class DocxReporter {

    /**
     * Sentinel for "not skipping"; real skip levels are loop-stack indexes, which start at zero,
     * so a negative value cannot clash with one.
     */
    private static final int NO_LOOP_SKIP = -1;
    /**
     * Progress weights are relative units, not percentages: the fixed template pass counts 100,
     * and each collected item adds its own weight to the total used as the progress denominator.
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
     * Shared evaluation context: it is reset per part and carries the active requirement and last
     * visualization that later tags are evaluated against.
     */
    private final DataContext context;
    private final HeatmapSystem heatmapSystem;
    private final SurveyBookmarkReportingSystem surveyBookmarkReportingSystem;
    /**
     * Writes data values and icons into paragraphs; it shares the same context instance, so it
     * sees the current loop item and active requirement.
     */
    private final DataHelper dataHelper;
    private final LengthUnitSetting lengthUnitSelection;
    private final Executor uiExecutor;
    /**
     * Paragraphs closed while still empty; they are checked again only after all deferred content
     * is inserted, because images and legends may add runs to them later.
     */
    private final LinkedList<P> emptyParagraphCandidates = new LinkedList<>();
    /**
     * Path of live document objects from the root part down to the element currently being filled;
     * the last entry is where copied template content is appended.
     */
    private final LinkedList<Object> elementStack = new LinkedList<>();
    /**
     * One entry per open LOOP_START, innermost last; entries are pushed even while a loop is being
     * skipped so that LOOP_END pops stay balanced.
     */
    private final LinkedList<LoopMeta<?>> loopStack = new LinkedList<>();
    /**
     * One entry per open IF block, innermost last; content passes only when every entry on the
     * stack passes.
     */
    private final LinkedList<ConditionalMeta> ifCountStack = new LinkedList<>();
    /**
     * Deferred tags collected during the segment pass; each list is cleared at the start of every
     * part and rendered after the pass in its own phase.
     */
    private final List<DocxBookmark> bookmarks = new LinkedList<>();
    private final List<DocxVisualization> visualizations = new LinkedList<>();
    private final List<DocxVisualizationLegend> visualizationLegends = new LinkedList<>();
    private final List<DocxVisualizationStatistics> visualizationStatistics = new LinkedList<>();
    private final List<DocxPictureNote> pictureNotes = new LinkedList<>();
    private final List<DocxAccessPointNote> accessPointNotes = new LinkedList<>();
    private final List<DocxImage> images = new LinkedList<>();
    /**
     * Creates the loop iterators for both LOOP_START and COUNT tags, and is also handed to
     * conditionals so they can evaluate over the same kinds of collections.
     */
    private final ReportLoopFactory reportLoopFactory = new ReportLoopFactory();

    /**
     * Builds the shared context and data helper from the domain, requirements and view offsets;
     * the other services are kept for the rendering phase.
     */
    public DocxReporter(SiteSurveyDomain domain, HeatmapSystem heatmapSystem, ProjectService projectService, RequirementsService requirementsService,
                        SurveyBookmarkReportingSystem surveyBookmarkReportingSystem, LengthUnitSetting lengthUnitSelection, Executor uiExecutor,
                        ViewOffsetManager viewOffsetManager) {
        this.context = new DataContext(domain, requirementsService, viewOffsetManager);
        this.heatmapSystem = heatmapSystem;
        this.dataHelper = new DataHelper(context, projectService);
        this.surveyBookmarkReportingSystem = surveyBookmarkReportingSystem;
        this.lengthUnitSelection = lengthUnitSelection;
        this.uiExecutor = uiExecutor;
    }

    /**
     * Generates the main part first, then every header and footer the main part references, timing
     * each stage with the profiler and returning the same package it was given.
     */
    public WordprocessingMLPackage generate(Map<DocxSection, List<DocxSegment>> sections, WordprocessingMLPackage wordMLPackage, DocxReportProgress progress,
                                            AtomicBoolean isCancelled, PerformanceAnalyzer profiler) {
        profiler.startTiming("main-section");

        // Generate the main document part
        MainDocumentPart mainDocumentPart = wordMLPackage.getMainDocumentPart();
        // A template without a main-section entry yields null here, which the segment-level
        // generate treats as "nothing to do".
        generate(sections.get(DocxSection.MAIN_SECTION), wordMLPackage, mainDocumentPart, progress, isCancelled, profiler);
        profiler.endTiming();

        // For the headers and footers, we get the relationships from the main document part
        profiler.startTiming("header-footer");
        RelationshipsPart rp = mainDocumentPart.getRelationshipsPart();
        org.docx4j.relationships.Relationships rels = rp.getRelationships();
        // Headers and footers are reached only through the main part's relationships, so a header
        // or footer not related from the main part is not generated.
        for (Relationship r : rels.getRelationship()) {
            if (r.getType().equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/header")) {
                HeaderPart part = (HeaderPart) rp.getPart(r);
                // The section key combines the part type with the part name, so each header or
                // footer gets the segment list parsed from that specific part; a missing key gives
                // null and the part is left untouched.
                generate(sections.get(new DocxSection(DocxSection.DocxSectionType.HEADER, part.getPartName().getName())), wordMLPackage, part, progress, isCancelled,
                         profiler);
            } else if (r.getType().equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/footer")) {
                FooterPart part = (FooterPart) rp.getPart(r);
                generate(sections.get(new DocxSection(DocxSection.DocxSectionType.FOOTER, part.getPartName().getName())), wordMLPackage, part, progress, isCancelled,
                         profiler);
            }
        }
        profiler.endTiming();
        return wordMLPackage;
    }

    /**
     * Replays one part's segment list into rootPart, then renders the deferred items collected
     * along the way. It returns early on null segments or root, or when cancelled, leaving the
     * package partly filled.
     */
    public WordprocessingMLPackage generate(List<DocxSegment> segments, WordprocessingMLPackage wordMLPackage, Object rootPart,
                                            DocxReportProgress progress, AtomicBoolean isCancelled, PerformanceAnalyzer profiler) {
        // Headers and footers without a parsed segment list arrive here as null, so this return
        // lets the caller pass every related part without checking first.
        if (segments == null || rootPart == null) {
            return wordMLPackage;
        }

        // Clears per-part state so items collected for the main part are not rendered again into a
        // header or footer; emptyParagraphCandidates and ifCountStack are not cleared here.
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

        Set<com.sellenia.survey.model.map.Map> maps = new HashSet<>();
        Iterator<com.sellenia.survey.model.map.Map> iter = context.getDomain().getMapRepository().findAll();
        while (iter.hasNext()) {
            maps.add(iter.next());
        }

        // With a null package nothing is pushed, and document segments are not copied, so template
        // XML is not copied and only tags are evaluated.
        if (wordMLPackage != null) {
            elementStack.add(rootPart);
        }

        // Holds the loop-stack index of the empty loop being skipped; while it is set, content and
        // non-loop tags are ignored but loop start/end tags are still tracked.
        int skipTillLoopStop = NO_LOOP_SKIP;
        int index = 0;
        // The index is declared outside the loop because LOOP_END rewinds it to a loop's start to
        // replay the loop body for the next item.
        for (; index < segments.size(); index++) {
            DocxSegment segment = segments.get(index);

            // Cancellation is checked before every segment, including each replay of a loop body.
            if (isCancelled.get()) {
                return wordMLPackage;
            }

            // Template XML between tags: it is copied only when no empty loop is being skipped and
            // every enclosing IF branch passes.
            if (segment.getType() == DocxSegmentType.DOCUMENT) {
                if (skipTillLoopStop != NO_LOOP_SKIP) {
                    continue;
                }
                if (!passConditional()) {
                    continue;
                }
                DocxDocumentSegment documentSegment = (DocxDocumentSegment) segment;
                if (wordMLPackage != null) {
                    int childIndex = 0;
                    // The running counter is passed as recurse's depth argument, so only the first
                    // base element of a segment is visited with depth zero.
                    for (DocxElement element : documentSegment.getBaseElements()) {
                        recurse(element, childIndex++);
                    }
                }
            } else if (segment.getType() == DocxSegmentType.TAG) {
                DocxTagSegment tagSegment = (DocxTagSegment) segment;
                DocxTag tag = tagSegment.getTag();
                // Every content tag below applies the same two gates, skip then conditional.
                // Render-heavy tags are only recorded with their enclosing paragraph, while data,
                // count and requirement tags act at once.
                switch (tag.getType()) {
                    case DATA:
                        if (skipTillLoopStop != NO_LOOP_SKIP) {
                            continue;
                        }
                        if (!passConditional()) {
                            continue;
                        }
                        data(tagSegment, wordMLPackage, (DocxDataTag) tag);
                        break;

                    case VISUALIZATION:
                        if (skipTillLoopStop != NO_LOOP_SKIP) {
                            continue;
                        }
                        if (!passConditional()) {
                            continue;
                        }
                        // The paragraph is captured now, while the element stack still points at
                        // it, because the image is produced much later, after the whole segment
                        // list is replayed.
                        DocxVisualization visualization = new DocxVisualization(context, tagSegment, getParagraphAncestor(), (DocxVisualizationTag) tag,
                                                                                lengthUnitSelection, uiExecutor);
                        visualizations.add(visualization);
                        // Recorded in the shared context as the most recent visualization before
                        // any later tag is evaluated.
                        context.setLastVisualization(visualization);
                        break;

                    case VISUALIZATION_LEGEND:
                        if (skipTillLoopStop != NO_LOOP_SKIP) {
                            continue;
                        }
                        if (!passConditional()) {
                            continue;
                        }
                        DocxVisualizationLegend legend = new DocxVisualizationLegend(context, tagSegment, getParagraphAncestor(), (DocxVisualizationLegendTag) tag);
                        visualizationLegends.add(legend);
                        break;

                    case VISUALIZATION_STATISTICS:
                        if (skipTillLoopStop != NO_LOOP_SKIP) {
                            continue;
                        }
                        if (!passConditional()) {
                            continue;
                        }
                        DocxVisualizationStatistics statistics = new DocxVisualizationStatistics(context, tagSegment, getParagraphAncestor(),
                                                                                                 (DocxVisualizationStatisticsTag) tag);
                        visualizationStatistics.add(statistics);
                        break;

                    case USE_REQUIREMENT:
                        if (skipTillLoopStop != NO_LOOP_SKIP) {
                            continue;
                        }
                        if (!passConditional()) {
                            continue;
                        }
                        useRequirement(tagSegment, (DocxUseRequirementTag) tag);
                        break;

                    case BOOKMARK:
                        if (skipTillLoopStop != NO_LOOP_SKIP) {
                            continue;
                        }
                        if (!passConditional()) {
                            continue;
                        }
                        // Bookmark, picture note, access point note and note image tags are
                        // handled alike: created now with their paragraph and generated in their
                        // own phase after the visualizations.
                        DocxBookmark bookmark = new DocxBookmark(context, tagSegment, getParagraphAncestor(), (DocxBookmarkTag) tag);
                        bookmarks.add(bookmark);
                        break;

                    case PICTURE_NOTE:
                        if (skipTillLoopStop != NO_LOOP_SKIP) {
                            continue;
                        }
                        if (!passConditional()) {
                            continue;
                        }
                        DocxPictureNote pictureNote = new DocxPictureNote(context, tagSegment, getParagraphAncestor(), (DocxNoteImageTag) tag);
                        pictureNotes.add(pictureNote);
                        break;

                    case ACCESS_POINT_NOTE:
                        if (skipTillLoopStop != NO_LOOP_SKIP) {
                            continue;
                        }
                        if (!passConditional()) {
                            continue;
                        }
                        DocxAccessPointNote accessPointNote = new DocxAccessPointNote(context, tagSegment, getParagraphAncestor(), (DocxNoteImageTag) tag);
                        accessPointNotes.add(accessPointNote);
                        break;

                    case NOTE_IMAGE:
                        if (skipTillLoopStop != NO_LOOP_SKIP) {
                            continue;
                        }
                        if (!passConditional()) {
                            continue;
                        }
                        DocxImage image = new DocxImage(context, tagSegment, getParagraphAncestor(), (DocxNoteImageTag) tag);
                        images.add(image);
                        break;


                    // Unlike a loop, a count only iterates its collection to get a number, so it
                    // does not touch the loop stack.
                    case COUNT:
                        if (skipTillLoopStop != NO_LOOP_SKIP) {
                            continue;
                        }
                        if (!passConditional()) {
                            continue;
                        }
                        count(tagSegment, wordMLPackage, (DocxCountTag) tag);
                        break;

                    // IF is pushed even inside a failing branch (only loop skipping stops it), so
                    // its matching ELSE and ENDIF still pair with it rather than with an outer IF.
                    case IF:
                        if (skipTillLoopStop != NO_LOOP_SKIP) {
                            continue;
                        }
                        handleIf(tagSegment, wordMLPackage, (DocxIfTag) tag);
                        break;

                    // ELSE and ENDIF ignore passConditional for the same reason: they must always
                    // update the entry they belong to.
                    case ELSE:
                        if (skipTillLoopStop != NO_LOOP_SKIP) {
                            continue;
                        }
                        handleElse(tagSegment);
                        break;

                    // Under an empty loop being skipped, IF, ELSE and ENDIF are all ignored
                    // together, so the stack stays balanced across the skipped block.
                    case ENDIF:
                        if (skipTillLoopStop != NO_LOOP_SKIP) {
                            continue;
                        }
                        handleEndif(tagSegment);
                        break;

                    // The loop is created whenever the enclosing conditionals pass, even while
                    // skipping, so its LOOP_END has an entry to pop. A new loop's first next()
                    // selects its first item; if there is none, skipping starts at that loop's
                    // stack index.
                    case LOOP_START:
                        if (!passConditional()) {
                            continue;
                        }
                        ReportLoop<?> loop = createReportLoopFromTag(tagSegment, ((DocxLoopStartTag) tag).getFilter(), "loop-start", ((DocxLoopStartTag) tag).getLoopType());
                        LoopMeta loopMeta = new LoopMeta(loop, index);
                        loopStack.add(loopMeta);
                        // Example: with an empty stack, an empty loop at index 5 is pushed as
                        // entry 0, next() is false, so skipTillLoopStop becomes 0. A nested loop
                        // met while skipping is pushed as entry 1 without advancing.
                        if (skipTillLoopStop == NO_LOOP_SKIP && !loopMeta.next()) {
                            skipTillLoopStop = loopStack.size() - 1;
                        }

                        break;

                    // While skipping, each LOOP_END pops one entry. In the example above, the
                    // first pop leaves size 1, which is greater than 0, so skipping continues. The
                    // second pop leaves size 0, so skipping ends after the empty loop's own
                    // LOOP_END.
                    case LOOP_END:
                        if (!passConditional()) {
                            continue;
                        }
                        // Skipping ends only when the stack shrinks back to the skipped loop's
                        // level, so nested loop ends inside the skipped body do not end it early.
                        if (skipTillLoopStop != NO_LOOP_SKIP) {
                            loopStack.removeLast();
                            if (loopStack.size() <= skipTillLoopStop) {
                                skipTillLoopStop = NO_LOOP_SKIP;
                            }
                        } else {
                            // When the loop advances, index is set to the LOOP_START's index and
                            // the for-loop's increment moves past it. The body is replayed with
                            // the new item, and the LOOP_START tag is not re-run.
                            LoopMeta meta = loopStack.peekLast();
                            if (meta.next()) {
                                index = meta.getStartIndex();
                                continue;
                            }
                            loopStack.removeLast();
                        }
                        break;

                    default:
                        break;
                }
            }
        }
        // An IF still open after the last segment is reported against the outermost unclosed IF.
        if (!ifCountStack.isEmpty()) {
            throw DocxException.createMissingReference(ifCountStack.getFirst().tSeg, "if", "endif");
        }

        Set<Object> heatmapFloors = new HashSet<>();
        Set<Object> plainFloors = new HashSet<>();
        List<DocxVisualization> plainVisualizations = new ArrayList<>();
        List<DocxVisualization> heatmapVisualizations = new ArrayList<>();

        // Example: two visualizations without a heatmap, one with, three legends and one bookmark
        // give 100 + 2×5 + 20 + 3×1 + 20 = 153.
        int totalWeight = PROGRESS_WEIGHT_GENERATION;
        for (DocxVisualization visualization : visualizations) {
            // A missing heatmap type name puts the visualization in the plain group; with a name,
            // only those in site-survey analysis mode go into the heatmap group.
            if (visualization.getHeatmapTypeName() == null) {
                totalWeight += PROGRESS_WEIGHT_VISU_WITHOUT_HEATMAP;
                plainVisualizations.add(visualization);
            } else {
                totalWeight += PROGRESS_WEIGHT_VISU_WITH_HEATMAP;
                if (visualization.isSiteSurveyAnalysisMode()) {
                    heatmapFloors.add(visualization.getFloor());
                } else {
                    plainFloors.add(visualization.getFloor());
                }
                if (visualization.isSiteSurveyAnalysisMode()) {
                    heatmapVisualizations.add(visualization);
                }
            }
        }

        // Each remaining deferred item adds its weight once, matching the per-item increments made
        // while it is generated.
        totalWeight += visualizationLegends.size() * PROGRESS_WEIGHT_LEGEND;
        totalWeight += visualizationStatistics.size() * PROGRESS_WEIGHT_VISU_STATISTIC;
        totalWeight += bookmarks.size() * PROGRESS_WEIGHT_BOOKMARKS;
        totalWeight += pictureNotes.size() * PROGRESS_WEIGHT_PICTURE_NOTES;
        totalWeight += accessPointNotes.size() * PROGRESS_WEIGHT_ACCESS_POINT_NOTES;
        totalWeight += images.size() * PROGRESS_WEIGHT_IMAGES;

        // Both groups are generated in floor-name order, so progress messages and generation
        // follow floors alphabetically.
        Comparator<DocxVisualization> comparator = new Comparator<DocxVisualization>() {
            @Override
            public int compare(DocxVisualization o1, DocxVisualization o2) {
                return o1.getFloor().getName().compareTo(o2.getFloor().getName());
            }
        };
        Collections.sort(plainVisualizations, comparator);
        Collections.sort(heatmapVisualizations, comparator);

        // Validate visualizations
        profiler.startTiming("visu-heatmap-validate");
        // Validation runs inside its own reporting session, before any image is made, so a failing
        // visualization stops generation before rendering work is done.
        heatmapSystem.getReportingSystem().startReporting(HeatmapReportingSystem.ReportingAnalysisMode.SITE_SURVEY);
        try {
            for (DocxVisualization visualization : heatmapVisualizations) {
                visualization.validate(heatmapSystem.getReportingSystem(), HeatmapReportingSystem.ReportingAnalysisMode.SITE_SURVEY);
            }
        } finally {
            heatmapSystem.getReportingSystem().endReporting();
        }
        profiler.endTiming();

        // Make visualizations - first the ones with no heatmap running
        AtomicInteger currentWeight = new AtomicInteger(PROGRESS_WEIGHT_GENERATION);
        profiler.startTiming("generate-visualization-noheatmap");
        // A null mode marks these visualizations as having no heatmap; they are made outside any
        // reporting session.
        generateVisualizations(wordMLPackage, plainVisualizations, null, isCancelled, progress, currentWeight, totalWeight, profiler);
        profiler.endTiming();
        if (isCancelled.get()) {
            return wordMLPackage;
        }

        // Now the ones with a heatmap
        profiler.startTiming("generate-visualizations-heatmap");
        // A fresh session wraps heatmap generation, and the finally block ends it even when a
        // visualization throws.
        heatmapSystem.getReportingSystem().startReporting(HeatmapReportingSystem.ReportingAnalysisMode.SITE_SURVEY);
        try {
            generateVisualizations(wordMLPackage, heatmapVisualizations, HeatmapReportingSystem.ReportingAnalysisMode.SITE_SURVEY, isCancelled, progress, currentWeight,
                                   totalWeight, profiler);
        } finally {
            heatmapSystem.getReportingSystem().endReporting();
        }
        profiler.endTiming();

        if (isCancelled.get()) {
            return wordMLPackage;
        }

        // Legends and statistics advance progress as one block: one message first, then the whole
        // group's weight added afterwards.
        if (visualizationLegends.size() > 0) {
            progress.progress(currentWeight.get(), totalWeight, "DocxReportProgress.GeneratingLegends", Collections.emptyMap());
            for (DocxVisualizationLegend legend : visualizationLegends) {
                // Legends are made after all visualizations, once those have been generated.
                addLegendIf(wordMLPackage, legend);
            }
            currentWeight.addAndGet(visualizationLegends.size() * PROGRESS_WEIGHT_LEGEND);
        }

        if (isCancelled.get()) {
            return wordMLPackage;
        }

        if (visualizationStatistics.size() > 0) {
            progress.progress(currentWeight.get(), totalWeight, "DocxReportProgress.GeneratingStatistics", Collections.emptyMap());
            for (DocxVisualizationStatistics statistic : visualizationStatistics) {
                statistic.addStatistics(wordMLPackage, heatmapSystem);
            }
            currentWeight.addAndGet(visualizationStatistics.size() * PROGRESS_WEIGHT_VISU_STATISTIC);
        }

        if (isCancelled.get()) {
            return wordMLPackage;
        }

        // Bookmarks, picture notes, access point notes and images each check cancellation per item
        // inside their own loop, not between phases.
        if (bookmarks.size() > 0) {
            generateBookmarkImages(wordMLPackage, bookmarks, isCancelled, progress, currentWeight, totalWeight);
        }

        if (pictureNotes.size() > 0) {
            generatePictureNoteImages(wordMLPackage, pictureNotes, isCancelled, progress, currentWeight, totalWeight);
        }

        if (accessPointNotes.size() > 0) {
            generateAccessPointNoteImages(wordMLPackage, accessPointNotes, isCancelled, progress, currentWeight, totalWeight);
        }

        if (images.size() > 0) {
            generateNoteImages(wordMLPackage, images, isCancelled, progress, currentWeight, totalWeight);
        }


        // Runs last so that paragraphs filled by any deferred item are kept.
        cleanEmptyTagParagraphs();
        return wordMLPackage;
    }

    /**
     * Adds one legend per requirement limit when at least one limit has a type other than NONE and
     * there are at least two limits. Otherwise it adds a single legend for the default area.
     */
    private void addLegendIf(WordprocessingMLPackage wordMLPackage, DocxVisualizationLegend legend) {
        List<RequirementLimit> allRequirementLimits = legend.getAllRequirementLimits();

        // Limits with no area ids are skipped, since a per-limit legend is keyed by the limit's
        // first area.
        if (hasMultipleRequirementLimits(allRequirementLimits) && allRequirementLimits.size() > 1) {
            allRequirementLimits.stream().filter(requirementLimit -> !requirementLimit.getAreaIds().isEmpty()).forEach(
                    requirementLimit -> addOneLimitLegend(wordMLPackage, legend, requirementLimit));
        } else {
            addOneLegend(wordMLPackage, legend);
        }
    }

    /**
     * Uses the limit's first area id and that area's display name as the legend postfix; the
     * preferences differ from the single legend in area, postfix, flags and numeric settings.
     */
    private void addOneLimitLegend(WordprocessingMLPackage wordMLPackage, DocxVisualizationLegend legend, RequirementLimit requirementLimit) {
        UUID areaId = requirementLimit.getAreaIds().get(0);
        String postfix = requirementLimit.getDisplayName(areaId);
        legend.addLegend(wordMLPackage, new LegendReportPreferences(areaId, postfix, true, true, true, true, 0.4f, 2));
    }

    /**
     * Same default area and empty postfix as the single legend, but with a different flag set and
     * no third-position numeric setting.
     */
    private void addLegendLimitsNoColors(WordprocessingMLPackage wordMLPackage, DocxVisualizationLegend legend) {
        legend.addLegend(wordMLPackage, new LegendReportPreferences(Levels.DEFAULT_AREA_ID, "", true, false, false, false, 0.5f, 0));
    }

    /**
     * The default legend: default area id with an empty postfix.
     */
    private void addOneLegend(WordprocessingMLPackage wordMLPackage, DocxVisualizationLegend legend) {
        legend.addLegend(wordMLPackage, new LegendReportPreferences(Levels.DEFAULT_AREA_ID, "", true, true, false, true, 0.5f, 0));
    }

    /**
     * Returns true as soon as any one limit has a type other than NONE; the size check on the list
     * is made by the caller.
     */
    private boolean hasMultipleRequirementLimits(List<RequirementLimit> allRequirementLimits) {
        return allRequirementLimits.stream().anyMatch(requirementLimit -> requirementLimit.getRequirementLimitType() != RangeLimits.RequirementLimitType.NONE);
    }

    /**
     * Each item reports progress with its note's formatted name, adds its weight, then generates,
     * so the reported value is the weight done before this item.
     */
    private void generateAccessPointNoteImages(WordprocessingMLPackage wordMLPackage, List<DocxAccessPointNote> accessPointNotes, AtomicBoolean isCancelled,
                                               DocxReportProgress progress,
                                               AtomicInteger currentWeight, int totalWeight) {
        for (DocxAccessPointNote accessPointNote : accessPointNotes) {
            if (isCancelled.get()) {
                return;
            }
            Map<String, String> properties = new HashMap<>();
            properties.put("apNote", CustomNoteUtils.formatString(accessPointNote.getAccessPointNote().getName()));
            // Example: with 130 done, an access point note is reported at 130, weight becomes 135,
            // then its image is generated.
            progress.progress(currentWeight.get(), totalWeight, "DocxReportProgress.GeneratingAccessPointNoteImages", properties);
            currentWeight.addAndGet(PROGRESS_WEIGHT_ACCESS_POINT_NOTES);
            accessPointNote.generate(wordMLPackage);
        }
    }

    /**
     * Bookmarks are labelled by their formatted frequency-band description and rendered through
     * the survey bookmark reporting system passed in at construction.
     */
    private void generateBookmarkImages(WordprocessingMLPackage wordMLPackage, List<DocxBookmark> bookmarks, AtomicBoolean isCancelled, DocxReportProgress progress,
                                        AtomicInteger currentWeight, int totalWeight) {
        for (DocxBookmark bookmark : bookmarks) {
            if (isCancelled.get()) {
                return;
            }
            Map<String, String> properties = new HashMap<>();
            properties.put("bookmark", CustomNoteUtils.formatString(bookmark.getSurveyBookmark().getFrequencyBandSelection().describe()));
            progress.progress(currentWeight.get(), totalWeight, "DocxReportProgress.GeneratingBookmarkImages", properties);
            currentWeight.addAndGet(PROGRESS_WEIGHT_BOOKMARKS);
            bookmark.generate(wordMLPackage, surveyBookmarkReportingSystem);
        }
    }

    /**
     * Labels each picture note by the text of its first note.
     */
    private void generatePictureNoteImages(WordprocessingMLPackage wordMLPackage, List<DocxPictureNote> notes, AtomicBoolean isCancelled, DocxReportProgress progress,
                                           AtomicInteger currentWeight, int totalWeight) {
        for (DocxPictureNote note : notes) {
            if (isCancelled.get()) {
                return;
            }
            Map<String, String> properties = new HashMap<>();
            properties.put("pictureNote", CustomNoteUtils.formatString(note.getPictureNote().getFirstNote().getText()));
            progress.progress(currentWeight.get(), totalWeight, "DocxReportProgress.GeneratingPictureNoteImages", properties);
            currentWeight.addAndGet(PROGRESS_WEIGHT_PICTURE_NOTES);
            note.generate(wordMLPackage);
        }
    }

    /**
     * Note images carry no label, so an empty property map is passed with the progress key.
     */
    private void generateNoteImages(WordprocessingMLPackage wordMLPackage, List<DocxImage> notes, AtomicBoolean isCancelled, DocxReportProgress progress,
                                    AtomicInteger currentWeight, int totalWeight) {
        for (DocxImage note : notes) {
            if (isCancelled.get()) {
                return;
            }

            Map<String, String> properties = new HashMap<>();
            progress.progress(currentWeight.get(), totalWeight, "DocxReportProgress.GeneratingNoteImages", properties);
            currentWeight.addAndGet(PROGRESS_WEIGHT_IMAGES);
            note.generate(wordMLPackage);
        }
    }

    /**
     * Shared by both visualization groups: mode null selects the no-heatmap message and weight,
     * any other mode the heatmap ones, with the heatmap name added to the message properties.
     */
    private void generateVisualizations(WordprocessingMLPackage wordMLPackage, List<DocxVisualization> visualizations,
                                        HeatmapReportingSystem.ReportingAnalysisMode mode, AtomicBoolean isCancelled, DocxReportProgress progress,
                                        AtomicInteger currentWeight, int totalWeight, PerformanceAnalyzer profiler) {
        for (DocxVisualization visualization : visualizations) {
            if (isCancelled.get()) {
                return;
            }
            Map<String, String> properties = new HashMap<>();
            properties.put("floor", visualization.getFloor().getName());
            // The weight added must match what was counted into totalWeight for this
            // visualization, or progress would not end at the total.
            if (mode == null) {
                progress.progress(currentWeight.get(), totalWeight, "DocxReportProgress.GeneratingVisualziationWithoutHeatmap", properties);
                currentWeight.addAndGet(PROGRESS_WEIGHT_VISU_WITHOUT_HEATMAP);
            } else {
                properties.put("heatmap", visualization.getHeatmapTypeName());
                progress.progress(currentWeight.get(), totalWeight, "DocxReportProgress.GeneratingVisualziationWithHeatmap", properties);
                currentWeight.addAndGet(PROGRESS_WEIGHT_VISU_WITH_HEATMAP);
            }
            // The reporting system is always passed; for plain visualizations the mode is null and
            // no session is open.
            visualization.generate(heatmapSystem.getReportingSystem(), mode, wordMLPackage, profiler);
        }
    }

    /**
     * Sets the requirement that later tags are evaluated against; an identifier the context cannot
     * resolve throws with the tag's segment for error reporting.
     */
    private void useRequirement(DocxTagSegment seg, DocxUseRequirementTag tag) {
        Optional<Requirement> req = context.getRequirementByIdentifier(tag.getIdentifier());
        if (!req.isPresent()) {
            throw DocxException.createUnknownRequirement(seg, tag.getIdentifier());
        }
        context.setActiveRequirement(req.get());
    }

    /**
     * Handles a data tag by its data type: "nl" inserts a line break, icon types and "ap-color"
     * insert an icon, and any other type inserts a value.
     */
    private void data(DocxTagSegment seg, WordprocessingMLPackage wordMLPackage, DocxDataTag dataTag) {
        // The line break is a run holding one break element, appended to the enclosing paragraph;
        // with no enclosing paragraph nothing is added.
        if ("nl".equals(dataTag.getDataType())) {
            P p = getParagraphAncestor();
            LoopMeta<?> activeLoopMeta = loopStack.peekLast();
            if (p != null) {
                // Inside a loop the break is added only while more items remain, so a break placed
                // at the end of a loop body separates items without trailing the last one.
                if (activeLoopMeta == null || activeLoopMeta.hasNext()) {
                    R br = new R();
                    Br b = new Br();
                    b.setParent(br);
                    br.getContent().add(b);

                    br.setParent(p);
                    p.getContent().add(br);
                }
            }
        } else if (dataTag.getDataType().endsWith("-icon") || dataTag.getDataType().equals("ap-color")) {
            dataHelper.addDataIcon(wordMLPackage, getParagraphAncestor(), seg, dataTag);
        } else {
            dataHelper.addDataValue(wordMLPackage, getParagraphAncestor(), seg, dataTag);
        }
    }

    /**
     * Counts the items the tag's filtered loop would yield by draining its iterator, then writes
     * the number as a new run in the enclosing paragraph.
     */
    private void count(DocxTagSegment seg, WordprocessingMLPackage wordMLPackage, DocxCountTag countTag) {
        ReportLoop<?> lt = createReportLoopFromTag(seg, countTag.getFilter(), "count", countTag.getCountType());
        Iterator<?> iterator = lt.getIterator();
        int count = 0;
        while (iterator.hasNext()) {
            count++;
            iterator.next();
        }

        // The tag's own run is deep-copied and emptied so the number keeps the run's formatting
        // without the tag text.
        R value = XmlUtils.deepCopy(countTag.getRun());
        value.getContent().clear();
        EssDocxUtils.appendTextContentForRun(value, Integer.toString(count));
        getParagraphAncestor().getContent().add(value);
    }

    /**
     * The condition is evaluated once, when the IF is met, against the current context, including
     * the active loop item.
     */
    private void handleIf(DocxTagSegment seg, WordprocessingMLPackage wordMLPackage, DocxIfTag ifTag) {
        ifCountStack.add(new ConditionalMeta(seg, ifTag, ifTag.getConditional().matches(new DocxConditionalContext(context, reportLoopFactory))));
    }

    /**
     * Marks the innermost open IF as being in its else part, which flips its shouldPass result.
     */
    private void handleElse(DocxTagSegment seg) {
        if (ifCountStack.isEmpty()) {
            throw DocxException.createMissingReference(seg, "else", "if");
        }
        ConditionalMeta meta = ifCountStack.getLast();
        meta.inElse();

    }

    /**
     * Closes the innermost open IF by popping it from the conditional stack.
     */
    private void handleEndif(DocxTagSegment seg) {
        if (ifCountStack.isEmpty()) {
            DocxException.createMissingReference(seg, "endif", "if");
        }
        ifCountStack.pollLast();
    }

    /**
     * Single entry point for loop creation, shared by LOOP_START and COUNT; the tag name is passed
     * along with the segment.
     */
    private ReportLoop<?> createReportLoopFromTag(DocxTagSegment seg, DocxFilter filter, String tagName, String loopType) {
        return reportLoopFactory.generateLoop(seg, context, filter, tagName, loopType);
    }

    /**
     * Only direct children count: a paragraph holding, say, just a bookmark marker and no run is
     * treated as empty.
     */
    private boolean containsRuns(P parent) {
        List<Object> children = parent.getContent();
        for (Object child : children) {
            if (child instanceof R) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each candidate whose content still has no runs is removed from its parent's content list.
     */
    private void cleanEmptyTagParagraphs() {
        for (P child : emptyParagraphCandidates) {
            if (!containsRuns(child)) {
                ((ContentAccessor) child.getParent()).getContent().remove(child);
            }
        }
    }

    /**
     * Mirrors the template element tree into the document: START copies the element under the
     * current stack top and pushes it, END pops it.
     */
    private void recurse(DocxElement element, int depth) {
        if (element.getType() == DocxElementType.END) {
            // Pops the copy pushed by the matching START, so after an END the stack top is that
            // element's parent again.
            Object element2 = elementStack.pollLast();

            // Paragraph-emptiness candidates are recorded only for elements closed with depth
            // zero.
            if (depth == 0) {
                if (element2 instanceof P) {
                    P child = (P) element2;
                    Object parent = child.getParent();
                    // Paragraphs directly in a table cell are never candidates, as a
                    // WordprocessingML cell must keep at least one paragraph.
                    if (!containsRuns(child) && parent != null && !(parent instanceof Tc)) {
                        emptyParagraphCandidates.add(child);
                    }
                }
            }
        } else if (element.getType() == DocxElementType.START) {
            DocxElementStart start = (DocxElementStart) element;

            // The append target is whatever is on top of the stack, the root part or the last
            // copied element.
            ContentAccessor parent = (ContentAccessor) elementStack.peekLast();
            // Part elements already exist in the package as rootPart, so they are not copied;
            // their children are appended to the current stack top.
            if (!(start.getElement() instanceof MainDocumentPart) && !(start.getElement() instanceof HeaderPart) && !(start.getElement() instanceof FooterPart)) {
                // A deep copy is needed because the same template element is appended again on
                // each loop iteration, and shared nodes would tie the copies together.
                Object element2 = XmlUtils.deepCopy(start.getElement());

                // Setting the parent lets later lookups such as getParent in
                // cleanEmptyTagParagraphs find the container.
                if (element2 instanceof org.jvnet.jaxb2_commons.ppp.Child) {
                    ((org.jvnet.jaxb2_commons.ppp.Child) element2).setParent(parent);
                }

                parent.getContent().add(element2);
                elementStack.add(element2);
            }

            // Children are visited after the copy is pushed, so they append into the copy rather
            // than into its parent.
            for (DocxElement child : start.getChildren()) {
                recurse(child, depth + 1);
            }
        }
    }

    /**
     * Searches the element stack from top to bottom and returns the innermost paragraph being
     * built, or null when no paragraph is open.
     */
    private P getParagraphAncestor() {
        for (int assessorIndex = elementStack.size() - 1; assessorIndex >= 0; assessorIndex--) {
            Object assessorObject = elementStack.get(assessorIndex);

            if (assessorObject instanceof P) {
                return (P) assessorObject;
            }
        }
        return null;
    }

    /**
     * All open IF entries must pass, so content nested in an inner branch is dropped whenever any
     * outer branch fails; with no open IF everything passes.
     */
    private boolean passConditional() {
        if (!ifCountStack.isEmpty()) {
            for (ConditionalMeta meta : ifCountStack) {
                if (!meta.shouldPass()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * State of one open IF: the segment kept for error messages, whether its condition matched,
     * and whether its ELSE has been reached.
     */
    private static class ConditionalMeta {
        final DocxTagSegment tSeg;
        private final DocxAbstractConditionalTag tag;
        /**
         * Fixed when the IF is met; only the else flag changes afterwards.
         */
        private final boolean matched;
        private boolean isInElse = false;

        /**
         * The tag is kept alongside the segment; only the segment is read elsewhere, for the
         * missing-endif error.
         */
        ConditionalMeta(DocxTagSegment tagSegment, DocxAbstractConditionalTag tag, boolean matched) {
            this.tSeg = tagSegment;
            this.tag = tag;
            this.matched = matched;
        }

        void inElse() {
            this.isInElse = true;
        }

        /**
         * A matched IF passes only before its ELSE, an unmatched IF only after it.
         */
        boolean shouldPass() {
            return matched ^ isInElse;
        }
    }

    /**
     * An active loop, with the segment index of its LOOP_START to jump back to for the next item.
     */
    private static class LoopMeta<E> {
        /**
         * The loop's current item lives inside the loop object, so advancing it is what changes
         * the item seen by data tags in the replayed body.
         */
        private final ReportLoop<E> loop;
        private final int startIndex;

        LoopMeta(ReportLoop<E> loop, int startIndex) {
            this.loop = loop;
            this.startIndex = startIndex;
        }

        int getStartIndex() {
            return startIndex;
        }

        /**
         * An item of null counts as the end of the loop, like running out of items.
         */
        boolean next() {
            return loop.next() != null;
        }

        boolean hasNext() {
            return loop.hasNext();
        }
    }

    /**
     * Non-static inner class, so creating one needs an enclosing reporter instance.
     */
    public class UserDefinedComparator implements Comparator<UserDefinedArea> {

        // Sorts by requirement display name in descending order
        @Override
        public int compare(UserDefinedArea obj1, UserDefinedArea obj2) {
            return getName(obj2).compareTo(getName(obj1));
        }

        /**
         * Reads the display name of the area's requirement name; an area must have a requirement
         * for this to work.
         */
        public String getName(UserDefinedArea userDefinedArea) {
            return userDefinedArea.getRequirement().getName().getDisplayName();
        }
    }

}
