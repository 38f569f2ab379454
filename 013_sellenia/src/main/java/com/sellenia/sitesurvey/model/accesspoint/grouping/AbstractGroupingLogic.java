/*
 * Base for the grouping logics. It holds a fixed name and display name and reports no display
 * note. It also gives subclasses a band check, so measurements on different radio bands are kept
 * apart.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.physics.Frequency;

import java.util.Optional;

public abstract class AbstractGroupingLogic implements GroupingLogic {

    protected final String name;
    private final String displayName;

    public AbstractGroupingLogic(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public Optional<String> getDisplayNote() {
        return Optional.empty();
    }

    /**
     * Two channels count as the same band when both primary frequencies lie inside band TWO's
     * inclusive range, or both lie outside it. A primary number of 0 on either side skips the
     * check and returns true.
     */
    protected boolean inSameRadioBand(Channel channel1, Channel channel2) {
        if (channel1.getPrimaryNumber() != 0 && channel2.getPrimaryNumber() != 0) {
            return isInBGBand(channel1.getPrimaryFrequency()) == isInBGBand(channel2.getPrimaryFrequency());
        } else {
            return true;
        }
    }

    private boolean isInBGBand(Frequency frequency) {
        return frequency.getValue() <= FrequencyBand.TWO.highestFrequency().getValue() && frequency.getValue() >= FrequencyBand.TWO.lowestFrequency().getValue();
    }

}
