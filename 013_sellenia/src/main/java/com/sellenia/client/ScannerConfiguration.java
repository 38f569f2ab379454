/*
 * Holds optional scanner settings, each kept as an Optional in which empty means "not set" and the
 * getters substitute a default. Configurations are combined as partial overlays. applyFrom copies
 * only the values that are set in another configuration. unsetWithSameValue clears values that
 * match another's, and hasDefinedValuesThatDiffer reports whether another's set values are not all
 * matched here. hasOptionsSet tells whether anything is still set. The code-based setters leave a
 * value unset when conversion throws IllegalArgumentException.
 */
package com.sellenia.client;

import com.sellenia.client.constants.WlanScannerMode;
import com.sellenia.client.constants.WlanScannerProbeMode;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.channel.UnknownChannelSet;
import com.sellenia.wifi.regulatorydomain.NullRegulatoryDomain;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.util.Arrays;
import java.util.Optional;

public class ScannerConfiguration {
    /**
     * Instance with every setting unset, shared by all users. Its fields can be changed through
     * its setters like those of any other instance.
     */
    public static final ScannerConfiguration UNKNOWN = new ScannerConfiguration();
    private Optional<Boolean> active;
    private Optional<Integer> channelWaitTime;
    private Optional<WlanScannerProbeMode> scanMode;
    private Optional<WlanScannerMode> surveyMode;
    /**
     * The array is stored as given. The setter, getChannels, copy and applyFrom all pass the same
     * array reference along, so several configurations can share it.
     */
    private Optional<int[]> channels;
    private Optional<RegulatoryDomain> regulatoryDomain;
    
    public ScannerConfiguration() {
        unsetAll();
    }

    /**
     * Every argument must be a non-null Optional, because each accessor calls isPresent on its
     * field.
     */
    public ScannerConfiguration(final Optional<Boolean> active,
            final Optional<Integer> channelWaitTime,
            final Optional<WlanScannerProbeMode> scanMode,
            final Optional<WlanScannerMode> surveyMode, final Optional<int[]> channels,
            final Optional<RegulatoryDomain> regulatoryDomain) {
        this.active = active;
        this.channelWaitTime = channelWaitTime;
        this.scanMode = scanMode;
        this.surveyMode = surveyMode;
        this.channels = channels;
        this.regulatoryDomain = regulatoryDomain;
    }

    public void unsetActive() {
        this.active = Optional.empty();
    }

    public void setActive(final boolean active) {
        this.active = Optional.of(active);
    }

    public boolean isActiveSet() {
        return this.active.isPresent();
    }

    public boolean isActive() {
        // An unset value reads as false, which callers cannot tell apart from an explicit false
        // without isActiveSet.
        return this.isActiveSet() ? this.active.get().booleanValue() : false;
    }

    public void unsetChannelWaitTime() {
        this.channelWaitTime = Optional.empty();
    }

    public void setChannelWaitTime(final int channelWaitTime) {
        this.channelWaitTime = Optional.of(channelWaitTime);
    }

    public boolean isChannelWaitTimeSet() {
        return this.channelWaitTime.isPresent();
    }

    public int getChannelWaitTime() {
        // An unset wait time reads as 0.
        return this.isChannelWaitTimeSet() ? this.channelWaitTime.get().intValue() : 0;
    }

    public void unsetScanMode() {
        this.scanMode = Optional.empty();
    }

    public void setScanMode(final WlanScannerProbeMode scanMode) {
        this.scanMode = Optional.of(scanMode);
    }

    /**
     * NOSCAN and any code that makes fromInt throw IllegalArgumentException both leave the mode
     * unset, so getScanMode then reports ANY.
     */
    public void setScanModeByCode(final int scanMode) {
        
        try {
            
            final WlanScannerProbeMode mode = WlanScannerProbeMode.fromInt(scanMode);
            if (mode == WlanScannerProbeMode.NOSCAN) {
                unsetScanMode();
            } else {
                this.scanMode = Optional.of(mode);
            }
            
        } catch (final IllegalArgumentException ex) {
            unsetScanMode();
        }

    }

    public boolean isScanModeSet() {
        return this.scanMode.isPresent();
    }

    public WlanScannerProbeMode getScanMode() {
        return this.isScanModeSet() ? this.scanMode.get() : WlanScannerProbeMode.ANY;
    }

    public int getScanModeCode() {
        return this.isScanModeSet() ? this.scanMode.get().getModeNumber() : WlanScannerProbeMode.ANY.getModeNumber();
    }

    public void unsetSurveyMode() {
        this.surveyMode = Optional.empty();
    }

    public void setSurveyMode(final WlanScannerMode surveyMode) {
        this.surveyMode = Optional.of(surveyMode);
    }

    /**
     * A code that makes fromInt throw IllegalArgumentException leaves the mode unset, and
     * getSurveyMode then falls back to NORMAL_WLAN_MODE.
     */
    public void setSurveyModeByCode(final int surveyMode) {
        
        try {
            
            final WlanScannerMode mode = WlanScannerMode.fromInt(surveyMode);
            this.surveyMode = Optional.of(mode);
        
        } catch (final IllegalArgumentException ex) {            
            unsetSurveyMode();
        }

    }

    public boolean isSurveyModeSet() {
        return this.surveyMode.isPresent();
    }

    public WlanScannerMode getSurveyMode() {
        return this.isSurveyModeSet() ? this.surveyMode.get() : WlanScannerMode.NORMAL_WLAN_MODE;
    }

    public int getSurveyModeCode() {
        return this.isSurveyModeSet() ? this.surveyMode.get().getModeNumber() : WlanScannerMode.NORMAL_WLAN_MODE.getModeNumber();
    }

    public void unsetChannels() {
        this.channels = Optional.empty();
    }

    public void setChannels(final int[] channels) {
        this.channels = Optional.of(channels);
    }

    public boolean isChannelsSet() {
        return this.channels.isPresent();
    }

    public int[] getChannels() {
        // An unset value returns a new empty array on each call.
        return this.isChannelsSet() ? this.channels.get() : new int[0];
    }

    /**
     * The numbers are boxed because ChannelSet.fromNumbers takes Integer[]. An unset value gives
     * the UnknownChannelSet singleton rather than a set built from numbers.
     */
    public ChannelSet getChannelsSet() {
        if (this.channels.isPresent()) {
            final int[] chArr = this.channels.get();
            final Integer[] iChArr = new Integer[chArr.length];
            for (int i = 0; i < chArr.length; i++) {
                iChArr[i] = chArr[i];
            }
            return ChannelSet.fromNumbers(iChArr);
        } else {
            return UnknownChannelSet.getInstance();
        }

    }

    public void unsetRegulatoryDomain() {
        this.regulatoryDomain = Optional.empty();
    }

    public void setRegulatoryDomain(final RegulatoryDomain regulatoryDomain) {
        this.regulatoryDomain = Optional.of(regulatoryDomain);
    }

    /**
     * Null, an empty string, "NA" and any code that findByCode maps to NullRegulatoryDomain all
     * leave the domain unset.
     */
    public void setRegulatoryDomainByCode(final String code) {
        if (code != null && !code.isEmpty() && !"NA".equals(code)) {
            final RegulatoryDomain rd = RegulatoryDomain.findByCode(code);
            if (NullRegulatoryDomain.INSTANCE == rd) {
                unsetRegulatoryDomain();
            } else {
                setRegulatoryDomain(rd);
            }
        } else {
            unsetRegulatoryDomain();
        }

    }

    public boolean isRegulatoryDomainSet() {
        return this.regulatoryDomain.isPresent();
    }

    public RegulatoryDomain getRegulatoryDomain() {
        return this.isRegulatoryDomainSet() ? this.regulatoryDomain.get() : NullRegulatoryDomain.INSTANCE;
    }

    /**
     * A set domain reports its driver code, while an unset one reports the plain code of
     * NullRegulatoryDomain.
     */
    public String getRegulatoryDomainCode() {
        return this.isRegulatoryDomainSet() ? this.regulatoryDomain.get().getCodeForDriver() : NullRegulatoryDomain.INSTANCE.getCode();
    }

    /**
     * Returns false only when all six settings are unset.
     */
    public boolean hasOptionsSet() {
        return this.isActiveSet() 
            || this.isChannelWaitTimeSet() 
            || this.isScanModeSet() 
            || this.isSurveyModeSet() 
            || this.isChannelsSet()
            || this.isRegulatoryDomainSet();
    }

    public void unsetAll() {
        this.unsetActive();
        this.unsetChannelWaitTime();
        this.unsetScanMode();
        this.unsetSurveyMode();
        this.unsetChannels();
        this.unsetRegulatoryDomain();
    }
    
    /**
     * Shallow copy: the channels array and the RegulatoryDomain object are shared with the
     * original, and unset values stay unset.
     */
    public ScannerConfiguration copy() {
        final ScannerConfiguration copy = new ScannerConfiguration();
        if (this.isActiveSet()) {
            copy.setActive(this.isActive());
        }
        if (this.isChannelWaitTimeSet()) {
            copy.setChannelWaitTime(this.getChannelWaitTime());
        }
        if (this.isScanModeSet()) {
            copy.setScanMode(this.getScanMode());
        }
        if (this.isSurveyModeSet()) {
            copy.setSurveyMode(this.getSurveyMode());
        }
        if (this.isChannelsSet()) {
            copy.setChannels(this.getChannels());
        }
        if (this.isRegulatoryDomainSet()) {
            copy.setRegulatoryDomain(this.getRegulatoryDomain());
        }
        
        return copy;
    }
    
    /**
     * Set values in conf overwrite this instance, and unset ones keep the current value. For
     * example, if this has active=true and conf has active unset with channels [1,6], active stays
     * true and channels becomes [1,6].
     */
    public void applyFrom(final ScannerConfiguration conf) {
        if (conf.isActiveSet()) {
            this.setActive(conf.isActive());
        }
        if (conf.isChannelsSet()) {
            this.setChannels(conf.getChannels());
        }
        if (conf.isChannelWaitTimeSet()) {
            this.setChannelWaitTime(conf.getChannelWaitTime());
        }
        if (conf.isScanModeSet()) {
            this.setScanMode(conf.getScanMode());
        }
        if (conf.isSurveyModeSet()) {
            this.setSurveyMode(conf.getSurveyMode());
        }
        if (conf.isRegulatoryDomainSet()) {
            this.setRegulatoryDomain(conf.getRegulatoryDomain());
        }
    }

    /**
     * A value is cleared only when both sides have it set and the values match. Channels are
     * matched as ChannelSets, so equal numbers in distinct arrays count as the same. The
     * regulatory domain is matched by driver code when compareCodeForDriver is true, and otherwise
     * by equals.
     */
    public void unsetWithSameValue(final ScannerConfiguration conf, final boolean compareCodeForDriver) {
        if (this.isActiveSet() && conf.isActiveSet() && conf.isActive() == this.isActive()) {
            this.unsetActive();
        }
        if (this.isChannelsSet() && conf.isChannelsSet() && conf.getChannelsSet().equals(this.getChannelsSet())) {
            this.unsetChannels();
        }
        if (this.isChannelWaitTimeSet() && conf.isChannelWaitTimeSet() && this.getChannelWaitTime() == conf.getChannelWaitTime()) {
            this.unsetChannelWaitTime();
        }
        if (this.isScanModeSet() && conf.isScanModeSet() && this.getScanMode().equals(conf.getScanMode())) {
            this.unsetScanMode();
        }
        
        if (this.isSurveyModeSet() && conf.isSurveyModeSet() && this.getSurveyMode().equals(conf.getSurveyMode())) {
            this.unsetSurveyMode();
        }
        if (this.isRegulatoryDomainSet() && conf.isRegulatoryDomainSet()) {
            if (compareCodeForDriver ? this.getRegulatoryDomain().getCodeForDriver().equals(conf.getRegulatoryDomain().getCodeForDriver())
                    : this.getRegulatoryDomain().equals(conf.getRegulatoryDomain())) {
                this.unsetRegulatoryDomain();
            }
        }
    }

    /**
     * Only values set in conf are checked. The method returns true at the first one that is unset
     * here or has a different value. For example, conf channels [1,6,11] against unset channels
     * here gives true. Scan mode, survey mode and the non-driver-code domain check use != here,
     * where unsetWithSameValue uses equals.
     */
    public boolean hasDefinedValuesThatDiffer(final ScannerConfiguration conf, final boolean compareCodeForDriver) {
        if (conf.isActiveSet()) {
            if (!this.isActiveSet() || conf.isActive() != this.isActive()) {
                return true;
            }
        }
        if (conf.isChannelsSet()) {
            if (!this.isChannelsSet() || !conf.getChannelsSet().equals(this.getChannelsSet())) {
                return true;
            }
        }
        if (conf.isChannelWaitTimeSet()) {
            if (!this.isChannelWaitTimeSet() || conf.getChannelWaitTime() != this.getChannelWaitTime()) {
                return true;
            }
        }
        if (conf.isScanModeSet()) {
            if (!this.isScanModeSet() || conf.getScanMode() != this.getScanMode()) {
                return true;
            }
        }
        if (conf.isSurveyModeSet()) {
            if (!this.isSurveyModeSet() || conf.getSurveyMode() != this.getSurveyMode()) {
                return true;
            }
        }
        if (conf.isRegulatoryDomainSet()) {           
            if (!this.isRegulatoryDomainSet() || (compareCodeForDriver ? !conf.getRegulatoryDomain().getCodeForDriver().equals(this.getRegulatoryDomain().getCodeForDriver())
                                                                         : conf.getRegulatoryDomain() != this.getRegulatoryDomain())) {
                return true;
            }
        }
        
        return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The null checks only matter for instances whose constructor received null. Otherwise
        // each Optional's own hash is mixed in.
        result = prime * result + ((this.active == null) ? 0 : this.active.hashCode());
        result = prime * result + ((this.channelWaitTime == null) ? 0 : this.channelWaitTime.hashCode());
        result = prime * result + ((this.channels == null) ? 0 : this.channels.hashCode());
        result = prime * result + ((this.regulatoryDomain == null) ? 0 : this.regulatoryDomain.hashCode());
        result = prime * result + ((this.scanMode == null) ? 0 : this.scanMode.hashCode());
        result = prime * result + ((this.surveyMode == null) ? 0 : this.surveyMode.hashCode());
        return result;
    }

    /**
     * Fields are compared through Optional.equals. For channels this compares array references, so
     * two configurations with equal but distinct arrays are not equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final ScannerConfiguration other = (ScannerConfiguration) obj;
        if (this.active == null) {
            if (other.active != null)
                return false;
        } else if (!this.active.equals(other.active))
            return false;
        if (this.channelWaitTime == null) {
            if (other.channelWaitTime != null)
                return false;
        } else if (!this.channelWaitTime.equals(other.channelWaitTime))
            return false;
        if (this.channels == null) {
            if (other.channels != null)
                return false;
        } else if (!this.channels.equals(other.channels))
            return false;
        if (this.regulatoryDomain == null) {
            if (other.regulatoryDomain != null)
                return false;
        } else if (!this.regulatoryDomain.equals(other.regulatoryDomain))
            return false;
        if (this.scanMode == null) {
            if (other.scanMode != null)
                return false;
        } else if (!this.scanMode.equals(other.scanMode))
            return false;
        if (this.surveyMode == null) {
            if (other.surveyMode != null)
                return false;
        } else if (!this.surveyMode.equals(other.surveyMode))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Unset values print as "[Undefined]", and channels print through Arrays.toString.
        return "ScannerConfiguration ["
                + "active=" + (this.active.isPresent() ? this.active.get().toString() : "[Undefined]")
                + ", channelWaitTime=" + (this.channelWaitTime.isPresent() ? this.channelWaitTime.get().toString() : "[Undefined]") 
                + ", scanMode=" + (this.scanMode.isPresent() ? this.scanMode.get().toString() : "[Undefined]")
                + ", surveyMode=" + (this.surveyMode.isPresent() ? this.surveyMode.get().toString() : "[Undefined]")
                + ", channels=" + (this.channels.isPresent() ? Arrays.toString(this.channels.get()) : "[Undefined]")
                + ", regulatoryDomain=" + (this.regulatoryDomain.isPresent() ? this.regulatoryDomain.get().toString() : "[Undefined]")
                + "]";
    }
    
}
