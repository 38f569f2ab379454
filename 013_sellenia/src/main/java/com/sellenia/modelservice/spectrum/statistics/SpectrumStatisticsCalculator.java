/*
 * Accumulates spectrum sweeps for one band into fixed-width frequency bins and per-channel
 * utilization counters, then answers power and utilization queries from them. The constructor
 * rounds the channels' span up to whole bins. It then builds a mapper per bin that lists the
 * overlapping channels and their overlap fractions. add and remove run the same routine with
 * opposite signs, so a window of sweeps can be kept by adding new sweeps and removing old ones.
 * clear resets all sums and counters. Queries read the running sums without changing them.
 */
package com.sellenia.modelservice.spectrum.statistics;

import com.sellenia.fraction.Percentage;
import com.sellenia.fraction.UndefinedPercentage;
import com.sellenia.modelservice.spectrum.SpectrumPart;
import com.sellenia.modelservice.spectrum.SpectrumSweep;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.UnknownPower;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SpectrumStatisticsCalculator {
    /**
     * Compared with one channel's summed power from a single sweep, not with per-bin averages.
     */
    public static final Power utilizationThresholdAt20Mhz = Power.dBm(-62);
    public static final double frequencyBinSizeHz = Frequency.megaHertz(2.5).getValue();

    /**
     * hiFreqHz lies a whole number of bins above lowFreqHz, so freqRangeHz is a multiple of the
     * bin size.
     */
    private final double lowFreqHz,hiFreqHz, freqRangeHz;

    private final int frequencyBins;

    private final int[] channelIndex;
    /**
     * Gives each channel's position in the set's iteration order; every per-channel array is
     * indexed by this position. A repeated primary number would overwrite the earlier entry.
     */
    private final HashMap<Integer, Integer> channelIndexByPrimaryNumber;
    private final FrequencyBinMapper[] frequencyBinToChannelIndexMappers;

    private final double[] utilizationCounterByChannelIndex;
    private final double[] noUtilizationCounterByChannelIndex;

    /**
     * The first array holds each bin's summed step power, each step scaled to its share inside the
     * bin. The second holds the summed covered fractions. Their ratio is the bin's average power
     * over one bin width.
     */
    private final double[] spectrumPowerSumInWattsByBin;
    private final double[] spectrumPowerWeightInWattsByBin;

    private final double[] freqBinLowBoundsInHzLookup;
    private final double[] freqBinHighBoundsInHzLookup;

    public SpectrumStatisticsCalculator(final FrequencyBand band) {
        final ChannelSet channelSet = new ChannelSet(Channel.knownForBand(band));

        this.lowFreqHz = channelSet.lowest().getFrequencyInterval().low().getValue();
        // Rounds the span up to whole bins. For example, a 72 MHz span gives 72 / 2.5 = 28.8,
        // which ceil makes 29, so hiFreqHz lies 72.5 MHz above lowFreqHz.
        this.hiFreqHz = lowFreqHz + Math.ceil((channelSet.highest().getFrequencyInterval().high().getValue() - lowFreqHz) / frequencyBinSizeHz) * frequencyBinSizeHz;
        this.freqRangeHz = hiFreqHz- lowFreqHz;

        // Because the range is already whole bins, this yields the same count again, 29 in that
        // example.
        this.frequencyBins = (int)Math.ceil(freqRangeHz / frequencyBinSizeHz);


        this.spectrumPowerSumInWattsByBin = new double[this.frequencyBins];
        this.spectrumPowerWeightInWattsByBin = new double[this.frequencyBins];

        this.channelIndex = channelSet.channels().stream().mapToInt(channel -> channel.getPrimaryNumber()).toArray();
        this.channelIndexByPrimaryNumber = new HashMap<>();

        int index =0;
        for(Channel c : channelSet.channels()){
            channelIndexByPrimaryNumber.put(c.getPrimaryNumber(), index);
            index++;
        }

        this.utilizationCounterByChannelIndex = new double[channelSet.size()];
        this.noUtilizationCounterByChannelIndex = new double[channelSet.size()];

        this.frequencyBinToChannelIndexMappers = new FrequencyBinMapper[this.frequencyBins];

        this.freqBinLowBoundsInHzLookup = new double[this.frequencyBins];
        this.freqBinHighBoundsInHzLookup = new double[this.frequencyBins];

        for(int i=0;i<frequencyBins;i++){
            freqBinLowBoundsInHzLookup[i] = lowFreqHz + ((double)i/(double)frequencyBins)*freqRangeHz;
            freqBinHighBoundsInHzLookup[i] = lowFreqHz + ((double)(i+1)/(double)frequencyBins)*freqRangeHz;
        }

        for(int i=0;i<frequencyBins;i++) {
            final Frequency fromFreq =Frequency.hertz(freqBinLowBoundsInHzLookup[i]);
            final Frequency toFreq =Frequency.hertz(freqBinHighBoundsInHzLookup[i]);

            final List<Integer> channels = new ArrayList<>();
            final List<Double> weights = new ArrayList<>();

            boolean valid = false;

            for(Channel c : channelSet.channels()){
                FrequencyInterval chFreq = c.getFrequencyInterval();

                if(chFreq.low().isBelow(toFreq) && chFreq.high().isAbove(fromFreq)){
                    channels.add(channelIndexByPrimaryNumber.get(c.getPrimaryNumber()));
                    // The overlapped width as a fraction of one bin: a channel covering the whole
                    // bin gives 1.0, and one covering 1 MHz of it gives 0.4.
                    weights.add((Math.min(chFreq.high().getValue(), toFreq.getValue()) - Math.max(chFreq.low().getValue(), fromFreq.getValue()))/frequencyBinSizeHz);
                    valid = true;
                }else if(valid){
                    break;
                }
            }

            this.frequencyBinToChannelIndexMappers[i] = new FrequencyBinMapper(channels,weights,valid);
        }
        this.clear();
    }

    /**
     * Zeroes the bin sums and both counters but keeps the bin-to-channel mappers. The calculator
     * is then reusable for a new set of sweeps.
     */
    public void clear(){
        for(int i = 0;i<this.frequencyBins;i++){
            this.spectrumPowerSumInWattsByBin[i] = 0;
            this.spectrumPowerWeightInWattsByBin[i] = 0;
        }

        for(int i=0;i<this.channelIndex.length;i++){
            this.utilizationCounterByChannelIndex[i] = 0;
            this.noUtilizationCounterByChannelIndex[i] = 0;
        }
    }

    public void add(final SpectrumSweep spec){
        pushOrPopSpectrum(spec, true);
    }

    /**
     * Subtracts exactly what add contributed for the same sweep data. Adding and then removing one
     * sweep restores the sums up to floating-point rounding, and restores the counters exactly.
     */
    public void remove(final SpectrumSweep spec) {
        pushOrPopSpectrum(spec, false);
    }

    private void pushOrPopSpectrum(SpectrumSweep spec,boolean isPush) {
        if(spec.getFrequencyInterval().low().getValue() > this.hiFreqHz)
            return;
        if(spec.getFrequencyInterval().high().getValue() < this.lowFreqHz)
            return;

        // Scratch arrays that live for this call only: summed power per channel, and which
        // channels this sweep touched at all.
        double[] spectrumPowerByChannel = new double[this.channelIndex.length];
        boolean[] visitedChannels = new boolean[this.channelIndex.length];

        for(SpectrumPart part : spec.getParts()){
            if(part.getFrequencyInterval().low().getValue() > this.hiFreqHz)
                continue;
            if(part.getFrequencyInterval().high().getValue() < this.lowFreqHz)
                continue;

            final double stepResHz = part.getStepResolution().getValue();
            final byte[] specMeasurementsCompact = part.getMeasurements().getMeasurementsCompacted();

            final double toFreqHz = part.getFrequencyInterval().high().getValue();

            int index = 0;
            // Steps advance by the step resolution from the part's lower edge. The loop stops at
            // the part's upper edge or when the measurement bytes run out, whichever comes first.
            for(double stepLowFreqHz=part.getFrequencyInterval().low().getValue(); stepLowFreqHz < toFreqHz && index < specMeasurementsCompact.length ;stepLowFreqHz+=stepResHz,index++){
                final int freqBinFrom = this.frequencyToBin(stepLowFreqHz,true);
                // The upper edge is exclusive, so a step that ends exactly on a bin edge does not
                // reach into the next bin.
                final int freqBinTo = this.frequencyToBin(stepLowFreqHz+stepResHz,false);

                for(int freqBin=freqBinFrom;freqBin<=freqBinTo; freqBin++){
                    if(freqBin<0 || freqBin>=this.frequencyBins)
                        continue;

                    double stepWeight = (Math.min(this.freqBinHighBoundsInHzLookup[freqBin], stepLowFreqHz +stepResHz)-Math.max(this.freqBinLowBoundsInHzLookup[freqBin], stepLowFreqHz))/frequencyBinSizeHz;

                    if(!isPush)
                        stepWeight = -stepWeight;

                    final Power pow = Power.compact(specMeasurementsCompact[index]);

                    // The two factors leave the step's power times the share of the step inside
                    // the bin. A 1 MHz step lying half inside a bin has weight 0.2, giving 2.5 ×
                    // 0.2 = 0.5.
                    double normalizedPowerWatts = pow.getValue()*(frequencyBinSizeHz/stepResHz)* stepWeight;

                    this.spectrumPowerSumInWattsByBin[freqBin] += normalizedPowerWatts;
                    this.spectrumPowerWeightInWattsByBin[freqBin] += stepWeight;

                    FrequencyBinMapper binMapper = this.frequencyBinToChannelIndexMappers[freqBin];
                    if(binMapper.isValid()){
                        binMapper.addPower(spectrumPowerByChannel, normalizedPowerWatts, visitedChannels);
                    }
                }
            }
        }

        for (int i = 0; i < this.channelIndex.length; i++) {
            if(visitedChannels[i]){
                // Uses the magnitude because removal makes the summed power negative. The absolute
                // value classifies a removed sweep exactly as its addition did.
                if (Power.watts(Math.abs(spectrumPowerByChannel[i])).greaterThanOrEqualTo(utilizationThresholdAt20Mhz)) {
                    if(isPush){
                        this.utilizationCounterByChannelIndex[i] += 1;
                    }else{
                        this.utilizationCounterByChannelIndex[i] -= 1;
                    }
                }else{
                    if(isPush){
                        this.noUtilizationCounterByChannelIndex[i] += 1;
                    }else{
                        this.noUtilizationCounterByChannelIndex[i] -= 1;
                    }
                }
            }
        }
    }

    public Map<Channel, Percentage> getUtilizationForChannels(final Collection<Channel> forChannels){
        final Map<Channel, Percentage> retVal = new HashMap<>();

        for(Channel ch : forChannels){
            // The channel's primary number must belong to this band's set. Otherwise get returns
            // null, and unboxing it to int throws a NullPointerException.
            final int chindex = this.channelIndexByPrimaryNumber.get(ch.getPrimaryNumber());

            // Fraction of counted sweeps that were utilized: 3 utilized and 1 not gives 0.75. With
            // no counted sweeps this is 0 / 0, NaN, and is reported as UndefinedPercentage.
            final double util = this.utilizationCounterByChannelIndex[chindex]/(this.utilizationCounterByChannelIndex[chindex] + this.noUtilizationCounterByChannelIndex[chindex]);

            retVal.put(ch,Double.isFinite(util) ? new Percentage(util) : UndefinedPercentage.INSTANCE);
        }

        return retVal;
    }

    public Map<Channel, Power> getPowerLevelForChannels(final Collection<Channel> forChannels){
        // Channels whose intervals are equal collapse to one set entry, so their power is computed
        // once and shared.
        final Set<FrequencyInterval> frequencyIntervals = new HashSet<>();

        for(Channel ch : forChannels){
            frequencyIntervals.add(ch.getFrequencyInterval());
        }

        final Map<FrequencyInterval,Power> powerLevelByFrequencyInterval = getPowerLevel(frequencyIntervals);

        final Map<Channel,Power> retVal = new HashMap<>();

        for(Channel ch : forChannels){
            retVal.put(ch,powerLevelByFrequencyInterval.get(ch.getFrequencyInterval()));
        }

        return retVal;
    }

    public Map<FrequencyInterval,Power> getPowerLevel(final Set<FrequencyInterval> forFrquencyIntervals){
        final Map<FrequencyInterval,Power> retVal = new HashMap<>();

        for(FrequencyInterval fi: forFrquencyIntervals){
            final int freqBinFrom = this.frequencyToBin(fi.low().getValue(),true);
            final int freqBinTo = this.frequencyToBin(fi.high().getValue(),false);

            double binPowerSumInWatts = 0;
            double binPowerWeightCount = 0;

            for(int freqBin=freqBinFrom;freqBin<=freqBinTo; freqBin++){
                if(freqBin<0 || freqBin>=this.frequencyBins)
                    continue;
                if(this.spectrumPowerWeightInWattsByBin[freqBin] == 0)
                    continue;

                // The bin's share of the interval, relative to the interval's length rather than
                // to the bin size.
                final double binWeight = (Math.min(this.freqBinHighBoundsInHzLookup[freqBin], fi.high().getValue())-Math.max(this.freqBinLowBoundsInHzLookup[freqBin], fi.low().getValue()))/fi.length().getValue();

                final double avgSpectrumPowerInWattsForBin = this.spectrumPowerSumInWattsByBin[freqBin]/this.spectrumPowerWeightInWattsByBin[freqBin];

                binPowerSumInWatts += avgSpectrumPowerInWattsForBin*(fi.length().getValue()/frequencyBinSizeHz)*binWeight;
                binPowerWeightCount += binWeight;
            }

            // Dividing by the covered share scales the measured bins up to the whole interval. For
            // a 20 MHz interval over eight bins of power P, each term is P × 8 × 0.125, so the
            // result is 8P. If only four of those bins hold data, the sum 4P over weight 0.5 is
            // again 8P.
            retVal.put(fi, binPowerWeightCount == 0 ? UnknownPower.getInstance() : Power.watts(binPowerSumInWatts/binPowerWeightCount));
        }

        return retVal;
    }

    // An exclusive upper bound lying exactly on a bin edge maps to the bin below it
    private int frequencyToBin(final double frequencyHz, final boolean inclusive){

        // The divisibility test looks at the frequency itself, not at its offset from lowFreqHz.
        // Results can be negative or at least the bin count, and callers skip those.
        if(inclusive || frequencyHz % frequencyBinSizeHz != 0){
            return (int)Math.floor((frequencyHz - this.lowFreqHz)  / this.freqRangeHz * this.frequencyBins);
        }else {
            return (int)Math.floor((frequencyHz - 1.0 - this.lowFreqHz)  / this.freqRangeHz * this.frequencyBins);
        }
    }

    /**
     * Returns the internal array itself, so changes a caller makes to its entries affect later add
     * and remove calls.
     */
    public FrequencyBinMapper[] getFrequencyBinToChannelIndexMappers() {
        return frequencyBinToChannelIndexMappers;
    }

    /**
     * channels.get(i) is a channel position and weights.get(i) is that channel's overlap fraction
     * for the bin. The lists are stored as passed, without copying.
     */
    public class FrequencyBinMapper{
        private List<Integer> channels;
        private List<Double> weights;
        private boolean isValid;

        public FrequencyBinMapper(List channels, List weights, boolean valid) {
            this.channels = channels;
            this.weights = weights;
            this.isValid = valid;
        }

        public boolean isValid() {
            return isValid;
        }

        public List<Integer> getChannels() {
            return channels;
        }

        public List<Double> getWeights() {
            return weights;
        }

        /**
         * Both arrays must be sized to the channel count, as pushOrPopSpectrum creates them,
         * because positions index them directly.
         */
        public void addPower(final double[] channelPowers,final double power, final boolean[] visitedChannels){
            for(int i=0;i<channels.size();i++){
                channelPowers[channels.get(i)]+= power*weights.get(i);
                visitedChannels[channels.get(i)] = true;
            }
        }
    }
}
