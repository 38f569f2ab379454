package com.sellenia.sitesurvey.ui;

import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.limits.RangeLimits;
import com.sellenia.sitesurvey.heatmap.limits.RequirementLimit;
import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.ui.heatmap.legend.LegendPainter;
import com.sellenia.sitesurvey.ui.heatmap.legend.LegendReportPreferences;
import com.sellenia.sitesurvey.ui.levels.LevelsPainter;
import com.google.common.collect.Lists;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collector;
import java.util.stream.Collectors;

/**
 * Builds a legend of colored limit boxes with wrapped explanation text, and joins it under a map
 * image.
 */
class LegendFactory {

    /*
     The offset between legend levels and between the map and the legend.
     */
    private static final int LEGEND_OFFSET = 2;
    /**
     * Each box takes a fifth of the image width and 2% of its height. For a 1280x800 map that is
     * round(256 - 2) = 254 px wide and 16 px high.
     */
    private static final double LEGEND_WIDTH_PERCENT = 0.2;
    private static final double LEGEND_HEIGHT_PERCENT = 0.02;

    private final HeatmapSystem heatmapSystem;
    /**
     * Refilled on every makeLegendImage call, so area renames are picked up.
     */
    private final Map<UUID, String> uuidToAreaName = new HashMap<>();

    public LegendFactory(HeatmapSystem heatmapSystem) {
        this.heatmapSystem = heatmapSystem;
    }

    BufferedImage joinBufferedImagesVertically(BufferedImage image, BufferedImage image2){
        // 2 px is added both between the images and to the width, so the gap and the extra right
        // column stay black.
        BufferedImage combinedImage = MapImageExportService.prepareNewImage(Math.max(image.getWidth(), image2.getWidth()) + LEGEND_OFFSET,
                image.getHeight() + image2.getHeight() + LEGEND_OFFSET);

        Graphics2D graphOrg = combinedImage.createGraphics();
        graphOrg.drawImage(image, null, 0, 0);
        graphOrg.drawImage(image2, null, 0, image.getHeight() + LEGEND_OFFSET);
        graphOrg.dispose();

        return combinedImage;
    }

    /**
     * Create image of colored rectangles with associated requirement limits
     * below image of survey map.
     *
     * @param image Image to cut legend from, used to get correct legend
     * width/height.
     * @return {@link BufferedImage} of colored squares with their associated
     * requirements limits. If there are not multiple requirement limits, only
     * the default area limit is painted.
     */
    public BufferedImage makeLegendImage(Heatmap heatmap, BufferedImage image) {
        List<RequirementLimit> requirementLimits = heatmap.getLevels().getLevelList().getRequirementLimits();

        // round(1 / 0.2) = 5 limits per row.
        int maximumSizeOfPartition = (int) Math.round(1 / LEGEND_WIDTH_PERCENT);
        // Counts all limits, including those removed by filterNonEmptyLimits. 4 limits give 1 row,
        // 5 give 2.
        int partitionCount = 1 + (requirementLimits.size() / (maximumSizeOfPartition));
        int oneLimitWidth = computeOneLimitWidth(image);
        int oneLimitHeight = computeOneLimitHeight(image);
        initializeUuidToAreaName();
        List<RequirementLimit> filteredLimits = filterNonEmptyLimits(requirementLimits);
        boolean requirementLimitsExist = hasMultipleRequirementLimits(requirementLimits);
        Integer deltaHeightByExplanation = getExplanationHeightDelta(image,
                maximumSizeOfPartition,
                oneLimitWidth,
                oneLimitHeight,
                filteredLimits,
                requirementLimitsExist);

        // Each row takes twice the box height, plus the explanation lines. With a single default
        // box the delta is -oneLimitHeight, so a 16 px box gives 32 - 16 = 16 px.
        BufferedImage legendImage = new BufferedImage(image.getWidth(), oneLimitHeight * 2 * partitionCount + deltaHeightByExplanation, BufferedImage.TYPE_3BYTE_BGR);
        // The cursor starts at the right edge, and each box moves it left, so boxes fill a row
        // from right to left.
        Graphics2D g2d = createGraphicsSetWhiteBackgroundAndTranslateCursor(legendImage);

        if (requirementLimitsExist) {
            Lists.partition(filteredLimits, maximumSizeOfPartition).forEach(l -> {
                // After a row, the cursor moves down by that row's tallest explanation. This must
                // equal what countAddedExplanationHeight reserved.
                l.stream().map((matrix -> getDeltayPaintLimitAndDrawExplanations(g2d, heatmap, oneLimitWidth, oneLimitHeight, matrix))).reduce(Integer::max).ifPresent(dy -> g2d.translate(0, dy));
                translateIntoTheEndOfNextRow(g2d, legendImage, oneLimitHeight);
            });
        } else {
            paintLimitAndBoxIt(g2d, heatmap, oneLimitWidth, oneLimitHeight, Levels.DEFAULT_AREA_ID);
        }

        return legendImage;
    }

    public Integer getExplanationHeightDelta(BufferedImage image,
                                             int maximumSizeOfPartition,
                                             int oneLimitWidth,
                                             int oneLimitHeight,
                                             List<RequirementLimit> filteredLimits,
                                             boolean requirementLimitsExist) {
        Integer deltaHeightByExplanation;
        if (requirementLimitsExist) {
            deltaHeightByExplanation = countAddedExplanationHeight(image, maximumSizeOfPartition, oneLimitWidth, oneLimitHeight, filteredLimits);
        } else {
            /*
            Value oneLimitHeight is subtracted because when heatmap doesn't contain
            requirement limits only the default limit is painted as a single box.
             */
            deltaHeightByExplanation = -oneLimitHeight;
        }
        return deltaHeightByExplanation;
    }

    /**
     * Return how much height is added due to explanations when printing legend
     * image that has at most {@code maximumSizeOfPartition} requirements per
     * row.
     *
     * @return total of sums of highest rows explanations has on each line.
     */
    public Integer countAddedExplanationHeight(BufferedImage image, int maximumSizeOfPartition,
                                               int oneLimitWidth, int oneLimitHeight,
                                               List<RequirementLimit> requirementLimits) {
        // Text is measured with the same hints and font setup that painting uses, so the reserved
        // height matches the drawn lines.
        Graphics2D g2D = image.createGraphics();
        float legendThinness = 0.5f;
        LevelsPainter.setGraphicsRenderingHintsAndFont(g2D, oneLimitHeight, legendThinness);
        // Sums the tallest explanation of each row of at most maximumSizeOfPartition limits. An
        // empty list gives 0.
        return Lists.partition(requirementLimits, maximumSizeOfPartition).stream()
                .map(l -> {
                    return l.stream().map(rl -> {
                        return getDeltay(g2D, oneLimitWidth, oneLimitHeight, rl);
                    }).reduce(Integer::max);
                }).filter(Optional::isPresent)
                .map(Optional::get).reduce(0, Integer::sum);
    }

    /**
     * Translates graphics2D to the end of the next row
     *
     * @param g2d graphics2D that "draws" onto legendImage
     * @param legendImage image target for graphics
     */
    void translateIntoTheEndOfNextRow(Graphics2D g2d, BufferedImage legendImage, int oneLimitHeight) {
        // Resets x to the right edge, whatever the current offset is, and moves down one row. With
        // x at 492 in a 1280 px image, it moves by 788.
        g2d.translate(legendImage.getWidth() - g2d.getTransform().getTranslateX(), 2 * oneLimitHeight);
    }
    
    int computeOneLimitHeight(BufferedImage image) {
        return (int) Math.round(image.getHeight() * LEGEND_HEIGHT_PERCENT);
    }

    /**
     * Compute width of one square that includes double height level square and
     * its limit text.
     *
     * @param image image
     * @return width of one of the squares.
     */
    int computeOneLimitWidth(BufferedImage image) {
        return (int) Math.round((image.getWidth() * LEGEND_WIDTH_PERCENT) - LEGEND_OFFSET);
    }

    private List<RequirementLimit> filterNonEmptyLimits(List<RequirementLimit> requirementLimits) {
        return requirementLimits.stream()
                .filter(rl -> !rl.getAreaIds().isEmpty())
                .collect(Collectors.toList());
    }
    
    private Graphics2D createGraphicsSetWhiteBackgroundAndTranslateCursor(BufferedImage legendImage) {
        Graphics2D g2d = legendImage.createGraphics();
        g2d.setColor(Color.WHITE);
        g2d.fillRect(0, 0, legendImage.getWidth(), legendImage.getHeight());
        g2d.translate(legendImage.getWidth(), 0);
        return g2d;
    }

    /**
     * Compute how much height is added by the multiple {@link RequirementLimit}
     * explanations.
     *
     * @return height added by explanations
     */
    private int getDeltay(Graphics2D g2d, int oneLimitWidth, int oneLimitHeight, RequirementLimit requirementLimit) {
        // Must give the same value as getDeltayPaintLimitAndDrawExplanations. (n - 1) lines times
        // half a box height: 3 lines at 16 px give 16.
        List<String> explanations = getFormattedExplanations(g2d, requirementLimit, oneLimitWidth);
        int explanationSpacing = oneLimitHeight / 2;
        return (explanations.size() - 1) * explanationSpacing;
    }

    /**
     * Paint one limit square and explanations under square.
     *
     * @return height added by explanations
     */
    private int getDeltayPaintLimitAndDrawExplanations(
            Graphics2D g2d, Heatmap heatmap, int oneLimitWidth, int oneLimitHeight, RequirementLimit limit) {
        // Use the first area uuid of the limit that has an area name.
        UUID firstUuidWithAreaName = findFirstUuidWithAreaName(limit);

        paintLimitAndBoxIt(g2d, heatmap, oneLimitWidth, oneLimitHeight, firstUuidWithAreaName);

        List<String> explanations = getFormattedExplanations(g2d, limit, oneLimitWidth);

        int explanationSpacing = oneLimitHeight / 2;
        int deltaY = 0;
        for (String explanation : explanations) {
            drawExplanation(g2d, deltaY, oneLimitHeight, explanation);
            deltaY += explanationSpacing;
        }
        return deltaY - explanationSpacing; // subtract one spacing because deltaY would increase height by one too much.
    }

    private UUID findFirstUuidWithAreaName(RequirementLimit limit) {
        // Stays null when no area of the limit has a non-empty name, and null is then passed on as
        // the area.
        UUID firstUuidWithAreaName = null;
        for (UUID areaId : limit.getAreaIds()) {
            String areaName = getAreaName(areaId);
            if (areaName != null && !areaName.isEmpty()) {
                firstUuidWithAreaName = areaId;
                break;
            }
        }
        return firstUuidWithAreaName;
    }

    private List<String> getFormattedExplanations(Graphics g2d, RequirementLimit limit, int oneLimitWidth) {
        // Each inner list is wrapped into lines on its own, then all lines are flattened in order.
        return getRequirementAndAreaNames(limit).stream()
                .map(list -> list.stream().collect(Collector.of(() -> new LegendCollector(g2d, oneLimitWidth), LegendCollector::updateText,
                (collectorFirst, collectorSecond) -> {
                    collectorFirst.addTextsOf(collectorSecond);
                    return collectorFirst;
                },
                LegendCollector::getTexts))
                ).flatMap(Collection::stream).collect(Collectors.toList());
    }

    private List<List<String>> getRequirementAndAreaNames(RequirementLimit limit) {
        return limit.getRequirementAndAreaNames(uuidToAreaName);
    }

    private String getAreaName(UUID uuid) {
        return uuidToAreaName.get(uuid);
    }

    private void drawExplanation(Graphics2D g2d, int deltaY, int oneLimitHeight, String text) {
        final int xPosition = 6;
        // The first line sits half a box below the box's bottom edge, 6 px in from its left side.
        g2d.drawString(text, xPosition, oneLimitHeight + oneLimitHeight / 2 + deltaY);
    }

    private void initializeUuidToAreaName() {
        uuidToAreaName.clear();
        uuidToAreaName.putAll(makeUuidToAreaName(heatmapSystem));
    }

    private Map<UUID, String> makeUuidToAreaName(HeatmapSystem heatmapSystem) {
        // Collectors.toMap throws on a duplicate uuid or a null area name.
        return heatmapSystem.getCapacityRelatedAreaService().getCapacityRelatedAreaRepository()
                .getAllUserDefinedAreas().stream().collect(Collectors.toMap(UserDefinedArea::getUuid, CapacityRelatedArea::getName));
    }

    private void paintLimitAndBoxIt(Graphics2D g2d, Heatmap heatmap, int oneLimitWidth, int oneLimitHeight, UUID areaUuid) {
        boolean hideNoneLevels = LegendPainter.shouldDescribeBins(heatmap);
        // Moves left by one box plus a 2 px gap before painting, so the next box lands to the
        // left.
        g2d.translate(-oneLimitWidth - 2, 0);
        LevelsPainter.INSTANCE.paintByArea(g2d,
                heatmap,
                oneLimitWidth,
                oneLimitHeight,
                hideNoneLevels,
                new LegendReportPreferences(areaUuid, "", true, true, false, true, 0.5f, 0)
        );
        g2d.setColor(Color.BLACK);
        // The border is drawn after the levels so it stays on top of them.
        g2d.drawRect(0, 0, oneLimitWidth, oneLimitHeight);
    }

    /**
     * true if there are more than 1 requirement limit and at least one of them
     * has a limit type other than {@code NONE}.
     *
     * @return boolean set true or false depending does limits have multiple
     * requirement limits and is a limit type other than none used.
     */
    private boolean hasMultipleRequirementLimits(List<RequirementLimit> requirementLimits) {
        return requirementLimits.size() > 1 &&
                requirementLimits.stream().anyMatch(req -> req.getRequirementLimitType() != RangeLimits.RequirementLimitType.NONE);
    }
}
