/*
 * Holds the multi-channel picker state for one frequency band: the channels the current regulatory
 * domain allows (finalChannels), the bandwidths those channels offer, and the user's selection at
 * one chosen bandwidth. Each regulatory domain update rebuilds finalChannels on the JavaFX thread.
 * It then calls finalOptionsRevalidated, which recomputes the bandwidth list, replaces a selected
 * bandwidth that is no longer offered, and drops selections that are no longer allowed. Toggles
 * arrive as unique channel numbers, which toSubChannels maps to the covering channel at the
 * selected bandwidth. Changing bandwidth remaps the selection onto overlapping channels of the new
 * width.
 */
package com.sellenia.sitesurvey.ui.radio;

import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;
import com.sellenia.support.ValueHolder;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableSet;
import javafx.collections.SetChangeListener;

public class MultiChannelSelectionModel {


    private final FrequencyBand band;
    private final ObservableSet<Channel> selectedChannels;
    private final ObjectProperty<ChannelBandwidth> selectedBandwidth;
    private final ObjectProperty<ChannelBandwidth> maxBandwidth;
    private final BooleanProperty disabled;

    // The final set of channel options to choose from.
    private final ObservableSet<Channel> finalChannels;
    private final ObjectProperty<Collection<ChannelBandwidth>> finalBandwidths;

    private final List<ChannelSet> options;

    /**
     * True only from selectAll until the selected set next changes; bandwidthChanged restores it
     * after its own edits, so a bandwidth switch after select all reselects every final channel at
     * the new width.
     */
    private boolean selectAllActive;

    public MultiChannelSelectionModel(ValueHolder<RegulatoryDomain> regulatoryDomainHolder, FrequencyBand band, List<ChannelSet> options) {
        this.band = band;
        this.options = options;

        this.selectedChannels = FXCollections.observableSet();

        this.selectedBandwidth = new SimpleObjectProperty<>(ChannelBandwidth.BW_20);
        // UNKNOWN means no cap: while isKnown() is false, finalOptionsRevalidated lets every
        // bandwidth through.
        this.maxBandwidth = new SimpleObjectProperty<>(ChannelBandwidth.UNKNOWN);

        this.finalChannels = FXCollections.observableSet();
        this.finalBandwidths = new SimpleObjectProperty<>(ChannelBandwidth.KNOWN_VALUES);

        regulatoryDomainHolder.addUpdateListener(() -> regulatoryDomainChanged(regulatoryDomainHolder.getValue()));
        // The initial call goes through the same path as later updates, so the current domain is
        // applied without waiting for an update event.
        regulatoryDomainChanged(regulatoryDomainHolder.getValue());

        selectedBandwidth.addListener((v, o, n) -> bandwidthChanged(n));
        maxBandwidth.addListener((v, o, n) -> {
            // Postpone the final options recalculation till the next JFX thread iteration
            Platform.runLater(this::finalOptionsRevalidated);
        });
        selectedChannels.addListener((SetChangeListener<Channel>) change -> {
            // Any change to the selected channels cancels select all
            selectAllActive = false;
        });

        finalOptionsRevalidated();

        this.disabled = new SimpleBooleanProperty(false);
    }

    private void regulatoryDomainChanged(RegulatoryDomain regulatoryDomain) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            // Keeps only channels in this band whose primary is their lowest sub-channel, so each
            // bonded block appears once, keyed by its lowest number.
            Collection<Channel> uniqueChannels = regulatoryDomain.getAllAllowedChannels()
                    .filter(x -> x.getFrequencyBand() == band)
                    .filter(x -> x.lowest().getPrimaryAsUniqueNumber() == x.getPrimaryAsUniqueNumber())
                    .asCollection();
            // Retain then add updates the set in place, so channels present before and after fire
            // no remove/add events.
            finalChannels.retainAll(uniqueChannels);
            finalChannels.addAll(uniqueChannels);
            finalOptionsRevalidated();
        });
    }

    /**
     * Steps by 4 from the lowest to the highest primary number. For example, lowest 36 and highest
     * 48 give 36, 40, 44 and 48, while a single-width channel gives only its own number; the
     * HashSet leaves stream order undefined.
     */
    public Stream<Integer> toSubChannels(Channel channel) {
        Set<Integer> subChannels = new HashSet<>();
        int subCh = channel.lowest().getPrimaryAsUniqueNumber();
        while (subCh <= channel.highest().getPrimaryAsUniqueNumber()) {
            subChannels.add(subCh);
            subCh += 4;
        }
        return subChannels.stream();
    }

    /**
     * Returns the final channel at the selected bandwidth whose span covers the number, the first
     * in set iteration order if several do.
     */
    private Optional<Channel> fromUniqueChannelNumber(Integer value) {
        return finalChannels.stream()
                .filter(x -> x.getBandwidth().equals(selectedBandwidth.get()))
                .filter(x -> toSubChannels(x).anyMatch(y -> y == value.intValue()))
                .findFirst();
    }

    /**
     * Unlike fromUniqueChannelNumber, this ignores bandwidth and matches any selected channel
     * whose span covers the number.
     */
    private Optional<Channel> findSelectionForUniqueChannelNumber(Integer value) {
        return selectedChannels.stream()
                .filter(x -> toSubChannels(x).anyMatch(y -> y == value.intValue()))
                .findFirst();
    }

    /**
     * Numbers no final channel covers at the current bandwidth are ignored. Clicking any number
     * inside a selected block removes the whole block; for example, clicking 40 while 36–48 is
     * selected removes that channel.
     */
    public void channelToggled(Integer channelNumber) {
        Optional<Channel> optional = fromUniqueChannelNumber(channelNumber);
        if (!optional.isPresent()) return;
        Optional<Channel> selection = findSelectionForUniqueChannelNumber(channelNumber);
        if (selection.isPresent()) {
            selectedChannels.remove(selection.get());
        } else {
            selectedChannels.add(optional.get());
        }
    }

    /**
     * Each member is mapped to its covering channel at the current bandwidth. If all mapped
     * channels are already selected they are removed, otherwise the missing ones are added; an
     * empty result passes containsAll and removes nothing.
     */
    public void channelSetToggled(ChannelSet channelSet) {
        Set<Channel> set = channelSet.channels().stream()
                .map(x -> fromUniqueChannelNumber(x.getPrimaryAsUniqueNumber()))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toSet());
        if (selectedChannels.containsAll(set)) {
           selectedChannels.removeAll(set);
        } else {
            selectedChannels.addAll(set);
        }
    }

    public void selectAll() {
        channelSetSelectedOrDeselected(new ChannelSet(finalChannels), true);
        // Set after the add, because adding fires the set listener, which clears the flag.
        selectAllActive = true;
    }

    public void deselectAll() {
        channelSetSelectedOrDeselected(new ChannelSet(finalChannels), false);
    }

    private void channelSetSelectedOrDeselected(ChannelSet channelSet, boolean isSelected) {
        Set<Channel> set = channelSet.channels().stream()
                .map(x -> fromUniqueChannelNumber(x.getPrimaryAsUniqueNumber()))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toSet());
        if (isSelected) {
            selectedChannels.addAll(set);
        } else {
            selectedChannels.removeAll(set);
        }
    }

    private void bandwidthChanged(ChannelBandwidth bandwidth) {
        boolean wasSelectAllActive = selectAllActive;
        // The pool of sub-channel numbers comes from every final channel under select all,
        // otherwise from the current selection.
        Set<Integer> channels = (selectAllActive ? finalChannels : selectedChannels).stream()
                .flatMap(this::toSubChannels)
                .collect(Collectors.toSet());
        HashSet<Channel> set = new HashSet<>();
        // Each final channel of the new width that overlaps the pool is chosen, and its numbers
        // leave the pool so an overlapping block cannot claim them again. For example, selected 36
        // and 40 at single width, switched to a block spanning 36–40, give one channel and an
        // empty pool.
        finalChannels.stream()
                .filter(x -> x.getBandwidth().equals(bandwidth))
                .forEach(x -> {
                    Set<Integer> called = toSubChannels(x).collect(Collectors.toSet());
                    if (called.stream().anyMatch(channels::contains)) {
                        channels.removeAll(called);
                        set.add(x);
                    }
                });
        selectedChannels.retainAll(set); // Avoid removing and adding same channels from ObservableSet
        selectedChannels.addAll(set);

        // Adding/removing elements resets the select all state, but we want to preserve it
        selectAllActive = wasSelectAllActive;
    }

    /**
     * The bandwidth list is sorted and capped at maxBandwidth when known. If the selected
     * bandwidth drops out, the first listed one is set, which fires bandwidthChanged; an empty
     * list leaves it unchanged.
     */
    private void finalOptionsRevalidated() {
        finalBandwidths.set(finalChannels.stream()
            .map(Channel::getBandwidth)
            .distinct()
            .filter(x -> maxBandwidth.get().isKnown() ? x.compareTo(maxBandwidth.get()) <= 0 : true)
            .sorted()
            .collect(Collectors.toList()));
        if (!finalBandwidths.get().isEmpty() && !finalBandwidths.get().contains(selectedBandwidth.get())) {
            selectedBandwidth.set(finalBandwidths.get().iterator().next());
        }

        selectedChannels.retainAll(finalChannels);
    }

    /**
     * Accepts only a final channel at the selected bandwidth; returns true even if it was already
     * selected.
     */
    public boolean tryAddSelectedChannel(Channel channel) {
        if (finalChannels.contains(channel)) {
            if (channel.getBandwidth().equals(selectedBandwidth.get())) {
                selectedChannels.add(channel);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live set, so edits made through it also fire the listener that clears select
     * all.
     */
    public ObservableSet<Channel> selectedChannelsProperty() {
        return selectedChannels;
    }

    public ChannelBandwidth getSelectedBandwidth() {
        return selectedBandwidth.get();
    }

    public void setSelectedBandwidth(ChannelBandwidth value) {
        selectedBandwidth.set(value);
    }

    public ReadOnlyObjectProperty<ChannelBandwidth> selectedBandwidthProperty() {
        return selectedBandwidth;
    }

    /**
     * Recalculation is deferred with runLater, so getFinalBandwidths called right after still
     * returns the previous list.
     */
    public void setMaxBandwidth(ChannelBandwidth value) {
        maxBandwidth.set(value);
    }

    public ObservableSet<Channel> finalChannelsProperty() {
        return finalChannels;
    }

    public Collection<ChannelBandwidth> getFinalBandwidths() {
        return finalBandwidths.get();
    }

    public ReadOnlyObjectProperty<Collection<ChannelBandwidth>> finalBandwidthsProperty() {
        return finalBandwidths;
    }

    public ReadOnlyBooleanProperty disabledProperty() {
        return disabled;
    }

    public boolean isDisabled() {
        return disabled.get();
    }

    public void setDisabled(boolean value) {
        disabled.set(value);
    }

    /**
     * Returns the same list passed to the constructor.
     */
    public List<ChannelSet> getOptions() {
        return options;
    }

    public FrequencyBand getBand() {
        return band;
    }
}
