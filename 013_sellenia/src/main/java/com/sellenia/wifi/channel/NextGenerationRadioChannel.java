/*
 * Represents a Wi-Fi channel as a primary channel number, a center channel number, a frequency
 * band and a bandwidth, and converts channel numbers to MHz for overlap checks. Instances are
 * immutable. Equality, hashCode and the Guava funnel all read the same four fields and ignore the
 * known flag. As a result, a public-constructor instance with the same values compares equal to
 * UNKNOWN. Instances can be built from a Channel or turned back into one with toSimpleChannel.
 */
package com.sellenia.wifi.channel;

import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Frequency;
import com.google.common.hash.Funnel;
import com.google.common.hash.PrimitiveSink;

public class NextGenerationRadioChannel {

	/**
	 * This is the only construction in the class that passes false for the known flag, so
	 * isKnown() is false only for this constant.
	 */
	public static final NextGenerationRadioChannel UNKNOWN = new NextGenerationRadioChannel(-1, -1, FrequencyBand.UNKNOWN, ChannelBandwidth.UNKNOWN, false);

	public static NextGenerationRadioChannel from(int channelNumber)
	{
		return new NextGenerationRadioChannel(Channel.fromNumber(channelNumber));
	}

	public NextGenerationRadioChannel(Channel channel)
	{
		this(channel.getPrimaryNumber(), channel.getCenterChannelNumber(), channel.getFrequencyBand(), channel.getBandwidth());
	}

	public NextGenerationRadioChannel(int primaryChannel, int centerChannel, FrequencyBand frequencyBand, ChannelBandwidth bandwidth)
	{
		this(primaryChannel, centerChannel, frequencyBand, bandwidth, true);
	}

	/**
	 * A null band or bandwidth is rejected here, so hashCode, equals, overlapsWithFrequencyMHz and
	 * the funnel can dereference both fields without checks.
	 */
	private NextGenerationRadioChannel(int primaryChannel, int centerChannel, FrequencyBand frequencyBand, ChannelBandwidth bandwidth, boolean knownChannel)
	{
		if (frequencyBand == null)
			throw new IllegalArgumentException("frequencyBand must not be null");
		if (bandwidth == null)
			throw new IllegalArgumentException("bandwidth must not be null");
		this.primaryChannel = primaryChannel;
		this.centerFrequencyChannel = centerChannel;
		this.frequencyBand = frequencyBand;
		this.bandwidth = bandwidth;
		this.knownChannel = knownChannel;
	}

	public FrequencyBand getFrequencyBand() {
		return frequencyBand;
	}

	public ChannelBandwidth getChannelBandwidth()
	{
		return bandwidth;
	}

	public int getPrimaryChannel()
	{
		return primaryChannel;
	}

	public int getPrimaryChannelMHz()
	{
		return channelNumberToMHz(primaryChannel);
	}

	public int getCenterFrequencyChannel()
	{
		return centerFrequencyChannel;
	}

	public int getCenterFrequencyMHz()
	{
		return channelNumberToMHz(centerFrequencyChannel);
	}

	public Frequency getCenterFrequency()
	{
		return Frequency.megaHertz(getCenterFrequencyMHz());
	}

	/**
	 * Numbers below 14 use the 2.4 GHz formula, and anything above 14 uses the 5 GHz formula
	 * whatever the band is. Examples: channel 6 gives 2407+30=2437, channel 14 gives 2484 and
	 * channel 36 gives 5000+180=5180.
	 */
	public static int channelNumberToMHz(int channel)
	{
		if (channel < 14) return 2407 + (channel * 5);
		else if (channel == 14) return 2484;
		return 5000 + (channel * 5);
	}

	/**
	 * The window is inclusive at both edges, and the half bandwidth uses integer division. For
	 * example, an 80 MHz channel centered on channel 42 (5210 MHz) covers 5170 through 5250.
	 */
	public boolean overlapsWithFrequencyMHz(int frequencyMHz)
	{
		int halfBandwidthMHz = bandwidth.getBandwidthMHz() / 2;
		int centerFrequencyMHz = getCenterFrequencyMHz();
		return frequencyMHz >= centerFrequencyMHz - halfBandwidthMHz
				&& frequencyMHz <= centerFrequencyMHz + halfBandwidthMHz;
	}

	public boolean isKnown()
	{
		return knownChannel;
	}

	@Override
	public int hashCode()
	{
		// The known flag is left out to stay consistent with equals.
		return primaryChannel ^ centerFrequencyChannel ^ bandwidth.hashCode() ^ frequencyBand.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		// A null argument also fails instanceof, so it returns false.
		if (!(obj instanceof NextGenerationRadioChannel))
			return false;

		NextGenerationRadioChannel c = (NextGenerationRadioChannel) obj;
		return c.primaryChannel == primaryChannel
				&& c.centerFrequencyChannel == centerFrequencyChannel
				&& c.frequencyBand.equals(frequencyBand)
				&& c.bandwidth.equals(bandwidth);
	}

	@Override
	public String toString() {
		return "[ bw:" + bandwidth +
				" p20:" + primaryChannel +
				" cc:=" + centerFrequencyChannel + "]";
	}

	public Channel toSimpleChannel()
	{
		// The frequency band is not passed on, so the resulting Channel gets only the numbers and
		// the bandwidth.
		return Channel.wide(getPrimaryChannel(), getCenterFrequencyChannel(), getChannelBandwidth());
	}

	private final int centerFrequencyChannel;
	private final int primaryChannel;
	private final FrequencyBand frequencyBand;
	private final ChannelBandwidth bandwidth;
	private final boolean knownChannel;

	/**
	 * The funnel is created once at class initialization and holds no state, so one instance
	 * serves every caller.
	 */
	private static final Funnel<NextGenerationRadioChannel> funnel = createFunnel();

	public static Funnel<NextGenerationRadioChannel> getFunnel()
	{
		return funnel;
	}

	private static final Funnel<NextGenerationRadioChannel> createFunnel()
	{
		return new Funnel<NextGenerationRadioChannel>()
		{
			public void funnel(NextGenerationRadioChannel radioChannel, PrimitiveSink into)
			{
				// The order of the puts defines the hash input, so reordering them changes every
				// hash computed with this funnel. Band and bandwidth contribute only through their
				// hashCode values.
				into
					.putInt(radioChannel.primaryChannel)
					.putInt(radioChannel.centerFrequencyChannel)
					.putInt(radioChannel.bandwidth.hashCode())
					.putInt(radioChannel.frequencyBand.hashCode());
			}
		};
	}
}
