/*
 * Keeps a from/to channel selection ordered and confined to one group of analyzer frequency
 * intervals. The constructor turns each interval into the range between the lowest and highest
 * SPECTRUM_CHANNELS entry that it wholly contains, tagged with its group id. Listeners on from and
 * to first restore from ≤ to, then call validateSameGroup to pull the other end into the group of
 * the end that moved. The model's own logic does not read enabled.
 */
package com.sellenia.sitesurvey.ui.spectrum;

import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzerFrequencyInterval;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzerFrequencyIntervalGroup;
import com.sellenia.sitesurvey.ui.spectrum.SpectrumUtils.ChannelRange;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.UnknownChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public class SpectrumChannelRangeModel {

    final IntegerProperty from = new SimpleIntegerProperty();
    final IntegerProperty to = new SimpleIntegerProperty();

    private final BooleanProperty enabled = new SimpleBooleanProperty(true);
    private final List<SpectrumChannelRangeGroup> channelGroups = new ArrayList<>();

    public SpectrumChannelRangeModel(Set<SpectrumAnalyzerFrequencyIntervalGroup> intervalGroups) {

        for (SpectrumAnalyzerFrequencyIntervalGroup group : intervalGroups) {
            for (SpectrumAnalyzerFrequencyInterval interval : group.getFrequencyIntervals()) {
                // UnknownChannel serves as a "not yet found" marker, and the isKnown checks below
                // replace it with the first channel that fits. If no channel fits, the range is
                // built from UnknownChannel's primary numbers.
                Channel lowChannel = UnknownChannel.getInstance();
                Channel highChannel = UnknownChannel.getInstance();
                for (Channel channel : SpectrumUtils.SPECTRUM_CHANNELS) {
                    if (interval.getFrequencyInterval().includes(channel.getFrequencyInterval())) {
                        if (!lowChannel.isKnown() || channel.isBelow(lowChannel)) {
                            lowChannel = channel;
                        }
                        if (!highChannel.isKnown() || channel.isAbove(highChannel)) {
                            highChannel = channel;
                        }
                    }
                }
                // One entry is added per interval. A group with several intervals yields several
                // entries that share a group id, and validateSameGroup treats those entries as the
                // same group.
                channelGroups.add(
                        new SpectrumChannelRangeGroup(new ChannelRange(lowChannel.getPrimaryNumber(), highChannel.getPrimaryNumber()),
                                group.getGroupId()));
            }
        }

        from.addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> value, Number oldValue, Number newValue) {
                // Raising from above to pushes to up first. That set fires to's listener, which
                // finds to ≥ from and runs its own group check before this listener's check runs.
                if (newValue.intValue() > to.intValue()) {
                    to.set(newValue.intValue());
                }
                validateSameGroup(from, to);
            }
        });

        to.addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> value, Number oldValue, Number newValue) {
                if (newValue.intValue() < from.intValue()) {
                    from.set(newValue.intValue());
                }
                validateSameGroup(to, from);
            }
        });
    }

    /**
     * Scans every range group and keeps the last one whose range includes each value. It does
     * nothing if either value lies outside all ranges or both lie in the same group id. Otherwise
     * it moves view to the nearest edge of the changed value's group.
     */
    void validateSameGroup(IntegerProperty changed, IntegerProperty view) {
        SpectrumChannelRangeGroup changedGroup = null;
        SpectrumChannelRangeGroup viewGroup = null;
        for (SpectrumChannelRangeGroup group : channelGroups) {
            if (group.getRange().includes(changed.get())) {
                changedGroup = group;
            }
            if (group.getRange().includes(view.get())) {
                viewGroup = group;
            }
        }
        if (changedGroup == null || viewGroup == null || changedGroup.equals(viewGroup)) {
            return;
        }
        if (changedGroup.getGroupId() == viewGroup.getGroupId()) {
            return;
        }

        // Example with ranges 1..13 (id 1) and 36..64 (id 2), to = 40, and from set to 5. The view
        // value 40 is greater than the changed value 5, so to becomes 13. The nested check on to
        // then finds both values in id 1 and stops.
        if (view.get() > changed.get()) {
            view.set(changedGroup.getRange().getHiChannel());
        } else {
            view.set(changedGroup.getRange().getLowChannel());
        }
    }

    public IntegerProperty getFrom() {
        return from;
    }

    public IntegerProperty getTo() {
        return to;
    }

    public BooleanProperty enabledProperty() {
        return enabled;
    }

    /**
     * Returns the live internal list, so changes made by a caller affect later group checks.
     */
    public List<SpectrumChannelRangeGroup> getChannelGroups() {
        return channelGroups;
    }
}
