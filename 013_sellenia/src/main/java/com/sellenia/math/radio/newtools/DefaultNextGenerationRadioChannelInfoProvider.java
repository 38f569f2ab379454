/*
 * Loads Wi-Fi channel data from the classpath resource radio.conf and answers channel, frequency
 * and interference questions from it. Each band element becomes a BandSpectrum in bandSpectrums,
 * holding its channel-number-to-frequency table and its transmit masks keyed by frequency band and
 * bandwidth. Every valid channel combination is collected into supportedChannels. Almost every
 * query reads bandSpectrums, so configure or an initializeRadioChannels overload must run first;
 * both load the configuration before calling the superclass lookup initialization. Interference is
 * the overlap of two mask curves normalised by a mask's overlap with itself, and a threshold on
 * that ratio decides whether channels overlap.
 */
package com.sellenia.math.radio.newtools;

import com.sellenia.math.curve.Curve;
import com.sellenia.math.curve.GeneralCurve;
import com.sellenia.math.series.MinMaxCalculator;
import com.sellenia.math.util.CumulativeBetaDistribution;
import com.sellenia.util.ExceptionAdapter;
import com.sellenia.util.Flag;
import com.sellenia.util.collections.ObjectPair;
import com.sellenia.util.text.PrintStreamPool;
import com.sellenia.visualization.options.ChannelOverlapModeEnumType;
import com.sellenia.visualization.options.ChannelOverlapModeEnumType.ChannelOverlapModeEnumTypeValue;
import com.sellenia.wifi.BandChannel;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.IEEE80211ChannelConfigurationUtil;
import com.sellenia.wifi.channel.IEEE80211ChannelConfigurationUtil.ChannelNumberOper;
import com.sellenia.wifi.channel.IEEE80211ChannelHierarchy;
import com.sellenia.wifi.channel.NextGenerationRadioBandChannel;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;
import com.sellenia.wifi.ie.InformationElementLookup;
import com.sellenia.wifi.ie.helper.OperationInformationElementHelper;
import com.sellenia.x.ChannelEntry;
import com.sellenia.x.BandSpectrum;
import com.sellenia.x.SubChannelCollector;
import com.sellenia.x.ReceivedSubChannelCollector;
import com.sellenia.x.ChannelBlockingCheck;
import com.sellenia.x.Secondary40Matcher;
import com.sellenia.x.Secondary80Matcher;
import com.google.common.collect.Sets;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.configuration.DefaultConfigurationBuilder;

public class DefaultNextGenerationRadioChannelInfoProvider extends AbstractNextGenerationRadioChannelInfoProvider implements Configurable {

	/**
	 * Filled only by loadBand, one entry per named band; queries for a band with no entry see
	 * null.
	 */
	private HashMap<WlanBand, BandSpectrum> bandSpectrums = new HashMap<WlanBand, BandSpectrum>();
	/**
	 * Every valid channel produced by getChannelCombinationsFor while the bands load; duplicates
	 * collapse because it is a set.
	 */
	private Set<NextGenerationRadioBandChannel> supportedChannels = new HashSet<NextGenerationRadioBandChannel>();
	
	/**
	 * Cumulative distribution built with 10.0 and 15.0;
	 * convertSpectrumInterferenceWeightToInterferenceWeight reads spectrum weights through it.
	 */
	private final CumulativeBetaDistribution interferenceDistribution = new CumulativeBetaDistribution(10.0, 15.0);
	
	public DefaultNextGenerationRadioChannelInfoProvider() {
	}

	/**
	 * A 20 MHz channel is centred on its own primary number, so both numbers are the same.
	 */
	private NextGenerationRadioBandChannel createSingleChannel(int channel, FrequencyBand freqband, WlanBand band) {
		return createChannel(channel, channel, freqband, band, ChannelBandwidth.BW_20);
	}

	public NextGenerationRadioBandChannel create40MHzChannel(int primaryChannel, int otherChannel,
			FrequencyBand freqband, WlanBand band) {

		// The centre is the integer midpoint of the two 20 MHz numbers, for example 36 and 40 give
		// 38.
		return createChannel(primaryChannel, (primaryChannel + otherChannel) / 2, freqband, band, ChannelBandwidth.BW_40);
	}
	
	/**
	 * Returns the UNKNOWN sentinel rather than null when isValidChannel rejects the combination,
	 * so callers compare against UNKNOWN.
	 */
	public NextGenerationRadioBandChannel createChannel(int primaryChannel, int centerFreqChannel,
			FrequencyBand freqband, WlanBand band, ChannelBandwidth bandwidth) {

		NextGenerationRadioBandChannel channel = new NextGenerationRadioBandChannel(band,
				new NextGenerationRadioChannel(primaryChannel, centerFreqChannel, freqband, bandwidth));

		
		if (isValidChannel(channel)) {
			return channel;
		}

		return NextGenerationRadioBandChannel.UNKNOWN;
	}

	public Set<NextGenerationRadioBandChannel> getSupportedRadioChannels() {
		// The set itself is returned, not a copy.
		return supportedChannels;
	}

	/**
	 * Calculates the transmit spectral mask attenuation in proportion to the peak transmit power.
	 * 
	 * @param channel Channel to calculate the attenuation for.
	 * @param signalFrequency The frequency on which the attenuation is calculated.
	 * @return Attenuation in decibels.
	 */
	public double getTransmitSpectralMaskAttenuation_dBr(NextGenerationRadioBandChannel channel, double signalFrequency) {
		// Looks up the band's spectrum and the mask for the channel's frequency band and
		// bandwidth; the linear mask value is turned back into decibels, for example 0.01 gives
		// -20.
		BandSpectrum spectrum = bandSpectrums.get(channel.getBand());
		Curve mask = spectrum.getMask(channel.getChannel().getFrequencyBand(), channel.getChannel().getChannelBandwidth());
		if (mask != null) {
			return 10 * Math.log10(mask.getValue(signalFrequency));
		}else {
			return Double.NaN;
		}
	}

	public Set<Integer> getSupportedPrimaryChannels(WlanBand band) {
		BandSpectrum spectrum = bandSpectrums.get(band);
		if (spectrum != null) {
			// Copies the key set, so callers may change the result without touching the band
			// table; an unloaded band yields an empty set.
			return new HashSet<Integer>(spectrum.channelsByNumber.keySet());
		}
		return Collections.emptySet();
	}

	@Override
	protected double calculateSpectrumMaskInterference(NextGenerationRadioBandChannel interferedChannel,
			NextGenerationRadioBandChannel interferingChannel) {

		// A channel fully interferes with itself, so the mask arithmetic is skipped.
		if (interferedChannel.equals(interferingChannel)) {
			return 1.0;
		}
	
		BandSpectrum interferedSpectrum = bandSpectrums.get(interferedChannel.getBand());
		BandSpectrum interferingSpectrum = bandSpectrums.get(interferingChannel.getBand());
		// A band with no loaded spectrum counts as no interference rather than unknown.
		if (interferedSpectrum == null || interferingSpectrum == null) {
			return 0.0;
		}

		// Bands that are not compatible do not interfere
		if (! interferedSpectrum.isCompatibleWith(interferingSpectrum)) {
			return 0.0;
		}

		Curve interferedMask = interferedSpectrum.getMask(
				interferedChannel.getChannel().getFrequencyBand(), interferedChannel.getChannel().getChannelBandwidth());
		Curve interferingMask = interferingSpectrum.getMask(
				interferingChannel.getChannel().getFrequencyBand(), interferingChannel.getChannel().getChannelBandwidth());
		if (interferedMask == null || interferingMask == null) {
			logger.warn("No channel masks found interferedChannel:" + interferedChannel + " interferingChannel:" + interferingChannel);
			// NaN, unlike the 0.0 results above, marks that the interference cannot be computed;
			// doChannelsOverlap treats NaN as not overlapping.
			return Double.NaN;
		}

		double interferedFrequency = getCenterFrequency(interferedChannel);
		double interferingFrequency = getCenterFrequency(interferingChannel);

		// Only the frequency range that both spectra cover is summed.
		double minFreq = Math.max(interferedSpectrum.minFrequency, interferingSpectrum.minFrequency);
		double maxFreq = Math.min(interferedSpectrum.maxFrequency, interferingSpectrum.maxFrequency);
		
		// The interfered mask overlapped with itself is the reference, so identical masks on the
		// same centre give a ratio of 1; if the cross overlap is 0.3 of the self overlap, the
		// result is 0.3.
		double sameMaskOverlap = computeOverlap(interferedFrequency, interferedMask, interferedFrequency, interferedMask, minFreq, maxFreq);
		double maskOverlap = computeOverlap(interferedFrequency, interferedMask, interferingFrequency, interferingMask, minFreq, maxFreq);
		
		double result = maskOverlap / sameMaskOverlap;
		
		// Bound the interference to normalized signals.
		result = Math.min(result, 1.0);
		
		return result;
	}

	/**
	 * Sums the product of both masks at every whole MHz from floor(start) to ceil(end); each mask
	 * is sampled at the offset from its own centre, so a mask curve is defined around 0 MHz.
	 */
	private double computeOverlap(double interferedFrequency, Curve interferedMask,
			double interferingFrequency, Curve interferingMask, double startFrequency, double endFrequency) {
		
		if (Double.isNaN(interferedFrequency) || Double.isNaN(interferingFrequency)) {
			return Double.NaN;
		}
		
		if (interferedMask == null || interferingMask == null) {
			return Double.NaN;
		}
	
		if (Double.isNaN(startFrequency) || Double.isNaN(endFrequency)) {
			return Double.NaN;
		}
		
		int minFreq = (int)Math.floor(startFrequency);
		int maxFreq = (int)Math.ceil(endFrequency);
		
		double result = 0.0;
		for (int iFreq = minFreq; iFreq <= maxFreq; iFreq++) {
			
			// With a centre of 5180 and iFreq 5190, the mask is read at +10 MHz.
			double iValue1 = interferedMask.getValue(iFreq - interferedFrequency);
			double iValue2 = interferingMask.getValue(iFreq - interferingFrequency);
			
			result += iValue1 * iValue2;
		}
		
		return result;
	}

	/**
	 * The two sets are filled by the collector objects that forEachSubChannel is given; the
	 * channels are co-channel when the two sets share any sub-channel number.
	 */
	public boolean hasCoChannelInterference(NextGenerationRadioBandChannel interferedChannel,
			NextGenerationRadioBandChannel interferingChannel) {
		Set<Integer> interferedSubChannels = new HashSet<Integer>();
		Set<Integer> interferingSubChannels = new HashSet<Integer>();
		
		IEEE80211ChannelConfigurationUtil.forEachSubChannel(interferedChannel.getChannel(),
				new SubChannelCollector(this, interferedSubChannels));
		IEEE80211ChannelConfigurationUtil.forEachSubChannel(interferingChannel.getChannel(), 
				new ReceivedSubChannelCollector(this, interferingSubChannels));
		
		// Guava returns a view of the common elements; only its emptiness is needed.
		Set<Integer> intersectionSet = Sets.intersection(interferedSubChannels, interferingSubChannels);
		
		boolean result = !intersectionSet.isEmpty();
		
		return result;
	}

	/**
	 * BOTH compares the spectral overlap to the threshold, CO_CHANNEL asks only for shared
	 * sub-channels, and ADJACENT_CHANNEL needs spectral overlap without shared sub-channels; any
	 * other mode gives false.
	 */
	public boolean doChannelsOverlap(NextGenerationRadioBandChannel channel1,
			NextGenerationRadioBandChannel channel2, ChannelOverlapModeEnumTypeValue mode) {

		if (ChannelOverlapModeEnumType.BOTH.equals(mode)) {
			double spectralOverlap = getMaximumSpectrumMaskInterference(channel1, channel2);
			if (Double.isNaN(spectralOverlap)) {
				// An unknown overlap is reported as no overlap.
				return false; // Don't know any better
			}
			if (spectralOverlap > overlapThreshold()) {
				return true;
			}
			// <= overlapThreshold, not overlapping
			return false;
		}else if (ChannelOverlapModeEnumType.CO_CHANNEL.equals(mode)) {
			return hasCoChannelInterference(channel1, channel2);
		}else if (ChannelOverlapModeEnumType.ADJACENT_CHANNEL.equals(mode)) {
			double spectralOverlap = getMaximumSpectrumMaskInterference(channel1, channel2);
			boolean hasCoChannelInterference = hasCoChannelInterference(channel1, channel2);
			
			// Adjacent means enough spectral overlap but no shared sub-channel, so co-channel
			// pairs are excluded here.
			if ( (! Double.isNaN(spectralOverlap)) &&
			     (spectralOverlap > overlapThreshold()) &&
			     (! hasCoChannelInterference) ) {
				return true;
			}
			// <= overlapThreshold, not overlapping
			return false;
		}

		return false;

	}
	
	/**
	 * The spectrum mask interference must be strictly greater than 0.15 to count as overlapping.
	 */
	private double overlapThreshold() {
		// Spectrum mask interference above which channels are considered overlapping
		return 0.15;
	}

	/**
	 * Converts a channel to its centre frequency in MHz by taking the primary channel's configured
	 * frequency and moving 5 MHz per channel number towards the centre number.
	 */
	public double getCenterFrequency(NextGenerationRadioBandChannel channel) {
		if ((channel != null) && channel.getChannel().isKnown()) {
			
			WlanBand band = channel.getBand();

			int beaconFreqChannel = channel.getChannel().getPrimaryChannel();
			int centerFreqChannel = channel.getChannel().getCenterFrequencyChannel();
			
			BandSpectrum spectrum = bandSpectrums.get(band);
			// Only the primary number must be in the band table; the centre number need not be
			// listed.
			ChannelEntry beaconEntry = spectrum.channelsByNumber.get(beaconFreqChannel);
			if (beaconEntry == null) {
				return Double.NaN;
			}
			// If the entry for 36 holds 5180 and the centre is 42, the result is 5180 + 5 * 6 =
			// 5210.
			double frequency = beaconEntry.frequency + 5 * (centerFreqChannel - beaconFreqChannel);
			return frequency;
		}else {
			return Double.NaN;
		}
	}

	/**
	 * The given Configuration is not read; all settings come from the radio.conf resource.
	 */
	public void configure(Configuration conf) throws ConfigurationException {
		initializeRadioChannels();
	}
	
	/**
	 * The configuration is loaded first so that the band spectra exist before the superclass
	 * builds its lookups with the supplied weight and hierarchy maps.
	 */
	public void initializeRadioChannels(Map<NextGenerationRadioBandChannel,Map<NextGenerationRadioBandChannel,Double>> spectrumInterferenceWeights,
			Map<NextGenerationRadioBandChannel, Map<NextGenerationRadioBandChannel, IEEE80211ChannelHierarchy>> channelHierarchyFromSpectrum) {
		loadRadioConfiguration();

		super.initializeLookups(spectrumInterferenceWeights, channelHierarchyFromSpectrum);
	}

	public void initializeRadioChannels() {
		loadRadioConfiguration();

		super.initializeLookups();
	}

	/**
	 * Reads the root-level radio.conf, takes the band children of its radio element and loads each
	 * in document order.
	 */
	private void loadRadioConfiguration() {
		try {
			// Read as a root classpath resource.
			InputStream stream = DefaultNextGenerationRadioChannelInfoProvider.class.getResourceAsStream("/radio.conf");
			Configuration config;
			try {
				config = new DefaultConfigurationBuilder().build(stream);
			}finally {
				// The stream is closed even when parsing fails.
				stream.close();
			}
			
			Configuration[] bands = config.getChild("radio").getChildren("band");
			for (int i=0; i < bands.length; i++) {
				Configuration bandConf = bands[i];
				loadBand(bandConf);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a parse error or a bad attribute, is printed and rethrown
			// unchecked as an ExceptionAdapter, so initialization stops.
			throw new ExceptionAdapter(e);
		}
	}

	/**
	 * Builds one band: collects its masks, reads its channel table, derives the frequency range,
	 * stores the spectrum, then adds every valid channel combination for each configured
	 * bandwidth.
	 */
	private void loadBand(Configuration bandConf) throws ConfigurationException {
		String bandName = bandConf.getAttribute("name", "");
		// A band without a name attribute is skipped with only a debug message.
		if (bandName.length() == 0) {
			logger.debug("Band without name, ignoring it");
			return;
		}
		WlanBand theBand = WlanBand.fromString(bandName);
		
		Configuration[] maskConfs = bandConf.getChildren("mask");
		Curve defaultMask = null;
		Map<ObjectPair<FrequencyBand, ChannelBandwidth>,Curve> masks = new HashMap<ObjectPair<FrequencyBand,ChannelBandwidth>, Curve>();
		Set<ChannelBandwidth> allBandwidths = new HashSet<ChannelBandwidth>();
		for (Configuration maskConf : maskConfs) {
			if (maskConf == null) {
				logger.debug("Band " + bandName +  " has no mask, ignoring it");
				return;
			}
			
			// A mask without attributes is keyed as frequency band unknown and 20 MHz bandwidth; a
			// later mask with the same key replaces an earlier one.
			FrequencyBand freqBand = FrequencyBand.fromString(maskConf.getAttribute("frequencyBand", "unknown"));
			ChannelBandwidth bandwidth = ChannelBandwidth.fromValue(
					maskConf.getAttributeAsInteger("bandwidthMHz", ChannelBandwidth.BW_20.getBandwidthMHz()));
			
			Curve mask = createMaskCurve(maskConf);
			masks.put(new ObjectPair<FrequencyBand, ChannelBandwidth>(freqBand, bandwidth), mask);
			
			allBandwidths.add(bandwidth);
			
			// The 20 MHz mask sets the band's frequency limits below; with several 20 MHz masks
			// the last one read is used.
			if (ChannelBandwidth.BW_20.equals(bandwidth)) {
				defaultMask = mask;
			}
		}

		Configuration channels = bandConf.getChild("channels", false);
		if (channels == null) {
			logger.debug("Band " + bandName +  " has no channels, ignoring it");
			return;
		}

		Configuration[] channelElems = channels.getChildren("channel");
		ChannelEntry[] channelEntries = new ChannelEntry[channelElems.length];
		Map<Integer, ChannelEntry> channelsByNumber = new HashMap<Integer, ChannelEntry>();
		MinMaxCalculator mmc = new MinMaxCalculator();
		for (int i=0; i < channelElems.length; i++) {
			// Number and frequency are required attributes; reading a missing one throws
			// ConfigurationException, which ends loading.
			int number = channelElems[i].getAttributeAsInteger("number");
			float frequency = channelElems[i].getAttributeAsFloat("frequency");
			ChannelEntry entry = new ChannelEntry(this, number, frequency);
			channelEntries[i] = entry;
			channelsByNumber.put(number, entry);
			mmc.update(number);
		}

		// Limits come from the first and last channels in document order widened by the 20 MHz
		// mask's x range; a first channel at 2412 with a mask starting at -30 gives 2382.
		double minFreq = channelEntries[0].frequency + defaultMask.getMinX();
		double maxFreq = channelEntries[channelEntries.length-1].frequency + defaultMask.getMaxX();
		BandSpectrum spectrum = new BandSpectrum(this, minFreq, maxFreq, channelsByNumber);
		
		for (Entry<ObjectPair<FrequencyBand, ChannelBandwidth>, Curve> iMask : masks.entrySet()) {
			spectrum.putMask(iMask.getKey().getFirst(), iMask.getKey().getSecond(), iMask.getValue());
		}
		// The spectrum must be stored before the combinations are built, because createChannel
		// calls isValidChannel, which reads this band's spectrum for the blocking check.
		bandSpectrums.put(theBand, spectrum);
	
		for (Entry<Integer, ChannelEntry> chan : channelsByNumber.entrySet()) {
			Integer iFreqChannel = chan.getKey();
			FrequencyBand freqBand = FrequencyBand.TWO;
			// The frequency band is inferred from the configured frequency: 5000 MHz and above is
			// FIVE, anything lower is TWO.
			if (chan.getValue().frequency >= 5000.0) {
				freqBand = FrequencyBand.FIVE;
			}
			for (ChannelBandwidth bandwidth : allBandwidths) {
				List<NextGenerationRadioBandChannel> channelCombinations = getChannelCombinationsFor(
						iFreqChannel, freqBand, WlanBand.fromString(bandName), bandwidth);
				
				supportedChannels.addAll(channelCombinations);
			}
		}
	}

	/**
	 * Rejects sentinel or missing values and negative channel numbers, then checks the bandwidth
	 * the band allows, the channel-number range of the frequency band, and finally that no
	 * sub-channel is blocked.
	 */
	public boolean isValidChannel(NextGenerationRadioBandChannel channel) {

		if (channel == null || 	NextGenerationRadioBandChannel.UNKNOWN.equals(channel)) {
			return false;
		}
		if (channel.getBand() == null || WlanBand.UNKNOWN.equals(channel.getBand())) {
			return false;
		}

		NextGenerationRadioChannel channelInfo = channel.getChannel();
		if (channelInfo.getChannelBandwidth() == null || ChannelBandwidth.UNKNOWN.equals(channelInfo.getChannelBandwidth())) {
			return false;
		}
		
		if (channelInfo.getFrequencyBand() == null || FrequencyBand.UNKNOWN.equals(channelInfo.getFrequencyBand())) {
			return false;
		}
		
		if (channelInfo.getCenterFrequencyChannel() < 0 || channelInfo.getPrimaryChannel() < 0) {
			return false;
		}
		
		
		// Band specific channel bandwidth check
		
		boolean validBandwidth = true;
		// A, B and G allow only 20 MHz; N allows 20 and 40; AC allows 20, 40, 80 and 160; other
		// bands pass this step with any bandwidth.
		if (WlanBand.A.equals(channel.getBand()) ||
				WlanBand.B.equals(channel.getBand()) || 
				WlanBand.G.equals(channel.getBand())) {
			validBandwidth = ChannelBandwidth.BW_20.equals(channelInfo.getChannelBandwidth());
		} else if (WlanBand.N.equals(channel.getBand())) {
			validBandwidth = ChannelBandwidth.BW_20.equals(channelInfo.getChannelBandwidth()) ||
					ChannelBandwidth.BW_40.equals(channelInfo.getChannelBandwidth());
					
		} else if (WlanBand.AC.equals(channel.getBand())) {
			validBandwidth = ChannelBandwidth.BW_20.equals(channelInfo.getChannelBandwidth()) ||
					ChannelBandwidth.BW_40.equals(channelInfo.getChannelBandwidth()) ||
					ChannelBandwidth.BW_80.equals(channelInfo.getChannelBandwidth()) ||
					ChannelBandwidth.BW_160.equals(channelInfo.getChannelBandwidth());
			
		}
		if (! validBandwidth) {
			return false;
		}
		
		
		
		// Channel frequency band specific checks
		
		if (FrequencyBand.FIVE.equals(channelInfo.getFrequencyBand())) {

			// Five-gigahertz channels need both numbers above 14, and two-gigahertz channels need
			// both at 14 or below.
			if ((channelInfo.getCenterFrequencyChannel() <= 14)	|| channelInfo.getPrimaryChannel() <= 14) {

				return false;
			}
		}else if (FrequencyBand.TWO.equals(channelInfo.getFrequencyBand())) {
			if ((channelInfo.getCenterFrequencyChannel() > 14)	|| channelInfo.getPrimaryChannel() > 14){

				return false;
			}
		}


		WlanBand band = channel.getBand();
		BandSpectrum spectrum = bandSpectrums.get(band);

		// Check that no sub-channels of the given channel blocked.
		Flag blockingFlag = new Flag();
		// ChannelBlockingCheck receives the band's spectrum and the flag; the channel is rejected
		// if the flag is raised during the sub-channel walk around the centre number.
		IEEE80211ChannelConfigurationUtil.forEachSubChannel(channelInfo.getCenterFrequencyChannel(),
				channelInfo.getChannelBandwidth(), new ChannelBlockingCheck(this, spectrum, blockingFlag));

		if (blockingFlag.isRaised()) {
			return false;
		}
		return true;
	}

	// Passes each 20 MHz sub-channel number to oper in maximum capacity order, stopping when oper returns false.
	public void forEachSubChannelWithMaxCapacityOrder(int primaryChannel, ChannelBandwidth bandwidth,
			ChannelNumberOper oper) {

		// A 20 MHz channel has one sub-channel, so no order table is needed.
		if (ChannelBandwidth.BW_20.equals(bandwidth)) {
			oper.perform(primaryChannel);
			return;
		}
		
		List<Integer> orders = CHANNEL_ORDER_BY_BANDWIDTH.get(bandwidth);
		
		int numInnerChannels = 0;
		if (ChannelBandwidth.BW_40.equals(bandwidth)) {
			numInnerChannels = 2;
		}else if (ChannelBandwidth.BW_80.equals(bandwidth)) {
			numInnerChannels = 4;
		}else if (ChannelBandwidth.BW_160.equals(bandwidth)) {
			numInnerChannels = 8;
		}
		
		for (Integer order : orders) {
			// Sub-channel i lies at primaryChannel - (n/2 - i) * 4 + 2; with 42 and BW_80 (n = 4)
			// the order 0,2,1,3 yields 36, 44, 40, 48.
			if (!oper.perform(primaryChannel - ((numInnerChannels / 2) - order.intValue()) * 4 + 2)) {
				return;
			}
		}
	}

	/**
	 * Uses the BOTH mode, so it is true only when spectral overlap exceeds the threshold.
	 */
	public boolean channelsOverlap(NextGenerationRadioBandChannel channel1,
			NextGenerationRadioBandChannel channel2) {
		
		return doChannelsOverlap(channel1, channel2, ChannelOverlapModeEnumType.BOTH);
	}

	public boolean channelOverlaps(NextGenerationRadioBandChannel channel1, int channel2, WlanBand band) {
		// The plain number becomes a 20 MHz channel centred on itself, with its frequency band
		// taken from the number.
		Channel simpleChannel = Channel.fromNumber(channel2);
		FrequencyBand freqBand = FrequencyBand.forChannel(simpleChannel);
		
		return channelsOverlap(channel1, 
				new NextGenerationRadioBandChannel(band,
				new NextGenerationRadioChannel(channel2, 
				channel2,freqBand, ChannelBandwidth.BW_20)));
	}

	/**
	 * Places channel2 within channel1: primary20, secondary20, secondary40 or secondary80, checked
	 * from narrowest to widest, and undefined when they do not overlap or no part matches.
	 */
	@Override
	public IEEE80211ChannelHierarchy calculateNeighborChannelPosition(NextGenerationRadioBandChannel channel1,
			NextGenerationRadioBandChannel channel2) {
		if (!channelsOverlap(channel1, channel2)) {
			return IEEE80211ChannelHierarchy.undefined;
		}

		ChannelBandwidth mainChannelBandwidth = channel1.getChannel().getChannelBandwidth();
		
		// Check primary channel
		if (channelOverlaps(channel2, 
				channel1.getChannel().getPrimaryChannel(), 
				channel1.getBand())) {
			
			return IEEE80211ChannelHierarchy.primary20;
		}

		// If channel1 is narrower than 40 MHz, the channels overlap but the
		// position of channel2 within channel1 can't be defined
		if (mainChannelBandwidth.isLowerThan(ChannelBandwidth.BW_40)) {
			return IEEE80211ChannelHierarchy.undefined;
		}
		
		// Check secondary 20
		if (channelOverlaps(channel2, 
				IEEE80211ChannelConfigurationUtil.getSecondary20Channel(channel1.getChannel()), 
				channel1.getBand())) {

			return IEEE80211ChannelHierarchy.secondary20;
		}
		// Below 80 MHz there is no secondary 40 to test.
		if (mainChannelBandwidth.isLowerThan(ChannelBandwidth.BW_80)) {
			return IEEE80211ChannelHierarchy.undefined;
		}
		
		
		// Check secondary 40
		Flag secondary40IsLower = new Flag();
		// Secondary40Matcher raises the flag when channel2 matches a secondary 40 channel of
		// channel1; the secondary 80 test below works the same way.
		IEEE80211ChannelConfigurationUtil.forEachSecondary40Channel(channel1.getChannel(), 
				new Secondary40Matcher(this, channel2, channel1, secondary40IsLower));
		if (secondary40IsLower.isRaised()) {
			return IEEE80211ChannelHierarchy.secondary40;
		}
		if (mainChannelBandwidth.isLowerThan(ChannelBandwidth.BW_160)) {
			return IEEE80211ChannelHierarchy.undefined;
		}

		// Check secondary 80
		Flag secondary80IsLower = new Flag();
		IEEE80211ChannelConfigurationUtil.forEachSecondary80Channel(channel1.getChannel(), 
				new Secondary80Matcher(this, channel2, channel1, secondary80IsLower));
		if (secondary80IsLower.isRaised()) {
			return IEEE80211ChannelHierarchy.secondary80;
		}
		
		return IEEE80211ChannelHierarchy.undefined;
	}
	

	/**
	 * Each maskPoint gives an offset frequency and a decibel level, stored as a linear factor: -20
	 * becomes 10^(-20/10) = 0.01.
	 */
	private Curve createMaskCurve(Configuration maskConf) throws ConfigurationException {
		Configuration[] points = maskConf.getChildren("maskPoint");
		double[] frequencies = new double[points.length];
		double[] scaleFactors = new double[points.length];
		for (int i=0; i < points.length; i++) {
			frequencies[i] = points[i].getAttributeAsFloat("frequency");
			double dbValue = points[i].getAttributeAsFloat("dbm");
			scaleFactors[i] = Math.pow(10.0, dbValue/10.0);
		}
		return new GeneralCurve(frequencies, scaleFactors);
	}

	/**
	 * Builds every channel of the requested bandwidth that could use primaryChannel, one per
	 * position the primary can take inside the wider channel, and keeps only those that pass
	 * validation.
	 */
	public List<NextGenerationRadioBandChannel> getChannelCombinationsFor(int primaryChannel, FrequencyBand freqband, WlanBand band,
			ChannelBandwidth bandwidth) {
		List<NextGenerationRadioBandChannel> channels = new ArrayList<NextGenerationRadioBandChannel>();

		if (ChannelBandwidth.BW_20.equals(bandwidth)) {
			NextGenerationRadioBandChannel channel = createSingleChannel(primaryChannel, freqband, band);
			if (channel != null) {
				channels.add(channel);
			}
		}else {
			int numInnerChannels = 0;
			if (ChannelBandwidth.BW_40.equals(bandwidth)) {
				numInnerChannels = 2;
			}else if (ChannelBandwidth.BW_80.equals(bandwidth)) {
				numInnerChannels = 4;
			}else if (ChannelBandwidth.BW_160.equals(bandwidth)) {
				numInnerChannels = 8;
			}
			
			for (int iInnerChannel=0; iInnerChannel <= (numInnerChannels-1); iInnerChannel++) {
				
				// The centre is primaryChannel + (n/2 - i) * 4 - 2; for primary 36 at BW_40 this
				// tries 38 and 34, and at BW_80 it tries 42, 38, 34 and 30.
				NextGenerationRadioBandChannel channel = createChannel(primaryChannel, primaryChannel +
						(((numInnerChannels / 2) - iInnerChannel) * 4)-2, freqband, band, bandwidth);
				// createChannel reports rejected combinations as UNKNOWN, which are dropped here.
				if (channel != null && !NextGenerationRadioBandChannel.UNKNOWN.equals(channel)) {
					channels.add( channel);
				}
			}
		}
				
		return channels;
	}
	
	static {
		// Order in which sub-channel indices are visited by forEachSubChannelWithMaxCapacityOrder,
		// indexed from the lowest sub-channel; for 160 MHz it alternates halves, then quarters.
		Map<ChannelBandwidth, List<Integer>> channelListByBandwidth = new HashMap<ChannelBandwidth, List<Integer>>();
		channelListByBandwidth.put(ChannelBandwidth.BW_20, Arrays.asList(0));
		channelListByBandwidth.put(ChannelBandwidth.BW_40, Arrays.asList(0,1));
		channelListByBandwidth.put(ChannelBandwidth.BW_80, Arrays.asList(0,2,1,3));
		channelListByBandwidth.put(ChannelBandwidth.BW_160, Arrays.asList(0,4,2,6,1,5,3,7));
		
		CHANNEL_ORDER_BY_BANDWIDTH = Collections.unmodifiableMap(channelListByBandwidth);
	}
	private static final Map<ChannelBandwidth, List<Integer>> CHANNEL_ORDER_BY_BANDWIDTH;

	/**
	 * Loads the configuration, writes the masks of five bands and a table of the interference
	 * weight conversion from 0 to 1 in steps of 0.01, all to outputs of a PrintStreamPool built
	 * from the first argument.
	 */
	public static void main(String[] args) {
		PrintStreamPool p = new PrintStreamPool(args[0]);
		DefaultNextGenerationRadioChannelInfoProvider df = new DefaultNextGenerationRadioChannelInfoProvider();
		df.initializeRadioChannels();
		printBandMasks(df, WlanBand.A, p);
		printBandMasks(df, WlanBand.B, p);
		printBandMasks(df, WlanBand.G, p);
		printBandMasks(df, WlanBand.N, p);
		printBandMasks(df, WlanBand.AC, p);

		PrintStream p2 = p.getOutput("spectrum-to-cell-interference");
		for (double i=0; i <= 1.0; i+=0.01) {
			p2.println(i + "\t" + df.convertSpectrumInterferenceWeightToInterferenceWeight(i));
		}
	}

	private static void printBandMasks(DefaultNextGenerationRadioChannelInfoProvider df, WlanBand band, PrintStreamPool p) {
		BandSpectrum spectrum =  df.bandSpectrums.get(band);
		// One output per mask, named from the band and the (frequency band, bandwidth) key.
		Iterator<Entry<ObjectPair<FrequencyBand, ChannelBandwidth>, Curve>> iter = spectrum.masks.entrySet().iterator();
		while (iter.hasNext()) {
			
			Entry<ObjectPair<FrequencyBand, ChannelBandwidth>, Curve> entry = iter.next();
			PrintStream p1 = p.getOutput("mask-" + band.getBandName() + "-" + 
					entry.getKey().toString());
			entry.getValue().print(p1, 1.0);
		}
	}

	/**
	 * Maps a spectrum interference weight through the beta CDF; results of 1e-9 or less become
	 * exactly 0, and results are capped at 1.
	 */
	public double convertSpectrumInterferenceWeightToInterferenceWeight(double spectrumInterferenceWeight) {
		
		double result = interferenceDistribution.getCDF(spectrumInterferenceWeight);
		
		if (result <= 0.000000001) {
			return 0.0;
		}
		
		return Math.min(result, 1.0);
	}

	/**
	 * For N and AC the channel is parsed from the operation information element; if that yields no
	 * known simple channel, or for other bands, a validated 20 MHz channel on simpleChannel is
	 * built instead.
	 */
	public NextGenerationRadioBandChannel createChannel(int simpleChannel,
			FrequencyBand freqBand, WlanBand band, InformationElementLookup outgoingResponse) {
		
		if (WlanBand.N.equals(band) || 
				WlanBand.AC.equals(band)) {
			
			NextGenerationRadioBandChannel chan = new NextGenerationRadioBandChannel(band,
					new NextGenerationRadioChannel(OperationInformationElementHelper.parseChannel(outgoingResponse)));
			
			if (chan.getChannel().toSimpleChannel().isKnown()) {
				return chan;
			}
		}

		return createChannel(simpleChannel, simpleChannel, freqBand, band, ChannelBandwidth.BW_20);
	}

	/**
	 * Shifts the centre by the same distance as the primary, keeping the bandwidth; 40 MHz primary
	 * 36, centre 38 moved to 44 gives centre 46, then validated.
	 */
	public NextGenerationRadioBandChannel moveToChannel(NextGenerationRadioBandChannel chan, int primary) {
		NextGenerationRadioChannel chanSpec = chan.getChannel();
		int diff = primary - chanSpec.getPrimaryChannel();
		
		return createChannel(primary, chanSpec.getCenterFrequencyChannel() + diff,
				chanSpec.getFrequencyBand(), chan.getBand(), chanSpec.getChannelBandwidth());
	}

	/**
	 * Adds the transmit spectral mask attenuation of the transmitter channel, taken at the nearest edge
	 * of the interfering channel, to the given signal strength.
	 */
	public double scaleReceivedSignalBasedOnTransmitSpectrumMask(double averageSignalStrength,
			NextGenerationRadioBandChannel transmitterChannel, NextGenerationRadioBandChannel interferenceFrom) {
		
		// If the channel is sub-channel of the other channel, then no spectral mask is applied
		NextGenerationRadioChannel interfTransmitterChannelSpec = transmitterChannel.getChannel();
		NextGenerationRadioChannel interfFromChannelSpec = interferenceFrom.getChannel();
		
		// Equal centres or a sub-channel relation leave the strength unchanged, because no mask
		// attenuation applies inside the channel.
		if (interfTransmitterChannelSpec.getCenterFrequencyChannel() == interfFromChannelSpec.getCenterFrequencyChannel()) {
			return averageSignalStrength;
		}

		if (IEEE80211ChannelConfigurationUtil.isSubChannel(interfFromChannelSpec, interfTransmitterChannelSpec)) {
			return averageSignalStrength;
		}

		double interfTransmitterFrequency = getCenterFrequency(transmitterChannel);
		double interfFromFrequency = getCenterFrequency(interferenceFrom);
		
		// Edge of the interfering channel that is closest to the transmitter center frequency
		double halfChannelSpectrum = interfFromChannelSpec.getChannelBandwidth().getBandwidthMHz() / 2.0;
		double edgeFrequency = -1.0;
		// The edge on the transmitter's side is chosen: a 20 MHz interferer at 5180 with the
		// transmitter at 5210 gives the edge 5190.
		if (interfTransmitterFrequency > interfFromFrequency)  {
			edgeFrequency = interfFromFrequency + halfChannelSpectrum;
		}else {
			edgeFrequency = interfFromFrequency - halfChannelSpectrum;
		}
		
		// The mask is read at the edge's offset from the transmitter centre, -20 MHz in that case,
		// and its dB value is added to the strength.
		double edgeFrequencyWithInterfered = edgeFrequency - interfTransmitterFrequency;
		
		double spectralMaskAttenuation = getTransmitSpectralMaskAttenuation_dBr(transmitterChannel, edgeFrequencyWithInterfered);

		return averageSignalStrength + spectralMaskAttenuation;
	}

	/**
	 * The frequency band is TWO when FrequencyBand.TWO contains the channel and FIVE otherwise;
	 * the result is validated like any other createChannel call.
	 */
	public NextGenerationRadioBandChannel channelFrom(BandChannel someChannel) {
		return createChannel(someChannel.getChannel().getPrimaryNumber(),
				someChannel.getChannel().getCenterChannelNumber(),
				FrequencyBand.TWO.contains(someChannel.getChannel()) ? FrequencyBand.TWO : FrequencyBand.FIVE,
				someChannel.getBand(),
				someChannel.getChannel().getBandwidth());
	}
}
