/*
 * Holds the editable configuration of one spectrum analyzer for a dialog and writes it back to the
 * configuration manager. The constructor seeds a channel range model from the analyzer's saved
 * frequency intervals and derives the mode from the manager's active and automatic flags. A
 * listener then keeps the channel range editable only while the mode is MANUAL. Nothing reaches
 * the manager until applyConfiguration, which writes the flags, and in manual mode the frequency
 * intervals, between a start and a stop of a configuration change.
 */
package com.sellenia.sitesurvey.ui.spectrum;

import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzerFrequencyInterval;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzerFrequencyIntervalGroup;
import com.sellenia.spectrum.analyzer.SpectrumAnalyzerConfigurationManager;
import com.sellenia.spectrum.analyzer.SpectrumAnalyzerException;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;

import java.util.HashSet;
import java.util.Set;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import org.apache.log4j.Logger;

public class SpectrumConfigurationModel {
    
    private static final Logger LOGGER = Logger.getLogger(SpectrumConfigurationModel.class);
    
    private final SpectrumAnalyzerConfigurationManager confManager;
    private final SpectrumAnalyzer analyzer;
    private final SpectrumChannelRangeModel channelRangeModel;
    private final ObjectProperty<SpectrumConfigurationMode> mode = new SimpleObjectProperty<>();
    
    public SpectrumConfigurationModel(
            SpectrumAnalyzerConfigurationManager confManager,
            SpectrumAnalyzer analyzer) {
        this.confManager = confManager;
        this.analyzer = analyzer;
        this.channelRangeModel = new SpectrumChannelRangeModel(
                this.analyzer.getCapabilities().getSupportedFrequencies());
        
        for (SpectrumAnalyzerFrequencyIntervalGroup group : analyzer.getCapabilities().getSupportedFrequencies()) {
            group.getFrequencyIntervals();
        }
        
        Set<FrequencyInterval> frequencyIntervals = confManager.getFrequencyIntervals(analyzer);
        SpectrumUtils.ChannelRange channelRange = SpectrumUtils.channelRangeFromFrequencyInterval(frequencyIntervals);
        
        // If the saved intervals yield no channel range, from and to keep whatever values the new
        // channel range model starts with.
        if (channelRange != null) {
            this.channelRangeModel.getFrom().set(channelRange.getLowChannel());
            this.channelRangeModel.getTo().set(channelRange.getHiChannel());
        }
        
        // An inactive analyzer counts as DISABLED even if its automatic flag is set.
        if (!confManager.isActive(this.analyzer)) {
            this.mode.set(SpectrumConfigurationMode.DISABLED);
        }
        else if (confManager.isAutomaticConfiguration(this.analyzer)) {
            this.mode.set(SpectrumConfigurationMode.AUTOMATIC);
        }
        else {
            this.mode.set(SpectrumConfigurationMode.MANUAL);
        }

        // This is the initial sync. The listener below fires only on later changes.
        this.channelRangeModel.enabledProperty().set(SpectrumConfigurationMode.MANUAL.equals(this.mode.get()));
        this.mode.addListener((observedBoolean, oldValue, newValue) -> {
            channelRangeModel.enabledProperty().set(SpectrumConfigurationMode.MANUAL.equals(newValue));
        });
    }
    
    public ObjectProperty<SpectrumConfigurationMode> modeProperty() {
        return mode;
    }
    
    public SpectrumChannelRangeModel getChannelRangeModel() {
        return channelRangeModel;
    }
    
    public SpectrumAnalyzer getAnalyzer() {
        return analyzer;
    }
    
    /**
     * Each of the three modes writes both flags, so the previous automatic flag is always
     * overwritten. A failure in stopConfigurationChange is logged, and the caller is not told.
     */
    public void applyConfiguration() {
        this.confManager.startConfigurationChange();
        
        if (SpectrumConfigurationMode.DISABLED.equals(this.mode.get())) {
            this.confManager.setActive(this.analyzer, false);
            this.confManager.setAutomaticConfiguration(this.analyzer, false);
        }
        else if (SpectrumConfigurationMode.AUTOMATIC.equals(this.mode.get())) {
            this.confManager.setActive(this.analyzer, true);
            this.confManager.setAutomaticConfiguration(this.analyzer, true);
        }
        else if (SpectrumConfigurationMode.MANUAL.equals(this.mode.get())) {
            this.confManager.setActive(this.analyzer, true);
            this.confManager.setAutomaticConfiguration(this.analyzer, false);
            
            int low = channelRangeModel.getFrom().intValue();
            int high = channelRangeModel.getTo().intValue();
            
            Channel lowChannel = Channel.fromNumber(low);
            Channel highChannel = Channel.fromNumber(high);
            
            // A low channel of 36 is widened down to channel 34 before the interval is built.
            if (lowChannel.getPrimaryNumber() == 36) {
                lowChannel = Channel.fromNumber(34);
            }
            
            // The range runs from the low channel's lower edge to the high channel's upper edge,
            // widened by 2 MHz on each side. For from 36 and to 48, it runs from channel 34's
            // lower edge minus 2 MHz to channel 48's upper edge plus 2 MHz.
            FrequencyInterval newInterval = new FrequencyInterval(
                    lowChannel.getFrequencyInterval().low().minus(Frequency.megaHertz(2.0)),
                    highChannel.getFrequencyInterval().high().plus(Frequency.megaHertz(2.0))
            );
            
            // Clips the range to what the analyzer supports. Each supported interval is
            // intersected with it, equal results collapse in the set, and non-overlapping
            // intervals give null and are skipped.
            Set<FrequencyInterval> intervals = new HashSet<>();
            for (SpectrumAnalyzerFrequencyIntervalGroup group : analyzer.getCapabilities().getSupportedFrequencies()) {
                for (SpectrumAnalyzerFrequencyInterval sfi : group.getFrequencyIntervals()) {
                    FrequencyInterval fi = sfi.getFrequencyInterval().intersectionWith(newInterval);
                    if (fi != null) {
                        intervals.add(fi);
                    }
                    // The cap is checked against the size of the whole collected set, and it ends
                    // only the current group's loop.
                    if (group.getMaximumIntervals().isPresent()) {
                        if (intervals.size() >= group.getMaximumIntervals().get()) {
                            break;
                        }
                    }
                }
                
                // Only the first group that overlaps the range contributes. If none overlaps, an
                // empty set is saved.
                if (!intervals.isEmpty()) {
                    break;
                }
            }
            this.confManager.setFrequencyIntervals(this.analyzer, intervals);
        }
        
        try {
            this.confManager.stopConfigurationChange();
        }
        catch (SpectrumAnalyzerException ex) {
            LOGGER.error("Failed to apply configuration changes to spectrum analyzer", ex);
        }
    }
    
    /**
     * Checks if the device is allowed to do configuration. Analyzers from
     * the vendor "sellenia" are not configurable.
     *
     * @param analyzer to check
     * @return false if no configuration is allowed
     */
    public static boolean allowConfiguration(SpectrumAnalyzer analyzer) {
        // The vendor name is compared ignoring case.
        return !(analyzer.getInformation()
                .getVendorName()
                .equalsIgnoreCase("sellenia"));
    }
    
}
