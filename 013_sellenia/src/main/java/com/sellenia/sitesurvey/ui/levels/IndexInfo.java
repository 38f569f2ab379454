/*
 * Finds which level of an area marks the gray-out limit and turns it into a bar width in pixels.
 * The constructor picks a scan direction from the heatmap type name, and the scan leaves index on
 * the last grayed-out level it meets. Channel-overlap and ping-packet-loss maps scan downward, and
 * all others scan upward. LevelsPainter then reads getIndex, isGrayedOut and
 * computeGrayOrColorBarWidth to place the gray limit label.
 */
package com.sellenia.sitesurvey.ui.levels;

import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.type.ChannelOverlapHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.heatmap.type.PingPacketLossHeatmapType;

import java.util.UUID;

// value class: index and size with associated helpers
class IndexInfo {

    private int size;

    private int index;

    private boolean up;

    private boolean grayedOut;
    final LevelsPainter painter;

    IndexInfo(LevelsPainter painter, final Heatmap heatmap,
                     final UUID areaId, final Levels levels) {
        this.painter = painter;
        grayedOut = false;
        makeCandidateIndex(heatmap, areaId, levels);
    }

    /**
     * If no level is grayed out, index keeps its start value (the last level when up, 0 otherwise)
     * and grayedOut stays false.
     */
    private void makeCandidateIndex(final Heatmap heatmap,
                                           final UUID areaId,
                                           final Levels levels) {
        int lastLevelIndex = levels.getLevelCount() - 1;
        String typeName = heatmap.getTypeName();
        if (typeName.equalsIgnoreCase(ChannelOverlapHeatmapType.NAME) || typeName.equalsIgnoreCase(PingPacketLossHeatmapType.NAME)) {
            initializeIndexSizeAndUp(lastLevelIndex, levels.getLevelCount(), true);
            resolveIndexWhenGrayIsUp(areaId, levels, lastLevelIndex);
        } else {
            initializeIndexSizeAndUp(0, levels.getLevelCount(), false);
            resolveIndexWhenGrayIsDown(areaId, levels, lastLevelIndex);
        }
    }

    private void initializeIndexSizeAndUp(int i, int count, boolean up) {
        setIndex(i);
        setSize(count);
        setUp(up);
    }

    private void resolveIndexWhenGrayIsUp(UUID areaId, Levels levels, int lastLevelIndex) {
        // Scanning from the top down, the lowest grayed index is set last and wins: grayed levels
        // 3 and 4 of 0..4 give index 3.
        for (int i = lastLevelIndex; i >= 0; --i) {
            Level level = levels.getAreaLevel(areaId, i);
            if (level.isLevelGrayedOut()) {
                setIndex(i);
                setGrayedOut(true);
            }
        }
    }

    private void resolveIndexWhenGrayIsDown(UUID areaId, Levels levels, int lastLevelIndex) {
        // Scanning upward, the highest grayed index wins: grayed levels 0 and 1 give index 1.
        for (int i = 0; i <= lastLevelIndex; ++i) {
            Level level = levels.getAreaLevel(areaId, i);
            if (level.isLevelGrayedOut()) {
                setIndex(i);
                setGrayedOut(true);
            }
        }
    }

    private void setSize(int size) {
        this.size = size;
    }

    private void setUp(boolean up) {
        this.up = up;
    }

    private void setIndex(int index) {
        this.index = index;
    }

    int getIndex() {
        return index;
    }

    private void setGrayedOut(boolean grayedOut) {
        this.grayedOut = grayedOut;
    }

    boolean isGrayedOut() {
        return grayedOut;
    }

    private double getGrayLevelsCount() {
        return index + 1.0;
    }

    /**
     * Treats every level as width/size wide. When up, the result is the left edge of the indexed
     * level: index 3, size 5 and width 100 give 60. Otherwise it is the right edge,
     * (index+1)*width/size: index 1 gives 40.
     */
    double computeGrayOrColorBarWidth(int width) {
        double grayWidth;
        if (up) {
            grayWidth = getIndex() * 1.0 * width / (size * 1.0);
        } else {
            grayWidth = getGrayLevelsCount() * width / (size * 1.0);
        }
        return grayWidth;
    }


}
