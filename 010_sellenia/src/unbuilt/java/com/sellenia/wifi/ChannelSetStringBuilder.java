/*
 * Builds the compressed text for channels fed in ascending order. A run of consecutive numbers is
 * written as "first-last", and any other channel is added after a comma. start must be called
 * before add, since add reads the previous channel.
 */
package com.sellenia.wifi;

public class ChannelSetStringBuilder {
	
	private StringBuilder sb = new StringBuilder();
	private Channel previous;
	private boolean buildingRange;
	
	public void start(Channel channel) {
		sb.append(channel);
		previous = channel;
	}
	
	public void add(Channel channel) {
		if(previous.getNumber() == channel.getNumber()-1) {
			openRange();
		} else {
			if(buildingRange) {
				closeRange();
			}
			sb.append(",");
			sb.append(channel);
		}
		previous = channel;
	}
	
	private void openRange() {
		buildingRange = true;
	}
	
	private void closeRange() {
		sb.append("-");
		sb.append(previous.getNumber());
		buildingRange = false;
	}
	
	public String end() {
		if(buildingRange) {
			closeRange();
		}
		return sb.toString();
	}
	
}
