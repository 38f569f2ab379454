/*
 * Plain holder for one reading: a source id, a channel and a measured value, with -1 marking an
 * unset id or channel.
 */
package com.sellenia.tracking;

public class SignalReading {
	private int sourceId;
	private short channel;
	private double value;

	public SignalReading() {
		this.sourceId = -1;
		this.channel = -1;
	}

	public SignalReading(int id, short channel, double value) {
		this.sourceId = -1;
		this.channel = -1;
		this.sourceId = id;
		this.channel = channel;
		this.value = value;
	}

	/**
	 * Changes only the id and channel; the value keeps whatever it had.
	 */
	public void set(int id, short channel) {
		this.sourceId = id;
		this.channel = channel;
	}

	public short getChannel() {
		return this.channel;
	}

	public int getSourceId() {
		return this.sourceId;
	}

	public double getValue() {
		return this.value;
	}
}
