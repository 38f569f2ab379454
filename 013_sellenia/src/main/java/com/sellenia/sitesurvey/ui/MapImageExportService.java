/*
 * Renders the selected map with its heatmap and the overlay layers whose layer controllers are
 * visible into one bitmap, adds a heatmap legend beneath it, and passes the result to a consumer
 * or to a printer. printImage asks createImage(Consumer) for the image. That method brackets the
 * work with the heatmap system's prepareForReporting and finishReporting calls and delegates to
 * createImage(Heatmap, Map, Consumer). That method paints each visible layer through a
 * ReportMapImageBuilder and then calls getImageAndAddLegendIntoImage, where LegendFactory builds a
 * legend sized from the map image and joins the two images. LegendCollector word-wraps legend
 * labels to the width of one legend box, measuring with the font metrics of the graphics it is
 * given.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.limits.RangeLimits;
import com.sellenia.sitesurvey.heatmap.limits.RequirementLimit;
import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.heatmap.typeselection.HeatmapTypeSelection;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.picturenote.PictureNote;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.report.ReportMapImageBuilder;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPlugin;
import com.sellenia.sitesurvey.ui.attenuationarea.AttenuationAreaPlugin;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.CapacityRelatedAreaPlugin;
import com.sellenia.sitesurvey.ui.customnote.CustomNotePluginHelper;
import com.sellenia.sitesurvey.ui.heatmap.legend.LegendPainter;
import com.sellenia.sitesurvey.ui.heatmap.legend.LegendReportPreferences;
import com.sellenia.sitesurvey.ui.holeinfloor.HoleInFloorPlugin;
import com.sellenia.sitesurvey.ui.interferer.InterfererPlugin;
import com.sellenia.sitesurvey.ui.levels.LevelsPainter;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.sitesurvey.ui.survey.SurveyRoutePlugin;
import com.sellenia.sitesurvey.ui.surveybookmark.SurveyBookmarkPlugin;
import com.sellenia.sitesurvey.ui.wall.WallPlugin;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.graphics.layers.LayerController;
import com.google.common.collect.Lists;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.OrientationRequested;

import org.apache.log4j.Logger;

public class MapImageExportService extends ImageExportService {

    private static final Logger LOGGER = Logger.getLogger(MapImageExportService.class);
    /**
     * Reference image width, passed wrapped in an Optional to every ReportMapImageBuilder this
     * service creates.
     */
    private static final double REFERENCE_SCALE_IMAGE_WIDTH = 1280;

    /**
     * Public format-name constants; the methods shown here do not read them.
     */
    public static final String IMAGE_TYPE_PNG = "png";
    public static final String IMAGE_TYPE_SVG = "svg";
    public static final String IMAGE_TYPE_BMP = "bmp";
    public static final String IMAGE_TYPE_GIF = "gif";
    public static final String IMAGE_TYPE_JPG = "jpg";

    private final HeatmapSystem heatmapSystem;
    private final ActiveMapSelection activeMapSelection;
    private final PluginManager pluginManager;
    private final SiteSurveyDomain domain;
    private final LengthUnitSetting lengthUnitSelection;
    private final Executor uiExecutor;

    public MapImageExportService(HeatmapSystem heatmapSystem, ActiveMapSelection activeMapSelection, PluginManager pluginManager, SiteSurveyDomain domain,
            LengthUnitSetting lengthUnitSelection, Executor uiExecutor) {
        this.heatmapSystem = heatmapSystem;
        this.activeMapSelection = activeMapSelection;
        this.pluginManager = pluginManager;
        this.domain = domain;
        this.lengthUnitSelection = lengthUnitSelection;
        this.uiExecutor = uiExecutor;
    }

    /**
     * Builds the export image and prints it on a single page, scaled uniformly to fit the page and
     * centred. Nothing is printed if the user cancels the print dialog. A PrinterException is only
     * printed to the error stream and is not rethrown.
     */
    public void printImage() {
        PrinterJob printerJob = PrinterJob.getPrinterJob();

        // The printer job is obtained before the image exists, so the callback below captures an
        // already created job.
        createImage(image -> {
            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();

            HashPrintRequestAttributeSet printRequestAttributes = new HashPrintRequestAttributeSet();
            // The orientation follows the image's aspect ratio. For example, a 1280x900 image
            // requests LANDSCAPE, while a square image falls into the else branch and requests
            // PORTRAIT.
            if(imageWidth > imageHeight) {
                printRequestAttributes.add(OrientationRequested.LANDSCAPE);
            } else {
                printRequestAttributes.add(OrientationRequested.PORTRAIT);
            }

            // printDialog returns false when the dialog is cancelled, so the Printable is only
            // installed and the job only started after the user confirms.
            if(printerJob.printDialog(printRequestAttributes)){
                printerJob.setPrintable(new Printable() {
                    @Override
                    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
                        // The image always fits on one page, so every page index except 0 reports
                        // NO_SUCH_PAGE and ends the job after the first page.
                        if(pageIndex != 0) {
                            return Printable.NO_SUCH_PAGE;
                        }
                        double pf_x= pageFormat.getImageableX();
                        double pf_y= pageFormat.getImageableY();
                        double pf_width = pageFormat.getImageableWidth();
                        double pf_height = pageFormat.getImageableHeight();

                        // Shrinks the imageable area by one unit on every side, so the printed
                        // image keeps a small inset inside the printer's margins.
                        double pf_xm = pf_x+1;
                        double pf_ym = pf_y+1;
                        double pf_widthm = pf_width -2;
                        double pf_heightm = pf_height -2;

                        // Scale factors for each axis. The smaller one is used below so the aspect
                        // ratio is kept. For example, a 466x646 area and a 1280x900 image give
                        // scx≈0.364 and scy≈0.718, so 0.364 is used and the image prints about
                        // 466x328, centred vertically.
                        double scx = pf_widthm / imageWidth;
                        double scy = pf_heightm / imageHeight;

                        Graphics2D graphics2D = (Graphics2D) graphics;
                        // The transforms apply in reverse order to the image: shift its centre to
                        // the origin, scale it, then move the origin to the centre of the shrunken
                        // area. The result is a centred drawing at any scale.
                        graphics2D.translate(pf_xm + (pf_widthm *0.5), pf_ym + (pf_heightm * 0.5));
                        double scaling = Math.min(scx, scy);
                        graphics2D.scale(scaling, scaling);
                        graphics2D.translate(-(imageWidth * 0.5), -(imageHeight * 0.5));
                        graphics2D.drawImage(image, null, 0, 0);

                        return Printable.PAGE_EXISTS;
                    }
                });
                try {
                    printerJob.print(printRequestAttributes);
                } catch (PrinterException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs one export between heatmapSystem.prepareForReporting and finishReporting, using the
     * heatmap of the currently selected type for the selected map. finishReporting is meant to run
     * once: inside the image callback on success, or in the finally block if building fails by
     * throwing.
     */
    @Override
    protected void createImage(Consumer<BufferedImage> imageConsumer) {
        boolean endReportingSuccessfully = false;

        try {
            heatmapSystem.prepareForReporting();

            Map currentMap = activeMapSelection.getSelectedObject();
            HeatmapTypeSelection selection = heatmapSystem.getTypeSelection();
            Heatmap heatmap = heatmapSystem.getHeatmap(selection.getSelectedObject(), currentMap, null);

            // finishReporting runs before the image is handed over. The inner finally still
            // delivers the image to the consumer if finishReporting throws.
            createImage(heatmap, currentMap, image -> {
                try {
                    heatmapSystem.finishReporting();
                } finally {
                    imageConsumer.accept(image);
                }
            });
            // This is set only after the call returns without throwing. That tells the outer
            // finally block that the callback owns the finishReporting call.
            endReportingSuccessfully = true;
        } finally {
            if(!endReportingSuccessfully) {
                heatmapSystem.finishReporting();
            }
        }
    }

    /**
     * Paints a fixed sequence onto one builder: map image, heatmap, then walls, capacity areas,
     * exclusion areas, holes in floor, attenuation areas, survey routes, bookmarks, custom notes,
     * access points and interferers. Each overlay is painted only if its plugin's layer controller
     * exists and is visible. Most overlay items are filtered to those whose map id equals
     * currentMap's id. The finished image goes to the legend step.
     */
    public void createImage(Heatmap heatmap, Map currentMap, Consumer<BufferedImage> imageConsumer){
        Optional<Double> scaleWantedWidth = Optional.of(REFERENCE_SCALE_IMAGE_WIDTH);
        // The builder is built for the map held by the active selection. The repository filters
        // below compare items against currentMap instead.
        ReportMapImageBuilder mapImageBuilder = new ReportMapImageBuilder(activeMapSelection.getSelectedObject(), lengthUnitSelection, -1.0, scaleWantedWidth, uiExecutor);
        mapImageBuilder.paintMapImage();

        // The visualization alpha is given on a 0–255 scale and converted to a fraction. For
        // example, 128 becomes about 0.502.
        int alpha = heatmapSystem.getVisualizationAlpha();
        mapImageBuilder.paintHeatmap(heatmap, heatmapSystem.getContourVisibilityModel().isContoursVisible(), alpha / 255.0);

        // A wall segment is matched by the map of its first end point, P1, only.
        if (isNotNullAndVisible(pluginManager.getLayerController(WallPlugin.ID))) {
            mapImageBuilder.paintWalls(CollectionUtils.arrayListFrom(domain.getWallSegmentRepository().findAll(new Specification<WallSegment>() {
                @Override
                public boolean matches(WallSegment wallSegment) {
                    return wallSegment.getP1().getPosition().getMap().getId().equals(currentMap.getId());
                }
            })));
        }

        // The areas' label visibility comes from a separate labels layer. Whether the heatmap is
        // empty is also passed along to paintAreas.
        if (isNotNullAndVisible(pluginManager.getLayerController(CapacityRelatedAreaPlugin.CAPACITY_AREA_PLUGIN_ID))) {
            LayerController labelLayer = pluginManager.getLayerController(CapacityRelatedAreaPlugin.CAPACITY_AREA_LABELS_LAYER_ID);
            List<CapacityRelatedArea> list = new ArrayList<>();
            list.addAll(domain.getCapacityRelatedAreaRepository().getAllUserDefinedAreasForMap(currentMap));
            boolean isHeatmapEmpty = CapacityRelatedAreaService.isHeatmapEmpty(heatmap);
            mapImageBuilder.paintAreas(list, labelLayer.isLayerVisible(), isHeatmapEmpty);
        }

        if (isNotNullAndVisible(pluginManager.getLayerController(CapacityRelatedAreaPlugin.EXCLUSION_AREA_LAYER_ID))) {
            List<CapacityRelatedArea> list = new ArrayList<>();
            list.addAll(domain.getCapacityRelatedAreaRepository().getAllExclusionAreasForMap(currentMap));
            boolean isHeatmapEmpty = CapacityRelatedAreaService.isHeatmapEmpty(heatmap);
            mapImageBuilder.paintExclusionAreas(list, isHeatmapEmpty);
        }

        // Holes in floor are matched by their own map id. The trailing false is passed to the
        // painter unchanged.
        if (isNotNullAndVisible(pluginManager.getLayerController(HoleInFloorPlugin.ID))) {
            mapImageBuilder.paintHolesInFloor(CollectionUtils.arrayListFrom(domain.getHoleInFloorRepository().findAll(new Specification<HoleInFloor>() {
                @Override
                public boolean matches(HoleInFloor holeInFloor) {
                    return holeInFloor.getMap().getId().equals(currentMap.getId());
                }
            })), false);
        }

        // Attenuation-area labels are shown only when their separate labels layer exists and is
        // visible.
        if(isNotNullAndVisible(pluginManager.getLayerController(AttenuationAreaPlugin.ID))){
            LayerController labelLayer = pluginManager.getLayerController(AttenuationAreaPlugin.LABELS_LAYER_ID);
            mapImageBuilder.paintAttenualtionAreas(CollectionUtils.arrayListFrom(domain.getAttenuationAreaRepository().findAll(new Specification<AttenuationArea>() {
                @Override
                public boolean matches(AttenuationArea area) {
                    return area.getMap().getId().equals(currentMap.getId());
                }
            })), isNotNullAndVisible(labelLayer));
        }


        // Surveys are selected through the testing and training sub-layers, which are looked up by
        // string id. If either controller is missing, every survey is painted.
        if (isNotNullAndVisible(pluginManager.getLayerController(SurveyRoutePlugin.ID))) {
            LayerController layerTest = pluginManager.getLayerController("SurveyTestingVisibility");
            LayerController layerTrain = pluginManager.getLayerController("SurveyTrainingVisibility");
            List<Survey> list = new ArrayList<Survey>();
            Iterator<Survey> iter = domain.getSurveyRepository().findAll();
            while (iter.hasNext()){
                Survey survey = iter.next();
                // With both sub-layers present: both visible means all surveys; testing visible
                // alone means surveys containing testing tracks; training visible alone means
                // surveys containing calibration tracks; neither visible means none. A survey is
                // added at most once because the branches are exclusive.
                if (layerTest != null && layerTrain != null) {
                    if (layerTest.isLayerVisible() && layerTrain.isLayerVisible()) {
                        list.add(survey);
                    } else if (layerTest.isLayerVisible() && survey.containsTestingTracks()) {
                        list.add(survey);
                    } else if (layerTrain.isLayerVisible() && survey.containsCalibrationTracks()){
                        list.add(survey);
                    }
                }else {
                    list.add(survey);
                }
            }
            mapImageBuilder.paintSurveys(list);
        }

        // Bookmarks without a position are skipped before their map id is compared. The empty map
        // is passed as the builder's second argument.
        if (isNotNullAndVisible(pluginManager.getLayerController(SurveyBookmarkPlugin.ID))) {
            LayerController labelLayer = pluginManager.getLayerController(SurveyBookmarkPlugin.LABEL_LAYER_ID);
            Iterator<SurveyBookmark> iter = domain.getCustomNoteRepository().getAllSurveyBookmarks().stream()
            .filter(it -> it.getPosition() != null && it.getPosition().getMap().getId().equals(currentMap.getId()))
            .iterator();
            List<SurveyBookmark> list = new ArrayList<SurveyBookmark>();
            while (iter.hasNext()){
                SurveyBookmark surveyBookmark = iter.next();
                list.add(surveyBookmark);
            }

            mapImageBuilder.paintSurveyBookmarks(list, Collections.emptyMap(), isNotNullAndVisible(labelLayer));
        }

        // Custom notes combine cables and picture notes. A cable is matched by the map of its
        // first point, and a picture note by the map of its position.
        if(isNotNullAndVisible(pluginManager.getLayerController(CustomNotePluginHelper.ID_LAYER_ID))){
            LayerController labelLayer = pluginManager.getLayerController(CustomNotePluginHelper.LABEL_LAYER_ID);

            List <Cable> cablesOneList = domain.getCustomNoteRepository().getAllCables().stream()
                    .filter(it -> it.getFirstPointPosition().getMap().getId().equals(currentMap.getId())).collect(Collectors.toList());

            List <PictureNote> pictureNotesOneList = domain.getCustomNoteRepository().getAllPictureNotes().stream()
                    .filter(it -> it.getPosition().getMap().getId().equals(currentMap.getId())).collect(Collectors.toList());

            mapImageBuilder.paintCustomNotes(cablesOneList, Collections.emptyMap(), pictureNotesOneList, Collections.emptyMap(), isNotNullAndVisible(labelLayer), lengthUnitSelection.getLengthUnit());
        }

        // The access point's sub-layers (antenna radiation, names, radios, Bluetooth) each become
        // a boolean flag. A missing controller counts as hidden.
        if(isNotNullAndVisible(pluginManager.getLayerController(AccessPointPlugin.ID))){
            LayerController antennaRadLayer = pluginManager.getLayerController(AccessPointPlugin.ANTENNAS_RADIATION_LAYER_ID);
            LayerController labelNameLayer = pluginManager.getLayerController(AccessPointPlugin.NAME_LAYER_ID);
            LayerController radiosLayer = pluginManager.getLayerController(AccessPointPlugin.RADIOS_LAYER_ID);
            LayerController bluetoothLayer = pluginManager.getLayerController(AccessPointPlugin.BLUETOOTH_LAYER_ID);
            Iterator<AccessPoint> iter = domain.getAccessPointRepository().findAll(new Specification<AccessPoint>() {
                @Override
                public boolean matches(AccessPoint accessPoint) {
                    return accessPoint.getPosition() != null && accessPoint.getPosition().getMap().getId().equals(currentMap.getId());
                }
            });
            List<AccessPoint> list = new ArrayList<AccessPoint>();
            // Every painted access point gets an entry in this map with a null value.
            java.util.Map<ID, Integer> apColors = new HashMap<ID, Integer>();
            while (iter.hasNext()){
                AccessPoint ap = iter.next();
                apColors.put(ap.getId(), null);
                list.add(ap);
            }
            mapImageBuilder.paintAccessPoints(list, apColors, 1.0, isNotNullAndVisible(antennaRadLayer),isNotNullAndVisible(labelNameLayer),
                    isNotNullAndVisible(radiosLayer),isNotNullAndVisible(bluetoothLayer));
        }

        // Interferers must have a non-null position and report hasPosition() before their map id
        // is compared.
        if (isNotNullAndVisible(pluginManager.getLayerController(InterfererPlugin.ID))) {
            mapImageBuilder.paintInterferers(domain.getInterfererRepository().stream()
                    .filter(it -> it.getPosition() != null && it.hasPosition() && it.getPosition().getMap().getId().equals(currentMap.getId()))
                    .collect(Collectors.toList()));
        }

        // Must come last, because the legend is built from the finished map image.
        getImageAndAddLegendIntoImage(heatmap, mapImageBuilder, imageConsumer);
    }

    /**
     * Treats a layer that has no registered controller the same as a hidden layer, so every
     * optional layer check can use this one helper.
     */
    private boolean isNotNullAndVisible(LayerController layerController) {
        return layerController != null && layerController.isLayerVisible();
    }

    /**
     * The legend is sized from the map image that writeToImage delivers. The joined image, with
     * the map on top and the legend below, is what reaches the consumer.
     */
    private void getImageAndAddLegendIntoImage(Heatmap heatmap, ReportMapImageBuilder mapImageBuilder, Consumer<BufferedImage> imageConsumer) {
        LegendFactory legendFactory = new LegendFactory(this, heatmapSystem);

        mapImageBuilder.writeToImage(image -> {
            BufferedImage legend = legendFactory.makeLegendImage(heatmap, image);
            imageConsumer.accept(legendFactory.joinBufferedImagesVertically(image, legend));
        });
    }

    /**
     * Builds the legend bitmap and stacks it under the map image. The uuidToAreaName field is
     * cleared and refilled on each makeLegendImage call, and both explanation-line counting and
     * area lookup read it. It must therefore be filled before either runs.
     */
    static class LegendFactory {
        /**
         * Three-byte BGR pixels with no alpha channel, used both for the legend and for the joined
         * output image.
         */
        private static final int IMAGE_TYPE = BufferedImage.TYPE_3BYTE_BGR;
        /**
         * Pixel gap that is added below the map and to the overall width.
         */
        private static final int LEGEND_OFFSET = 2;
        /**
         * Each legend box is 20% of the image width minus 2 pixels, and 2% of the image height.
         */
        private static final double LEGEND_WIDTH_PERCENT = 0.2;
        private static final double LEGEND_HEIGHT_PERCENT = 0.02;
        private final HeatmapSystem heatmapSystem;
        private java.util.Map<UUID, String> uuidToAreaName;
        private final MapImageExportService service;


        public LegendFactory(MapImageExportService mapImageExportService, HeatmapSystem heatmapSystem) {
            this.service = mapImageExportService;
            uuidToAreaName = new HashMap<>();
            this.heatmapSystem = heatmapSystem;
        }

        /**
         * Stacks img1 above img2 on a black canvas. The black shows through the 2-pixel gap and
         * any uncovered width. For example, a 1280x800 map and a 1280x32 legend give a 1282x834
         * image.
         */
        BufferedImage joinBufferedImagesVertically(BufferedImage img1, BufferedImage img2) {
            int offset = LEGEND_OFFSET;
            int width = Math.max(img1.getWidth(), img2.getWidth()) + offset;

            int height = img1.getHeight() + img2.getHeight() + offset;
            BufferedImage combined = new BufferedImage(width, height, IMAGE_TYPE);

            Graphics2D g = combined.createGraphics();
            Color color = g.getColor();
            // The previous colour is restored after the fill. The paint set here is only used for
            // the background rectangle.
            g.setPaint(Color.BLACK);
            g.fillRect(0, 0, width, height);
            g.setColor(color);

            g.drawImage(img1, null, 0, 0);
            g.drawImage(img2, null, 0, img1.getHeight() + offset);

            g.dispose();

            return combined;
        }

        /**
         * Lays out legend boxes right to left, in rows of at most five. Each box has explanation
         * text wrapped beneath it. The image height must be known before anything is painted, so
         * the explanation lines are measured first with the same per-row maximum used while
         * painting. If there are not multiple requirement limits, a single box for the default
         * area is painted.
         */
        public BufferedImage makeLegendImage(Heatmap heatmap, BufferedImage combinedImage) {
            List<RequirementLimit> requirementLimits = heatmap.getLevels().getLevelList().getRequirementLimits();
            // Always evaluates to 5, the number of legend boxes per row.
            int requirementLimitsColumnsInLegend = (int) Math.round(5.0);
            // The row count comes from all requirement limits, including ones with no area ids.
            // For example, 7 limits give 7/5+1 = 2 rows, and 10 limits give 3 rows.
            int numberOfOnePartsInLegend = requirementLimits.size() / requirementLimitsColumnsInLegend + 1;
            int oneLimitWidth = computeOneLimitWidth(combinedImage);
            int oneLimitHeight = computeOneLimitHeight(combinedImage);
            // Must come before getExplanationHeightDelta, which reads uuidToAreaName through
            // getFormattedExplanations.
            initializeUuidToAreaName();

            List<RequirementLimit> nonEmptyAreaLimits = filterNonEmptyLimits(requirementLimits);
            boolean hasMultipleRequirementLimits = hasMultipleRequirementLimits(requirementLimits, heatmap);
            Integer explanationHeightDelta = getExplanationHeightDelta(combinedImage, requirementLimitsColumnsInLegend, oneLimitWidth, oneLimitHeight, nonEmptyAreaLimits,
                    hasMultipleRequirementLimits);
            // Each row gets two box heights, plus the measured explanation lines. For example, an
            // 800-pixel-high map gives 16-pixel boxes. With a single row and no multiple limits,
            // the delta is -16, so the legend is 2*16*1-16 = 16 pixels high.
            BufferedImage legendImage = new BufferedImage(combinedImage.getWidth(), 2 * oneLimitHeight * numberOfOnePartsInLegend + explanationHeightDelta, IMAGE_TYPE);

            // The cursor starts at the top-right corner, and each box is placed by moving left
            // from it.
            Graphics2D ig2d = createGraphicsSetWhiteBackgroundAndTranslateCursor(legendImage);

            if (hasMultipleRequirementLimits) { // Tässä koodilohkossa piirretään tarvittaessa kartan reunalle merkkiselite, jossa selitetään kutakin alueen minimitakuuta
                Lists.partition(nonEmptyAreaLimits, requirementLimitsColumnsInLegend).stream() //Partitiot rivejä 5 skaalan mukaan
                        .forEach(partition -> {
                            partition.stream()
                                    .map(requirementLimit -> getDeltayPaintLimitAndDrawExplanations(ig2d, heatmap, oneLimitWidth, oneLimitHeight, requirementLimit))
                                    .reduce(Integer::max)
                                    .ifPresent(deltay -> ig2d.translate(0, deltay)); //kelataan uudelle rivin alkuun

                            translateIntoTheEndOfNextRow(ig2d, legendImage, oneLimitHeight);
                        });
            } else {
                // Only the default area's box is painted, with no explanation text below it.
                paintLimitAndBoxIt(ig2d, heatmap, oneLimitWidth, oneLimitHeight, Levels.DEFAULT_AREA_ID);
            }
            return legendImage;
        }

        /**
         * If multiple requirement limits are shown, returns the extra height of all wrapped
         * explanation lines. Otherwise returns minus one box height, which cancels the second box
         * height reserved per row.
         */
        public Integer getExplanationHeightDelta(BufferedImage combinedImage, int requirementLimitsColumnsInLegend, int oneLimitWidth, int oneLimitHeight,
                                                 List<RequirementLimit> nonEmptyAreaLimits, boolean hasMultipleRequirementLimits) {
            return hasMultipleRequirementLimits ? countAddedExplanationHeight(combinedImage, requirementLimitsColumnsInLegend, oneLimitWidth, oneLimitHeight, nonEmptyAreaLimits)
                    : -oneLimitHeight;
        }

        /**
         * Sums, over each row of up to five limits, the largest getDeltay in that row. Painting
         * advances by the same per-row maximum, which keeps the reserved height and the painted
         * height equal. Text is measured on a graphics of the map image, using the font set here.
         */
        public Integer countAddedExplanationHeight(BufferedImage combinedImage, int requirementLimitsColumnsInLegend, int oneLimitWidth, int oneLimitHeight,
                                                   List<RequirementLimit> nonEmptyAreaLimits) {
            // LevelsPainter chooses the font from the box height, so the line breaks found here
            // depend on the image size.
            Graphics2D g2d = combinedImage.createGraphics();
            LevelsPainter.setGraphicsRenderingHintsAndFont(g2d, oneLimitHeight, 0.5f);
            // Rows that are empty produce no Optional value and add nothing. An empty list of
            // limits therefore yields 0.
            return Lists.partition(nonEmptyAreaLimits, requirementLimitsColumnsInLegend).stream()
                    .map(limitList -> limitList.stream()
                            .map(requirementLimit -> getDeltay(g2d, oneLimitWidth, oneLimitHeight, requirementLimit))
                            .reduce(Integer::max)
                    )
                    .collect(Collectors.toList()).stream()
                    .filter(Optional::isPresent).map(Optional::get)
                    .reduce(0, Integer::sum);
        }

        /**
         * Moves the x translation back to the right edge by adding the image width minus the
         * current x offset, and moves down two box heights. This relies on the graphics' base
         * transform having no translation of its own.
         */
        void translateIntoTheEndOfNextRow(Graphics2D ig2d, BufferedImage legendImage, int oneLimitHeight) {
            ig2d.translate(legendImage.getWidth() - ig2d.getTransform().getTranslateX(), 2 * oneLimitHeight);
        }

        /**
         * For example, an 800-pixel-high image gives round(16.0) = 16.
         */
        int computeOneLimitHeight(BufferedImage image) {
            return (int) Math.round(image.getHeight() * LEGEND_HEIGHT_PERCENT);
        }

        /**
         * For example, a 1280-pixel-wide image gives round(256.0 - 2) = 254.
         */
        int computeOneLimitWidth(BufferedImage image) {
            return (int) Math.round(image.getWidth() * LEGEND_WIDTH_PERCENT - 2);
        }

        /**
         * Limits with no area ids are left out of the explanation layout, but they still count
         * toward the row total in makeLegendImage.
         */
        private List<RequirementLimit> filterNonEmptyLimits(List<RequirementLimit> requirementLimits) {
            return requirementLimits.stream()
                    .filter(it -> !it.getAreaIds().isEmpty())
                    .collect(Collectors.toList());
        }

        /**
         * Fills the whole legend white and moves the origin to the right edge. Box placement in
         * paintLimitAndBoxIt then counts leftward from there.
         */
        private Graphics2D createGraphicsSetWhiteBackgroundAndTranslateCursor(BufferedImage legendImage) {
            Graphics2D ig2d = legendImage.createGraphics();
            ig2d.setColor(Color.WHITE);
            ig2d.fillRect(0, 0, legendImage.getWidth(), legendImage.getHeight());
            // Every box is drawn after a leftward shift, so starting at the right edge makes the
            // first box end flush with the image's right side.
            ig2d.translate(legendImage.getWidth(), 0);
            return ig2d;
        }

        /**
         * Vertical space taken by the explanation lines below the first one, at half a box height
         * each. For example, 3 lines with 16-pixel boxes give 2*8 = 16. No lines give -8.
         */
        private int getDeltay(Graphics2D ig2d, int oneLimitWidth, int oneLimitHeight, RequirementLimit requirementLimit) {
            return (getFormattedExplanations(ig2d, requirementLimit, oneLimitWidth).size() - 1) * (oneLimitHeight / 2);
        }

        /**
         * Paints one box, drawn with the first area in the limit that has a name, then writes the
         * wrapped explanation lines below it. Returns the same value getDeltay computes, so
         * painting advances exactly as far as countAddedExplanationHeight reserved.
         */
        private int getDeltayPaintLimitAndDrawExplanations(Graphics2D ig2d, Heatmap heatmap, int oneLimitWidth, int oneLimitHeight, RequirementLimit requirementLimit) {
            paintLimitAndBoxIt(ig2d, heatmap, oneLimitWidth, oneLimitHeight, findFirstUuidWithAreaName(requirementLimit));

            List<String> formattedExplanations = getFormattedExplanations(ig2d, requirementLimit, oneLimitWidth);
            int fontHeight = oneLimitHeight / 2;
            int deltay = 0;
            // Lines are drawn at half-box steps. For example, with 16-pixel boxes the baselines
            // fall at 24, 32 and 40 relative to the current translation.
            for (String textLine : formattedExplanations) {
                drawExplanation(ig2d, deltay, oneLimitHeight, textLine);
                deltay += fontHeight;
            }
            // After n lines, deltay is n*fontHeight, so this returns (n-1)*fontHeight.
            return deltay - fontHeight;
        }

        /**
         * Returns the first area id, in the limit's own iteration order, whose name is non-empty.
         * Returns null if none has a name, including ids missing from uuidToAreaName.
         */
        private UUID findFirstUuidWithAreaName(RequirementLimit requirementLimit) {
            UUID uuidWithAreaName = null;
            for (UUID areaId : requirementLimit.getAreaIds()) {
                String areaName = getAreaName(areaId);
                if (areaName != null && !areaName.isEmpty()) {
                    uuidWithAreaName = areaId;
                    break;
                }
            }
            return uuidWithAreaName;
        }

        /**
         * Each inner name list is word-wrapped independently to the box width, then all wrapped
         * lines are flattened in order. An inner list with no names still yields one empty line,
         * because a new LegendCollector starts with a single empty string.
         */
        private List<String> getFormattedExplanations(Graphics graphics, RequirementLimit requirementLimit, int oneLimitWidth) {
            return getRequirementAndAreaNames(requirementLimit).stream()
                    .map(name -> name.stream()
                            .collect(Collector.<String, LegendCollector, List<String>>of(
                                    () -> new LegendCollector(service, graphics, oneLimitWidth),
                                    LegendCollector::updateText,
                                    (legendCollector1, legendCollector2) -> {
                                        // A collector combiner is only invoked for parallel
                                        // streams. Here each name.stream() is sequential, so this
                                        // branch does not run. If it does run, it replays the
                                        // other collector's finished lines as new labels.
                                        legendCollector1.addTextsOf(legendCollector2);
                                        return legendCollector1;
                                    },
                                    LegendCollector::getTexts
                            )))
                    .flatMap(Collection::stream)
                    .collect(Collectors.<String>toList());
        }

        /**
         * The names are looked up through the current uuidToAreaName content, so
         * initializeUuidToAreaName must already have run.
         */
        private List<List<String>> getRequirementAndAreaNames(RequirementLimit requirementLimit) {
            return requirementLimit.getRequirementAndAreaNames(uuidToAreaName);
        }

        private String getAreaName(UUID areaId) {
            return uuidToAreaName.get(areaId);
        }

        private void drawExplanation(Graphics2D ig2d, int deltay, int oneLimitHeight, String key) {
            int offset = 6;
            // Text starts 6 pixels from the box's left edge. The first baseline sits one and a
            // half box heights below the current origin, which puts it under the box.
            ig2d.drawString(key, offset, oneLimitHeight + oneLimitHeight / 2 + deltay);
        }

        /**
         * Clears and refills the map, so names reflect the repository at the time of each legend
         * build. Areas removed since the last build do not linger.
         */
        private void initializeUuidToAreaName() {
            uuidToAreaName.clear();
            uuidToAreaName.putAll(makeUuidToAreaName(heatmapSystem));
        }

        /**
         * Collectors.toMap throws IllegalStateException if two user-defined areas share a UUID,
         * and NullPointerException if an area's name is null.
         */
        private java.util.Map<UUID, String> makeUuidToAreaName(HeatmapSystem heatmapSystem) {
            return heatmapSystem.getCapacityRelatedAreaService().getCapacityRelatedAreaRepository().getAllUserDefinedAreas().stream()
                    .collect(Collectors.toMap(UserDefinedArea::getUuid, CapacityRelatedArea::getName));
        }

        /**
         * Moves the cursor left by one box width plus a 2-pixel gap, paints the levels for the
         * given area there, then outlines the box in black. Because the translation is kept,
         * consecutive calls place boxes right to left.
         */
        private void paintLimitAndBoxIt(Graphics2D ig2d, Heatmap heatmap, int oneLimitWidth, int oneLimitHeight, UUID fromAreaUuid) {
            ig2d.translate(-oneLimitWidth - 2, 0);
            LevelsPainter.INSTANCE.paintByArea(ig2d, heatmap, oneLimitWidth, oneLimitHeight, LegendPainter.shouldDescribeBins(heatmap),
                    new LegendReportPreferences(fromAreaUuid, "", true, true, false, true, 0.5f, 0));
            ig2d.setColor(Color.BLACK);
            ig2d.drawRect(0, 0, oneLimitWidth, oneLimitHeight);
        }

        /**
         * At least two limits are needed, and at least one of them must have a type other than
         * NONE. Otherwise the single default-area legend is used.
         */
        private boolean hasMultipleRequirementLimits(List<RequirementLimit> requirementLimits, Heatmap heatmap) {
            return requirementLimits.size() > 1
                    && requirementLimits.stream().anyMatch(it -> it.getRequirementLimitType() != RangeLimits.RequirementLimitType.NONE);
        }
    }

    /**
     * Greedy word-wrapper used as a stream collector. Labels are appended to the current line,
     * separated by ": " after the first label and ", " after later ones. A new line starts when
     * the next label would push the measured width past the box width. Text widths come from the
     * font metrics of the graphics it was given.
     */
    static class LegendCollector {
        private final Graphics graphics;
        private final int width;
        private String delimiter;
        private int currentWidth;
        private int index;
        private List<String> texts;
        final MapImageExportService service;

        public LegendCollector(MapImageExportService service, Graphics graphics, int width){
            this.service = service;
            this.graphics = graphics;
            this.width = width;
            currentWidth = 0;
            index = -1;
            texts = new ArrayList<>();
            // The list starts with one empty line, so a collector that receives no labels still
            // reports one line.
            texts.add("");
            delimiter = "";
        }

        public void updateText(String label){
            int newTextWidthLength = getTextWidth(label);
            // The check adds only the label's width. The delimiter's width is counted once
            // currentWidth is remeasured after it has been appended.
            if (index >= 0 && currentWidth + newTextWidthLength > width){
                // On a wrap the pending delimiter is attached to the end of the previous line, so
                // the separator stays visible at the line break.
                texts.set(index, texts.get(index)+ delimiter);
                texts.add(label);
                index++;
                // After a wrap the new line holds only this label, so its width counts on.
                currentWidth = newTextWidthLength;
            } else {
                if (index < 0){
                    index = 0;
                    texts.set(index, label);
                } else {
                    texts.set(index, texts.get(index) + delimiter + label);
                }
                // The delimiter turns from "" to ": " after the first label and stays ", "
                // afterwards. It is not reset on a wrap.
                delimiter = getRelevantDelimiter(delimiter);
                // The whole line is remeasured, not summed, so the delimiters and the font's
                // kerning are included.
                currentWidth = getTextWidth(texts.get(index));
            }
        }

        public List<String> getTexts(){ return texts; }

        /**
         * Used only as the collector combiner. The other collector's lines re-enter as whole
         * labels and may wrap again here.
         */
        void addTextsOf(LegendCollector other){
            other.getTexts().forEach(this::updateText);
        }

        /**
         * The width depends on the font currently set on the graphics, so the same label can
         * measure differently if the font changes between calls.
         */
        private int getTextWidth(String text){
            return graphics.getFontMetrics().stringWidth(text);
        }

        /**
         * Returns ": " only when no delimiter has been used yet, so a line reads "first: second,
         * third".
         */
        private String getRelevantDelimiter(String delimiter) {
            if ("".equals(delimiter)){
                return ": ";
            }
            return ", ";
        }
    }
}
