/*
 * Planning criterion that scores channel sharing within sets of TPs on the current floor, scaled
 * by the configured significance. initialize must run first to capture the planning result, its
 * data sink, the channels allowed in the enabled bands and the interference model. onFloorChanged
 * then enables the criterion only for floors that average at least 10 TPs per set. Channel
 * callbacks accumulate the scores: setChannel clears the sums, setChannelValues adds one set at a
 * time, and reset turns the sum into the average. evaluate divides that average by the smaller of
 * the channel count and the accumulated set size.
 */
package com.sellenia.engine;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class TerminalAreaCriterion extends AccuracyMetricBase
    implements PlanningCriterion, ChannelSettingsListener
{
    private static Logger logger
        = Logger.getLogger("com.sellenia.planning.criteria");
    private ProjectContext context;
    private PlanningResult tpModel;
    private long currentFloorId;
    private PerMapDataListener sink;
    private int sampleCount;
    private double sumScores;
    private double average;
    private List allowedChannels;
    private DistanceModel interferenceModel;
    private boolean enabled;
    private NormalizeCriteriaSetup settings;
    private int channelCount;
    private double totalSize;

    public TerminalAreaCriterion(NormalizeCriteriaSetup config2)
    {
        super(config2);
        settings = config2;
    }

    public void initialize(ProjectContext ctx)
    {
        context = ctx;
        tpModel = context.getPlanningResult();
        sink = tpModel.getDataListener();
        boolean is24 = context.getBandSettings().isBand24Enabled();
        boolean is5 = context.getBandSettings().isBand5Enabled();
        allowedChannels
            = ctx.getChannelPlan().getAllowedChannelsInBands(is24, is5);
        interferenceModel = ctx.getInterferenceModel();
    }

    public double evaluate(ObservationList set)
    {
        // A disabled floor scores 1, unscaled by the significance, and leaves the sink untouched.
        if (!enabled)
        {
            return 1;
        }

        // The sink gets the set and this object for the current floor before the score is read
        // from average.
        sink.setMapData(currentFloorId, set);
        sink.setMapChannels(currentFloorId, this);
        // For example, significance 1.0, average 0.6, 4 channels and a total size of 10 give 1.0 *
        // 0.6 / 4 = 0.15.
        return settings.criteriaSignificance
            * safeRatio(average, Math.min(channelCount, totalSize));
    }


    private double safeRatio(double x, double y)
    {
        // A zero divisor, as with no allowed channels or no TPs accumulated, yields 1 instead of
        // dividing.
        if (y == 0)
        {
            return 1;
        }
        return x / y;
    }

    public void onNewFloor(long floorID)
    {
    }

    public void onFloorChanged(long floorID)
    {
        currentFloorId = floorID;

        double avgTpsPerSet
            = tpModel.getAverageTpsPerSet(Long.valueOf(floorID).longValue());
        // channelCount is refreshed only on enabled floors and otherwise keeps its earlier value.
        enabled = avgTpsPerSet >= 10;

        if (enabled)
        {
            channelCount = allowedChannels.size();

            if (logger.isDebugEnabled())
            {
                logger.debug("TerminalAreaOC enabled for floor:"
                    + floorID + " avg TPs per set:"
                    + avgTpsPerSet);
            }
        }
        else
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("TerminalAreaOC disabled for floor:"
                    + floorID + " avg TPs per set:"
                    + avgTpsPerSet);
            }
        }
    }


    public boolean usesLocalSearch()
    {
        return false;
    }

    public boolean supportsReset()
    {
        return true;
    }

    public boolean isCumulative()
    {
        return true;
    }

    public void setChannel(int channelID)
    {
        // The channel id is kept as the sample count that reset divides by, and the sums restart
        // from zero.
        sampleCount = channelID;
        sumScores = 0.0;
        totalSize = 0;
    }

    public void reset()
    {
        // Plain double division, so a zero sampleCount gives NaN for a zero sum and infinity
        // otherwise.
        average = sumScores / sampleCount;
    }

    public void setChannelValues(int channelID, int[] setTPs)
    {
        // For example, TPs {1, 1, 6} with allowed channels 1 and 6 and no conflicts: channel 1
        // gives 1/2 and channel 6 gives 1/1, so the set scores 1.5 times channelID.
        double setScore = sumInterference(setTPs) * channelID;
        sumScores += setScore;
        totalSize += setTPs.length;
    }

    private double sumInterference(int [] setTPs)
    {
        double sum = 0.0;

        Iterator iter = allowedChannels.iterator();
        while (iter.hasNext())
        {
            int idx = ((Integer)iter.next()).intValue();
            sum += channelInterference(idx, setTPs);
        }
        return sum;
    }

    // Zero when no AP uses the channel; otherwise the inverse of one plus
    // the other APs on the channel and the APs on conflicting channels.
    private double channelInterference(int channelID, int[] setTPs)
    {
        int same = 0;
        int conflictCount = 0;
        for (int i = 0; i < setTPs.length; i++)
        {
            if (setTPs[i] == channelID)
            {
                same++;
            }
            else
            {
                if (conflicts(channelID, setTPs[i]))
                {
                    conflictCount++;
                }
            }
        }
        if (same == 0)
        {
            return 0.0;
        }
        return 1.0 /
            (1.0 + (same - 1 + conflictCount));
    }

    private boolean conflicts(int channelA, int channelB)
    {
        // The context maps each channel id to a location, and a pair counts as conflicting when
        // the modelled interference exceeds 0.01.
        Location locA = context.getLocation(channelA);
        Location locB = context.getLocation(channelB);
        double interference = interferenceModel.getInterference(locA, locB);
        return interference > 0.01;
    }
}
