package com.sellenia.sitesurvey.model.interferer;

import com.sellenia.commons.event.Observable;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.physics.FrequencyInterval;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The detection events taken to come from one interfering device. Listeners hear of every change
 * of the members.
 */
public class InterferenceDetectionEventCluster extends Observable implements Iterable<InterferenceDetectionEvent> {

    private final List<InterferenceDetectionEvent> members = new ArrayList<>();

    public void add(InterferenceDetectionEvent event) {
        members.add(event);
        fireStateUpdated();
    }

    public void addAll(Collection<? extends InterferenceDetectionEvent> events) {
        members.addAll(events);
        fireStateUpdated();
    }

    public void removeAll(Collection<? extends InterferenceDetectionEvent> events) {
        members.removeAll(events);
        fireStateUpdated();
    }

    public boolean isEmpty() {
        return members.isEmpty();
    }

    public List<InterferenceDetectionEvent> getMembers() {
        return new ArrayList<>(members);
    }

    public List<InterferenceDetectionEvent> getMembersWithPosition() {
        return members.stream().filter(InterferenceDetectionEvent::hasPosition).collect(Collectors.toList());
    }

    @Override
    public Iterator<InterferenceDetectionEvent> iterator() {
        return getMembers().iterator();
    }

    public Stream<InterferenceDetectionEvent> stream() {
        return getMembers().stream();
    }

    /**
     * Whether the event comes from the same device as one of the members.
     */
    public boolean hasMatchingMember(InterferenceDetectionEvent event) {
        return members.stream().anyMatch(member -> member.sameDeviceAs(event));
    }

    public Set<ID> getInstanceIds() {
        return members.stream().map(InterferenceDetectionEvent::getInstanceId)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * The strongest member with a known position and power, leaving out the events that tell the
     * device went away (DOWN).
     */
    public Optional<InterferenceDetectionEvent> determineStrongestFilteredMemberWithPosition() {
        return members.stream()
                .filter(InterferenceDetectionEvent::hasPosition)
                .filter(event -> event.getPower() != null)
                .filter(event -> event.getEventType() != DefaultInterferenceDetectionEvent.InterferenceDetectionEventType.DOWN)
                .max(Comparator.comparingDouble(event -> event.getPower().dBmValue()));
    }

    /**
     * The known channels of the event's band whose frequencies the event's frequency interval
     * touches; all known channels of the band when the event has no interval.
     */
    public ChannelSet determineAffectedChannels(InterferenceDetectionEvent event) {
        Optional<FrequencyInterval> interval = event.getAttributes() == null ? Optional.empty()
                : event.getAttributes().getFrequencyInterval();
        List<Channel> affected = new ArrayList<>();
        for (Channel channel : Channel.knownForBand(event.getBand())) {
            if (!interval.isPresent() || channel.getFrequencyInterval().intersects(interval.get())) {
                affected.add(channel);
            }
        }
        return new ChannelSet(affected);
    }
}
