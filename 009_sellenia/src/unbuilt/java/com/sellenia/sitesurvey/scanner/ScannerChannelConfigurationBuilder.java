/*
 * Gathers scanner cards, enabled frequency bands and user-picked channels through chained setters,
 * then build turns them into an array of channel numbers for each scanner. build intersects the
 * enabled bands with the regulatory domain's allowed 20 MHz channels and narrows them by user
 * choice or by the default rules. It then hands them to one of three allocators: a balancer for
 * Sidekick devices, an even queue split for a pair of Realtek cards, or a fixed band-per-card
 * layout otherwise. Sidekick type and 6 GHz capability are read from the first scanner only, so
 * scanner order matters.
 */
package com.sellenia.sitesurvey.scanner;

import com.sellenia.client.constants.ChipSet;
import com.sellenia.client.esp.ChannelBalancerAdapter;
import com.sellenia.sitesurvey.model.scandevice.SidekickDeviceInformation;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;
import com.google.common.collect.Lists;
import com.google.common.math.IntMath;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;

public class ScannerChannelConfigurationBuilder {

    private final RegulatoryDomainSelection regulatoryDomainSelection;
    /**
     * Kept in insertion order because every allocator hands out channels by index, so a card's
     * position decides which band or share it receives.
     */
    private final List<CardScanner> scanners;
    private final Set<FrequencyBand> frequencyBands;
    /**
     * Read by build only for Sidekick devices when the default configuration is off, and by
     * getBandUserSelectedChannels.
     */
    private final ChannelSet userEnabledChannels;
    private boolean isDefaultChannelConfigurationSelected;
    
    public ScannerChannelConfigurationBuilder(RegulatoryDomainSelection regulatoryDomainSelection)
    {
        this.regulatoryDomainSelection = regulatoryDomainSelection;
        this.scanners = new ArrayList<>();
        this.frequencyBands = new HashSet<>();
        this.userEnabledChannels = new ChannelSet();
    }
    
    public ScannerChannelConfigurationBuilder scanners(Collection<CardScanner> scanners) {
        this.scanners.clear();
        this.scanners.addAll(scanners);
        return this;
    }
    
    /**
     * Skips scanners already present, compared with equals; entries repeated inside addedScanners
     * are not checked against each other, so each copy is added.
     */
    public ScannerChannelConfigurationBuilder addScanners(Collection<CardScanner> addedScanners) {
        List<CardScanner> newScanners = addedScanners.stream()
            .filter(s -> { return !this.scanners.contains(s); })
            .collect(Collectors.toList());
        
        this.scanners.addAll(newScanners);
        return this;
    }
    
    /**
     * Returns a new set, so list order and repeated entries are lost and changes to it do not
     * reach the builder.
     */
    public HashSet<CardScanner> getScanners() {
        return new HashSet<>(this.scanners);
    }
    
    public ScannerChannelConfigurationBuilder enableFrequencyBand(FrequencyBand frequencyBand) {
        this.frequencyBands.add(frequencyBand);
        return this;
    }
    
    /**
     * Replaces the whole band set, unlike enableFrequencyBand, which only adds.
     */
    public ScannerChannelConfigurationBuilder enableFrequencyBands(Set<FrequencyBand> frequencyBands) {
        this.frequencyBands.clear();
        this.frequencyBands.addAll(frequencyBands);
        return this;
    }
    
    public ScannerChannelConfigurationBuilder disableFrequencyBand(FrequencyBand frequencyBand) {
        this.frequencyBands.remove(frequencyBand);
        return this;
    }
    
    public ScannerChannelConfigurationBuilder disableAllFrequencyBands() {
        this.frequencyBands.clear();
        return this;
    }
    
    public boolean isBandEnabled(FrequencyBand frequencyBand) {
        return this.frequencyBands.contains(frequencyBand);
    }
    
    public ScannerChannelConfigurationBuilder useDefaultConfiguration(boolean isDefaultChannelConfigurationSelected) {
        this.isDefaultChannelConfigurationSelected = isDefaultChannelConfigurationSelected;
        return this;
    }
    
    public boolean isDefaultConfiguration() {
        return this.isDefaultChannelConfigurationSelected;
    }

    /**
     * Only the bands of the lowest and highest selected channels are enabled, so a band that holds
     * neither extreme is not added here.
     */
    public ScannerChannelConfigurationBuilder addUserSelectedChannels(ChannelSet userSelection) {
        this.userEnabledChannels.addAll(userSelection);
        this.frequencyBands.add(userSelection.lowest().getFrequencyBand());
        this.frequencyBands.add(userSelection.highest().getFrequencyBand());
        return this;
    }

    /**
     * Swaps out just this band's part of the user selection: every channel of the band is removed
     * (the full 6 GHz set for SIX), then only the entries of userBandSelection that lie in that
     * band are added back. Channels from other bands are dropped.
     */
    public ScannerChannelConfigurationBuilder setBandUserSelectedChannels(FrequencyBand band, ChannelSet userBandSelection) {
        ChannelSet bandChannelSet = getBandChannelSet(band, true);
        userEnabledChannels.removeAll(bandChannelSet);
        userEnabledChannels.addAll(userBandSelection.keep(bandChannelSet));
        this.frequencyBands.add(band);
        return this;
    }

    /**
     * Reads the regulatory selection on every call, so the result follows the current domain and
     * shows only user channels that the domain allows at 20 MHz.
     */
    public ChannelSet getBandUserSelectedChannels(FrequencyBand band) {
        return this.userEnabledChannels.keep(
                getBandChannelSet(band, true).keep(
                    this.regulatoryDomainSelection.getSelection().getAllowed20MHzChannels()));
    }

    /**
     * The flag matters only for SIX: true gives every 6 GHz channel, false only the PSC channels.
     * Any band other than SIX or FIVE, including null, maps to the 2.4 GHz channels.
     */
    public static ChannelSet getBandChannelSet(FrequencyBand band, boolean isContiguousClusters) {
        if (FrequencyBand.SIX.equals(band)) {
            return isContiguousClusters ? ChannelSet.SIX_GHZ_CHANNELS : ChannelSet.SIX_GHZ_PSC_CHANNELS;
        } else if (FrequencyBand.FIVE.equals(band)) {
            return ChannelSet.A_CHANNELS;
        }
        return ChannelSet.BG_CHANNELS;
    }

    public ScannerChannelConfigurationBuilder useAllChannels(Collection<FrequencyBand> bands) {
        bands.forEach(band -> { addAllChannelsInBandToUserSelection(band); });
        return this;
    }

    /**
     * Passes false, so for 6 GHz only the PSC channels enter the user selection.
     */
    public ScannerChannelConfigurationBuilder addAllChannelsInBandToUserSelection(FrequencyBand band) {
        this.userEnabledChannels.addAll(getBandChannelSet(band, false));
        this.frequencyBands.add(band);
        return this;
    }

    public Map<CardScanner, int[]> build() {

        // Returning early also guards the calls to scanners.get(0) made below.
        if (this.scanners.isEmpty()) {
            return new HashMap<>();
        }

        // Only the first card's capability is checked; if it cannot retune, every scanner gets an
        // empty array.
        if (!this.scanners.get(0).canChangeScanChannels()) {
            Map<CardScanner, int[]> ret = new HashMap<>();
            this.scanners.forEach(
                scanner -> ret.put(scanner, new int[0]));
            return ret;
        }

        ChannelSet allSupportedChannels = collectAvailableChannelsForBandsAndRegDomain();
        // For Sidekick without the default configuration, only user-picked channels survive; with
        // the default, 6 GHz is reduced to PSC channels; a non-Sidekick setup without the default
        // keeps every allowed channel of the enabled bands.
        if (!isDefaultChannelConfigurationSelected && isAnySidekickDevice()) {
            allSupportedChannels = allSupportedChannels.keep(this.userEnabledChannels);
        } else if (isDefaultChannelConfigurationSelected) {
            // Remove non-PSC 6 GHz channels from default configuration
            allSupportedChannels = allSupportedChannels.minus(ChannelSet.SIX_GHZ_NON_PSC_CHANNELS);
        }
        
        Map<CardScanner, ChannelSet> scannerChannelSets = new HashMap<>();
        // Each scanner gets its own copy, cut down to what that card supports; only handleSidekick
        // uses these per-card sets.
        ChannelSet workingChannelSet = allSupportedChannels.copy();
        scanners.forEach(scanner -> { scannerChannelSets.put(scanner, workingChannelSet.copy()); });
        scannerChannelSets.replaceAll((scanner, channelSet) -> channelSet.keep(getSupportedChannels(scanner)));

        // Sidekick is checked before Realtek. Realtek works from allSupportedChannels, but
        // handleGeneric rebuilds its lists from the regulatory domain and bypasses the user and
        // default filtering above.
        if (isAnySidekickDevice()) {
            return handleSidekick(scannerChannelSets, allSupportedChannels);
        } else if (isRealtek()) {
            return handleRealtek(allSupportedChannels);
        } else {
            return handleGeneric();
        }
    }

    /**
     * Turns each card's channels and the overall pool into frequencies, lets
     * ChannelBalancerAdapter divide them, then maps each frequency back to its primary channel
     * number. The i-th allocated list goes to the i-th scanner, so the adapter's output must
     * follow the order of the scanners list.
     */
    private Map<CardScanner, int[]> handleSidekick(Map<CardScanner, ChannelSet> scannerChannelSets, ChannelSet allSupportedChannels) {
        List<List<Integer>> selectedFrequencies = new ArrayList<>();
        for (CardScanner sc : scanners) {
            ChannelSet cs = scannerChannelSets.get(sc);
            selectedFrequencies.add(AvailableScanners.channelsToFrequencies(cs.asCollection()));
        }

        List<Integer> availableFrequencies = new ArrayList<>(AvailableScanners.channelsToFrequencies(allSupportedChannels.asCollection()));
        boolean sidekickOne = isSidekickOne();
        List<List<Integer>> sidekickAllocatedFrequencies = ChannelBalancerAdapter.allocateFrequencies(availableFrequencies, selectedFrequencies, sidekickOne);
        List<int[]> allocatedChannels  = new ArrayList<>();
        for (List<Integer> frequencies : sidekickAllocatedFrequencies) {
            int[] channelArray = new int[frequencies.size()];
            for (int i = 0; i < frequencies.size(); ++i) {
                Channel c = Channel.fromCenterFrequencyMHz(frequencies.get(i));
                channelArray[i] = c.getPrimaryAsUniqueNumber();
            }
            allocatedChannels.add(channelArray);
        }

        Map<CardScanner, int[]> ret = new HashMap<>();
        for (int i = 0; i < scanners.size(); i++) {
            ret.put(scanners.get(i), allocatedChannels.get(i));
        }
        return ret;
    }

    private Map<CardScanner, int[]> handleRealtek(ChannelSet allSupportedChannels) {
        // The queue keeps the ChannelSet's iteration order, so each card receives a consecutive
        // run of channels.
        Queue<Channel> airspaceVisible = new LinkedList<>(new ArrayList<>(allSupportedChannels.asCollection()));
        Map<CardScanner, int[]> ret = new HashMap<>();
        // Rounds up so no channel is left over. For example, 25 channels over 2 cards gives 13
        // each: the first card takes 13 and the second takes the remaining 12.
        int perScannerChannelCount = (int) Math.ceil(airspaceVisible.size() / (double) scanners.size());

        for (CardScanner scanner : scanners) {
            // Math.min stops a card from polling an empty queue once the earlier cards have taken
            // everything.
            int[] channelList = new int[Math.min(perScannerChannelCount, airspaceVisible.size())];
            for (int i = 0; i < channelList.length; i++) {
                channelList[i] = airspaceVisible.poll().getPrimaryAsUniqueNumber();
            }
            ret.put(scanner, channelList);
        }

        return ret;
    }

    /**
     * Layout by card count: one card gets all available channels, 6 GHz included; two cards split
     * into 2.4 and 5 GHz; three cards give 2.4 GHz to the first and halve 5 GHz; four cards halve
     * both bands. Five or more put 2.4 GHz halves on the first two and 5 GHz thirds on the next
     * three; cards past the fifth get no entry.
     */
    private Map<CardScanner, int[]> handleGeneric() {
        Map<CardScanner, int[]> ret = new HashMap<>();
        List<Channel> allAvailableTwoGHzChannels = collectAvailableTwoGHzChannels();
        List<Channel> allAvailableFiveGHzChannels = collectAvailableFiveGHzChannels();
        switch (scanners.size()) {
            case 1: {
                List<Channel> allAvailableChannels = collectAvailableChannelsAsList();
                ret.put(scanners.get(0), channelListToArray(allAvailableChannels));
                break;
            }
            case 2: {
                ret.put(scanners.get(0), channelListToArray(allAvailableTwoGHzChannels));
                ret.put(scanners.get(1), channelListToArray(allAvailableFiveGHzChannels));
                break;
            }
            case 3: {
                ret.put(scanners.get(0), channelListToArray(allAvailableTwoGHzChannels));
                // For example, 25 channels at 5 GHz split into runs of 13 and 12.
                List<List<Channel>> fiveSubLists = splitChannels(allAvailableFiveGHzChannels, 2);
                ret.put(scanners.get(1), channelListToArray(fiveSubLists.get(0)));
                ret.put(scanners.get(2), channelListToArray(fiveSubLists.get(1)));

                break;
            }
            case 4: {
                List<List<Channel>> twoSubLists = splitChannels(allAvailableTwoGHzChannels, 2);
                ret.put(scanners.get(0), channelListToArray(twoSubLists.get(0)));
                ret.put(scanners.get(1), channelListToArray(twoSubLists.get(1)));
                List<List<Channel>> fiveSubLists = splitChannels(allAvailableFiveGHzChannels, 2);
                ret.put(scanners.get(2), channelListToArray(fiveSubLists.get(0)));
                ret.put(scanners.get(3), channelListToArray(fiveSubLists.get(1)));
                break;
            }
            default: {
                List<List<Channel>> twoSubLists = splitChannels(allAvailableTwoGHzChannels, 2);
                ret.put(scanners.get(0), channelListToArray(twoSubLists.get(0)));
                ret.put(scanners.get(1), channelListToArray(twoSubLists.get(1)));
                List<List<Channel>> fiveSubLists = splitChannels(allAvailableFiveGHzChannels, 3);
                ret.put(scanners.get(2), channelListToArray(fiveSubLists.get(0)));
                ret.put(scanners.get(3), channelListToArray(fiveSubLists.get(1)));
                ret.put(scanners.get(4), channelListToArray(fiveSubLists.get(2)));
                break;
            }
        }
        return ret;
    }

    private ChannelSet getSupportedChannels(CardScanner scanner) {
        return scanner.getSupportedChannels();
    }

    /**
     * With no band enabled, this returns an empty set without reading the regulatory domain.
     */
    private ChannelSet collectAvailableChannelsForBandsAndRegDomain() {
        if (this.frequencyBands.isEmpty()) {
            return new ChannelSet();
        }

        RegulatoryDomain regDom = this.regulatoryDomainSelection.getSelection();

        ChannelSet defaultChannels = regDom.getAllowed20MHzChannels();

        // The flag is irrelevant for 2.4 and 5 GHz; 6 GHz takes the full set here, and build
        // removes the non-PSC channels later when the default configuration is chosen.
        ChannelSet BandG = getBandChannelSet(FrequencyBand.TWO, false).keep(defaultChannels);
        ChannelSet BandA = getBandChannelSet(FrequencyBand.FIVE, false).keep(defaultChannels);
        ChannelSet Band6 = getBandChannelSet(FrequencyBand.SIX, true).keep(defaultChannels);

        if (!this.frequencyBands.contains(FrequencyBand.TWO)) {
            BandG.clear();
        }
        if (!this.frequencyBands.contains(FrequencyBand.FIVE)) {
            BandA.clear();
        }
        // 6 GHz also needs the first scanner to report 6 GHz support.
        if (!this.frequencyBands.contains(FrequencyBand.SIX) || !canScanSixGhz()) {
            Band6.clear();
        }
        
        ChannelSet result = BandG.plus(BandA).plus(Band6);
        return result;
    }

    private List<Channel> collectAvailableChannelsAsList() {
        ChannelSet result = collectAvailableChannelsForBandsAndRegDomain();
        return new ArrayList<>(result.asCollection());
    }

    private List<Channel> collectAvailableTwoGHzChannels() {
        RegulatoryDomain regDom = this.regulatoryDomainSelection.getSelection();
        // Uses every allowed channel of the domain rather than only the 20 MHz ones used
        // elsewhere.
        ChannelSet BandG = ChannelSet.BG_CHANNELS.keep(regDom.getAllAllowedChannels());
        if (!this.frequencyBands.contains(FrequencyBand.TWO)) {
            BandG.clear();
        }
        return new ArrayList<>(BandG.asCollection());
    }

    private List<Channel> collectAvailableFiveGHzChannels() {
        RegulatoryDomain regDom = this.regulatoryDomainSelection.getSelection();

        ChannelSet BandA = ChannelSet.A_CHANNELS.keep(regDom.getAllAllowedChannels());
        if (!this.frequencyBands.contains(FrequencyBand.FIVE)) {
            BandA.clear();
        }
        return new ArrayList<>(BandA.asCollection());
    }

    private int[] channelListToArray(List<Channel> allAvailableChannels) {
        // Converts each channel to its primary unique number, keeping list order.
        return allAvailableChannels.stream().mapToInt(Channel::getPrimaryAsUniqueNumber).toArray();
    }

    /**
     * Cuts the list into consecutive chunks of ceil(size / parts), at least 1, then pads with
     * empty lists so callers can always index up to parts - 1. For example, 7 channels in 3 parts
     * gives chunks of 3, 3 and 1; an empty list yields only padding.
     */
    private static List<List<Channel>> splitChannels(List<Channel> channels, int parts) {
        List<List<Channel>> subLists = new ArrayList<>(Lists.partition(channels,
                Math.max(1, IntMath.divide(channels.size(), parts, RoundingMode.UP))));
        while (subLists.size() < parts) {
            subLists.add(new ArrayList<>());
        }
        return subLists;
    }
    
    private boolean isAnySidekickDevice() {
        // Whenever device info is present, it is cast to SidekickDeviceInformation, and only the
        // first scanner's info is read.
        Optional<?> deviceInfo = scanners.get(0).getScanDeviceInformation();
        return deviceInfo.isPresent() && ((SidekickDeviceInformation) deviceInfo.get()).isAnySidekickDevice();
    }
    
    /**
     * True for a Sidekick device that is not the second type; this flag is passed on to the
     * frequency balancer.
     */
    private boolean isSidekickOne() {
        Optional<?> deviceInfo = scanners.get(0).getScanDeviceInformation();
        return deviceInfo.isPresent() 
                    && ((SidekickDeviceInformation) deviceInfo.get()).isAnySidekickDevice()
                    && !((SidekickDeviceInformation) deviceInfo.get()).isSidekickTwoDevice();
    }

    /**
     * Requires exactly two scanners, both with the Realtek chipset.
     */
    private boolean isRealtek() {
        return scanners.size() == 2
            && ChipSet.REALTEK.equals(scanners.get(0).getChipset())
            && ChipSet.REALTEK.equals(scanners.get(1).getChipset());
    }

    /**
     * Only the first scanner is asked, so one capable card decides for all of them.
     */
    private boolean canScanSixGhz() {
        return scanners.get(0).canScan6Gig();
    }
}
