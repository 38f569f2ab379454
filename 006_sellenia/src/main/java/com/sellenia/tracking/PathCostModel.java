package com.sellenia.tracking;

/**
 * Costs for a path through channels: one per channel occupied and one per transition between
 * channels.
 */
public interface PathCostModel 
{
	/**
	 * The interface's fully qualified name, kept as a constant.
	 */
	String CLASS_NAME = PathCostModel.class.getName();
	WlanChannel[] getChannels();
	/**
	 * Gets the cost of transition from one 
	 * channel to the other.
	 */
	double getTransitionCost(WlanChannel fromChannel, 
							 WlanChannel toChannel);
	
	/**
	 * Gets the cost of being in a channel.
	 */
	double getCost(WlanChannel channel);
}
