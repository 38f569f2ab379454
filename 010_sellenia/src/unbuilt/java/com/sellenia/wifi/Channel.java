package com.sellenia.wifi;

import com.sellenia.survey.physics.Frequency;

import java.util.ArrayList;
import java.util.List;

/**
 * Channels come from a fixed table of shared instances; lookups return InvalidChannel.INSTANCE,
 * never null, for numbers or frequencies not in the table. Ordering is by frequency.
 */
public class Channel implements Comparable<Channel> {
	private final int number;
	private static final Channel[] CHANNELS;
    private final Frequency frequency;

    static {
		// Table holds the bg channels first, then the a channels; lookups scan it in that order
		// and return the first match.
		CHANNELS = initChannels();
	}

	private static Channel[] initChannels() {
		List<Channel> channels = new ArrayList<Channel>();
		channels.addAll(bgChannels());
		channels.addAll(aChannels());
		return channels.toArray(new Channel[channels.size()]);
	}

	/**
	 * This is visible only for the benefit of the ChannelSet which needs it to
	 * create a complete set of channels. Do not use this otherwise!
	 */
	protected static List<Channel> aChannels() {
		List<Channel> aChannels = new ArrayList<Channel>();
		// Frequency is 5000 + 5 * number MHz, e.g. channel 36 is 5180 MHz. Numbers step by 2 up to
		// 86, then by 4 from 100 to 140.
		for (int channelNum = 26; channelNum <= 60; channelNum += 2)
			aChannels.add(new Channel(channelNum, Frequency.megaHertz(5000 + 5*channelNum)));
		for (int channelNum = 62; channelNum <= 86; channelNum += 2)
			aChannels.add(new Channel(channelNum, Frequency.megaHertz(5000 + 5*channelNum)));
		for (int channelNum = 100; channelNum <= 140; channelNum += 4)
			aChannels.add(new Channel(channelNum, Frequency.megaHertz(5000 + 5*channelNum)));
		// The same formula holds here, e.g. 149 is 5000 + 745 = 5745 MHz.
		aChannels.add(new Channel(149, Frequency.megaHertz(5745.0)));
		aChannels.add(new Channel(153, Frequency.megaHertz(5765.0)));
		aChannels.add(new Channel(157, Frequency.megaHertz(5785.0)));
		aChannels.add(new Channel(161, Frequency.megaHertz(5805.0)));
		aChannels.add(new Channel(165, Frequency.megaHertz(5825.0)));
		return aChannels;
	}

	/**
	 * This is visible only for the benefit of the ChannelSet which needs it to
	 * create a complete set of channels. Do not use this otherwise!
	 */
	protected static List<Channel> bgChannels() {
		List<Channel> bgChannels = new ArrayList<Channel>();
		bgChannels.add(new Channel(1, Frequency.megaHertz(2412.0)));
		bgChannels.add(new Channel(2, Frequency.megaHertz(2417.0)));
		bgChannels.add(new Channel(3, Frequency.megaHertz(2422.0)));
		bgChannels.add(new Channel(4, Frequency.megaHertz(2427.0)));
		bgChannels.add(new Channel(5, Frequency.megaHertz(2432.0)));
		bgChannels.add(new Channel(6, Frequency.megaHertz(2437.0)));
		bgChannels.add(new Channel(7, Frequency.megaHertz(2442.0)));
		bgChannels.add(new Channel(8, Frequency.megaHertz(2447.0)));
		bgChannels.add(new Channel(9, Frequency.megaHertz(2452.0)));
		bgChannels.add(new Channel(10, Frequency.megaHertz(2457.0)));
		bgChannels.add(new Channel(11, Frequency.megaHertz(2462.0)));
		bgChannels.add(new Channel(12, Frequency.megaHertz(2467.0)));
		bgChannels.add(new Channel(13, Frequency.megaHertz(2472.0)));
		// Channels 1 to 13 follow 2407 + 5 * number MHz, but 14 sits at 2484 rather than 2477.
		bgChannels.add(new Channel(14, Frequency.megaHertz(2484.0)));
		return bgChannels;
	}

	/**
	 * Throws NumberFormatException for non-numeric text; a number not in the table gives
	 * InvalidChannel.
	 */
	public static Channel parse(String s) throws NumberFormatException {
		return fromNumber(Integer.parseInt(s));
	}

    /**
     * Needs an exact Frequency match.
     */
    public static Channel forFrequency(Frequency frequency) {
        for (Channel channel : CHANNELS)
            if (channel.frequency.equals(frequency))
            	return channel;
        return InvalidChannel.INSTANCE;
    }

	public static Channel fromNumber(int number) {
		for (Channel channel : CHANNELS)
			if (channel.number == number)
				return channel;
		return InvalidChannel.INSTANCE;
	}

    protected Channel(int number, Frequency frequency) {
		this.number = number;
		this.frequency = frequency;
	}

    public int getNumber() {
		return number;
	}

    public Frequency getFrequency() {
		return frequency;
	}

    public int compareTo(Channel rhs) {
		return getFrequency().compareTo(rhs.getFrequency());
	}

    @Override
    public int hashCode() {
		// The class hash is mixed in so subclass instances with the same number hash differently.
		return getClass().hashCode() ^ number;
	}

    @Override
    public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (!obj.getClass().equals(this.getClass()))
			return false;
		Channel that = (Channel) obj;
		return that.number == this.number && that.frequency.equals(this.frequency);
	}

	/**
	 * @return True if this Channel is known, ie. not an error.
     * Note that this can be overridden.
	 */
	public boolean isKnown() {
		return true;
	}

    @Override
    public String toString() {
    	return Integer.toString(getNumber());
    }

    /**
     * @return The channel numbered four above this one, or the invalid channel if there is none.
     */
    public Channel extendAbove() {
	    // E.g. 36 gives 40; 165 gives InvalidChannel because 169 is not in the table.
	    return  fromNumber(getNumber() + 4);
    }

    /**
     * E.g. 40 gives 36; 1 gives InvalidChannel because -3 is not in the table.
     */
    public Channel extendBelow() {
	    return  fromNumber(getNumber() - 4);
    }
}
