package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.sitesurvey.heatmap.levels.Levels;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The packet loss heatmap's default legend: 3 % steps up to 30 %, then one open level; each
 * measured loss falls into the level whose range holds it.
 */
public class PingPacketLossHeatmapTypeTest {

    private final Levels legend = PingPacketLossHeatmapType.PERCENTAGE_PACKET_LOSS_DEFAULT_LEVELS;

    @Test
    public void legendStepsUpToThirtyPercentThenStaysOpen() {
        assertEquals(11, legend.getLevelCount());
        assertEquals("0% - 3%", legend.getUnitFormat().describe(legend.getLevel(0)));
        assertEquals("27% - 30%", legend.getUnitFormat().describe(legend.getLevel(9)));
        assertEquals("30% or greater", legend.getUnitFormat().describe(legend.getLevel(10)));
    }

    @Test
    public void lossesFallIntoTheLevelHoldingThem() {
        assertEquals(0, legend.levelIndexForValue(0));
        assertEquals(0, legend.levelIndexForValue(2.9));
        assertEquals(1, legend.levelIndexForValue(3));
        assertEquals(9, legend.levelIndexForValue(29));
        assertEquals(10, legend.levelIndexForValue(30));
        assertEquals(10, legend.levelIndexForValue(55));
    }
}
