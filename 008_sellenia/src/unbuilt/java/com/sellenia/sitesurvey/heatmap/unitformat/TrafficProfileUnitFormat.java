/*
 * Formats capacity heatmap levels by traffic-profile instance counts. Plain text shows counts the
 * way CountUnitFormat does. Verbose text splits the level's low bound across the applications of
 * the given TrafficProfile, each shown as name:count. A zero count, or a level with an infinite
 * low bound, shows the None message.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.visualization.capacity.TrafficProfile;

public class TrafficProfileUnitFormat extends DefaultUnitFormat implements UnitFormat {

    private final String OR_MORE = Messages.getString("CountUnitFormat.OrMore");
    private final String NONE_STRING = Messages.getString("CountUnitFormat.None");

    /**
     * Read by describeProfile on each verbose call and set only by the constructor.
     */
    private TrafficProfile profile;


    public TrafficProfileUnitFormat(TrafficProfile profile) {
        super("");
        this.profile = profile;
    }

    @Override
    public String describe(double number) {
        if (number == 0) {
            return NONE_STRING;
        }
        return Integer.toString((int) number);
    }

    @Override
    public String describe(Level level) {
        if (Double.isInfinite(level.lowBound())) {
            return NONE_STRING;
        }
        return describe(level.lowBound());
    }

    @Override
    public String describeVerbosely(Level level) {
        if (Double.isInfinite(level.upBound())) {
            // The profile text already ends with a space, so OR_MORE follows after two spaces.
            return describeProfile(level.lowBound()) + " " + OR_MORE;
        }
        // Only the level with low 0 and up 1 is None; other finite levels describe the profile at
        // their low bound.
        if (isNumber(level, 0)) {
            return NONE_STRING;
        }
        return describeProfile(level.lowBound());
    }

    private String describeProfile(double totalInstanceCount) {
        StringBuffer buffer = new StringBuffer();
        for (TrafficProfile.Application app : profile.getApplications()) {
            // Example: shares 0.5 and 0.25 at a total of 5 give counts 2.5 and 1.25. These are
            // floored to "A:2 B:1 " for applications named A and B.
            double appInstanceCount = app.instanceShareOfProfile * totalInstanceCount;
            buffer.append(app.profile.name);
            buffer.append(":");
            buffer.append((int)Math.floor(appInstanceCount));
            buffer.append(" ");
        }
        return buffer.toString();
    }

    private boolean isNumber(Level level, int number) {
        // Bounds must match exactly, so a level with low 0 and up 2 is described by profile and
        // not as None.
        return level.lowBound() == number && level.upBound() == number + 1;
    }

    @Override
    public String describeUpperBound(Level level) {
        // As in the count format, both branches use the low bound, and the open-ended one appends
        // OR_MORE.
        if (Double.isInfinite(level.upBound())) {
            return describe(level.lowBound()) + " " + OR_MORE;
        }
        return describe(level.lowBound());
    }
}
